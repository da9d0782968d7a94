/*
 * Runs the pavilion screens end to end against the test backend, starting from splash-ad links.
 * AdvertisementUtils.advertisementClick turns an ad URL's Type and Id into a started screen, and
 * each test follows the chain through lists, pavilion details, events and trends, checking the
 * texts and counts the backend returns. Tests that load those screens first pause Robolectric's
 * Choreographer with holdFrames; the local waitUntil then advances the main looper itself, 16 ms
 * at a time, until a condition holds or 15 s of wall time pass. releaseFrames lifts the pause
 * after every test. One test edits the backend's event records through reflection and puts them
 * back in a finally block.
 */
package com.galritra.activity.oconnect;

import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.exhibition.TrendsActivity;
import com.galritra.util.AdvertisementUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A splash ad opens the pavilions; a pavilion opens its events; an event takes a like, a sign-up and a comment, and
 * its page joins the event's chat room.
 */
@RunWith(AppTestRunner.class)
public class ExhibitionJobTest {

	/**
	 * Each test gets a chat session; only theEventPageJoinsTheEventsChatRoom calls it directly,
	 * through chatService().
	 */
	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	/**
	 * The pavilion screen blinks its zone icon for as long as it lives; frames that advance the clock by
	 * themselves would chase that blink forever, so the frames are held and the clock is moved here, a frame at a time.
	 */
	private static void holdFrames() {
		// Stays paused until releaseFrames runs after the test, so waits in between go through the
		// local waitUntil.
		ShadowChoreographer.setPaused(true);
	}

	@After
	public void releaseFrames() {
		// Runs after every test, including ones that never paused frames, so a paused
		// Choreographer does not carry into the next test.
		ShadowChoreographer.setPaused(false);
	}

	/** Waits for the text as AppTestSupport.waitForText does, moving the clock a frame at a time. */
	private static void waitForText(final Activity screen, final String text) {
		// Rebuilds the visible texts on every poll and looks for an exact entry, so a longer text
		// that merely contains the words does not match.
		waitUntil("the text " + text, () -> visibleTexts(screen.getWindow().getDecorView()).contains(text));
	}

