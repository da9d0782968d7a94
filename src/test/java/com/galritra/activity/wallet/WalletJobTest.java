/*
 * Robolectric tests go through the wallet's jobs as a user would. These are balances, fund
 * details, setting, checking and resetting the trade password, adding a bank card, withdrawing,
 * topping up, and the older transaction list with its paging and filter. Some screens are reached
 * from a web page through its htmlApi JavaScript bridge, and others are built directly with the
 * extras they read. Each step follows the intent the last screen started. Several tests point the
 * app's host at an address that can't be reached, to check that dialogs close and nothing moves on
 * when requests fail. The paging tests move the main looper's clock with later() and reachTheEnd()
 * to decide when each page's answer arrives.
 */
package com.galritra.activity.wallet;

import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.galritra.activity.order.OrderTests.withText;

import android.app.Activity;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.WalletActivity;
import com.galritra.WalletFilterActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.global.GalriTraCommon;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.activity.MoneyDetailActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.activity.web.ShowByWalletWebViewActivity;
import com.galritra.view.SecurityPasswordEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/** The wallet, reached from a web page through the JS bridge htmlApi.gotowallet(). */
@RunWith(AppTestRunner.class)
public class WalletJobTest {

	/** Opens a web page of the app and calls a method of its htmlApi bridge, as the page's script would. */
	private static Intent fromWebPage(String method) throws Exception {
		// The help page is built and taken through its setup, so its WebView exists with its
		// interfaces registered.
		ShowByGetUrlAndNameActivity page = Robolectric.buildActivity(ShowByGetUrlAndNameActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ShowByGetUrlAndNameActivity.class)
						.putExtra("url", "http://portal.example/help/faq?lang=en")).setup().get();
		// The object the page registered as "htmlApi" is found on the shadow of the page's
		// WebView.
		Object api = shadowOf(findWebView(page.getWindow().getDecorView())).getJavascriptInterface("htmlApi");
		// The bridge method is looked up by name with no parameters and is then made accessible so
		// reflection can call it.
		Method m = api.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(api);
		// The intent the bridge call started is the screen it leads to.
		return nextStarted(page);
	}

	/**
	 * Searches depth first in child order and returns the first WebView it meets. It returns null
	 * when the tree holds none.
	 */
	private static WebView findWebView(View v) {
		if (v instanceof WebView) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView w = findWebView(((ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		}
		return null;
	}

	/**
	 * The digits go into the inner edit field of the secure password view, the same field a key
	 * press would fill.
	 */
	private static void typeTradePassword(Activity a, int id, String digits) {
		((SecurityPasswordEditText) a.findViewById(id)).getSecurityEdit().setText(digits);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void balanceDetailsAndWithdrawalToANewBankCard() throws Exception {
		signIn("alice", "alice123");
		MyWalletMainActivity wallet = open(fromWebPage("gotowallet"));
		// Alice starts with $250.00 and ¥80.00, and the shown trade-password step means she has
		// none yet.
		waitForText(wallet.findViewById(R.id.dollarbalances), "$ 250.00");
		assertEquals("￥ 80.00", ((TextView) wallet.findViewById(R.id.rmbbalances)).getText().toString());
		assertEquals(View.VISIBLE, wallet.findViewById(R.id.steptradepassword).getVisibility());

		wallet.findViewById(R.id.wallet_capitalsubsidiary).performClick();
		final MoneyDetailActivity details = open(nextStarted(wallet));
		waitFor("the top-up row", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(details.getWindow().getDecorView()).contains("Top-up");
			}
		});

		// no trade password yet: withdrawal first asks for one
		wallet.findViewById(R.id.wallet_withdrawal).performClick();
		// Both fields get the same six digits, so the new trade password is confirmed.
		MyWalletSetPasswordActivity setPassword = open(nextStarted(wallet));
		typeTradePassword(setPassword, R.id.PasswordEditTextold, "135790");
		typeTradePassword(setPassword, R.id.PasswordEditTextnewconf, "135790");
		setPassword.findViewById(R.id.wallet_submit).performClick();

		// no bank card yet: the card form, for the country of the profile (China supports cashing)
		MyWalletWithdrawalActivity card = open(nextStarted(setPassword));
		final View form = card.findViewById(R.id.tixiantwo);
		waitFor("the bank card form", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return form.getVisibility() == View.VISIBLE;
			}
		});
		// For China the card form has no SWIFT field.
		assertFalse(card.findViewById(R.id.swift_et).isShown());
		((EditText) card.findViewById(R.id.cardholder_et)).setText("Alice Wang");
		((EditText) card.findViewById(R.id.bank_et)).setText("Silk Road Bank");
		((EditText) card.findViewById(R.id.cardnum_et)).setText("6222111122223333");
		card.findViewById(R.id.wallet_next).performClick();

		// The amount screen shows the card just added.
		MyWalletWithOhterActivity amount = open(nextStarted(card));
		waitForText(amount.findViewById(R.id.wallet_bankname), "Silk Road Bank");
		((EditText) amount.findViewById(R.id.walletmin_et)).setText("120");
		amount.findViewById(R.id.wallet_submit).performClick();
		MyWalletWithConfirmActivity confirm = open(nextStarted(amount));
		assertEquals("6222111122223333", ((TextView) confirm.findViewById(R.id.wallet_bankcard)).getText().toString());
		confirm.findViewById(R.id.wallet_submit).performClick();

		MyWalletWithPasswordAuthActivity auth = open(nextStarted(confirm));
		typeTradePassword(auth, R.id.PasswordEditText, "135790");
		auth.findViewById(R.id.wallet_submit).performClick();
		final MyWalletWithMessageActivity message = open(nextStarted(auth));
		waitFor("the withdrawal's steps", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return visibleTexts(message.getWindow().getDecorView()).contains("Paid out to the bank card");
			}
		});
		// The record shows the 120 withdrawn as a negative change.
		assertEquals("-120", ((TextView) message.findViewById(R.id.wallet_message_tv)).getText().toString());

		// the amount moved from the balance to the frozen sum
		MyWalletMainActivity again = Robolectric.buildActivity(MyWalletMainActivity.class).setup().get();
		waitForText(again.findViewById(R.id.dollarbalances), "$ 130.00");
		assertEquals("$ 120.00", ((TextView) again.findViewById(R.id.wallet_yeusa)).getText().toString());
		assertEquals(View.GONE, again.findViewById(R.id.steptradepassword).getVisibility());
	}

	@Test
	public void topUpOpensThePayPageOfTheNewRechargeOrder() {
		signIn("bob", "bob123");
		MyWalletMainActivity wallet = Robolectric.buildActivity(MyWalletMainActivity.class).setup().get();
		wallet.findViewById(R.id.walletrecharge).performClick();
		MyWalletWithTopUpActivity topUp = open(nextStarted(wallet));
		// the country row shows what to do, and a finger can reach it
		View country = topUp.findViewById(R.id.wallet_country);
		// A width above zero shows the row is laid out where a tap can reach it, and its text asks
		// for a country.
		assertTrue(country.getWidth() > 0 && visibleTexts(country).contains("(" + string(R.string.choose_country) + ")"));
		country.performClick();
		Intent pick = nextStarted(topUp);
		// The picker's answer is given back by hand, with the country and code extras a picker
		// would return.
		shadowOf(topUp).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("country", "China").putExtra("code", "CN"));
		((EditText) topUp.findViewById(R.id.money_edit)).setText("25");
		topUp.findViewById(R.id.walletrecharge).performClick();
		Intent pay = nextStarted(topUp);
		assertEquals(ShowByWalletWebViewActivity.class.getName(), pay.getComponent().getClassName());
		// The pay page's URL must end in the new recharge order's number, which is RC1002 followed
		// by digits.
		assertTrue(pay.getStringExtra("url"), pay.getStringExtra("url").matches("https://oc\\.shop\\.example/pay/orderpay/RC1002\\d+"));
	}

	@Test
	public void topUpBelowTenIsRefusedByTheApp() {
		signIn("bob", "bob123");
		MyWalletWithTopUpActivity topUp = Robolectric.buildActivity(MyWalletWithTopUpActivity.class).setup().get();
		topUp.findViewById(R.id.wallet_country).performClick();
		shadowOf(topUp).receiveResult(nextStarted(topUp), Activity.RESULT_OK, new Intent().putExtra("country", "China").putExtra("code", "CN"));
		((EditText) topUp.findViewById(R.id.money_edit)).setText("9.5");
		topUp.findViewById(R.id.walletrecharge).performClick();
		// An amount of 9.5 is below the minimum of ten, so only the walletczmsg toast appears.
		assertEquals(string(R.string.walletczmsg), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withdrawalAmountRules() {
		signIn("bob", "bob123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletWithOhterActivity.class)
				.putExtra("USD", "0.00").putExtra("CNY", "120.00");
		MyWalletWithOhterActivity amount = Robolectric.buildActivity(MyWalletWithOhterActivity.class, intent).setup().get();
		waitForText(amount.findViewById(R.id.wallet_bankname), "Bank of Lamps");
		EditText field = (EditText) amount.findViewById(R.id.walletmin_et);
		// 99 is below the minimum of 100 and gets the walletminmsg toast.
		field.setText("99");
		amount.findViewById(R.id.wallet_submit).performClick();
		assertEquals(string(R.string.walletminmsg), ShadowToast.getTextOfLatestToast());
		// 100 passes the minimum but is refused with wallettxdymsg until wallet_money_two is
		// chosen. Then the confirm screen starts, with the extras giving USD 0.00 and CNY 120.00.
		field.setText("100");
		amount.findViewById(R.id.wallet_submit).performClick();
		assertEquals(string(R.string.wallettxdymsg), ShadowToast.getTextOfLatestToast());
		amount.findViewById(R.id.wallet_money_two).performClick();
		amount.findViewById(R.id.wallet_submit).performClick();
		assertEquals(MyWalletWithConfirmActivity.class.getName(), nextStarted(amount).getComponent().getClassName());
	}

	@Test
	public void wrongTradePasswordsLockTheWithdrawalUntilAReset() {
		signIn("bob", "bob123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletWithPasswordAuthActivity.class)
				.putExtra("CurrencyType", "CNY").putExtra("BankInfoID", 81002).putExtra("money", "100");
		final MyWalletWithPasswordAuthActivity auth = Robolectric.buildActivity(MyWalletWithPasswordAuthActivity.class, intent).setup().get();
		for (int i = 0; i < 2; i++) {
			// The toast count is taken before each try, so the wait sees this try's toast and not
			// an earlier one.
			final int toasts = ShadowToast.shownToastCount();
			// The field is cleared first so the six digits replace the last try instead of adding
			// to it.
			typeTradePassword(auth, R.id.PasswordEditText, "");
			typeTradePassword(auth, R.id.PasswordEditText, "111111");
			auth.findViewById(R.id.wallet_submit).performClick();
			waitFor("the wrong-password toast", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return ShadowToast.shownToastCount() > toasts;
				}
			});
			// The first two wrong tries each get only the wallet_error toast.
			assertEquals(string(R.string.wallet_error), ShadowToast.getTextOfLatestToast());
		}
		// the third wrong try locks the password: the screen offers the reset instead
		typeTradePassword(auth, R.id.PasswordEditText, "");
		typeTradePassword(auth, R.id.PasswordEditText, "111111");
		auth.findViewById(R.id.wallet_submit).performClick();
		// A disabled submit button marks the lock.
		waitFor("the reset link", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !auth.findViewById(R.id.wallet_submit).isEnabled();
			}
		});
		// The reset text is walletcgcsmsg with every "@" removed, and no screen is started.
		assertTrue(((TextView) auth.findViewById(R.id.password_wj)).getText().toString().equals(string(R.string.walletcgcsmsg).replace("@", "")));
		assertEquals(null, shadowOf(auth).getNextStartedActivity());

		MyWalletMainActivity wallet = Robolectric.buildActivity(MyWalletMainActivity.class).setup().get();
		// The balance is still ¥120.00, because the locked tries withdrew nothing.
		waitForText(wallet.findViewById(R.id.rmbbalances), "￥ 120.00");
	}

	@Test
	public void resetTradePasswordWithAnSmsCode() throws Exception {
		signIn("bob", "bob123");
		final MyWalletResetPasswordActivity reset = open(fromWebPage("gotoresetpw"));
		reset.findViewById(R.id.wallet_sendmsg).performClick();
		waitFor("the SMS code", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the backend has recorded a code for the phone number and the code
				// field is enabled, so typing it can take effect.
				return backend().smsCode("13800000002") != null && reset.findViewById(R.id.phoneEditText).isEnabled();
			}
		});
		((EditText) reset.findViewById(R.id.phoneEditText)).setText(backend().smsCode("13800000002"));
		reset.findViewById(R.id.wallet_tzmsg).performClick();
		final View newPassword = reset.findViewById(R.id.wallet_rest_lay);
		waitFor("the new password fields", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return newPassword.getVisibility() == View.VISIBLE;
			}
		});
		typeTradePassword(reset, R.id.PasswordEditTextnew, "975310");
		typeTradePassword(reset, R.id.PasswordEditTextnewconf, "975310");
		reset.findViewById(R.id.wallet_submit).performClick();
		// The walletjymsg toast reports the new password.
		waitForToast(string(R.string.walletjymsg));

		// the new password passes the check before a withdrawal (which the server then refuses: too much)
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletWithPasswordAuthActivity.class)
				.putExtra("CurrencyType", "CNY").putExtra("BankInfoID", 81002).putExtra("money", "5000");
		MyWalletWithPasswordAuthActivity auth = Robolectric.buildActivity(MyWalletWithPasswordAuthActivity.class, intent).setup().get();
		typeTradePassword(auth, R.id.PasswordEditText, "975310");
		auth.findViewById(R.id.wallet_submit).performClick();
		// The server's refusal comes as a toast, and submit is enabled again for another try.
		waitForToast("The amount is more than the balance");
		assertTrue(auth.findViewById(R.id.wallet_submit).isEnabled());
	}

	@Test
	public void withdrawalWithoutAProfileCountryTakesThePickedOne() {
		signIn("dave", "dave123");
		// Dave's profile has no country, so the card form waits for one to be picked.
		MyWalletWithdrawalActivity card = Robolectric.buildActivity(MyWalletWithdrawalActivity.class).setup().get();
		card.findViewById(R.id.wdrl_contry_lay).performClick();
		Intent pick = nextStarted(card);
		final CountryListActivity countries = open(pick);
		((EditText) countries.findViewById(R.id.autocomplete)).setText("China");
		waitForText(countries, "China");
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		View china = withText(list, "China");
		// Clicking China's row picks it, and the list screen finishes with its result.
		list.performItemClick(china, list.getPositionForView(china), 0);
		waitFor("the picked country", countries::isFinishing);
		// The picker's own result code and intent are forwarded to the card screen that asked for
		// them.
		shadowOf(card).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		final View form = card.findViewById(R.id.tixiantwo);
		// With a supported country picked, the card form appears.
		waitFor("the bank card form", () -> form.getVisibility() == View.VISIBLE);
	}

	private static void serverUnreachable() {
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
	}

	@Test
	public void theWalletClosesItsLoadingDialogWhenItCannotBeLoaded() {
		signIn("bob", "bob123");
		serverUnreachable();
		MyWalletMainActivity wallet = Robolectric.buildActivity(MyWalletMainActivity.class).setup().get();
		// The latest dialog right after setup is the wallet's loading dialog.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the loading dialog closed", () -> !loading.isShowing());
		// the row of a wallet not loaded does nothing
		wallet.findViewById(R.id.wallet_tradepassword).performClick();
		// With the wallet unloaded, the trade-password row starts nothing.
		assertNull(shadowOf(wallet).getNextStartedActivity());
	}

	@Test
	public void aResetWhoseChangeFailsDoesNotReportTheNewPassword() throws Exception {
		signIn("bob", "bob123");
		final MyWalletResetPasswordActivity reset = Robolectric.buildActivity(MyWalletResetPasswordActivity.class).setup().get();
		reset.findViewById(R.id.wallet_sendmsg).performClick();
		waitFor("the SMS code", () -> backend().smsCode("13800000002") != null && reset.findViewById(R.id.phoneEditText).isEnabled());
		((EditText) reset.findViewById(R.id.phoneEditText)).setText(backend().smsCode("13800000002"));
		reset.findViewById(R.id.wallet_tzmsg).performClick();
		final View newPassword = reset.findViewById(R.id.wallet_rest_lay);
		waitFor("the new password fields", () -> newPassword.getVisibility() == View.VISIBLE);
		typeTradePassword(reset, R.id.PasswordEditTextnew, "975310");
		typeTradePassword(reset, R.id.PasswordEditTextnewconf, "975310");
		serverUnreachable();
		reset.findViewById(R.id.wallet_submit).performClick();
		// the refused connection answers at once; the screen is given two seconds to misreport it
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertFalse(reset.isFinishing());
		// The screen is still open and no success toast was shown, so the failed change was not
		// reported as a new password.
		assertFalse(string(R.string.walletjymsg).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aWithdrawalAmountSubmittedBeforeTheBankCardLoadedStaysOnTheScreen() {
		signIn("bob", "bob123");
		serverUnreachable();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWalletWithOhterActivity.class)
				.putExtra("USD", "0.00").putExtra("CNY", "120.00");
		MyWalletWithOhterActivity amount = Robolectric.buildActivity(MyWalletWithOhterActivity.class, intent).setup().get();
		((EditText) amount.findViewById(R.id.walletmin_et)).setText("100");
		amount.findViewById(R.id.wallet_money_two).performClick();
		amount.findViewById(R.id.wallet_submit).performClick();
		// With the card never loaded, submitting a valid amount starts nothing and leaves the
		// screen open.
		assertNull(shadowOf(amount).getNextStartedActivity());
		assertFalse(amount.isFinishing());
	}

	@Test
	public void aBankCardThatCannotBeSavedClosesTheDialogAndSaysSo() {
		signIn("alice", "alice123");
		MyWalletWithdrawalActivity card = Robolectric.buildActivity(MyWalletWithdrawalActivity.class).setup().get();
		final View form = card.findViewById(R.id.tixiantwo);
		waitFor("the bank card form", () -> form.getVisibility() == View.VISIBLE);
		((EditText) card.findViewById(R.id.cardholder_et)).setText("Alice Wang");
		((EditText) card.findViewById(R.id.bank_et)).setText("Silk Road Bank");
		((EditText) card.findViewById(R.id.cardnum_et)).setText("6222111122223333");
		serverUnreachable();
		card.findViewById(R.id.wallet_next).performClick();
		final Dialog saving = ShadowDialog.getLatestDialog();
		waitForToast(string(R.string.operate_failed));
		// The failed save both shows operate_failed and closes its saving dialog.
		assertFalse(saving.isShowing());
	}

	/** The rows of the old wallet screen's list (its header and footer not counted). */
	private static int rows(PullToRefreshListView list) {
		// The list's adapter is a HeaderViewListAdapter that counts header and footer too, so the
		// wrapped adapter's count is taken. That count holds only the data rows.
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** Scrolls the list to its end and lets it come to rest there. */
	private static void reachTheEnd(PullToRefreshListView list) {
		// The count includes header and footer, so the last three positions end at the list's last
		// item. For example, with 12 items the first visible is 9 and 3 are visible, reaching
		// position 11.
		ListView rows = list.getRefreshableView();
		int total = rows.getAdapter().getCount();
		list.onScroll(rows, total - 3, 3, total);
		// Coming to rest at the end is what asks for the next page.
		list.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void later(int millis) {
		// Moves the main looper's clock on by that many milliseconds and runs every task that
		// falls due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	@Config(qualifiers = "de") // a phone in German: amounts are shown with a decimal comma
	public void theOldWalletListPagesOnceAPageAndKeepsItsAmountFilter() {
		// dave has 21 top-ups in USD: three pages of ten
		signIn("dave", "dave123");
		final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) wallet.findViewById(R.id.data_container);
		// Half a second lets the first page's delayed load run.
		later(500);
		waitFor("page 1", () -> rows(list) == 10);
		// the newest top-up, $31, is split at the decimal point: "$31" and ".00 USD"
		shadowOf(Looper.getMainLooper()).idle();
		// Runs what is left on the looper so the rows are bound before their texts are read.
		assertTrue(visibleTexts(list).toString(), visibleTexts(list).containsAll(Arrays.asList("$31", ".00 USD")));
		// the end reached again while page 2 loads, and a pull-down while page 3 loads
		reachTheEnd(list);
		// Reaching the end a second time while page 2 loads must not ask for another page: the
		// count goes from 10 to 20, not 30.
		reachTheEnd(list);
		waitFor("page 2", () -> rows(list) == 20);
		reachTheEnd(list);
		// A pull-down while page 3 loads must not duplicate or drop rows, so 21 rows remain after
		// 600 more ms.
		list.setRefreshing();
		waitFor("page 3", () -> rows(list) == 21);
		later(600);
		assertEquals(21, rows(list));
		// a pull-down, and the end reached before its page 1 comes: page 1 alone
		list.setRefreshing();
		reachTheEnd(list);
		later(500);
		waitFor("the refreshed page 1", () -> !list.isRefreshing());
		// The refreshed page 1 alone remains, because the end reached during the refresh adds no
		// page.
		assertEquals(10, rows(list));

		// a minimum of 1500 leaves no row; it still holds after a date is changed
		wallet.findViewById(R.id.nav_header_right_btn).performClick();
		Intent filter = nextStarted(wallet);
		WalletFilterActivity first = open(filter);
		((EditText) first.findViewById(R.id.wallet_filter_amount_min_text)).setText("1500");
		first.findViewById(R.id.nav_header_right_btn).performClick();
		// The filter's result code and intent are handed back to the wallet the way the system
		// would.
		shadowOf(wallet).receiveResult(filter, shadowOf(first).getResultCode(), shadowOf(first).getResultIntent());
		later(500);
		waitFor("the list loaded", () -> !list.isRefreshing());
		assertEquals(0, rows(list));

		wallet.findViewById(R.id.nav_header_right_btn).performClick();
		filter = nextStarted(wallet);
		WalletFilterActivity again = open(filter);
		again.findViewById(R.id.wallet_filter_date_from_row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so this is January 1, 2024.
		from.updateDate(2024, 0, 1);
		from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the date set", () -> ((TextView) again.findViewById(R.id.wallet_filter_date_from_text)).length() > 0); // the button's click is posted
		again.findViewById(R.id.nav_header_right_btn).performClick();
		shadowOf(wallet).receiveResult(filter, shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		later(500);
		waitFor("the list loaded again", () -> !list.isRefreshing());
		// Still no row: the minimum of 1500 was kept when the date changed.
		assertEquals(0, rows(list));

		// amounts typed with a decimal comma: 15,50 to 20,50 leaves the top-ups of $16 to $20
		wallet.findViewById(R.id.nav_header_right_btn).performClick();
		filter = nextStarted(wallet);
		WalletFilterActivity comma = open(filter);
		((EditText) comma.findViewById(R.id.wallet_filter_amount_min_text)).setText("15,50");
		((EditText) comma.findViewById(R.id.wallet_filter_amount_max_text)).setText("20,50");
		comma.findViewById(R.id.nav_header_right_btn).performClick();
		shadowOf(wallet).receiveResult(filter, shadowOf(comma).getResultCode(), shadowOf(comma).getResultIntent());
		later(500);
		waitFor("the list loaded with the typed amounts", () -> !list.isRefreshing());
		// The five rows are the top-ups of $16, $17, $18, $19 and $20, which fall between 15.50
		// and 20.50.
		assertEquals(5, rows(list));
	}

	@Test
	public void emptyFundsListShowsTheNoticeInsteadOfTheList() {
		signIn("bob", "bob123");
		final MoneyDetailActivity details = Robolectric.buildActivity(MoneyDetailActivity.class).setup().get();
		waitFor("the empty notice", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// each currency's page has its answer: rows, or its list hidden (the notice shows from the start)
				for (android.support.v4.app.Fragment page : details.getSupportFragmentManager().getFragments()) {
					// A page without a view yet is skipped. A visible list still at zero rows has
					// not had its answer yet.
					PullToRefreshListView list = page == null ? null : (PullToRefreshListView) page.getView().findViewById(R.id.money_detail_list);
					if (list != null && list.getVisibility() != View.GONE && rows(list) == 0) return false;
				}
				View notice = details.findViewById(R.id.money_change);
				// The notice shows and the activity's own list is hidden.
				return notice.getVisibility() == View.VISIBLE && details.findViewById(R.id.money_detail_list).getVisibility() == View.GONE;
			}
		});
	}

	@Test
	public void fundsDetailsThatCannotBeFetchedCloseTheirLoadingDialogs() {
		signIn("bob", "bob123");
		// The dialogs shown before this point are kept aside, so only the dialogs this screen
		// opens are checked.
		final java.util.List<android.app.Dialog> before = new java.util.ArrayList<android.app.Dialog>(ShadowDialog.getShownDialogs());
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		try {
			Robolectric.buildActivity(MoneyDetailActivity.class).setup();
			// Waits until at least one new dialog has been shown and none of them still shows. If
			// no dialog appeared, the wait does not pass.
			waitFor("the loading dialogs closed", () -> {
				boolean shown = false;
				for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
					if (before.contains(d)) continue;
					if (d.isShowing()) return false;
					shown = true;
				}
				return shown;
			});
		} finally {
			// backend() is called in finally, so it runs even when the wait fails.
			backend();
		}
	}

	@Test
	public void aFilterConfirmedWhilePageTwoLoadsListsOnlyTheFilteredRows() {
		// dave has 21 top-ups in USD; page 1 shows ten
		signIn("dave", "dave123");
		final WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) wallet.findViewById(R.id.data_container);
		later(500);
		waitFor("page 1", () -> rows(list) == 10);
		// a slow network: page 2 is still on its way when a minimum of 1500 is confirmed
		backend().hold("user/usermobile.ashx#gettransactionlist");
		try {
			reachTheEnd(list);
			wallet.findViewById(R.id.nav_header_right_btn).performClick();
			Intent filter = nextStarted(wallet);
			WalletFilterActivity minimum = open(filter);
			((EditText) minimum.findViewById(R.id.wallet_filter_amount_min_text)).setText("1500");
			minimum.findViewById(R.id.nav_header_right_btn).performClick();
			shadowOf(wallet).receiveResult(filter, shadowOf(minimum).getResultCode(), shadowOf(minimum).getResultIntent());
			later(500);
		} finally {
			// Released in finally so the held answer is let go even when a step above throws.
			backend().release("user/usermobile.ashx#gettransactionlist");
		}
		waitFor("the filtered list loaded", () -> !list.isRefreshing());
		// A further second gives the late page-2 answer time to arrive, and it must add no rows to
		// the filtered list.
		later(1000);
		assertEquals(0, rows(list));
	}

	@Test
	public void theWalletFilterKeepsItsTicksAndItsOpenDatePickerWhenThePhoneTurns() {
		signIn("dave", "dave123");
		WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
		wallet.findViewById(R.id.nav_header_right_btn).performClick();
		org.robolectric.android.controller.ActivityController<WalletFilterActivity> filter =
				Robolectric.buildActivity(WalletFilterActivity.class, nextStarted(wallet)).setup();
		filter.get().findViewById(R.id.wallet_filter_type_recharge_row).performClick(); // top-ups off
		filter.get().findViewById(R.id.wallet_filter_date_from_row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating the controller's activity stands for the phone turning while the date picker
		// is open.
		filter.recreate(); // the phone turns with the date picker open
		shadowOf(Looper.getMainLooper()).idle();
		final WalletFilterActivity turned = filter.get();
		// The top-up tick is still off after the turn.
		assertEquals(View.GONE, turned.findViewById(R.id.wallet_filter_type_recharge).getVisibility());
		// The picker shown after the turn still sets the date on the new filter screen.
		DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
		from.updateDate(2024, 0, 1);
		from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the date set", () -> ((TextView) turned.findViewById(R.id.wallet_filter_date_from_text)).length() > 0);
	}
}
