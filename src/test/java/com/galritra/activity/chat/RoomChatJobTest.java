package com.galritra.activity.chat;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.ChatDetailActivity;
import com.galritra.ChatGroupsActivity;
import com.galritra.ContactsNewTab;
import com.galritra.NewAddPersonActivity;
import com.galritra.R;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomUserTable;
import com.galritra.service.SnsService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J12: a group chat made from the chat tab, its messages over the chat server's rooms, and the list of groups. */
@RunWith(AppTestRunner.class)
public class RoomChatJobTest {

	private SnsService service;
	/** The friends made for the test (the server outlives it). */
	private final List<String> madeFriends = new java.util.ArrayList<String>();
	private String room;
	private ChatTestSupport.Peer bob;

	@Before
	public void forgetEarlierChats() {
		SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("SessionTable", null, null);
		db.delete("MessageTable", null, null);
	}

	@After
	public void tearDown() throws Exception {
		for (String fuid : madeFriends) ChatTestSupport.unfriend("501001", fuid);
		if (room != null) { // dissolve the group: the server and the app's database outlive the test
			ChatTestSupport.backendPost("dinodirect/user/Index/action", "action", "delRoom", "uid", "501001", "roomID", room);
			SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
			db.delete("RoomTable", null, null);
			db.delete("RoomUserTable", null, null);
		}
		ChatTestSupport.stop(service);
		if (bob != null) bob.close();
	}

	private static int rowWith(ListView list, String text) {
		List<List<String>> rows = ChatTestSupport.rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).toString().contains(text)) return i;
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	private static void waitForRow(final ListView list, final String text) {
		waitFor("a row with " + text, () -> ChatTestSupport.rows(list).toString().contains(text));
	}

	@Test
	public void groupMadeFromTheChatTabCarriesMessagesToTheMembersAndIsListed() throws Exception {
		ChatTestSupport.xmppServer();
		for (String fuid : new String[] { "501002", "501003" }) {
			if (ChatTestSupport.befriend("501001", fuid)) madeFriends.add(fuid);
		}
		Activity main = signIn("alice", "alice123");
		// the contacts are fetched from the server on the first look after a sign-in on this device
		RuntimeEnvironment.getApplication().getSharedPreferences("fist_login_share_prefrences", Context.MODE_PRIVATE)
				.edit().remove("alice").commit();
		service = ChatTestSupport.chatService();
		bob = ChatTestSupport.peer("501002", "bob123");
		// bob's client enters the room it is invited to
		final List<String> bobsRooms = new CopyOnWriteArrayList<String>();
		MultiUserChatManager.getInstanceFor(bob.connection).addInvitationListener(
				(conn, room, inviter, reason, password, message, invitation) -> new Thread(() -> {
					try {
						room.join(Resourcepart.from("501002"));
						bobsRooms.add(room.getRoom().getLocalpart().toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}).start());

		main.findViewById(R.id.message_rb).performClick();
		main.findViewById(R.id.tab_4).performClick(); // "+" ▸ start a group chat
		NewAddPersonActivity choose = open(nextStarted(main));
		ListView friends = ((PullToRefreshListView) choose.findViewById(R.id.contraact_new_listview)).getRefreshableView();
		waitForRow(friends, "Carol");
		for (String name : new String[] { "Bob", "Carol" }) {
			int row = rowWith(friends, name);
			friends.performItemClick(friends.getAdapter().getView(row, null, friends), row, row);
		}
		choose.findViewById(R.id.nav_header_right_btn).performClick();
		Intent groupChat = nextStarted(choose);
		room = groupChat.getStringExtra("room");
		assertEquals(1, groupChat.getIntExtra("isRoom", 0));
		waitFor("bob to enter the room", () -> bobsRooms.contains(room));

		ChatMainActivity chat = open(groupChat);
		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("hello, both of you");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		JSONObject got = bob.waitForBody("hello, both of you");
		assertEquals("501001", got.getString("fromId"));
		assertEquals(room, got.getString("toId"));
		assertEquals(1, got.getInt("isRoom"));

		// the group's details show its three members
		chat.findViewById(R.id.nav_header_right_btn).performClick();
		ChatDetailActivity detail = open(nextStarted(chat));
		final android.widget.GridView members = (android.widget.GridView) detail.findViewById(R.id.gridview);
		waitFor("the members in the group's details", () -> {
			String shown = ChatTestSupport.rows(members).toString();
			return shown.contains("Bob") && shown.contains("Carol") && shown.contains("Alice");
		});

		// the contacts' "group chats" list it with its three members
		waitFor("the room's members to be stored", () -> new RoomUserTable(DBHelper.getInstance(
				RuntimeEnvironment.getApplication()).getReadableDatabase()).queryCount(room) == 3);
		main.findViewById(R.id.nav_header_back_btn).performClick();
		ContactsNewTab contacts = open(nextStarted(main));
		contacts.findViewById(R.id.chat_group).performClick();
		ChatGroupsActivity groups = open(nextStarted(contacts));
		ListView list = ((PullToRefreshListView) groups.findViewById(R.id.chat_group_listview)).getRefreshableView();
		waitForRow(list, room);
		assertTrue(ChatTestSupport.rows(list).get(rowWith(list, room)).contains("(3)"));
	}
}
