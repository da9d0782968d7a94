/*
 * Drives the forgotten-password screens end to end under Robolectric. The paths are the phone form
 * with an SMS code, and the e-mail form followed by the bound phone and SettingPassActivity. Each
 * path opens from the login screen's link through forgotPasswordForm. requestAndTypeCode waits for
 * the code backend() holds for the phone and types it. confirmAndSignInAgain follows the success
 * dialog to the login screen, which goes on to the main screen. oldPasswordIsRefused then proves
 * that the old password fails. Every test that changes a password puts the original back in its
 * finally block, because other tests sign in as alice and bob with those passwords.
 */
package com.galritra.activity.regist;

import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.GalritraLaunchMainActivity;
import com.galritra.activity.SettingPassActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.login.LoginActivity;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** A forgotten password is reset by phone and SMS code, or by e-mail, then the bound phone. */
@RunWith(AppTestRunner.class)
public class ForgotPasswordJobTest {

	/**
	 * Sets the whole text in one call, with no key events. The cast throws ClassCastException if
	 * the id is not an EditText on that screen.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the phone, asks for the SMS code and types the code the stand-in issued. */
	private static void requestAndTypeCode(Activity screen, final String phone) {
		// The phone is typed before the button is clicked, so the request goes out for this
		// number.
		type(screen, R.id.phone_edittext, phone);
		screen.findViewById(R.id.reget_btn).performClick();
		// The code is issued asynchronously after the click. Reading it at once could give null,
		// and null would then be typed into the code field.
		waitFor("the SMS code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return backend().smsCode(phone) != null;
			}
		});
		// The code is read from the backend again after the wait; the value polled inside the
		// callable is not kept.
		type(screen, R.id.code_edittext, backend().smsCode(phone));
	}

	/** Confirms the success dialog and follows the login screen it opens with the new password. */
	private static void confirmAndSignInAgain(Activity screen) {
		// The dialog only appears once the server has answered. Without the wait,
		// getLatestAlertDialog could return null and the click below would throw.
		waitFor("the success dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				return dialog != null && dialog.isShowing();
			}
		});
		// The dialog's finish button starts the login screen, which nextStarted takes off the
		// screen and open builds.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finish).performClick();
		LoginActivity login = open(nextStarted(screen));
		// No button is pressed on this login screen: it signs in by itself and starts the main
		// screen, so the new password must have been accepted.
		assertEquals(GalritraLaunchMainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/**
	 * Uses a fresh login screen so that nothing from the reset flow is on it; the toast text must
	 * match exactly.
	 */
	private static void oldPasswordIsRefused(String name, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username, name);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginButton).performClick();
		waitForToast("Wrong user name or password");
	}

	private static NewForgetpassActivity forgotPasswordForm() {
		// backend() is called before any screen exists.
		backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.forgetPassword).performClick();
		NewForgetpassActivity form = open(nextStarted(login));
		// The dial code is filled in after setup, so the test waits for the default 86 before any
		// field is touched or the country is changed.
		waitForText(form.findViewById(R.id.country_text), "86");
		return form;
	}

	@Test
	public void newPasswordByPhoneWorksAndTheOldOneNoLonger() throws Exception {
		try {
			NewForgetpassActivity form = forgotPasswordForm();
			// the country picked (Germany) gives the dial code the SMS goes out under
			form.findViewById(R.id.country_text).performClick();
			// nextStarted hands back the picker's intent, and the same intent is needed again to
			// route the picker's result back to the form.
			Intent choose = nextStarted(form); // taken off the started screens, so that the next one followed is the login
			RegistCountyActivity countries = open(choose);
			ListView list = (ListView) countries.findViewById(R.id.country_list);
			// the list, not the A-Z bar beside it, fills the screen
			assertTrue(list.getHeight() > countries.findViewById(R.id.sidrbar).getWidth());
			// rowWith gives the adapter position of the row showing "Germany", and the same number
			// is used as both position and id in the click below.
			int germany = ChatTestSupport.rowWith(list, "Germany");
			// The row view is taken from the adapter rather than from the laid-out children, so
			// the click works whether or not the row is on screen.
			list.performItemClick(list.getAdapter().getView(germany, null, list), germany, germany);
			// Robolectric does not deliver the result by itself, so the picker's result code and
			// intent are handed to the form by hand.
			shadowOf(form).receiveResult(choose, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
			requestAndTypeCode(form, "13800000002");
			// The SMS went out under 49, the dial code of the country just picked, not under the
			// default 86.
			assertEquals("49", backend().smsZone("13800000002"));
			type(form, R.id.new_pass_edittext, "bobnew1");
			form.findViewById(R.id.next_step_btn).performClick();
			confirmAndSignInAgain(form);
			// Signed in again as user 1002, the account of phone 13800000002 and the name bob.
			assertEquals("1002", GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()).userID);

			oldPasswordIsRefused("bob", "bob123");
		} finally {
			// Puts bob's password back even if an assertion above failed, so later tests can still
			// sign in with bob123.
			GalriTraCommon.getGalriTraInfo().updatePass("13800000002", "bob123");
		}
	}

	@Test
	public void unregisteredPhoneGetsNoCode() {
		NewForgetpassActivity form = forgotPasswordForm();
		type(form, R.id.phone_edittext, "13900000099");
		form.findViewById(R.id.reget_btn).performClick();
		// The toast text comes from the app's resources, so the check follows whichever language
		// is current.
		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.no_register_phone));
		// No code may be issued for a number with no account.
		assertNull(backend().smsCode("13900000099"));
	}

	@Test
	public void newPasswordByEmailAndBoundPhoneWorks() throws Exception {
		try {
			NewForgetpassActivity form = forgotPasswordForm();
			// The e-mail link leaves the phone form for EmailForgetPassActivity.
			form.findViewById(R.id.email_back).performClick();
			EmailForgetPassActivity byEmail = open(nextStarted(form));
			// An address with no account gets the same email_back_ok toast as a known one. The
			// flow only moves on after the second, known address.
			type(byEmail, R.id.email_edit, "nobody@mail.test");
			byEmail.findViewById(R.id.confirmbtn).performClick();
			waitForToast(RuntimeEnvironment.getApplication().getString(R.string.email_back_ok));
			type(byEmail, R.id.email_edit, "alice@mail.test");
			byEmail.findViewById(R.id.confirmbtn).performClick();

			EmailForgetPassPhoneActivity byPhone = open(nextStarted(byEmail));
			// The bound-phone screen also fills in its dial code after setup, so it is awaited
			// before the number is typed.
			waitForText(byPhone.findViewById(R.id.phone_code), "86");
			// 13800000001 is the phone bound to alice's account, the same number whose password
			// the finally block restores.
			requestAndTypeCode(byPhone, "13800000001");
			byPhone.findViewById(R.id.next_step_btn).performClick();

			SettingPassActivity newPassword = open(nextStarted(byPhone));
			// The same text goes into both fields, so they match.
			type(newPassword, R.id.first_pass, "alicenew1");
			type(newPassword, R.id.sec_pass, "alicenew1");
			newPassword.findViewById(R.id.update_btn).performClick();
			confirmAndSignInAgain(newPassword);
			// Signed in again as user 1001, alice's account.
			assertEquals("1001", GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()).userID);

			oldPasswordIsRefused("alice", "alice123");
		} finally {
			GalriTraCommon.getGalriTraInfo().updatePass("13800000001", "alice123");
		}
	}

	@Test
	public void leavingWhileTheNewPasswordIsSavedShowsNothingOnTheClosedScreen() throws Exception {
		try {
			backend();
			// The screen is built directly. The phone whose password is set goes in under the
			// extra key "string", which is how this test targets alice's account.
			ActivityController<SettingPassActivity> screen = Robolectric.buildActivity(SettingPassActivity.class,
					new Intent().putExtra("string", "13800000001")).setup();
			type(screen.get(), R.id.first_pass, "alicenew1");
			type(screen.get(), R.id.sec_pass, "alicenew1");
			// The click starts the save; the reply is still outstanding when the screen is closed
			// below.
			screen.get().findViewById(R.id.update_btn).performClick();
			ShadowDialog.getLatestDialog().onBackPressed(); // Back closes the loading dialog, then the screen
			screen.get().onBackPressed();
			// The activity is taken through pause, stop and destroy before the server has
			// answered.
			screen.pause().stop().destroy();
			// Waits until no live thread has a class whose name begins with SettingPassActivity's,
			// such as its nested or anonymous classes. By then the reply has been handled after
			// the screen is gone.
			waitFor("the reply", () -> Thread.getAllStackTraces().keySet().stream()
					.noneMatch(t -> t.getClass().getName().startsWith(SettingPassActivity.class.getName())));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Either no alert dialog was created at all, or the one created is not showing on the
			// destroyed screen.
			assertTrue(dialog == null || !dialog.isShowing());
		} finally {
			// Restores alice's password, since the save may still have gone through on the server.
			GalriTraCommon.getGalriTraInfo().updatePass("13800000001", "alice123");
		}
	}
}
