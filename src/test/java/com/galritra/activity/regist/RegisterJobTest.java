package com.galritra.activity.regist;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.galritra.StringsApp;
import com.galritra.activity.GalritraLaunchMainActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.login.LoginActivity;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Register by phone (Chinese) or by e-mail (other languages) from the login screen's link. */
@RunWith(AppTestRunner.class)
public class RegisterJobTest {

	@After
	public void backToEnglish() {
		// StringsApp outlives a single test, so without this reset a test that switched to
		// position 0 would leave later tests in that language.
		StringsApp.getInstance().languageChange(1, false);
	}

	/** Opens the form that the login screen's "register" link opens in the language at this position. */
	private static Activity registerForm(int language) {
		backend();
		// The language is set before the login screen is built and its link clicked; the casts in
		// the tests show 0 gives the phone form and 1 the e-mail form.
		StringsApp.getInstance().languageChange(language, false);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		return open(nextStarted(login));
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Waits for the dial code of the country, types the phone and asks for an SMS code. */
	private static void requestCode(Activity form, String phone) {
		final TextView dialCode = (TextView) form.findViewById(R.id.country_text);
		waitFor("the dial code of the country", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The country is filled in asynchronously after setup, so the test waits for the
				// default dial code 86.
				return "86".equals(dialCode.getText().toString());
			}
		});
		type(form, R.id.phone_edittext, phone);
		// performClick calls the listener even on a disabled view, so the button's enabled state
		// is asserted on its own before the click.
		assertTrue(form.findViewById(R.id.reget_btn).isEnabled());
		form.findViewById(R.id.reget_btn).performClick();
	}

	/** The phone form with the number typed and the SMS code for it issued. */
	private static NewRegistActivity phoneFormWithCodeSent(final String phone) {
		// Position 0 opens the phone form, so this cast holds.
		NewRegistActivity form = (NewRegistActivity) registerForm(0);
		requestCode(form, phone);
		waitFor("the SMS code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The form is only returned once the backend holds a code for this phone, so
				// callers can read it at once.
				return backend().smsCode(phone) != null;
			}
		});
		return form;
	}

	private static void submitPhoneForm(NewRegistActivity form, String code, String password) {
		type(form, R.id.code_edittext, code);
		type(form, R.id.pass_edittext, password);
		// As in requestCode, the enabled state is checked because performClick alone would not
		// show that the button is disabled.
		assertTrue(form.findViewById(R.id.next_step_btn).isEnabled());
		form.findViewById(R.id.next_step_btn).performClick();
	}

	@Test
	public void newUserRegistersByPhoneAndIsSignedIn() {
		String phone = "13900000031";
		NewRegistActivity form = phoneFormWithCodeSent(phone);
		submitPhoneForm(form, backend().smsCode(phone), "secret1");

		// A successful registration goes straight to the main screen, with no separate sign-in.
		Intent main = nextStarted(form);
		assertEquals(GalritraLaunchMainActivity.class.getName(), main.getComponent().getClassName());
		Login user = GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication());
		assertEquals(phone, user.userName);
		// The country saved with the user is the default, 86, shown as China.
		assertEquals("CN", user.userCountry);
		assertEquals("China", user.userCountryName);

		// the help desk's greeting waits in the chat list and opens the chat with it
		Activity home = open(main);
		home.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) home.findViewById(R.id.chats_list);
		String greeting = "Welcome! I am the help desk. Send 1 to learn how to order.";
		// The greeting row appears once the chat list has loaded.
		ChatTestSupport.waitForRow(sessions, greeting);
		// after the tab's first contact load, a pull-down shows the greeting's row under the help desk's name
		ChatTestSupport.waitForContacts(phone);
		com.handmark.pulltorefresh.library.PullToRefreshScrollView list =
				(com.handmark.pulltorefresh.library.PullToRefreshScrollView) home.findViewById(R.id.chat_tab_scroll_view);
		// setRefreshing starts the same reload that a pull-down would.
		list.setRefreshing();
		// The wait ends when the list stops refreshing. If no refresh had started, it would end at
		// once.
		waitFor("the chat list's refresh", () -> !list.isRefreshing());
		int row = ChatTestSupport.rowWith(sessions, greeting);
		// The first text of the greeting's row is the sender's name.
		assertEquals("Help Desk", ChatTestSupport.rows(sessions).get(row).get(0));
		// The row view comes from the adapter, and its position serves as both position and id.
		sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
		// The started chat screen gets the sender's Login under "data", and its uid must be
		// 309152.
		assertEquals("309152", ((Login) nextStarted(home).getSerializableExtra("data")).uid);
	}

	@Test
	public void wrongSmsCodeShowsTheError() {
		String phone = "13900000032";
		NewRegistActivity form = phoneFormWithCodeSent(phone);
		// Picks a code that cannot be the issued one: if the backend issued 0000 it types 1111,
		// otherwise 0000.
		submitPhoneForm(form, "0000".equals(backend().smsCode(phone)) ? "1111" : "0000", "secret1");

		waitForToast(RuntimeEnvironment.getApplication().getString(R.string.smssdk_virificaition_code_wrong));
		// A wrong code leaves no stored login.
		assertNull(GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void phoneAlreadyRegisteredGetsTheServersMessageAndNoCode() {
		// 13800000002 already belongs to bob's account.
		requestCode(registerForm(0), "13800000002");
		// The toast carries the server's own message text, not a string from the app's resources.
		waitForToast("This phone number is already registered");
		// The check stops before any SMS is sent.
		assertNull(backend().smsCode("13800000002"));
	}

	@Test
	public void aRegistrationWithoutCodeThatCannotReachTheServerSaysSo() {
		backend();
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		// The screen is built directly with the phone under "phone", as its only input.
		NoCodeRegistActivity confirm = Robolectric.buildActivity(NoCodeRegistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), NoCodeRegistActivity.class).putExtra("phone", "13900000051")).setup().get();
		confirm.findViewById(R.id.next_step_btn).performClick();
		waitForToast(confirm.getString(R.string.regist_falid));
	}

	@Test
	public void aPhoneCheckThatCannotReachTheServerSaysSo() {
		backend();
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		// The phone step is built on its own; the server is unreachable from the start.
		SecRegistActivity form = Robolectric.buildActivity(SecRegistActivity.class).setup().get();
		type(form, R.id.phone_edit, "13900000053");
		form.findViewById(R.id.next_btn).performClick();
		waitForToast(form.getString(R.string.network_error));
		// The loading dialog shown for the check must be gone once the error toast appears.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void thePhoneStepShowsTheCountryOfTheNetwork() {
		backend();
		SecRegistActivity form = Robolectric.buildActivity(SecRegistActivity.class).setup().get();
		final TextView country = (TextView) form.findViewById(R.id.country_text);
		// The country name with its dial code appears only after setup, so the test polls for it.
		waitFor("the country", () -> "China(86)".equals(country.getText().toString()));
		assertEquals("86", ((TextView) form.findViewById(R.id.country_code)).getText().toString());
	}

	@Test
	public void thePhoneStepConfirmsAndSendsOnThePickedCountry() {
		backend();
		SecRegistActivity form = Robolectric.buildActivity(SecRegistActivity.class).setup().get();
		final TextView dialCode = (TextView) form.findViewById(R.id.country_code);
		// Waiting for the default first means the later pick replaces 86, instead of being
		// overwritten when the default arrives.
		waitFor("the dial code of the country", () -> "86".equals(dialCode.getText().toString()));
		// The click only starts the picker. Its answer is built by hand below as a CountryPhone
		// under "regist_return_county".
		form.findViewById(R.id.country_text).performClick();
		CountryPhone albania = new CountryPhone();
		albania.country = "Albania";
		albania.countryID = "AL";
		albania.Phone = "355";
		// nextStarted takes the picker intent off the started screens, and the same intent is
		// passed back with the result.
		shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK, new Intent().putExtra("regist_return_county", albania));
		type(form, R.id.phone_edit, "13900000054");
		form.findViewById(R.id.next_btn).performClick();
		waitFor("the confirm dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog shows the picked dial code, a space, then the phone: "355" and
		// "13900000054".
		assertEquals("355 13900000054", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// done starts the verification screen.
		confirm.findViewById(R.id.done).performClick();
		Intent verify = nextStarted(form);
		// The next screen gets the country name and dial code as plain string extras, not as the
		// CountryPhone that came in.
		assertEquals("Albania", verify.getStringExtra("regist_return_county"));
		assertEquals("355", verify.getStringExtra("regist_return_countypcode"));
	}

	@Test
	public void theVerifiedPhoneGoesOnToTheCategoryStep() {
		backend();
		final String phone = "13900000055";
		// The verification screen gets its whole input from these extras: name, password, phone,
		// dial code and country name.
		Intent given = new Intent(RuntimeEnvironment.getApplication(), SafeVerifyByHtmlActivity.class)
				.putExtra("new_regist_username", "fay").putExtra("new_regist_pass", "secret5")
				.putExtra("regist_return_countyphone", phone).putExtra("regist_return_countypcode", "86")
				.putExtra("regist_return_county", "China");
		SafeVerifyByHtmlActivity verify = open(given);
		// The SMS goes out as the screen opens; no button sends it.
		waitFor("the SMS code", () -> backend().smsCode(phone) != null);
		type(verify, R.id.code_edittext, backend().smsCode(phone));
		verify.findViewById(R.id.next_step_btn).performClick();

		// follow checks that the next started screen is the category step and opens it.
		ChooseCategoryRegisterActivity category = follow(verify, ChooseCategoryRegisterActivity.class);
		// The name, phone and country typed earlier are passed on unchanged.
		assertEquals("fay", category.getIntent().getStringExtra("new_regist_username"));
		assertEquals(phone, category.getIntent().getStringExtra("regist_return_countyphone"));
		assertEquals("China", category.getIntent().getStringExtra("regist_return_county"));
	}

	@Test
	public void newUserRegistersByEmailThenSignsIn() {
		// Position 1 gives the e-mail form, so this cast holds.
		EmailRegistActivity form = (EmailRegistActivity) registerForm(1);
		type(form, R.id.email_regist_email, "dora@mail.test");
		type(form, R.id.email_regist_pass, "secret2");
		form.findViewById(R.id.next_step_btn).performClick();
		// The e-mail form also signs the user in at once by starting the main screen.
		assertEquals(GalritraLaunchMainActivity.class.getName(), nextStarted(form).getComponent().getClassName());

		// Signing in again with the same address and password reaches the main screen, so the
		// account exists on the server and not only in the saved login.
		assertEquals(GalritraLaunchMainActivity.class, signIn("dora@mail.test", "secret2").getClass());
		assertEquals("dora@mail.test", GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication()).userName);
	}

	@Test
	public void newUserRegistersOnTheFullFormWithACategoryAndIsSignedIn() {
		backend();
		RegistActivity form = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(form, R.id.edittext_username, "erin");
		type(form, R.id.edittext_pass, "secret3");
		type(form, R.id.edittext_email, "erin@mail.test");
		type(form, R.id.edittext_phone, "13900000041");
		// The category row starts a picker for a result, which is answered below by hand.
		form.findViewById(R.id.catergrylayout).performClick();
		// The picker's answer is an empty "images" list and "catestring" "11".
		shadowOf(form).receiveResult(nextStarted(form), Activity.RESULT_OK,
				new Intent().putExtra("images", new ArrayList<String>()).putExtra("catestring", "11"));
		// The form is submitted only after the category result has arrived.
		form.findViewById(R.id.button_regist).performClick();

		assertEquals(GalritraLaunchMainActivity.class.getName(), nextStarted(form).getComponent().getClassName());
		Login user = GalriTraCommon.getLoginResult(RuntimeEnvironment.getApplication());
		assertEquals("erin", user.userName);
		// The saved login keeps the phone typed on the form.
		assertEquals("13900000041", user.Phone);
	}

	@Test
	public void theFullFormShowsTheDialCodeOfTheCountry() {
		backend();
		RegistActivity form = Robolectric.buildActivity(RegistActivity.class).setup().get();
		final TextView dialCode = (TextView) form.findViewById(R.id.country_phone);
		// The full form also fills in its dial code after setup, so the test polls until it reads
		// 86.
		waitFor("the dial code of the country", () -> "86".equals(dialCode.getText().toString()));
	}
}
