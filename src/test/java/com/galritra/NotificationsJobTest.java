/*
 * End-to-end tests in which a peer signed in as the notice account pushes notices to alice. Her
 * session list, the system notification and the notifications screen must then show readable text
 * instead of the stored payload. The Session rule provides the chat service and the peers. The
 * @Before step empties NotifyTable so each test starts with no stored notices. openNotifications
 * reaches the screen through the notifications row of the session list, and the headline tests
 * then follow on into the headlines and their web pages. Each push carries a type (71, 72 or 81),
 * a payload and a language code.
 */
package com.galritra;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pageText;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;

import com.galritra.activity.HeadlineActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.web.NewsWebActivity;
import com.galritra.db.DBHelper;
import com.galritra.global.GalriTraCommon;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** A news headline pushed to the user shows in the system notifications and leads to the headlines, which open their pages. */
@RunWith(AppTestRunner.class)
public class NotificationsJobTest {

	/**
	 * The rule owns each test's chat service and peers. Tests go through session.chatService and
	 * session.peer instead of starting these themselves.
	 */
	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	@Before
	public void forgetEarlierNotices() {
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("NotifyTable", null, null); // the sessions: ChatTestSupport.Session
	}

	private NotificationActivity openNotifications(Activity main) {
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		String title = main.getString(R.string.notification_nav_title);
		// The notifications row may appear only after the session list has filled, so the test
		// waits for it before looking up its position.
		waitForRow(sessions, title);
		int row = rowWith(sessions, title);
		// performItemClick needs a view, so the adapter builds one for the row found. That row's
		// position is passed as both the position and the id.
		sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
		return open(nextStarted(main));
	}