	/** Waits as AppTestSupport.waitFor does, moving the clock a frame at a time. */
	private static void waitUntil(String what, Callable<Boolean> condition) {
		// The deadline is wall-clock time, 15000 ms from now, however far the looper clock has
		// been moved.
		long end = System.currentTimeMillis() + 15000;
		try {
			// The condition is checked before any clock move, so one that already holds returns at
			// once without idling.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				// Moves the paused looper's clock by one 16 ms frame and runs whatever became due.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
				// A short real sleep lets other threads make progress between frames.
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			// Rethrown unchanged so the timeout message reaches the test, instead of being wrapped
			// by the branch below.
			throw e;
		} catch (Exception e) {
			// Any other exception from the condition, or an interrupted sleep, is wrapped so the
			// method needs no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Clicks the first row of the screen's pull-to-refresh list, as a finger would. */
	private static void clickFirstRow(Activity screen, int listId) {
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// Positions count header views, so the first data row is at getHeaderViewsCount(); with
		// one header the click goes to position 1, with no view and id 0.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
	}

	/** The text of a view in the first row of the screen's pull-to-refresh list. */
	private static String firstRowText(Activity screen, int listId, int viewId) {
		ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
		// getChildAt indexes only laid-out children, so the first data row's position is shifted
		// by the first visible position; with one header and no scrolling that is child 1.
		return ((TextView) list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition()).findViewById(viewId)).getText().toString();
	}

	@Test
	public void adOpensPavilionsAndAnEventTakesALikeSignUpAndComment() {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		// Type=experience_list opens the pavilion list; the assertion below checks it holds
		// pavilions and no belt, the counterpart of beltAdListsOnlyTheBelts.
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=experience_list");
		ShowOconnectListMain pavilions = follow(main, ShowOconnectListMain.class);
		waitForText(pavilions, "Canton Lighting Pavilion");
		assertFalse(visibleTexts(pavilions.getWindow().getDecorView()).contains("Zhongshan Lamp Belt"));

		clickFirstRow(pavilions, R.id.oconnect_act_lv);
		ShowOconnectMain pavilion = follow(pavilions, ShowOconnectMain.class);
		// The heading is an app string and the exhibitor name comes from the backend, so both are
		// waited for.
		waitForText(pavilion, pavilion.getString(R.string.exhibitors));
		waitForText(pavilion, "Bob Lamps");
		// its details show how to get there and its area and floor
		pavilion.findViewById(R.id.oconnect_main_xq).performClick();
		// Searches the joined string instead of single entries, so each phrase only has to appear
		// inside some text view.
		waitUntil("the transport and area rows", () -> visibleTexts(pavilion.getWindow().getDecorView()).toString()
				.contains("Metro line 8, Pazhou station") && visibleTexts(pavilion.getWindow().getDecorView()).toString().contains("AreaB  Floor2"));
		pavilion.findViewById(R.id.oconnect_Plan).performClick();

		ShowOconnectActivities events = follow(pavilion, ShowOconnectActivities.class);
		waitForText(events, "Spring lighting buyers meeting");
		// The row's number reads 1 before this test's sign-up; the same row must read 2 at the
		// end.
		assertEquals("1", firstRowText(events, R.id.oconnect_act_lv, R.id.oconnect_act_item_num));
		clickFirstRow(events, R.id.oconnect_act_lv);
		ShowOconnectActivitiesDetail event = follow(events, ShowOconnectActivitiesDetail.class);
		waitForText(event, "Samples will be on the tables");
		final TextView likes = (TextView) event.findViewById(R.id.oconnect_act_det_zan);
		// The like count starts at 1, so the click below must raise it to 2.
		assertEquals("1", likes.getText().toString());

		likes.performClick();
		// Waits for any view showing exactly 2, then checks that it is the like counter.
		waitForText(event, "2");
		assertEquals("2", likes.getText().toString());

		event.findViewById(R.id.oconnect_act_det_open_btn).performClick();
		// Captured right after the click so the wait below watches this dialog and not a later
		// one.
		final Dialog signUp = ShadowDialog.getLatestDialog(); // until the server answers, as below
		// The comment steps start only after this dialog closes.
		waitUntil("the sign-up's answer", () -> !signUp.isShowing());
		// oconnect_act_det_pl opens the input bar that the next two lines fill and send.
		event.findViewById(R.id.oconnect_act_det_pl).performClick();
		((EditText) event.findViewById(R.id.oconnect_act_det_bottom_et)).setText("I will bring two buyers");
		event.findViewById(R.id.oconnect_act_det_bottom_send).performClick();
		// once sent, the input bar closes and the comments reload with the new one
		waitForText(event, event.getString(R.string.comment));
		// The heading is awaited first, then the new comment's own text.
		waitForText(event, "I will bring two buyers");

		// the sign-up counts on the event list
		pavilion.findViewById(R.id.oconnect_Plan).performClick();
		// Opens the list again from the pavilion screen, still alive behind the event, so the
		// count is read fresh.
		ShowOconnectActivities again = follow(pavilion, ShowOconnectActivities.class);
		waitForText(again, "Spring lighting buyers meeting");
		// 2 is the earlier 1 plus this test's sign-up.
		assertEquals("2", firstRowText(again, R.id.oconnect_act_lv, R.id.oconnect_act_item_num));
	}

	@Test
	public void eventPhotosPulledDownShowAnEventEndedSinceAndEachCardOpensItsOwnPhotos() throws Exception {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		// Type=experiencelist (no underscore) with an Id opens pavilion 8001 directly, skipping
		// the list.
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=experiencelist&Id=8001&name=Canton");
		ShowOconnectMain pavilion = follow(main, ShowOconnectMain.class);
		waitForText(pavilion, "Bob Lamps");
		// no event of the pavilion has ended yet (the server's record of the autumn fair says so for now)
		Object expo = org.robolectric.util.ReflectionHelpers.callInstanceMethod(com.galritra.support.AppTestSupport.backend(), "group",
				org.robolectric.util.ReflectionHelpers.ClassParameter.from(Class.class, Class.forName("standin.backend.ExpoRoutes")));
		// The reflected group holds the parties list; index 0 is taken as the spring meeting and 1
		// as the autumn fair, and the page reads these JsonObjects as edited.
		java.util.List<com.google.gson.JsonObject> parties = org.robolectric.util.ReflectionHelpers.getField(expo, "parties");
		com.google.gson.JsonObject spring = parties.get(0), fair = parties.get(1);
		// Status 1 on the fair keeps it from counting as ended, so the photos page starts empty.
		fair.addProperty("Status", 1);
		// Everything after the first edit sits in try, so the finally block restores the records
		// even when an assertion fails.
		try {
			pavilion.findViewById(R.id.oconnect_Situation).performClick();
			ShowOconnectActivitiesImg photos = follow(pavilion, ShowOconnectActivitiesImg.class);
			// The error view being shown marks the empty page, the state the pull-down must later
			// clear.
			waitUntil("the empty page told", () -> photos.findViewById(R.id.oconnect_fall_error).isShown());
			// meanwhile both have ended: a pull-down shows them, and no "No data" under them
			spring.addProperty("Status", 2);
			fair.addProperty("Status", 2);
			((com.handmark.pulltorefresh.library.PullToRefreshScrollView) photos.findViewById(R.id.waterfall_scroll)).setRefreshing();
			waitForText(photos, "Spring lighting buyers meeting");
			waitForText(photos, "Autumn lighting fair"); // cards come in the order their pictures load
			// Once data has arrived, the empty-page view must be hidden.
			assertFalse(photos.findViewById(R.id.oconnect_fall_error).isShown());
			// Starts from the container as a fallback; the loop swaps in the touchable card whose
			// texts include the autumn fair.
			View autumn = photos.findViewById(R.id.waterfall_container);
			for (View card : ((android.view.ViewGroup) autumn).getTouchables()) {
				if (visibleTexts(card).contains("Autumn lighting fair")) autumn = card;
			}
			autumn.performClick();
			String[] shown = nextStarted(photos).getStringArrayExtra("imgurls");
			// The fair has two pictures and the first is its own; on failure the message prints
			// the whole array.
			org.junit.Assert.assertTrue(java.util.Arrays.toString(shown), shown.length == 2 && shown[0].endsWith("autumn-fair-1.png"));
		} finally {
			// Puts the statuses back to spring 1 and fair 2.
			spring.addProperty("Status", 1);
			fair.addProperty("Status", 2);
		}
	}

	@Test
	public void pavilionOpensItsProductsAndExhibitors() {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=experiencelist&Id=8002&name=Textile");
		ShowOconnectMain pavilion = follow(main, ShowOconnectMain.class);
		waitForText(pavilion, "Alice Trading");

		pavilion.findViewById(R.id.Product_more).performClick();
		OconnectReccommod products = follow(pavilion, OconnectReccommod.class);
		waitForText(products, "Cotton scarf");

		// Suppier_more reuses ShowOconnectListMain to list the pavilion's exhibitors.
		pavilion.findViewById(R.id.Suppier_more).performClick();
		ShowOconnectListMain exhibitors = follow(pavilion, ShowOconnectListMain.class);
		waitForText(exhibitors, "Booth C-21");
		clickFirstRow(exhibitors, R.id.oconnect_act_lv);
		// Only the userid extra of the company screen's intent is checked, not its class.
		Intent company = nextStarted(exhibitors);
		// 1001 is alice's user id, as SignInJobTest shows.
		assertEquals("1001", company.getStringExtra("userid"));
	}

	@Test
	public void adTypesOpenTheirScreensAndAnUnknownTypeOpensNothing() {
		Activity main = signIn("alice", "alice123");
		// No holdFrames here: the test only reads started intents and never waits for a screen to
		// load.
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=experiencelist&Id=8001&name=Canton");
		Intent hall = nextStarted(main);
		assertEquals(ShowOconnectMain.class.getName(), hall.getComponent().getClassName());
		assertEquals("8001", hall.getStringExtra("hallID"));
		assertEquals("Canton", hall.getStringExtra("name"));
		// The Type extra is a display label, not the ad's Type value.
		assertEquals("Experience pavilion", hall.getStringExtra("Type"));

		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=trends&Id=8001");
		Intent trends = nextStarted(main);
		assertEquals(TrendsActivity.class.getName(), trends.getComponent().getClassName());
		assertEquals("8001", trends.getStringExtra("id"));

		// One null check after both clicks covers both: had either started a screen, its intent
		// would still be queued.
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=nothing&Id=8001");
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Id=8001");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void beltAdListsOnlyTheBelts() {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		// industrial_list opens the same list class, holding belts only.
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=industrial_list");
		ShowOconnectListMain belts = follow(main, ShowOconnectListMain.class);
		waitForText(belts, "Zhongshan Lamp Belt");
		assertFalse(visibleTexts(belts.getWindow().getDecorView()).contains("Canton Lighting Pavilion"));
	}

	@Test
	public void searchFromTheFilterNarrowsThePavilionsAndNoMatchEmptiesTheList() {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=experience_list");
		ShowOconnectListMain pavilions = follow(main, ShowOconnectListMain.class);
		waitForText(pavilions, "Shanghai Textile Pavilion");

		// Lower-case textile still finds Shanghai Textile Pavilion.
		search(pavilions, "textile");
		final View root = pavilions.getWindow().getDecorView();
		waitUntil("the textile pavilion alone", () -> visibleTexts(root).contains("Shanghai Textile Pavilion")
				&& !visibleTexts(root).contains("Canton Lighting Pavilion"));

		search(pavilions, "furniture");
		final ListView list = ((PullToRefreshListView) pavilions.findViewById(R.id.oconnect_act_lv)).getRefreshableView();
		// no pavilion left, and the list ends with its "all loaded" footer
		waitUntil("the empty list", () -> list.getFooterViewsCount() == 1
				&& !visibleTexts(list).contains("Shanghai Textile Pavilion"));
		// Only the headers and the one footer remain; with one header the count is 2.
		assertEquals(list.getHeaderViewsCount() + 1, list.getCount());
	}

	/** Types the words into the filter screen and hands its answer back to the list, as the system would. */
	private static void search(ShowOconnectListMain pavilions, String words) {
		// The right header button starts the filter screen.
		pavilions.findViewById(R.id.nav_header_right_btn).performClick();
		Intent filter = nextStarted(pavilions);
		// The filter activity is built from the intent the list started, since the test has to
		// start it itself.
		OconnectSelect select = open(filter);
		EditText field = (EditText) select.findViewById(R.id.ocon_select_et);
		field.setText(words);
		// Only Enter's key-down is sent; the next line checks that it alone finishes the filter.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(true, select.isFinishing());
		// Hands the filter's result code and intent to the list's onActivityResult, which
		// Robolectric does not do by itself.
		shadowOf(pavilions).receiveResult(filter, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void theEventPageJoinsTheEventsChatRoom() {
		signIn("alice", "alice123");
		// The chat service is started before the event page opens.
		session.chatService();
		// Opened directly with PID 9003 and state_tag 1, without going through the lists.
		ShowOconnectActivitiesDetail event = open(new Intent(RuntimeEnvironment.getApplication(), ShowOconnectActivitiesDetail.class)
				.putExtra("PID", "9003").putExtra("state_tag", "1"));
		// A view showing exactly 0 is taken as the sign that the event has loaded.
		waitForText(event, "0");
		// the event page's join control calls its bridge with the event's room
		WebView page = (WebView) event.findViewById(R.id.oconnect_act_det_web);
		// Finds the first htmlApi.JoinRoom('...') call in the HTML last loaded with
		// loadDataWithBaseURL and captures its room, word characters only.
		java.util.regex.Matcher join = java.util.regex.Pattern.compile("htmlApi\\.JoinRoom\\('(\\w+)'\\)").matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
		org.junit.Assert.assertTrue(join.find());
		// Calls the page's JavaScript bridge method as a tap in the page would, with the captured
		// room.
		callPage(page, "htmlApi", "JoinRoom", join.group(1));
		Intent chat = nextStarted(event);
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		// The chat screen receives party9003, the room the page named for event 9003.
		assertEquals("party9003", chat.getStringExtra("room"));
	}

	@Test
	public void secondSignUpOnTheSameScreenShowsTheRefusal() {
		signIn("alice", "alice123");
		holdFrames();
		// Opens hall 8002's event list directly through its HallID extra.
		ShowOconnectActivities events = open(new Intent(RuntimeEnvironment.getApplication(), ShowOconnectActivities.class).putExtra("HallID", "8002"));
		waitForText(events, "Summer fabric sourcing night");
		clickFirstRow(events, R.id.oconnect_act_lv);
		ShowOconnectActivitiesDetail event = follow(events, ShowOconnectActivitiesDetail.class);
		waitForText(event, "0");

		event.findViewById(R.id.oconnect_act_det_open_btn).performClick();
		// the sign-up's progress dialog covers the screen until the server answers; then it is tapped again
		final Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil("the first sign-up's answer", () -> !progress.isShowing());
		// Same screen, same button, now after the first sign-up has been answered.
		event.findViewById(R.id.oconnect_act_det_open_btn).performClick();
		// Polls the text of the latest toast, since an earlier toast can still be the latest when
		// the wait starts.
		waitUntil("the refusal", () -> "You have already signed up for this event".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	@Config(qualifiers = "h2000dp") // room for every trend of the hall on one screen
	public void hallTrendsListTheExhibitorsTrendsAndKeepALike() {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=trends&Id=8001");
		TrendsActivity trends = follow(main, TrendsActivity.class);
		waitForText(trends, "Our new desk lamps are in the hall");
		waitForText(trends, "Cotton scarves for the winter fair");
		// The row is looked up among laid-out children only, which is what the tall-screen
		// qualifier makes room for.
		View own = rowWithText(trends, "Cotton scarves for the winter fair");
		assertEquals("0", ((TextView) own.findViewById(R.id.trends_item_zan)).getText().toString());
		// The like is taken on the image, not on the count text.
		own.findViewById(R.id.trends_item_zan_img).performClick();

		// what the server keeps: the hall's trends opened again show the like
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=trends&Id=8001");
		TrendsActivity again = follow(main, TrendsActivity.class);
		waitForText(again, "Cotton scarves for the winter fair");
		// A new TrendsActivity shows 1 for the row that showed 0 before the like.
		assertEquals("1", ((TextView) rowWithText(again, "Cotton scarves for the winter fair").findViewById(R.id.trends_item_zan)).getText().toString());
	}

	/** The row of the trends list that shows the text. */
	private static View rowWithText(TrendsActivity trends, String text) {
		ListView list = ((PullToRefreshListView) trends.findViewById(R.id.activity_trends_list)).getRefreshableView();
		// Only laid-out children are searched, so a row scrolled off screen is not found and the
		// method throws.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (visibleTexts(row).contains(text)) return row;
		}
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void tappingTheAllLoadedFooterOfThePavilionsOpensNothing() {
		Activity main = signIn("alice", "alice123");
		holdFrames();
		AdvertisementUtils.advertisementClick(main, "oc.example/ad?Type=experience_list");
		ShowOconnectListMain pavilions = follow(main, ShowOconnectListMain.class);
		waitForText(pavilions, "Shanghai Textile Pavilion");
		search(pavilions, "furniture");
		final ListView list = ((PullToRefreshListView) pavilions.findViewById(R.id.oconnect_act_lv)).getRefreshableView();
		waitUntil("the all-loaded footer", () -> list.getFooterViewsCount() == 1);
		// The footer is the last position: with one header and no data rows the count is 2 and the
		// footer sits at 1.
		int footer = list.getCount() - 1;
		// The click passes the footer's own item id, as the list reports it.
		list.performItemClick(null, footer, list.getItemIdAtPosition(footer));
		// No activity may be queued after the click.
		assertNull(shadowOf(pavilions).getNextStartedActivity());
	}
}
