/*
 * Robolectric tests that store notices directly in the local notice table, open the notifications
 * screen as alice, and check its rows, detail page and delete mode. Each test signs in first and
 * empties NotifyTable, so row positions are predictable. The helper arrives inserts a notice with
 * its time in milliseconds and then sends the system-message broadcast. Tests that keep the screen
 * open wait for its list to grow after that broadcast. Expected times are the HH:mm of the stored
 * instant in the default locale, so the checks hold at any time of day.
 */
package com.galritra;

import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.activity.CommentsInfoActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NotifiyVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The system notifications keep showing when a notice came after they were viewed (its time is then kept in seconds),
 * and show when one came while they were open; their delete mode and a product review's page.
 */
@RunWith(AppTestRunner.class)
public class NotificationTimeTest {

	@Test
	public void aViewedNoticeShowsTheTimeItCame() {
		signIn("alice", "alice123");
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("NotifyTable", null, null);
		long came = System.currentTimeMillis();
		NotifiyVo notice = new NotifiyVo(); // as the chat service stores it: milliseconds
		notice.setType(101);
		notice.setContent("{\"title\":\"Delivery times\",\"replay\":\"\",\"status\":2}");
		notice.setUserId("");
		notice.setTime(came);
		notice.setmLoginId("501001");
		new NotifyTable(db).insert(notice);
		String expected = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(came));

		// Opens the screen twice, so the second opening reads a notice that has already been
		// viewed once. Both times must show the arrival time; a notice stored at 14:05 must read
		// 14:05 on each viewing.
		for (int viewing = 1; viewing <= 2; viewing++) {
			NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
			ListView list = (ListView) screen.findViewById(R.id.notify_list);
			TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.time);
			assertEquals("viewing " + viewing, expected, time.getText().toString());
		}
	}

	/**
	 * Removes every stored notice and returns the writable database for the test to insert into.
	 */
	private static SQLiteDatabase freshNotices() {
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("NotifyTable", null, null);
		return db;
	}

	/** Stores a notice and tells of it as the chat service does (its time in milliseconds). */
	private static void arrives(SQLiteDatabase db, int type, String content, String userId, long time) {
		NotifiyVo notice = new NotifiyVo();
		notice.setType(type);
		notice.setContent(content);
		notice.setUserId(userId);
		notice.setTime(time);
		notice.setmLoginId("501001");
		new NotifyTable(db).insert(notice);
		// After the row is stored, this broadcast is the only signal sent. The tests that leave
		// the screen open rely on it to see the new row.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent("com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE"));
	}

	/**
	 * Toggles the row's delete checkbox with a click and returns the row's content, so the caller
	 * can later match it against what remains in the table.
	 */
	private static String untick(View row) {
		((CheckBox) row.findViewById(R.id.del_check)).performClick();
		return ((TextView) row.findViewById(R.id.content)).getText().toString();
	}

	/**
	 * A null query result is counted as zero stored notices.
	 */
	private static int stored(SQLiteDatabase db) {
		List<NotifiyVo> notices = new NotifyTable(db).query();
		return notices == null ? 0 : notices.size();
	}

	@Test
	public void aNoticeThatCameWhileTheListWasOpenShowsTheTimeItCameInItsRowAndDetail() {
		signIn("alice", "alice123");
		SQLiteDatabase db = freshNotices();
		Login bob = new Login();
		bob.uid = "501002";
		bob.userName = "bob";
		// Bob is inserted only when he is not stored yet, so a repeated run does not add him
		// twice. The notice below carries his user id.
		if (new UserTable(db).query(bob.uid) == null) new UserTable(db).insert(bob, -999);
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.notify_list);

		long came = System.currentTimeMillis();
		arrives(db, 3, "bob", bob.uid, came); // bob viewed alice's profile
		// The screen was open before the notice arrived, so its row appears only after the
		// broadcast is handled. waitFor polls until the adapter holds exactly one row.
		waitFor("the notice listed", () -> list.getAdapter().getCount() == 1);
		String expected = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(came));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(expected, ((TextView) row.findViewById(R.id.time)).getText().toString());
		list.performItemClick(row, 0, 0);
		// Clicking the row must open the detail screen, and the detail must show the same arrival
		// time as the row.
		NotifyDetailActivity detail = follow(screen, NotifyDetailActivity.class);
		assertEquals(expected, ((TextView) detail.findViewById(R.id.time)).getText().toString());
	}

	@Test
	public void viewOnAProductReviewOpensTheProductsReviews() {
		signIn("alice", "alice123");
		// A type-81 notice carries an array of title, text and product id. The id 8001 must reach
		// the product page's address checked below.
		arrives(freshNotices(), 81, "[\"A review of your lamp\",\"Good lamp\",\"8001\"]", "", System.currentTimeMillis());
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.notify_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		CommentsInfoActivity review = follow(screen, CommentsInfoActivity.class);
		review.findViewById(R.id.nav_header_right_btn).performClick(); // View
		ShowByGetUrlAndNameActivity page = follow(review, ShowByGetUrlAndNameActivity.class);
		assertFalse(page.isFinishing());
		// The web view's last loaded address must point at the reviews of product 8001.
		assertEquals("http://oc.shop.example/Product/ProductJump/8001?taget=reviews",
				shadowOf((WebView) page.findViewById(R.id.MyWebView)).getLastLoadedUrl());
	}

	@Test
	public void selectAllThenDeleteOnAListLongerThanTheScreenKeepsOnlyTheNoticesUntickedAfterwards() {
		signIn("alice", "alice123");
		SQLiteDatabase db = freshNotices();
		long now = System.currentTimeMillis();
		// Fifteen notices, each one minute older than the one before, make the list longer than
		// the screen. For example, i = 3 is stored at now minus 180000 ms.
		for (int i = 0; i < 15; i++) arrives(db, 1, "Notice " + i, "", now - i * 60000L);
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.notify_list);
		// Runs pending main-thread work so the list lays out its rows before its children are
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		// Fewer attached children than notices shows that the list scrolls and reuses row views,
		// which is the case under test.
		assertTrue(list.getChildCount() < 15);

		// scroll to the end, select all, untick the first row shown; scroll back to the rows shown first,
		// untick the first there too, delete
		list.setSelection(14);
		shadowOf(Looper.getMainLooper()).idle();
		// A long press on the first shown row enters delete mode. The header's right button then
		// ticks every notice.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		screen.findViewById(R.id.nav_header_right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// After scrolling to the end, child 0 is the first row shown there, not notice 0. Its
		// content is kept as one notice that must survive the delete.
		String kept = untick(list.getChildAt(0));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// Back at the top, child 0 is notice 0 again. The two notices unticked here and at the end
		// must be the only ones left.
		String keptFirst = untick(list.getChildAt(0));
		screen.findViewById(R.id.delet_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, stored(db));
		// The query returns the two kept notices newer first: the one unticked at the top, then
		// the one unticked at the end.
		assertEquals(keptFirst, new NotifyTable(db).query().get(0).getContent());
		assertEquals(kept, new NotifyTable(db).query().get(1).getContent());

		// select all again and delete: none left; the next delete mode starts with nothing ticked
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		screen.findViewById(R.id.nav_header_right_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.delet_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A second select-all followed by delete must leave the table empty.
		assertEquals(0, stored(db));
		arrives(db, 1, "Notice 15", "", System.currentTimeMillis());
		// The new notice arrives while the screen is open, so only the broadcast can get it
		// listed.
		waitFor("the new notice listed", () -> list.getAdapter().getCount() == 1);
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// A new delete mode must not carry over ticks from the earlier select-all.
		assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.del_check)).isChecked());
	}
}
