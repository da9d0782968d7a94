/*
 * Tests the settings screens, changing the password, switching language and sending feedback, with
 * Robolectric against the shared backend accounts. settings signs a user in, opens the Me tab and
 * follows the started intent to SettingActivity; changePassword fills the three fields of the
 * change screen and leaves confirming to the caller. Because the accounts are shared, the password
 * test sets bob's password back before it ends.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galritra.activity.order.OrderTests.withText;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.NewChangePassActivity;
import com.galritra.R;
import com.galritra.RotateImageActivity;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import java.util.concurrent.Callable;

/** Settings — password, language, feedback. */
@RunWith(AppTestRunner.class)
public class SettingsJobTest {

	private static SettingActivity settings(String name, String password) {
		final Activity home = signIn(name, password);
		home.findViewById(R.id.account_rb).performClick();
		// The settings button is looked up only after the Me tab is chosen, and the wait ends once
		// it exists.
		waitFor("the Me tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.btn_go_settings) != null;
			}
		});
		home.findViewById(R.id.btn_go_settings).performClick();
		return open(nextStarted(home));
	}

	/**
	 * Fills in the old password and the new one twice as confirmation, but does not confirm, so a
	 * test can check the button first.
	 */
	private static NewChangePassActivity changePassword(SettingActivity settings, String old, String next) {
		settings.findViewById(R.id.rl_modify_pwd).performClick();
		NewChangePassActivity change = open(nextStarted(settings));
		((EditText) change.findViewById(R.id.old_pass_edit)).setText(old);
		((EditText) change.findViewById(R.id.new_pass_edit)).setText(next);
		((EditText) change.findViewById(R.id.new_pass_ok_edit)).setText(next);
		return change;
	}

	@Test
	public void changedPasswordSignsIn() {
		SettingActivity settings = settings("bob", "bob123");
		NewChangePassActivity change = changePassword(settings, "bob123", "lamps789");
		change.findViewById(R.id.confirmbtn).performClick();
		waitForToast(change.getString(R.string.changepass_succeed));

		// the new password signs in; then it is set back for the other tests
		settings = settings("bob", "lamps789");
		// The stored login result for the new sign-in carries bob's user ID, 1002.
		assertEquals("1002", GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()).userID);
		// Toasts are cleared so the wait below can only match the toast of the second change.
		ShadowToast.reset();
		// The password goes back to bob123 so other tests that sign in as bob still succeed.
		change = changePassword(settings, "lamps789", "bob123");
		change.findViewById(R.id.confirmbtn).performClick();
		waitForToast(change.getString(R.string.changepass_succeed));
	}

	@Test
	public void wrongOldPasswordKeepsTheButtonOff() {
		SettingActivity settings = settings("alice", "alice123");
		NewChangePassActivity change = changePassword(settings, "nope123", "fresh789");
		// The wrong old password is flagged before any submit: confirm stays disabled and
		// old_pass_text is visible.
		assertFalse(change.findViewById(R.id.confirmbtn).isEnabled());
		assertEquals(android.view.View.VISIBLE, change.findViewById(R.id.old_pass_text).getVisibility());
	}

	@Test
	public void languageSwitchChangesTheTexts() {
		SettingActivity settings = settings("alice", "alice123");
		waitForText(settings, "Settings");
		settings.findViewById(R.id.rl_language).performClick();
		O2oLanguageActivity language = open(nextStarted(settings));
		((ListView) language.findViewById(R.id.language_change)).performItemClick(null, 0, 0);
		assertEquals(GalritraLaunchMainActivity.class.getName(), nextStarted(language).getComponent().getClassName());
		// A freshly built SettingActivity shows its title in the language just chosen.
		waitForText(Robolectric.buildActivity(SettingActivity.class).setup().get(), "设置");

		// and back to English
		O2oLanguageActivity back = Robolectric.buildActivity(O2oLanguageActivity.class).setup().get();
		((ListView) back.findViewById(R.id.language_change)).performItemClick(null, 1, 1);
		// Picking English also starts an activity.
		assertNotNull(nextStarted(back));
		waitForText(Robolectric.buildActivity(SettingActivity.class).setup().get(), "Settings");
	}

	@Test
	public void feedbackIsSentWithItsPictureOnceAndThePhoneJustTyped() throws Exception {
		SettingActivity settings = settings("alice", "alice123");
		settings.findViewById(R.id.rl_feedback).performClick();
		AdviceActivity advice = open(nextStarted(settings));

		// a picture from the gallery, kept as it is
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The picture is a 40 by 40 PNG written to the cache directory.
		File picture = new File(advice.getCacheDir(), "lamp.png");
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		advice.findViewById(R.id.first_image).performClick();
		// first_image opens a chooser dialog. Its gallery option starts a pick whose result is
		// delivered by hand with the picture's file URI.
		ShadowDialog.getLatestDialog().findViewById(R.id.gallery).performClick();
		shadowOf(advice).receiveResult(nextStarted(advice), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The pick leads on to the rotate screen, and saving there and passing its result back
		// attaches the picture.
		Intent turn = nextStarted(advice);
		RotateImageActivity rotate = open(turn);
		withText(rotate.getWindow().getDecorView(), rotate.getString(R.string.save)).performClick();
		shadowOf(advice).receiveResult(turn, shadowOf(rotate).getResultCode(), shadowOf(rotate).getResultIntent());

		// a blank suggestion is refused; the next one carries the picture once
		EditText text = (EditText) advice.findViewById(R.id.advice_text_edit);
		// Text of spaces only is refused with the feedback_failed toast.
		text.setText("   ");
		advice.findViewById(R.id.Submit_Button).performClick();
		waitForToast(advice.getString(R.string.feedback_failed));
		text.setText("Please add a dark mode");
		// Submit tapped while the new phone number is still being typed
		EditText phone = (EditText) advice.findViewById(R.id.phone_edit);
		// Focus stays in the phone field when Submit is tapped, so the number has to come from the
		// field's current text.
		phone.requestFocus();
		phone.setText("13911112222");
		advice.findViewById(R.id.Submit_Button).performClick();
		waitForToast(advice.getString(R.string.advice_update_succss));
		assertEquals("Please add a dark mode", backend().lastFeedback());
		assertEquals("13911112222", backend().lastFeedback("tel"));
		// images must hold a single address that starts with http and has no comma, which shows
		// the picture was sent exactly once.
		assertTrue(backend().lastFeedback("images"), backend().lastFeedback("images").matches("http[^,]*") && backend().lastFeedback("images").lastIndexOf("http") == 0);
	}

	@Test
	public void feedbackSubmittedOfflineLeavesTheScreenUsable() {
		SettingActivity settings = settings("alice", "alice123");
		settings.findViewById(R.id.rl_feedback).performClick();
		AdviceActivity advice = open(nextStarted(settings));
		((EditText) advice.findViewById(R.id.advice_text_edit)).setText("Please add a dark mode");
		android.net.ConnectivityManager network = (android.net.ConnectivityManager) advice.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With no active network, submitting has to fail with network_error.
		shadowOf(network).setActiveNetworkInfo(null);
		advice.findViewById(R.id.Submit_Button).performClick();
		waitForToast(advice.getString(R.string.network_error));
		// the loading dialog is gone again: the user can correct and submit once online
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
