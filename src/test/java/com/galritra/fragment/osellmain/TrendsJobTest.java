/*
 * Signs alice in, switches to the trends tab with found_rb, finds the TrendFragment and waits for
 * its list, where position 0 is a header and the trends follow, newest first. The tests post,
 * like, comment on, delete and page through trends, sometimes placing trends on the shared backend
 * directly with backendPost, holding an endpoint to delay a reply, or pointing the app at an
 * unreachable host. A reload through setGetDataTask shows a dialog, and the tests wait for it to
 * close before reading the list.
 */
package com.galritra.fragment.osellmain;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pickInGallery;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;
import com.galritra.view.swiperecyclerview.PullToRefreshSwipeRecycleView;
import org.robolectric.shadows.ShadowDialog;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.exhibition.TrendsEditActivity;
import com.galritra.adapter.TrendsAdapter;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/** The trends tab lists the trends; a trend posted is listed; a like and a comment show. */
@RunWith(AppTestRunner.class)
public class TrendsJobTest {

	private static TrendFragment trends(Activity home) {
		// Takes the first TrendFragment among the support fragments of the home activity; fails
		// the test when there is none.
		for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager().getFragments()) {
			if (f instanceof TrendFragment) {
				return (TrendFragment) f;
			}
		}
		throw new AssertionError("no trends tab");
	}

	private static RecyclerView loaded(View tab) {
		final RecyclerView list = ((PullToRefreshSwipeRecycleView) tab.findViewById(R.id.pull_list)).getRefreshableView();
		// position 0 is the header, the trends follow
		waitFor("the trends", () -> list.getAdapter().getItemCount() > 1 && list.findViewHolderForAdapterPosition(1) != null);
		return list;
	}

	/** The row at the adapter position, scrolled into view. */
	private static View at(final RecyclerView list, final int position) {
		// The scroll only takes effect on a later layout pass, so the holder is waited for instead
		// of read at once.
		list.scrollToPosition(position);
		waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.trends_item_text)).getText().toString();
	}

	@Test
	public void postedTrendIsListedLikedAndCommented() throws Exception {
		Activity home = signIn("alice", "alice123");
		// found_rb is the radio button that shows the trends tab.
		home.findViewById(R.id.found_rb).performClick();
		View tab = trends(home).getView();
		RecyclerView list = loaded(tab);

		tab.findViewById(R.id.nav_header_right_btn).performClick();
		Intent edit = nextStarted(home);
		assertEquals(TrendsEditActivity.class.getName(), edit.getComponent().getClassName());
		TrendsEditActivity editor = open(edit);
		// five pictures from the gallery (the cell after the pictures adds them), the fifth alone in the gallery's last row
		android.widget.GridView pictures = (android.widget.GridView) editor.findViewById(R.id.image_grid);
		// With no pictures yet, cell 0 is the cell that opens the gallery.
		pictures.performItemClick(pictures.getChildAt(0), 0, 0);
		assertEquals(5, pickInGallery(editor, nextStarted(editor), "silk.png", "wool.png", "lace.png", "felt.png", "jute.png").size());
		((EditText) editor.findViewById(R.id.send_image_edit)).setText("Fresh silk samples");
		// while the storage is unmounted the pictures can't be prepared: the upload gives nothing, the editor says
		// so, and once the storage is back Send posts them
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, the first Send can't prepare the pictures and ends in the
		// "Sending timed out" toast; the second Send, after the storage is mounted again, posts
		// them.
		editor.findViewById(R.id.sendt_text).performClick();
		waitForToast("Sending timed out");
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		editor.findViewById(R.id.sendt_text).performClick();
		waitFor("the editor to finish", () -> editor.isFinishing());
		// Delivers the editor's RESULT_OK to home as the result for that intent, which makes the
		// tab show the new trend.
		shadowOf(home).receiveResult(edit, Activity.RESULT_OK, null);
		waitForText(tab, "Fresh silk samples");

		// the new trend is the first row, right below the header
		final View row = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("Fresh silk samples", text(row));
		assertEquals(5, ((android.widget.GridView) row.findViewById(R.id.trends_item_grid)).getAdapter().getCount());
		// The like adds alice's display name to the row, which is what the wait checks for.
		row.findViewById(R.id.trends_item_zan_img).performClick();
		waitForText(tab, "Alice Wang");

		row.findViewById(R.id.trends_item_ping_btn).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.chat_box_dlg_edit)).setText("Blue ones too");
		input.findViewById(R.id.chat_box_dlg_send).performClick();
		// A comment is shown as "name:text".
		waitForText(tab, "Alice Wang:Blue ones too");

		// what the server keeps: a fresh load shows the like and the comment
		trends(home).setGetDataTask(true);
		final Dialog reload = ShadowDialog.getLatestDialog();
		waitFor("the reload", () -> !reload.isShowing());
		waitForText(tab, "Alice Wang:Blue ones too");
		View fresh = list.findViewHolderForAdapterPosition(1).itemView;
		// After the reload, both the like count and the comment count are 1, as stored by the
		// server.
		assertEquals("1", ((TextView) fresh.findViewById(R.id.trends_item_zan)).getText().toString());
		assertEquals("1", ((TextView) fresh.findViewById(R.id.trends_item_ping)).getText().toString());
	}

	@Test
	public void ownTrendsDeletedAreGone() throws Exception {
		// trends of the test's own, the newest (the seeded ones are shown by other tests): bob's, then two of alice's
		ChatTestSupport.backendPost("BussinessAbout/PublishDynamic", "UserID", "1002", "Content", "Lamps on offer");
		// The short pauses give the posts different times, so the newest-first order is fixed: Old
		// stock at 1, Spare yarn at 2, Lamps on offer at 3.
		Thread.sleep(5);
		ChatTestSupport.backendPost("BussinessAbout/PublishDynamic", "UserID", "1001", "Content", "Spare yarn to clear");
		Thread.sleep(5);
		ChatTestSupport.backendPost("BussinessAbout/PublishDynamic", "UserID", "1001", "Content", "Old stock to clear");
		Activity home = signIn("alice", "alice123");
		home.findViewById(R.id.found_rb).performClick();
		final View tab = trends(home).getView();
		RecyclerView list = loaded(tab);
		View mine = at(list, 1);
		assertEquals("Old stock to clear", text(mine));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.trends_item_del).getVisibility());

		// bob takes his trend down meanwhile: alice's comment on it fails and its count stays 0
		View bobs = at(list, 3);
		assertEquals("Lamps on offer", text(bobs));
		ChatTestSupport.backendPost("BussinessAbout/DeleteDynamic", "UserID", "1002",
				"DynamicID", bobs.findViewById(R.id.trends_item_cover).getTag().toString());
		bobs.findViewById(R.id.trends_item_ping_btn).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.chat_box_dlg_edit)).setText("Still available?");
		input.findViewById(R.id.chat_box_dlg_send).performClick();
		// The comment on the deleted trend fails with this toast, so its comment count later stays
		// "0".
		waitForToast("This trend has been deleted");

		at(list, 1).findViewById(R.id.trends_item_del).performClick();
		waitFor("the trend to go", () -> !visibleTexts(tab).contains("Old stock to clear"));
		// the rows below moved up: the second of alice's deletes itself, not the row below it
		View next = at(list, 1);
		assertEquals("Spare yarn to clear", text(next));
		next.findViewById(R.id.trends_item_del).performClick();
		waitFor("the second trend to go", () -> !visibleTexts(tab).contains("Spare yarn to clear"));
		View left = at(list, 1);
		assertEquals("Lamps on offer", text(left));
		assertEquals("0", ((TextView) left.findViewById(R.id.trends_item_ping)).getText().toString());

		trends(home).setGetDataTask(true);
		final Dialog reload = ShadowDialog.getLatestDialog();
		waitFor("the reload", () -> !reload.isShowing());
		list = loaded(tab);
		// A fresh load from the server no longer lists either deleted trend.
		assertEquals(false, visibleTexts(tab).contains("Old stock to clear"));
		assertEquals(false, visibleTexts(tab).contains("Spare yarn to clear"));
	}

	@Test
	public void aCommentSentWhileATrendAboveIsDeletedGoesToItsTrend() throws Exception {
		ChatTestSupport.backendPost("BussinessAbout/PublishDynamic", "UserID", "1001", "Content", "Felt rolls in stock");
		Thread.sleep(5);
		ChatTestSupport.backendPost("BussinessAbout/PublishDynamic", "UserID", "1001", "Content", "Remnants to clear");
		Activity home = signIn("alice", "alice123");
		home.findViewById(R.id.found_rb).performClick();
		final View tab = trends(home).getView();
		RecyclerView list = loaded(tab);
		assertEquals("Remnants to clear", text(at(list, 1)));
		View felt = at(list, 2);
		assertEquals("Felt rolls in stock", text(felt));

		// a slow network: the comment is still on its way when the trend above it is deleted
		backend().hold("bussinessabout/savetalkingdynamic");
		try {
			felt.findViewById(R.id.trends_item_ping_btn).performClick();
			Dialog input = ShadowDialog.getLatestDialog();
			((EditText) input.findViewById(R.id.chat_box_dlg_edit)).setText("Grey ones too?");
			input.findViewById(R.id.chat_box_dlg_send).performClick();
			// While the comment is held, the trend above is deleted, moving Felt rolls from
			// position 2 to 1.
			at(list, 1).findViewById(R.id.trends_item_del).performClick();
			waitFor("the trend to go", () -> !visibleTexts(tab).contains("Remnants to clear"));
		} finally {
			backend().release("bussinessabout/savetalkingdynamic");
		}
		waitForText(tab, "Alice Wang:Grey ones too?");
		View row = at(list, 1);
		assertEquals("Felt rolls in stock", text(row));
		// The released reply is applied to the Felt rolls trend, even though that trend has moved
		// up a position.
		assertEquals("1", ((TextView) row.findViewById(R.id.trends_item_ping)).getText().toString());
		assertEquals(true, visibleTexts(row).contains("Alice Wang:Grey ones too?"));
	}

	@Test
	public void aFailedRefreshDoesNotMakeTheNextPullUpLoadPageOneAgain() throws Exception {
		// more than a page of trends
		for (int i = 1; i <= 10; i++) {
			ChatTestSupport.backendPost("BussinessAbout/PublishDynamic", "UserID", "1002", "Content", "Bulk lot " + i);
		}
		Activity home = signIn("alice", "alice123");
		home.findViewById(R.id.found_rb).performClick();
		final TrendFragment fragment = trends(home);
		final RecyclerView list = loaded(fragment.getView());
		// false asks for the next page, as a pull-up does.
		fragment.setGetDataTask(false);
		final Dialog more = ShadowDialog.getLatestDialog();
		waitFor("the second page", () -> !more.isShowing());
		final int loaded = ((TrendsAdapter) list.getAdapter()).getData().size();
		// More than 10 entries show that the second page was appended to the first.
		assertEquals(true, loaded > 10);

		// the server can't be reached for the pull-down, then can for the pull-up
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/");
		try {
			fragment.setGetDataTask(true);
			final Dialog refresh = ShadowDialog.getLatestDialog();
			waitFor("the refresh to fail", () -> !refresh.isShowing());
		} finally {
			backend();
		}
		fragment.setGetDataTask(false);
		final Dialog next = ShadowDialog.getLatestDialog();
		waitFor("the pull-up", () -> !next.isShowing());
		// The count is unchanged after the pull-up that follows the failed refresh.
		assertEquals(loaded, ((TrendsAdapter) list.getAdapter()).getData().size());
	}

	@Test
	public void backKeyWithADraftAsksBeforeLeaving() {
		Activity home = signIn("alice", "alice123");
		home.findViewById(R.id.found_rb).performClick();
		trends(home).getView().findViewById(R.id.nav_header_right_btn).performClick();
		TrendsEditActivity editor = open(nextStarted(home));
		((EditText) editor.findViewById(R.id.send_image_edit)).setText("Half a post");
		// the hardware back key, pressed and released: the editor asks and stays open with the text
		editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// Both the press and the release are sent, as the hardware key gives them; the editor must
		// then show its dialog and keep the draft.
		editor.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertEquals(false, editor.isFinishing());
		assertEquals(true, ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Half a post", ((EditText) editor.findViewById(R.id.send_image_edit)).getText().toString());
	}
}
