/*
 * Robolectric tests drive the vote screens the way a user would: they sign in, open activities
 * from intents, click views and follow each intent a screen starts. The first test goes from a
 * group chat to the vote list, creates a vote, checks its web page, returns the result to the list
 * so the vote is listed, votes from its row and then deletes it. The second test checks that a
 * group without votes moves straight on to the create screen. The session rule's chat service is
 * asked for before the chat screen opens.
 */
package com.galritra.activity.vote;

import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pageText;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The votes of a group are listed; a vote created there is listed and its page shows its options; an empty group opens the create screen. */
@RunWith(AppTestRunner.class)
public class VoteJobTest {

	@org.junit.Rule
	public final com.galritra.activity.chat.ChatTestSupport.Session session = new com.galritra.activity.chat.ChatTestSupport.Session();

	/**
	 * Builds the intent for the vote list with the group under the "roomName" extra and opens it.
	 */
	private static VoteListActivity openVotes(String room) {
		return open(new Intent(RuntimeEnvironment.getApplication(), VoteListActivity.class).putExtra("roomName", room));
	}

	/** The text field of an option row, as the option list binds it. */
	private static EditText optionField(ListView list, int position) {
		// The ListView's adapter counts header rows first, so the option's position is shifted by
		// the header count. With one header, option 0 is adapter position 1. A null convert view
		// makes getView inflate and bind a fresh row.
		return (EditText) list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list).findViewById(R.id.vote_option_text);
	}

	@Test
	public void voteCreatedInTheGroupIsListedOpenForVoting() {
		signIn("bob", "bob123");
		session.chatService();
		// the group's chat (its first look takes the server's time) ▸ "+" ▸ vote
		com.galritra.activity.chat.ChatMainActivity chat = open(new Intent(RuntimeEnvironment.getApplication(),
				com.galritra.activity.chat.ChatMainActivity.class).putExtra("room", "room100").putExtra("isRoom", 1));
		// The chat's first load stores the server's time under this key in the "locale_time_share"
		// preferences, and the "+" menu is only used once that has been stored.
		waitFor("the server's time", () -> RuntimeEnvironment.getApplication().getSharedPreferences("locale_time_share", 0).contains("locale_time_share"));
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_vote).performClick();
		// The vote button starts the group's vote list, which already holds a vote of room100.
		VoteListActivity list = open(nextStarted(chat));
		View root = list.getWindow().getDecorView();
		waitForText(root, "Which lamp colour next?");

		list.findViewById(R.id.nav_header_right_btn).performClick();
		// The create intent is kept because receiveResult must later get this same intent for the
		// list to take the result.
		Intent create = nextStarted(list);
		VoteActivity vote = open(create);
		((EditText) vote.findViewById(R.id.vote_theme_text)).setText("Fair date");
		ListView options = (ListView) vote.findViewById(R.id.vote_option_list);
		// Two option rows are filled, and the created page must show both of them.
		optionField(options, 0).setText("May");
		optionField(options, 1).setText("June");
		vote.findViewById(R.id.nav_header_right_btn).performClick();
		Intent detail = nextStarted(vote);
		// Saving the vote opens its detail web page, not the list.
		assertEquals(VoteDetailWebActivity.class.getName(), detail.getComponent().getClassName());
		String page = pageText((WebView) open(detail).findViewById(R.id.MyWebView));
		assertTrue(page, page.contains("<h1>Fair date</h1>") && page.contains("May") && page.contains("June"));
		// Sending RESULT_OK back for the create request makes the list show the new vote, which
		// the wait below proves.
		shadowOf(list).receiveResult(create, Activity.RESULT_OK, null);
		waitForText(root, "Fair date");

		// made now, it is under way: its row's button opens its page to vote on
		ListView votes = ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.vote_list_listview)).getRefreshableView();
		// rowWith gives the adapter position of the row with that theme, and getView binds a fresh
		// view for it.
		View row = votes.getAdapter().getView(com.galritra.activity.chat.ChatTestSupport.rowWith(votes, "Fair date"), null, votes);
		// A row whose button reads vote_now is a vote still open for voting.
		assertTrue(visibleTexts(row).contains(list.getString(R.string.vote_now)));
		row.findViewById(R.id.vote_list_item_submit).performClick();
		page = pageText((WebView) open(nextStarted(list)).findViewById(R.id.MyWebView));
		assertTrue(page, page.contains("<h1>Fair date</h1>"));

		// a pull-up (all is loaded), then its creator deletes it: it leaves the list
		final com.handmark.pulltorefresh.library.PullToRefreshListView pull = list.findViewById(R.id.vote_list_listview);
		// The list is pulled up once everything is loaded, and the test waits until that refresh
		// has ended so the delete below runs on a settled list.
		pullUp(pull);
		waitFor("the pull-up's answer", () -> !pull.isRefreshing());
		votes.getAdapter().getView(com.galritra.activity.chat.ChatTestSupport.rowWith(votes, "Fair date"), null, votes)
				.findViewById(R.id.vote_list_item_text_delete).performClick();
		// The delete asks for confirmation in an alert dialog, and its done button confirms it.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.done).performClick();
		waitFor("the list without it", () -> !com.galritra.activity.chat.ChatTestSupport.rows(votes).toString().contains("Fair date"));
		// Only the deleted vote leaves; the vote already there stays listed.
		assertTrue(com.galritra.activity.chat.ChatTestSupport.rows(votes).toString().contains("Which lamp colour next?"));
	}

	/** A finger drags the list up past its last row and lets go. */
	private static void pullUp(View list) {
		// The finger goes down at y 400 and moves up through 370 and 340 to 100, a drag of 300
		// pixels toward the top. Each step's index is used as its event time.
		int[] ys = { 400, 370, 340, 100 };
		for (int i = 0; i < ys.length; i++) {
			// The first event is ACTION_DOWN and the later ones are ACTION_MOVE, all at x 100.
			list.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		// The finger lifts at the last point (y 100), one time step after the last move.
		list.dispatchTouchEvent(MotionEvent.obtain(0, ys.length, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	@Test
	public void aGroupWithoutVotesOpensTheCreateScreen() {
		signIn("alice", "alice123");
		VoteListActivity list = openVotes("room-without-votes");
		// With no votes in the group, opening the list at once starts the create screen.
		assertEquals(VoteActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}
}
