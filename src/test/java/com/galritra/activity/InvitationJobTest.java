package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.integral.IntegralLotteryRecordActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.regist.EmailRegistActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** My invitations (from the Me tab; a sign-up with my code joins them) and my lottery prizes (from a web page); the Me tab itself; the points of the quick certification. */
@RunWith(AppTestRunner.class)
public class InvitationJobTest {

	@Test
	public void meTabShowsTheUserAndOpensTheInvitationRecords() {
		Activity home = signIn("alice", "alice123");
		home.findViewById(R.id.account_rb).performClick();
		waitFor("the Me tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.rl_my_invitation) != null;
			}
		});
		// The profile name only has to contain "Alice", so a surname beside it does not matter.
		assertTrue(((TextView) home.findViewById(R.id.tv_profile_name)).getText().toString().contains("Alice"));

		home.findViewById(R.id.rl_my_invitation).performClick();
		MyInvitationActivity invitation = open(nextStarted(home));
		// The label and alice's invitation code 1001 are joined by a colon.
		assertEquals(invitation.getString(R.string.my_invitation_code) + ":1001",
				((TextView) invitation.findViewById(R.id.my_invition_text)).getText().toString());

		invitation.findViewById(R.id.my_invitation_how).performClick();
		MyInvitationRecordActivity records = open(nextStarted(invitation));
		waitForText(records, "carol");
		assertTrue(visibleTexts(records.getWindow().getDecorView()).contains("bob"));
		// the totals come with a request of their own
		waitForText(records, "8.50");
		assertTrue(((TextView) records.findViewById(R.id.invitation_record_money_no)).getText().toString().contains("3.50"));
	}

	@Test
	public void noInvitationsGiveZeroTotals() {
		signIn("bob", "bob123");
		MyInvitationRecordActivity records = Robolectric.buildActivity(MyInvitationRecordActivity.class).setup().get();
		final TextView total = (TextView) records.findViewById(R.id.invitation_record_money);
		waitFor("the totals", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The totals arrive after setup, so the test polls; with no invitations they still
				// come out as a formatted zero.
				return "0.00".equals(total.getText().toString());
			}
		});
		assertFalse(visibleTexts(records.getWindow().getDecorView()).contains("carol"));
	}

	@Test
	public void aSignUpWithCarolsCodeJoinsHerInvitations() {
		// No sign-in comes before this test's screens, so backend() is called on its own first.
		backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		EmailRegistActivity form = follow(login, EmailRegistActivity.class);
		((EditText) form.findViewById(R.id.email_regist_email)).setText("erin@mail.test");
		((EditText) form.findViewById(R.id.edittext_yaoqing)).setText("1003");
		((EditText) form.findViewById(R.id.email_regist_pass)).setText("secret3");
		// The invitation field holds carol's code 1003; submitting must start a next screen, which
		// nextStarted takes as the sign-up having gone through.
		form.findViewById(R.id.next_step_btn).performClick();
		nextStarted(form);

		signIn("carol", "carol123");
		MyInvitationRecordActivity records = Robolectric.buildActivity(MyInvitationRecordActivity.class).setup().get();
		waitForText(records, "erin@mail.test");
		waitForText(records, "2.00");
	}

	@Test
	public void lotteryPrizesFromTheWebPage() throws Exception {
		signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity page = Robolectric.buildActivity(ShowByGetUrlAndNameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowByGetUrlAndNameActivity.class)
						.putExtra("url", "http://portal.example/help/faq?lang=en")).setup().get();
		// The page registers a JavaScript interface under "htmlApi"; the test finds the WebView by
		// walking the window's views and takes that object from the WebView's shadow.
		Object api = org.robolectric.Shadows.shadowOf(findWebView(page.getWindow().getDecorView())).getJavascriptInterface("htmlApi");
		java.lang.reflect.Method m = api.getClass().getMethod("toLotteryRecord");
		// Reflection on a public method still checks access to its declaring class, so
		// setAccessible lets the call succeed when that class is not public.
		m.setAccessible(true);
		m.invoke(api);
		IntegralLotteryRecordActivity lottery = open(nextStarted(page));
		waitForText(lottery, "Free sample voucher");
		assertTrue(visibleTexts(lottery.getWindow().getDecorView()).contains("50 points"));
	}

	/** The points of the quick certification can't be had (the phone loses the server): the loading ends and says so. */
	@Test
	public void certificationPointsThatCannotBeHadSaySo() {
		signIn("alice", "alice123");
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/");
		try {
			Activity points = Robolectric.buildActivity(com.galritra.activity.integral.IntegralIdentificationComActivity.class).setup().get();
			com.galritra.support.AppTestSupport.waitForToast(points.getString(R.string.network_error));
			// The loading dialog must be dismissed once the failure toast appears; getLatestDialog
			// returns null if the screen never showed one.
			assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Sits in finally so backend() runs even when the checks above fail.
			backend();
		}
	}

	/**
	 * Depth-first in child order: returns the view itself or the first WebView below it, or null
	 * when the tree holds none.
	 */
	private static android.webkit.WebView findWebView(android.view.View v) {
		if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}
}
