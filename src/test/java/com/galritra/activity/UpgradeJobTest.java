/*
 * Covers both ways an upgrade is found. In the first test, Settings ▸ About ▸ check opens an offer
 * dialog. Tapping go_update there, and confirming a second dialog if one appears, downloads the
 * package and starts an install intent for the downloaded file. In the second test, starting the
 * launcher and then running the services it requested makes the background check post notification
 * 1028, whose title names the version and whose tap opens the download link.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.startServices;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Settings ▸ About ▸ check the version: a newer one is offered and its package downloaded; at the program's
 * start the background check posts a notification of it.
 */
@RunWith(AppTestRunner.class)
public class UpgradeJobTest {

	@Test
	public void newerVersionIsOfferedAndDownloaded() throws Exception {
		signIn("alice", "alice123");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.rl_about).performClick();
		final O2OAboutActivity about = open(nextStarted(settings));
		about.findViewById(R.id.check_layout).performClick();
		// The same formatted title is later looked for in the download dialog.
		final String title = about.getString(R.string.app_version_update_remind, "2380");
		waitFor("the upgrade dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Several dialogs may appear in turn, so the poll waits for one that is showing,
				// has a title view, and carries exactly the expected title.
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && d.isShowing() && d.findViewById(R.id.title) != null
						&& title.equals(((TextView) d.findViewById(R.id.title)).getText().toString());
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Faster chat and a new wallet page", ((TextView) offer.findViewById(R.id.message)).getText().toString());
		offer.findViewById(R.id.go_update).performClick();
		// If go_update opened a different dialog, such as a warning about not being on Wi-Fi, its
		// own go_update is tapped too. If not, the latest dialog is still the offer and nothing
		// more is needed.
		AlertDialog noWifi = ShadowAlertDialog.getLatestAlertDialog();
		if (noWifi != offer && noWifi.isShowing()) {
			noWifi.findViewById(R.id.go_update).performClick();
		}

		// The install intent is the next activity started once the download has finished.
		Intent install = nextStarted(about);
		// the download's dialog names the version as the offer did
		assertTrue(com.galritra.support.AppTestSupport.visibleTexts(
				org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(title));
		// A VIEW intent with the APK MIME type is how Android hands a package to its installer.
		// Its data path points to the file on disk, which is then read back.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("stand-in package of version 4.1.0.0"));
	}

	@Test
	public void newerVersionFoundAtTheStartPostsItsNotification() {
		backend();
		WelcomeActivity launcher = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		nextStarted(launcher); // routed on
		startServices(); // the system runs the upgrade check that the start asked for
		final NotificationManager notifications = (NotificationManager) launcher.getSystemService(Context.NOTIFICATION_SERVICE);
		// The check runs in the background, so the notification is polled for until it appears.
		waitFor("the upgrade notification", () -> shadowOf(notifications).getNotification(1028) != null);
		Notification upgrade = shadowOf(notifications).getNotification(1028);
		assertEquals(launcher.getString(R.string.app_upgrade_dialog_title, "4.1.0.0"), shadowOf(upgrade).getContentTitle().toString());
		// Tapping the notification opens the download URL of the version named in its title.
		assertEquals("http://service.example/download/galritra-4.1.0.0.apk", shadowOf(upgrade.contentIntent).getSavedIntent().getDataString());
	}
}
