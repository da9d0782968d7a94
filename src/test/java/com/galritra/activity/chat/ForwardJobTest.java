/*
 * Drives a forward through the app's screens: bob's XMPP session writes to alice, alice
 * long-presses that row in the chat screen, picks forward, chooses carol and confirms, and carol's
 * own session checks the JSON body that arrives. The order matters: the chat server, the
 * friendships and carol's account exist before sign-in, and the chat service is logged in before
 * bob writes. Friendships the test created are collected in madeFriends and removed after it,
 * while the Session rule logs the service out and closes both peer sessions.
 */
package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.ForWardMsgActivity;
import com.galritra.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A message received from one friend is forwarded from the chat screen to another friend. */
@RunWith(AppTestRunner.class)
public class ForwardJobTest {

	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();
	/** The friends made for the test (the server outlives it). */
	private final List<String> madeFriends = new java.util.ArrayList<String>();

	@After
	public void tearDown() throws Exception {
		// Only friendships that befriend reported as new are undone, so pairs that were friends
		// before the test stay friends.
		for (String fuid : madeFriends) ChatTestSupport.unfriend("501001", fuid);
	}

	@Test
	public void messageFromBobIsForwardedToCarol() throws Exception {
		ChatTestSupport.xmppServer();
		for (String fuid : new String[] { "501002", "501003" }) {
			// befriend is true only when the request's state code was 0, so madeFriends holds just
			// the pairs this run created.
			if (ChatTestSupport.befriend("501001", fuid)) madeFriends.add(fuid);
		}
		// carol's XMPP account has to exist before her peer session logs in below; account treats
		// a registration error as already registered.
		ChatTestSupport.account("501003", "carol123");
		Activity main = signIn("alice", "alice123");
		// the contacts are fetched from the server on the first look after a sign-in on this device
		RuntimeEnvironment.getApplication().getSharedPreferences("fist_login_share_prefrences", Context.MODE_PRIVATE)
				.edit().remove("alice").commit();
		// Waits until the app's chat service is authenticated, so alice is online before bob
		// writes.
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		ChatTestSupport.Peer carol = session.peer("501003", "carol123");
		// Opens the chat tab, waits for the contact reload, has bob send the text and opens his
		// conversation from the session list.
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "the lamp price list");
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "the lamp price list");

		int row = rowWith(messages, "the lamp price list");
		// The long-press listener is invoked directly with a null view; the row index serves as
		// both position and id.
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn4).performClick(); // forward
		ForWardMsgActivity forward = open(nextStarted(chat));
		ListView friends = ((PullToRefreshListView) forward.findViewById(R.id.contraact_new_listview)).getRefreshableView();
		// The forward screen's friend list fills asynchronously, so carol's row is awaited before
		// its position is looked up.
		waitForRow(friends, "Carol");
		int carolsRow = rowWith(friends, "Carol");
		friends.performItemClick(friends.getAdapter().getView(carolsRow, null, friends), carolsRow, carolsRow);
		// The header's right button confirms the picked friends and brings up a dialog whose right
		// button sends the forward.
		forward.findViewById(R.id.nav_header_right_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.forward_dialog_btn_right).performClick();

		// The checks below show the forward goes out from alice (501001), not from bob, as a
		// one-to-one message (isRoom 0).
		JSONObject got = carol.waitForBody("the lamp price list");
		assertEquals("501001", got.getString("fromId"));
		assertEquals("501003", got.getString("toId"));
		assertEquals(0, got.getInt("isRoom"));
	}
}
