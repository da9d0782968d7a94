/*
 * Drives sign-in through LoginActivity's real views against the test backend, then checks the
 * login result that GalriTraCommon stores for the application. typeAndLogin fills both fields and
 * clicks the button, and each test then reads a started activity, a toast or that stored result.
 * Sign-out goes through the settings screen's exit button and its confirm dialog. A second
 * server-side login for the same user must make a later screen send this device back to
 * LoginActivity with forceQuit set.
 */
package com.galritra.activity.login;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.GalritraLaunchMainActivity;
import com.galritra.activity.SettingActivity;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, sign out from the settings, and signed out by a sign-in on another device. */
@RunWith(AppTestRunner.class)
public class SignInJobTest {

	private static LoginActivity typeAndLogin(String name, String password) {
		// Called only for what it sets up; its return value is not used.
		backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Returns right after the click, so callers wait for or read the outcome themselves: a
		// started activity, a toast or the stored result.
		login.findViewById(R.id.loginButton).performClick();
		return login;
	}

	@Test
	public void registeredUserReachesTheMainScreenAndSignsOut() {
		LoginActivity login = typeAndLogin("alice", "alice123");
		Intent main = nextStarted(login);
		assertEquals(GalritraLaunchMainActivity.class.getName(), main.getComponent().getClassName());
		// The stored userID for alice is 1001, the same id ExhibitionJobTest expects on her
		// exhibitor row.
		assertEquals("1001", GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()).userID);
		// The main screen and its tabs: StartJobTest.signedInStartReachesTheMainScreenWithItsFourTabs.

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_exit).performClick();
		// Confirms through the dialog's own finish view rather than a standard dialog button.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finish).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		// Signing out leaves no stored login result, so the lookup reads null.
		assertNull(GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void aSignInOnAnotherDeviceSignsThisOneOut() throws Exception {
		signIn("carol", "carol123");
		// carol signs in again elsewhere: the token this device holds is no longer her newest
		com.galritra.activity.chat.ChatTestSupport.backendPost("dinodirect/user/Index/action", "action", "login",
				"username", "carol", "password", "carol123");
		// Opening a signed-in screen is what the test relies on to hit the server with the older
		// login and be refused.
		Robolectric.buildActivity(com.galritra.activity.integral.IntegralLotteryRecordActivity.class).setup();
		// Polls the application's queue of started activities; only a LoginActivity intent
		// carrying forceQuit=true ends the wait.
		waitFor("the login screen", () -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return next != null && LoginActivity.class.getName().equals(next.getComponent().getClassName())
					&& next.getBooleanExtra("forceQuit", false);
		});
		assertNull(GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		typeAndLogin("alice", "nope");
		// The toast text is the server's message, unlike the app's string resource in the
		// empty-name case below.
		waitForToast("Wrong user name or password");
		assertNull(GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void emptyNameShowsTheAppsOwnMessage() {
		// Two spaces count as an empty name, and the toast is read right after the click with no
		// waiting.
		typeAndLogin("  ", "alice123");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_input_username),
				ShadowToast.getTextOfLatestToast());
	}
}
