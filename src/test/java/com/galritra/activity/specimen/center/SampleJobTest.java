/*
 * Exercises the sample centre against the test backend. Alice applies for a sample through the
 * company form, the proof upload, the way of collection, a hall and the confirmation. Bob offers
 * one of his products, sees the offer in the sample manager and withdraws it. Other tests cover
 * review states, certification checks and failures. The private helpers work the screens:
 * clickFirstRow skips the list header, pullUp fakes a drag, returnResult routes a result back and
 * viewsOf walks the view tree. Failures come from an unreachable host, or from backend().hold and
 * fail on a route path, each undone in a finally block so that later requests are answered.
 */
package com.galritra.activity.specimen.center;

import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pickInGallery;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.specimen.user.MySpecimenManagerActivity;
import com.galritra.activity.specimen.user.MySpecimenSubmitReprotActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A sample is applied for and collected in a hall; a supplier offers a sample, sees it in the sample manager and withdraws it. */
@RunWith(AppTestRunner.class)
public class SampleJobTest {

	/** Clicks the first row of a pull-to-refresh list, below its header. */
	private static void clickFirstRow(Activity screen, int listId) {
		// getRefreshableView is the plain ListView inside the pull-to-refresh wrapper, and header
		// rows count in its positions.
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// Position getHeaderViewsCount() is the first data row; with one header that is position
		// 1. The view passed is null, so this only works while the click handler does not use it.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
	}

