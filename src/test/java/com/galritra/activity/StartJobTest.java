/*
 * Drives WelcomeActivity, the launcher, through its three routes. A fresh backend with nobody
 * signed in leads to the intro and then login. A signed-in user with the first-install flag set
 * and no cached ad goes straight to the main screen. When the backend reports maintenance hours,
 * the launcher opens the notice screen and shows those hours.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.login.LoginActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.constant.StringConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher checks maintenance, finds the host, then shows the intro on a first run. */
@RunWith(AppTestRunner.class)
public class StartJobTest {

	@Test
	public void firstRunShowsTheIntroThenLogin() {
		// No sign-in here, so the launcher treats this as a first run and starts the intro.
		backend();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent intro = nextStarted(welcome);
		assertEquals(SplashActivity.class.getName(), intro.getComponent().getClassName());
		SplashActivity splash = open(intro);
		waitForText(splash, splash.getString(R.string.jump_ignore));
		View skip = splash.findViewById(R.id.skip_txt);
		// A positive width shows that the skip label was laid out, not merely present in the view
		// tree.
		assertTrue(skip.getWidth() > 0);
		skip.performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void signedInStartReachesTheMainScreenWithItsFourTabs() {
		signIn("alice", "alice123");
		GalritraCenter center = GalritraCenter.getInstance();
		// Setting this flag and removing the cached welcome ad means the launcher has neither an
		// intro nor an ad to show, so it routes directly to the main screen.
		center.sharedHelper.putBoolean("galritra", StringConstants.FRISTINSTALL, true);
		center.sharedHelper.removeKeyValue("http_cache", StringConstants.GET_WELCOME_ADVERTISEMENTS);

		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent main = nextStarted(welcome);
		assertEquals(GalritraLaunchMainActivity.class.getName(), main.getComponent().getClassName());
		GalritraMainActivity home = open(main);
		// Every one of the four tabs must be visible.
		for (int tab : new int[] { R.id.post_rb, R.id.message_rb, R.id.found_rb, R.id.account_rb }) {
			assertEquals(View.VISIBLE, home.findViewById(tab).getVisibility());
		}
	}

	@Test
	public void maintenanceShowsTheNoticeWithItsHours() {
		// The hours sit in the backend's shared store, so they are reset to 0 in finally;
		// otherwise a failed assertion would leave later tests landing on the notice.
		backend().store().maintenanceHours = 3;
		try {
			WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
			Intent notice = nextStarted(welcome);
			assertEquals(HttpLostSolveActivity.class.getName(), notice.getComponent().getClassName());
			HttpLostSolveActivity screen = open(notice);
			// The expected text is the app's own format string filled with the same 3 hours.
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.system_maintaining, 3),
					((TextView) screen.findViewById(R.id.system_maintaining)).getText().toString());
		} finally {
			backend().store().maintenanceHours = 0;
		}
	}
}