	@Test
	public void pushedHeadlineShowsInTheNotificationsAndOpensTheHeadlines() throws Exception {
		Activity main = alicesMessagesTab();
		ChatTestSupport.Peer server = session.peer("notice", "notice123");
		// Pushes a type-71 notice with payload 9001 in the app's own language, so the language
		// check keeps it.
		server.sendNotice("501001", 71, "9001", GalriTraCommon.getLanguage());
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		waitForRow(sessions, "Spring trade fair opens"); // the session shows the headline, not its stored form
		// The stored form, the id between bars, must not appear in any session row.
		assertFalse(ChatTestSupport.rows(sessions).toString().contains("|9001|"));

		NotificationActivity notifications = openNotifications(main);
		ListView notices = (ListView) notifications.findViewById(R.id.notify_list);
		waitForRow(notices, "Spring trade fair opens");
		notices.performItemClick(notices.getAdapter().getView(0, null, notices), 0, 0);
		HeadlineActivity headlines = open(nextStarted(notifications));
		ListView news = ((PullToRefreshListView) headlines.findViewById(R.id.head_line_list)).getRefreshableView();
		waitForRow(news, "New lighting hall");
		// the first page: the newest two
		assertTrue(ChatTestSupport.rows(news).toString().indexOf("Holiday opening hours")
				< ChatTestSupport.rows(news).toString().indexOf("New lighting hall"));
		// The pushed headline, Spring trade fair opens, falls outside that first page.
		assertFalse(ChatTestSupport.rows(news).toString().contains("Spring trade fair opens"));
		// a headline opens its page
		int row = rowWith(news, "New lighting hall");
		news.performItemClick(news.getAdapter().getView(row, null, news), row, row);
		NewsWebActivity page = open(nextStarted(headlines));
		// pageText reads what the web view loaded, and the headline's body text must be in it.
		assertTrue(pageText((WebView) page.findViewById(R.id.MyWebView)).contains("A new hall for lamps and lighting is open."));
		// a pull-down reads the first page again on a worker: the list is told of it as its rows are added, so a finger
		// moving on the list while the page waits for the main thread finds the list as it was told
		((PullToRefreshListView) headlines.findViewById(R.id.head_line_list)).setRefreshing(false);
		// The activity's handler is read by reflection to tell when the worker has posted its page
		// result, which is message 1.
		java.lang.reflect.Field answers = HeadlineActivity.class.getDeclaredField("handler");
		answers.setAccessible(true);
		// Polling fails the test if the message has not arrived within 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (!((android.os.Handler) answers.get(headlines)).hasMessages(1)) { // UPDATE_NEWS: the page read
			assertTrue("the page read", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		// Down, move and up share one down time and are 50 ms apart, making a 100-pixel upward
		// drag at x 100. They are sent while the page result still waits in the handler queue.
		long now = SystemClock.uptimeMillis();
		news.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
		news.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		news.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		// Once the queued result is applied after the drag, the headline must still be listed.
		waitForRow(news, "New lighting hall");
		// a pull-down empties the list until the page comes again (here it can't: offline), no row is left to tap
		ConnectivityManager network = (ConnectivityManager) headlines.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the refresh below has no page to load.
		shadowOf(network).setActiveNetworkInfo(null);
		((PullToRefreshListView) headlines.findViewById(R.id.head_line_list)).setRefreshing();
		// Runs the refresh's pending main-thread work before the visible rows are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(visibleTexts(news).contains("New lighting hall"));
	}

	@Test
	public void pushedBusinessCircleNoticeShowsItsTitleAndOpensItsLink() throws Exception {
		Activity main = alicesMessagesTab();
		session.peer("notice", "notice123").sendNotice("501001", 72, "9101", GalriTraCommon.getLanguage());
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		waitForRow(sessions, "Lighting traders meet in Ningbo"); // the session shows its title, not its stored form
		// Any brace in a session row is taken as a sign that the stored form leaked into it.
		assertFalse(ChatTestSupport.rows(sessions).toString().contains("{"));

		NotificationActivity notifications = openNotifications(main);
		ListView notices = (ListView) notifications.findViewById(R.id.notify_list);
		waitForRow(notices, "Lighting traders meet in Ningbo");
		notices.performItemClick(notices.getAdapter().getView(0, null, notices), 0, 0);
		android.content.Intent link = nextStarted(notifications);
		assertEquals(com.galritra.activity.web.ShowByGetUrlAndNameActivity.class.getName(), link.getComponent().getClassName());
		// The link must open the business-circle detail for id 9101, the payload pushed above.
		assertEquals("http://oc.example/BusinessCircle/Detail?ID=9101", link.getStringExtra("url"));
	}

	@Test
	public void pushedProductReviewIsNotifiedWithItsTitleAndTextAndListed() throws Exception {
		Activity main = alicesMessagesTab();
		session.peer("notice", "notice123").sendNotice("501001", 81, "[\"A review of your lamp\",\"Good lamp\",\"8001\"]", GalriTraCommon.getLanguage());

		org.robolectric.shadows.ShadowNotificationManager phone = shadowOf((android.app.NotificationManager)
				RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// Waits for the system notification posted under the receiver's fixed notification id.
		waitFor("the review's notification", () -> phone.getNotification(com.galritra.receiver.SystemNotifiy.NOTION_ID) != null);
		android.os.Bundle shown = phone.getNotification(com.galritra.receiver.SystemNotifiy.NOTION_ID).extras;
		// The title and text must be the first two array entries. They are joined with a colon
		// here so one comparison checks both.
		assertEquals("A review of your lamp: Good lamp", shown.getCharSequence("android.title") + ": " + shown.getCharSequence("android.text"));
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		waitForRow(sessions, "A review of your lamp"); // the session shows the title, not its stored array
		// The review text, the array's second entry, must stay out of the session row.
		assertFalse(ChatTestSupport.rows(sessions).toString().contains("Good lamp"));
		ListView notices = (ListView) openNotifications(main).findViewById(R.id.notify_list);
		waitForRow(notices, "A review of your lamp");
	}

	@Test
	public void headlineInAnotherLanguageThanTheAppsIsNotListed() throws Exception {
		Activity main = alicesMessagesTab();
		ChatTestSupport.Peer server = session.peer("notice", "notice123");
		// Picks whichever of en and ru the app is not using, so exactly one of the two pushes
		// differs from the app's language.
		String other = "ru".equals(GalriTraCommon.getLanguage()) ? "en" : "ru";
		server.sendNotice("501001", 71, "9001", other);
		server.sendNotice("501001", 71, "9003", GalriTraCommon.getLanguage());

		ListView notices = (ListView) openNotifications(main).findViewById(R.id.notify_list);
		waitForRow(notices, "Holiday opening hours");
		// Only the headline in the app's language is listed. A count of 1 shows that the other
		// push was dropped.
		assertEquals(1, notices.getAdapter().getCount());
	}

	/** Signs alice in, waits for her chat service, and opens the Messages tab. */
	private Activity alicesMessagesTab() {
		Activity main = signIn("alice", "alice123");
		// Waits for alice's chat service first, so that notices a peer pushes afterwards reach
		// her.
		session.chatService();
		main.findViewById(R.id.message_rb).performClick();
		return main;
	}

	@Test
	public void headlinesWhoseFirstReadFailsCloseTheirDialogAndAPullDownListsThem() throws Exception {
		signIn("alice", "alice123");
		// Points the host at a loopback port where nothing listens, so the first read of the
		// headlines fails.
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		final HeadlineActivity headlines;
		try {
			headlines = org.robolectric.Robolectric.buildActivity(HeadlineActivity.class).setup().get();
			// The loading dialog must close even though the read failed.
			waitFor("the loading dialog closed", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// The backend address is restored in finally, so a failed wait does not leave later
			// steps or tests pointed at the unreachable host.
			com.galritra.support.AppTestSupport.backend();
		}
		PullToRefreshListView list = (PullToRefreshListView) headlines.findViewById(R.id.head_line_list);
		// With the server reachable again, a pull-down reads the headlines once more and lists
		// them.
		list.setRefreshing();
		waitForRow(list.getRefreshableView(), "New lighting hall");
	}
}
