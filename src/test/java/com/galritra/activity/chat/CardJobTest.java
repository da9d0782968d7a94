package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.ContactsNewTab;
import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;

import java.util.List;

/** A business card picked from the contacts is sent from the chat screen's "+" panel, and a card received opens that user's page. */
@RunWith(AppTestRunner.class)
public class CardJobTest {

	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();
	/** The friends made for the test (the server outlives it). */
	private final List<String> madeFriends = new java.util.ArrayList<String>();
	private ChatTestSupport.Peer bob;

	@After
	public void tearDown() throws Exception {
		for (String fuid : madeFriends) ChatTestSupport.unfriend("501001", fuid);
	}

	/** Alice in a chat with bob; bob has written first so the session is there to open. */
	private ChatMainActivity chatWithBob(String firstWords) throws Exception {
		Activity main = ChatTestSupport.signInAliceWithFriends(madeFriends);
		session.chatService();
		bob = session.peer("501002", "bob123");
		return ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, firstWords);
	}

	@Test
	public void alicePicksCarolsCardFromTheContactsAndBobGetsIt() throws Exception {
		ChatMainActivity chat = chatWithBob("who sells the lamps?");

		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_card).performClick();
		ContactsNewTab picker = open(nextStarted(chat));
		ListView friends = ((PullToRefreshListView) picker.findViewById(R.id.contraact_new_listview)).getRefreshableView();
		waitForRow(friends, "Carol");
		int carolsRow = rowWith(friends, "Carol");
		friends.performItemClick(friends.getAdapter().getView(carolsRow, null, friends), carolsRow, carolsRow);

		JSONObject got = bob.waitForBody("501003");
		assertEquals("501001", got.getString("fromId"));
		assertEquals("501002", got.getString("toId"));
		assertEquals(12, got.getInt("type"));
		JSONObject card = new JSONObject(got.getString("content"));
		assertEquals("501003", card.getString("uid"));
		assertEquals("carol", card.getString("userName"));
		waitForRow((ListView) chat.findViewById(R.id.chat_main_list_msg), "Carol Zhou"); // alice's own card row
	}

	@Test
	public void aCardFromBobShowsAsACardRowAndOpensThatUsersPage() throws Exception {
		ChatMainActivity chat = chatWithBob("here is a lamp maker");
		// carol's card as the app sends it: her user record as the server gives it
		JSONObject carolsCard = new JSONObject(ChatTestSupport.backendPost("dinodirect/user/Index/action",
				"action", "find_user_byname", "userName", "carol", "uid", "501002")).getJSONObject("data");
		sendCard(bob, "501001", carolsCard);
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "Carol Zhou");

		int row = rowWith(messages, "Carol Zhou");
		final android.view.View card = messages.getAdapter().getView(row, null, messages);
		// her categories come from the server, after those of the rows bound before (the tasks run in turn)
		com.galritra.support.AppTestSupport.waitFor("the card's categories", () -> ((android.widget.TextView) card.findViewById(R.id.chat_talk_card_3)).length() > 0);
		card.findViewById(R.id.chat_talk_msg_info).performClick();
		Intent page = nextStarted(chat);
		assertEquals(CompInfoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1003", page.getStringExtra("userid"));
	}

	/** The peer sends a card message as the app does (type 12, the card's user record as content). */
	static void sendCard(ChatTestSupport.Peer from, String toUid, JSONObject card) throws Exception {
		String id = java.util.UUID.randomUUID().toString();
		JSONObject body = new JSONObject();
		body.put("fromId", from.uid);
		body.put("toId", toUid);
		body.put("content", card.toString());
		body.put("type", 12);
		body.put("isRoom", 0);
		body.put("sendTime", System.currentTimeMillis());
		body.put("lan", "en");
		body.put("rawPacketId", id);
		from.connection.sendStanza(MessageBuilder.buildMessage(id).to(JidCreate.entityBareFrom(toUid + "@localhost"))
				.ofType(Message.Type.chat).setBody(body.toString()).build());
	}
}