	/** Pulls the list up from its end, as a finger would, and waits for the page it loads. */
	private static void pullUp(final PullToRefreshListView list) {
		// All events share one down time. A down at y 400, moves from 380 to 0 in steps of 20, and
		// an up at 0 make an upward drag that asks for the next page.
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20) list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 100, 0, 0));
		// If the drag started no load, the list is not refreshing and the wait ends at once.
		waitFor("the next page", () -> !list.isRefreshing());
	}

	/** Hands the result of a screen started for a result back to its caller, as the system would. */
	private static void returnResult(Activity caller, Intent started, Activity callee) {
		// The callee must have finished, so that the result it set is the one the caller sees.
		assertTrue(callee.isFinishing());
		// Robolectric does not pass results between activities, so the callee's code and intent
		// are handed to the caller by hand.
		shadowOf(caller).receiveResult(started, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	/**
	 * Walks the tree depth first, each parent before its children, and the root is included when
	 * it matches. The found list is both filled and returned, so callers pass a new one each time.
	 */
	private static List<View> viewsOf(View root, Class<?> type, List<View> found) {
		if (type.isInstance(root)) found.add(root);
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) viewsOf(((ViewGroup) root).getChildAt(i), type, found);
		}
		return found;
	}

	private static void typeIntoInputDialog(String text) {
		// The dialog opened by the last click is taken as the latest dialog, so this must come
		// straight after the click that opens it.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.input_dialog_edittext)).setText(text);
		// The right button confirms the typed text.
		dialog.findViewById(R.id.input_dialog_btn_right).performClick();
	}

	@Test
	public void sampleCentreListsAndOpensASampleToApplyFor() throws IOException {
		signIn("alice", "alice123");
		SpecimenCenterListActivity centre = Robolectric.buildActivity(SpecimenCenterListActivity.class).setup().get();
		View root = centre.getWindow().getDecorView();
		waitForText(root, "Desk lamp sample");

		// The inner list is needed for positions and the footer click below.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) centre.findViewById(R.id.activity_sample_listview)).getRefreshableView();
		// pulled up: no more samples, the "no more" footer shows; tapping it opens nothing
		pullUp((PullToRefreshListView) centre.findViewById(R.id.activity_sample_listview));
		// The last position is the "no more" footer.
		list.performItemClick(null, list.getCount() - 1, 0);
		// getNextStartedActivity is null when the tap on the footer started nothing.
		assertEquals(null, shadowOf(centre).getNextStartedActivity());
		// the screen counts the first sample at position 1, below the list's refresh header
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent detail = nextStarted(centre);
		assertEquals(SpecimenDetailActivity.class.getName(), detail.getComponent().getClassName());
		SpecimenDetailActivity sample = open(detail);
		waitForText(sample.getWindow().getDecorView(), "One desk lamp for testing");
		// The apply button on the sample page.
		sample.findViewById(R.id.activity_sample_detail_text_8).performClick();
		// follow checks that the next started screen is the company form and opens it.
		SpecimenInputInfoActivity input = follow(sample, SpecimenInputInfoActivity.class);

		// the applicant's company
		input.findViewById(R.id.name＿layout).performClick();
		typeIntoInputDialog("Alice Trading");
		input.findViewById(R.id.country＿layout).performClick();
		// The dialog has no ids used here, so its EditTexts are found in tree order: the first
		// takes the country, the second the description.
		List<View> fields = viewsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class, new ArrayList<View>());
		((EditText) fields.get(0)).setText("China");
		((EditText) fields.get(1)).setText("We sell scarves and lamps");
		// The OK button is found by its text from the app's strings, so the match follows the
		// current language.
		for (View b : viewsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class, new ArrayList<View>())) {
			if (input.getString(R.string.ok).equals(((Button) b).getText().toString())) b.performClick();
		}
		input.findViewById(R.id.adress＿layout).performClick();
		typeIntoInputDialog("2 Cloth Road, Shanghai");
		input.findViewById(R.id.phone＿layout).performClick();
		// This dialog splits the phone into a dial-code field and a number field.
		Dialog phone = ShadowDialog.getLatestDialog();
		((EditText) phone.findViewById(R.id.com_dialog_edittext)).setText("86");
		((EditText) phone.findViewById(R.id.com_en_dialog_edittext)).setText("13800000001");
		phone.findViewById(R.id.input_dialog_btn_right).performClick();

		// the proof: a picture from the gallery, uploaded
		input.findViewById(R.id.cominfo＿layout).performClick();
		Intent proveIntent = nextStarted(input);
		SpecimenProveDataActivity prove = open(proveIntent);
		((GridView) prove.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		Intent gallery = nextStarted(prove);
		assertEquals(GalleryMoreActivity.class.getName(), gallery.getComponent().getClassName());
		// pickInGallery answers the gallery intent with the named picture.
		pickInGallery(prove, gallery, "card.png");
		prove.findViewById(R.id.confirmbtn).performClick();
		// The proof screen finishes only after the upload has succeeded.
		waitFor("the upload", () -> prove.isFinishing());
		returnResult(input, proveIntent, prove);
		// The result's "String" extra names the uploaded file.
		assertTrue(shadowOf(prove).getResultIntent().getStringExtra("String").contains("card.png"));

		// collected in one of the supplier's halls
		input.findViewById(R.id.confirmbtn).performClick();
		SpecimenGetChooseWayActivity way = follow(input, SpecimenGetChooseWayActivity.class);
		// This layout leads to the hall list, SpecimenGetBySelfActivity.
		way.findViewById(R.id.tiyan＿layout).performClick();
		SpecimenGetBySelfActivity halls = follow(way, SpecimenGetBySelfActivity.class);
		waitForText(halls, "Lamp Hall");
		// pulled up: bob's three halls are all on the first page, none comes twice
		pullUp((PullToRefreshListView) halls.findViewById(R.id.wangmao_list));
		// The wait for "Craft Pavilion" ensures the full list has been drawn before duplicates are
		// counted.
		waitForText(halls, "Craft Pavilion");
		// frequency counts whole visible strings, so exactly one "Lamp Hall" means the pull-up
		// added no copy of a row already shown.
		assertEquals(1, java.util.Collections.frequency(visibleTexts(halls.getWindow().getDecorView()), "Lamp Hall"));
		clickFirstRow(halls, R.id.wangmao_list);
		SpecimenApplyGetActivity confirm = follow(halls, SpecimenApplyGetActivity.class);
		assertTrue(visibleTexts(confirm.getWindow().getDecorView()).contains("Lamp Hall"));
		confirm.findViewById(R.id.confirmbtn).performClick();
		SpecimenApplyGetSuccessActivity sent = follow(confirm, SpecimenApplyGetSuccessActivity.class);
		// shared from there (with the sample's picture): the share page opens
		sent.findViewById(R.id.share).performClick();
		// The share click starts the share library's MobUIShell screen.
		follow(sent, com.mob.tools.MobUIShell.class);

		// the sample now shows it was applied for
		SpecimenDetailActivity again = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenDetailActivity.class).putExtra("SampleId", "5001"));
		waitForText(again, again.getString(R.string.sample_applied));
		// alice among the applicants: her avatar opens her profile
		GridView applicants = (GridView) again.findViewById(R.id.activity_sample_detail_grid);
		// Alice is the only applicant, so her avatar is the first child of the grid.
		applicants.performItemClick(applicants.getChildAt(0), 0, 0);
		assertEquals(com.galritra.activity.O2OProfileActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void pullingTheHallsDownWhileTheyLoadListsEachHallOnce() {
		signIn("alice", "alice123");
		// a slow network: the first page is still on its way when the list is pulled down
		com.galritra.support.AppTestSupport.backend().hold("service/getareahall");
		// The list is declared outside try, so the waits after the finally block can use it.
		final PullToRefreshListView list;
		try {
			SpecimenGetBySelfActivity halls = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenGetBySelfActivity.class)
					.putExtra("SampleID", "5001").putExtra("comInfo", new com.galritra.entity.ComInfo("")));
			list = (PullToRefreshListView) halls.findViewById(R.id.wangmao_list);
			// setRefreshing asks for the list again while the first request is still held.
			list.setRefreshing();
			// The main looper advances 600 ms, so the pull-down's own request is under way before
			// the hold is lifted.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		} finally {
			// Released in finally, so held answers go out and later tests are not blocked even if
			// opening the screen failed.
			com.galritra.support.AppTestSupport.backend().release("service/getareahall");
		}
		// The wrapped adapter counts only hall rows, leaving out the refresh header and any
		// footer.
		final android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter();
		waitFor("bob's three halls", () -> rows.getCount() >= 3 && !list.isRefreshing());
		// A further second passes, so a second answer to the doubled request has had time to add
		// its rows.
		final long settled = System.currentTimeMillis() + 1000;
		waitFor("both answers", () -> System.currentTimeMillis() > settled);
		// Exactly 3: the first page and the pull-down's answer together still list each hall once.
		assertEquals(3, rows.getCount());
	}

	@Test
	public void offeredSampleIsListedInTheManagerAndWithdrawn() {
		signIn("bob", "bob123");
		// the screen the centre opens for a certified supplier; its Back arrow leaves it, opening nothing
		SpecimenApplySendActivity left = Robolectric.buildActivity(SpecimenApplySendActivity.class).setup().get();
		left.findViewById(R.id.nav_header_back_btn).performClick();
		assertTrue(left.isFinishing());
		assertEquals(null, shadowOf(left).getNextStartedActivity());
		SpecimenApplySendActivity send = Robolectric.buildActivity(SpecimenApplySendActivity.class).setup().get();

		// This row starts the product picker for a result.
		send.findViewById(R.id.spe_apply_send_xz).performClick();
		Intent chooseIntent = nextStarted(send);
		SpecimenChooseActivity choose = open(chooseIntent);
		waitForText(choose, "Floor lamp");
		// The first product row is "Desk lamp", as the assertion below shows, although the wait
		// was for "Floor lamp".
		clickFirstRow(choose, R.id.spe_choose_listview);
		returnResult(send, chooseIntent, choose);
		assertEquals("Desk lamp", ((android.widget.TextView) send.findViewById(R.id.spe_apply_pro_lay_text)).getText().toString());

		// only the second area, Asia, is picked
		send.findViewById(R.id.spe_apply_send_sl).performClick();
		Intent numIntent = nextStarted(send);
		SpecimenNumActivity num = open(numIntent);
		waitForText(num, "Asia");
		// getChildAt counts visible rows, so index 1 is the second area only while the list is
		// scrolled to its top.
		final ListView areas = (ListView) num.findViewById(R.id.spe_num_listview);
		((CheckBox) areas.getChildAt(1).findViewById(R.id.spe_num_rb)).setChecked(true);
		// The area screen's button finishes it with the ticked areas as its result.
		num.findViewById(R.id.spe_apply_send_btn).performClick();
		returnResult(send, numIntent, num);
		waitForText(send, "Asia");
		assertFalse(visibleTexts(send.getWindow().getDecorView()).contains("Europe"));

		// changed to Europe: Asia, ticked from before, is unticked and stays so when the list scrolls
		send.findViewById(R.id.spe_apply_send_sl).performClick();
		numIntent = nextStarted(send);
		num = open(numIntent);
		waitForText(num, "Asia");
		final ListView again = (ListView) num.findViewById(R.id.spe_num_listview);
		// laid out on the device's screen, where only the first areas fit
		android.util.DisplayMetrics screen = num.getResources().getDisplayMetrics();
		// The decor view is measured and laid out at the display size, so only the rows that fit
		// on screen are children and scrolling recycles them.
		num.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		num.getWindow().getDecorView().layout(0, 0, screen.widthPixels, screen.heightPixels);
		((CheckBox) again.getChildAt(1).findViewById(R.id.spe_num_rb)).setChecked(false);
		((CheckBox) again.getChildAt(0).findViewById(R.id.spe_num_rb)).setChecked(true);
		// Scrolling away and back, idling the looper after each, rebinds recycled rows, so a tick
		// kept only in a row view would come back wrong.
		again.scrollListBy(2000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		again.scrollListBy(-2000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		num.findViewById(R.id.spe_apply_send_btn).performClick();
		returnResult(send, numIntent, num);
		waitForText(send, "Europe");
		assertFalse(visibleTexts(send.getWindow().getDecorView()).contains("Asia"));

		// Submitting the offer opens the sample manager and shows the spc_apple_send_ok toast.
		send.findViewById(R.id.spe_apply_send_btn).performClick();
		MySpecimenManagerActivity manager = follow(send, MySpecimenManagerActivity.class);
		assertEquals(send.getString(R.string.spc_apple_send_ok), ShadowToast.getTextOfLatestToast());
		final View root = manager.getWindow().getDecorView();
		waitForText(root, "Desk lamp");
		// The new offer's row shows the sample_manager_2 state text.
		waitForText(root, manager.getString(R.string.sample_manager_2));

		View row = null;
		// Searches every ViewGroup for one that holds a visible cancel view and "Desk lamp". There
		// is no break, so the last match in viewsOf's parent-first order is kept.
		for (View r : viewsOf(root, ViewGroup.class, new ArrayList<View>())) {
			if (r.findViewById(R.id.sample_item_text_cancle) != null && visibleTexts(r).contains("Desk lamp")
					&& r.findViewById(R.id.sample_item_text_cancle).getVisibility() == View.VISIBLE) {
				row = r;
			}
		}
		// row is still null if no group matched, and the click then throws NullPointerException.
		row.findViewById(R.id.sample_item_text_cancle).performClick();
		// The confirm dialog's finish button withdraws the offer.
		ShadowDialog.getLatestDialog().findViewById(R.id.finish).performClick();
		waitFor("the withdrawn sample gone", () -> !visibleTexts(root).contains("Desk lamp"));
		// contains compares whole strings, so "Desk lamp sample", a different row, must stay while
		// "Desk lamp" goes.
		assertTrue(visibleTexts(root).contains("Desk lamp sample"));
	}

	@Test
	public void anUncertifiedUserIsSentToCertificationInsteadOfTheOfferForm() {
		signIn("alice", "alice123");
		SpecimenCenterListActivity centre = Robolectric.buildActivity(SpecimenCenterListActivity.class).setup().get();
		// The header's right button starts an offer; a user without certification is asked to get
		// one first.
		centre.findViewById(R.id.nav_header_right_btn).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(centre.getString(R.string.sample_send_dialog), ((android.widget.TextView) prompt.findViewById(R.id.title)).getText().toString());
		// Confirming the prompt leads to certification, not to the offer form.
		prompt.findViewById(R.id.finish).performClick();
		assertEquals(com.galritra.activity.cominfo.CertificationADActivity.class.getName(), nextStarted(centre).getComponent().getClassName());
	}

	@Test
	public void applyingForOnesOwnSampleShowsTheRefusalAndStays() {
		signIn("bob", "bob123");
		// The hall and company are built by hand in the shape the hall list passes them.
		com.galritra.activity.oconnect.OconnectEntity hall = new com.galritra.activity.oconnect.OconnectEntity();
		hall.setOconnect_id("2001");
		hall.setOconnect_Title("Lamp Hall");
		com.galritra.entity.ComInfo company = new com.galritra.entity.ComInfo("");
		company.setCompanyName("Bob Lamps");
		// as the hall list of the pick-up step opens it
		SpecimenApplyGetActivity confirm = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenApplyGetActivity.class)
				.putExtra("OconnectEntity", hall).putExtra("SampleID", "5001").putExtra("comInfo", company));
		confirm.findViewById(R.id.confirmbtn).performClick();
		// Bob owns sample 5001, so the server refuses, and the test polls until the latest toast
		// carries its text.
		waitFor("the refusal", () -> "You cannot apply for your own sample".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the confirmation screen stays open.
		assertFalse(confirm.isFinishing());
	}

	@Test
	public void confirmingAPickUpWithoutTheCompanyLeavesNoLoadingDialog() {
		signIn("alice", "alice123");
		// There is no "comInfo" extra, so the screen has no company to send.
		SpecimenApplyGetActivity confirm = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenApplyGetActivity.class).putExtra("SampleID", "5001"));
		confirm.findViewById(R.id.confirmbtn).performClick();
		// Any loading dialog the click showed must already be closed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void managerRowsFollowTheirReviewState() {
		signIn("bob", "bob123");
		MySpecimenManagerActivity manager = Robolectric.buildActivity(MySpecimenManagerActivity.class).setup().get();
		final View root = manager.getWindow().getDecorView();
		waitForText(root, "Floor lamp");
		// the first tab lists every state: the approved sample and the refused offer
		ListView all = ((PullToRefreshListView) manager.findViewById(R.id.activity_sample_fragment_listview)).getRefreshableView();
		View refused = null, approved = null;
		// Only rows currently laid out are children, and both test rows fit on the first screen.
		for (int i = 0; i < all.getChildCount(); i++) {
			List<String> texts = visibleTexts(all.getChildAt(i));
			if (texts.contains("Floor lamp")) refused = all.getChildAt(i);
			if (texts.contains("Desk lamp sample")) approved = all.getChildAt(i);
		}
		// A refused offer shows the sample_manager_4 text and no cancel button.
		assertTrue(visibleTexts(refused).contains(manager.getString(R.string.sample_manager_4)));
		assertEquals(View.GONE, refused.findViewById(R.id.sample_item_text_cancle).getVisibility());
		assertTrue(visibleTexts(approved).contains(manager.getString(R.string.sample_manager_3)));

		// a refused offer does not open; an approved sample opens its page
		all.performItemClick(refused, all.getPositionForView(refused), 0);
		all.performItemClick(approved, all.getPositionForView(approved), 0);
		Intent detail = nextStarted(manager);
		assertEquals(SpecimenDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The sample page gets the sample's id under "SampleId".
		assertEquals("5001", detail.getStringExtra("SampleId"));
	}

	@Test
	public void aCertifiedUserAppliesWithTheApprovedCompanyAndSkipsTheForm() {
		signIn("bob", "bob123");
		// Sample 5002 is one bob can apply for, and his certification is approved.
		SpecimenDetailActivity sample = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenDetailActivity.class).putExtra("SampleId", "5002"));
		waitForText(sample, "A scarf in three colours");
		sample.findViewById(R.id.activity_sample_detail_text_8).performClick();
		// the company comes from the approval, the form of an uncertified applicant is skipped
		Intent way = nextStarted(sample);
		assertEquals(SpecimenGetChooseWayActivity.class.getName(), way.getComponent().getClassName());
		assertEquals("5002", way.getStringExtra("SampleID"));
		// The company travels as a serialized ComInfo filled in from the approval: name, address,
		// phone and business card.
		com.galritra.entity.ComInfo company = (com.galritra.entity.ComInfo) way.getSerializableExtra("comInfo");
		assertEquals("Bob Lamps", company.getCompanyName());
		assertEquals("1 Light Street, Ningbo", company.getCompanyAddress());
		assertEquals("13800000002", company.getCompanyPhone());
		assertEquals("http://oc.store.example/upload/approve/1002-licence.jpg", company.getBusinessCard());
	}

	@Test
	public void theSupplierOfASampleThatDidNotLoadOpensNothing() {
		signIn("alice", "alice123");
		// a sample withdrawn since it was listed
		SpecimenDetailActivity sample = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenDetailActivity.class).putExtra("SampleId", "5999"));
		// The server's own message is shown for a sample id it does not know.
		com.galritra.support.AppTestSupport.waitForToast("This sample does not exist");
		// With no sample loaded, the supplier link has no supplier to open.
		sample.findViewById(R.id.activity_sample_detail_to_supplie).performClick();
		assertEquals(null, shadowOf(sample).getNextStartedActivity());
	}

	@Test
	public void aProofPictureThatFailsToUploadIsNotReturnedAndGoesUpOnTheNextTry() throws IOException {
		signIn("alice", "alice123");
		final SpecimenProveDataActivity prove = open(new Intent(RuntimeEnvironment.getApplication(), SpecimenProveDataActivity.class));
		((GridView) prove.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		pickInGallery(prove, nextStarted(prove), "card.png");
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		try {
			prove.findViewById(R.id.confirmbtn).performClick();
			// The failed upload shows network_error, keeps the screen open and closes its loading
			// dialog.
			com.galritra.support.AppTestSupport.waitForToast(prove.getString(R.string.network_error));
			assertFalse(prove.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Calling backend() again restores a reachable server, so the retry below and later
			// tests are answered.
			com.galritra.support.AppTestSupport.backend();
		}
		// The same picture, still on the screen, is sent again.
		prove.findViewById(R.id.confirmbtn).performClick();
		waitFor("the upload", prove::isFinishing);
		// The result's "list" holds one entry, so the failed attempt left no extra copy behind.
		assertEquals(1, ((List<?>) shadowOf(prove).getResultIntent().getSerializableExtra("list")).size());
	}

	@Test
	public void hallsThatCannotBeLoadedSaySo() {
		signIn("alice", "alice123");
		// a sample withdrawn since it was chosen: the server refuses its halls
		open(new Intent(RuntimeEnvironment.getApplication(), SpecimenGetBySelfActivity.class).putExtra("SampleID", "5999"));
		// A server refusal of the halls shows the same network_error toast as an unreachable host.
		com.galritra.support.AppTestSupport.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.network_error));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The toasts are cleared so the next wait cannot pass on the toast already shown.
		ShadowToast.reset();
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		try {
			// Sample 5001 exists, so this time only the unreachable host causes the error.
			open(new Intent(RuntimeEnvironment.getApplication(), SpecimenGetBySelfActivity.class).putExtra("SampleID", "5001"));
			com.galritra.support.AppTestSupport.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.network_error));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			com.galritra.support.AppTestSupport.backend();
		}
	}

	@Test
	public void aReportPictureThatFailsToUploadSendsNoReportAndGoesUpOnTheNextTry() throws IOException {
		signIn("alice", "alice123");
		final MySpecimenSubmitReprotActivity report = open(new Intent(RuntimeEnvironment.getApplication(), MySpecimenSubmitReprotActivity.class)
				.putExtra("SampleId", "5001").putExtra("ReceivedID", "1"));
		// Clicks the child at index 4 of each of the four rating rows.
		for (int stars : new int[] {R.id.activity_sample_report_start_1, R.id.activity_sample_report_start_2,
				R.id.activity_sample_report_start_3, R.id.activity_sample_report_start_4}) {
			((ViewGroup) report.findViewById(stars)).getChildAt(4).performClick();
		}
		((EditText) report.findViewById(R.id.activity_sample_report_edit)).setText("Bright and steady");
		((GridView) report.findViewById(R.id.activity_sample_report_grid)).performItemClick(null, 0, 0);
		// One picture is picked, and it must upload before the report is sent.
		pickInGallery(report, nextStarted(report), "lamp.png");
		// fail makes the backend answer the upload route with a failure until it is released.
		com.galritra.support.AppTestSupport.backend().fail("service/uploadmultiplefiles");
		try {
			report.findViewById(R.id.activity_sample_submit).performClick();
			com.galritra.support.AppTestSupport.waitForToast(report.getString(R.string.network_error));
			// The failed upload sends no report: the screen stays open and its loading dialog is
			// closed.
			assertFalse(report.isFinishing());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Released in finally, so the retry and later tests reach a working upload.
			com.galritra.support.AppTestSupport.backend().release("service/uploadmultiplefiles");
		}
		report.findViewById(R.id.activity_sample_submit).performClick();
		// The screen finishes only after the upload and report succeed on the second try.
		waitFor("the report", report::isFinishing);
	}

}
