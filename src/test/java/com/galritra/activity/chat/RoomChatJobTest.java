package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.ChatDetailActivity;
import com.galritra.ChatGroupsActivity;
import com.galritra.ContactsNewTab;
import com.galritra.R;
import com.galritra.activity.order.OrderTests;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.UserTable;
import com.galritra.entity.ChatDetailEntity;
import com.galritra.entity.Login;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** A group chat a friend made, its messages over the chat server's rooms (and from its history to a member who was away), the list of groups; a product's room handed over, its help desk muted. */
@RunWith(AppTestRunner.class)
public class RoomChatJobTest {

	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();
	/** The friends made for the test (the server outlives it). */
	private final List<String> madeFriends = new java.util.ArrayList<String>();
	/**
	 * Set only by the first test; it stays null in the others, so tearDown skips it.
	 */
	private String room;
	/**
	 * Set by the product-room tests; tearDown dissolves it as both alice and bob because the
	 * hand-over may have moved it to bob.
	 */
	private String productRoom;
	private ChatTestSupport.Peer bob;

	@After
	public void tearDown() throws Exception {
		for (String fuid : madeFriends) ChatTestSupport.unfriend("501001", fuid);
		if (room != null) ChatTestSupport.dissolveRoom(room, "501002"); // bob's group
		if (productRoom != null) ChatTestSupport.dissolveRoom(productRoom, "501001", "501002"); // by whoever holds it now
	}

	/**
	 * True when the room's member list in UserTable has the uid; a null list, before the room is
	 * stored, counts as absent so a waitFor keeps polling.
	 */
	private static boolean stored(SQLiteDatabase db, String room, String uid) {
		List<Login> members = new UserTable(db).queryList(room);
		if (members != null) {
			for (Login m : members) if (uid.equals(m.uid)) return true;
		}
		return false;
	}

	/** Sends the user the server's notice of a change of the room (a message of type normal with its roomID). */
	private static void roomNotice(ChatTestSupport.Peer server, String toUid, int type, String room) throws Exception {
		// The same fields as Peer.sendNotice plus roomID, which sendNotice has no parameter for,
		// so the stanza is built here.
		String body = new JSONObject().put("type", type).put("content", "").put("userId", "")
				.put("time", System.currentTimeMillis()).put("lan", "en").put("roomID", room).toString();
		// Uses the peer's package-visible connection directly and sends with type normal, as
		// sendNotice does.
		server.connection.sendStanza(org.jivesoftware.smack.packet.MessageBuilder.buildMessage()
				.to(JidCreate.entityBareFrom(toUid + "@localhost")).ofType(org.jivesoftware.smack.packet.Message.Type.normal)
				.setBody(body).build());
	}

	/**
	 * Returns null until the room is in RoomTable, so equality checks inside a waitFor just fail
	 * until it is stored.
	 */
	private static String creator(SQLiteDatabase db, String room) {
		com.galritra.entity.Room stored = new RoomTable(db).query(room);
		return stored == null ? null : stored.creatorUid;
	}

	@Test
	public void groupMadeByAFriendCarriesMessagesToTheMembersAndIsListed() throws Exception {
		// Befriends bob and carol and clears alice's first-login flag, so the chat tab will reload
		// her contacts from the server.
		Activity main = ChatTestSupport.signInAliceWithFriends(madeFriends);
		com.galritra.service.SnsService service = session.chatService();
		bob = session.peer("501002", "bob123");
		// Opening the chat tab starts the contact reload that waitForContacts waits for.
		main.findViewById(R.id.message_rb).performClick();
		ChatTestSupport.waitForContacts("alice");

		// bob makes a group of alice, carol and himself: the chat server's room, then the server's (his app makes the
		// server's first, a moment before the chat server's: here alice's app must not enter the room before it is made)
		room = String.valueOf(System.currentTimeMillis());
		// The room name is the current time in milliseconds, so each run gets a new room; its MUC
		// address is that name at conference.localhost.
		MultiUserChat bobsRoom = MultiUserChatManager.getInstanceFor(bob.connection)
				.getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.localhost"));
		// makeInstant accepts the room's default configuration, so it opens without a
		// configuration form.
		bobsRoom.create(Resourcepart.from("501002")).makeInstant();
		for (String uid : new String[] { "501001", "501003" }) {
			// alice and carol each get membership in the room and an invitation whose reason text
			// is the room name.
			bobsRoom.grantMembership(JidCreate.from(uid + "@localhost"));
			bobsRoom.invite(JidCreate.entityBareFrom(uid + "@localhost"), room);
		}
		ChatTestSupport.backendPost("dinodirect/user/Index/action", "action", "createRoomAndInviteUsers", "uid", "501002",
				"roomID", room, "invitedUids", "501001,501003");

		// the server's notice stores the group in alice's app and has it enter the room: what bob writes comes to her chat
		// list; the contacts' "group chats" list the group with its three members
		final SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Three stored members: bob, alice and carol.
		waitFor("the group to be stored", () -> new RoomTable(db).query(room) != null && new RoomUserTable(db).queryCount(room) == 3);
		// Occupant addresses end in the nickname; bob joined as 501002, so /501001 appears only
		// after alice's app has entered the room.
		waitFor("alice in the group", () -> bobsRoom.getOccupants().toString().contains("/501001"));
		// Room messages use the same JSON as one-to-one ones, with toId set to the room and isRoom
		// 1.
		bobsRoom.sendMessage(new JSONObject().put("fromId", "501002").put("toId", room).put("content", "welcome, both")
				.put("type", 3).put("isRoom", 1).put("sendTime", System.currentTimeMillis()).put("lan", "en").toString());
		waitForRow((ListView) main.findViewById(R.id.chats_list), "welcome, both");
		// The next activity the main screen starts after this click is the contacts screen, with
		// its group chats entry.
		main.findViewById(R.id.nav_header_back_btn).performClick();
		ContactsNewTab contacts = open(nextStarted(main));
		contacts.findViewById(R.id.chat_group).performClick();
		ChatGroupsActivity groups = open(nextStarted(contacts));
		ListView list = ((PullToRefreshListView) groups.findViewById(R.id.chat_group_listview)).getRefreshableView();
		// The row is found by the room id, since the group has no name yet.
		waitForRow(list, room);
		int row = rowWith(list, room);
		// The row text carries the member count, here (3).
		assertTrue(ChatTestSupport.rows(list).get(row).contains("(3)"));
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent groupChat = nextStarted(groups);
		// The group chat is started with the room id and isRoom 1 as extras.
		assertEquals(room, groupChat.getStringExtra("room"));
		assertEquals(1, groupChat.getIntExtra("isRoom", 0));

		ChatMainActivity chat = open(groupChat);
		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("hello, both of you");
		// alice's message goes to the room, and bob, an occupant, receives it with toId set to the
		// room and isRoom 1.
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		JSONObject got = bob.waitForBody("hello, both of you");
		assertEquals("501001", got.getString("fromId"));
		assertEquals(room, got.getString("toId"));
		assertEquals(1, got.getInt("isRoom"));

		// bob names the group; the server's notice of the room's change renames the open chat
		ChatTestSupport.backendPost("Service/AddOrUpdateChatRoom", "ChatID", room, "ChatName", "Lamp buyers");
		// The notice comes from a separate XMPP session opened through the rule, so it is closed
		// after the test; it carries the room id so the open chat can reload the room.
		roomNotice(session.peer("notice", "notice123"), "501001", 25, room);
		// Polls until the open chat shows the new name.
		com.galritra.support.AppTestSupport.waitForText(chat, "Lamp buyers");

		// what bob writes while alice is away comes to her from the room's history once she is back
		waitFor("the room's log to listen", () -> bobsRoom.getOccupants().toString().contains("/notice"));
		// Disconnects alice's XMPP session without destroying the service, so the next message is
		// sent while she is not in the room.
		ChatTestSupport.stop(service);
		// A fresh rawPacketId lets the stored copy be found later by queryByRawPacketId.
		String id = java.util.UUID.randomUUID().toString();
		bobsRoom.sendMessage(new JSONObject().put("fromId", "501002").put("toId", room).put("content", "the price list is out")
				.put("type", 3).put("isRoom", 1).put("sendTime", System.currentTimeMillis()).put("lan", "en").put("rawPacketId", id).toString());
		// A new chat service logs alice in again; the wait below passes once the message from the
		// room's history is in MessageTable.
		session.chatService();
		waitFor("bob's message from the room's history", () -> new MessageTable(db).queryByRawPacketId(id) != null);

		// the group's details show its three members
		chat.findViewById(R.id.nav_header_right_btn).performClick();
		ChatDetailActivity detail = open(nextStarted(chat));
		final android.widget.GridView members = (android.widget.GridView) detail.findViewById(R.id.gridview);
		// The members load asynchronously; all three display names must appear among the grid's
		// rows.
		waitFor("the members in the group's details", () -> {
			String shown = ChatTestSupport.rows(members).toString();
			return shown.contains("Bob") && shown.contains("Carol") && shown.contains("Alice");
		});
	}
	@Test
	public void aRoomsMemberCannotBeInvitedAgainWhenTheContactsComeFromTheServer() throws Exception {
		ChatTestSupport.signInAliceWithFriends(madeFriends);
		// With GroupTable empty, the invite screen takes its contacts from the server, the case
		// this test is about.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("GroupTable", null, null); // none stored yet
		// The room's current members are alice and bob, passed in the users extra with a fixed
		// room id.
		java.util.ArrayList<Login> members = new java.util.ArrayList<Login>();
		for (String uid : new String[] { "501001", "501002" }) {
			Login member = new Login();
			member.uid = uid;
			members.add(member);
		}
		com.galritra.PostsToShare invite = open(new Intent(RuntimeEnvironment.getApplication(), com.galritra.PostsToShare.class)
				.putExtra("users", members).putExtra("room", "1700000000000"));
		android.widget.ExpandableListView contacts = (android.widget.ExpandableListView) invite.findViewById(R.id.contact_list);
		waitForRow(contacts, "Bob");
		int row = rowWith(contacts, "Bob");
		contacts.performItemClick(contacts.getAdapter().getView(row, null, contacts), row, row);
		// bob is already a member, so picking him leaves the confirm button disabled.
		org.junit.Assert.assertFalse(invite.findViewById(R.id.chat_tab_confirm_btn).isEnabled());
	}

	@Test
	public void aGroupMadeInTheChatsIsNotTakenByAnOpenMatchesScreen() throws Exception {
		Activity main = ChatTestSupport.signInAliceWithFriends(madeFriends);
		session.chatService();
		// Adds an opportunity for user 1001; the finally block finds it again by this content and
		// deletes it.
		ChatTestSupport.backendPost("Service/PubOpportunityAddScore", "UserID", "1001", "BOTypeID", "1", "Content", "Selling 40 desk fans");
		// Stays null unless the picker started a group chat, so the finally block dissolves only a
		// room this test made.
		String made = null;
		try {
			// alice looks at the matches of her opportunity
			com.galritra.activity.MatchInfoActivity mine = org.robolectric.Robolectric.buildActivity(com.galritra.activity.MatchInfoActivity.class).setup().get();
			com.galritra.support.AppTestSupport.waitForText(mine, "Selling 40 desk fans");
			((ListView) mine.findViewById(R.id.match_info_list)).performItemClick(null, 0, 0);
			com.galritra.activity.MatchInfoOtherActivity matches = open(nextStarted(mine));
			ListView rows = (ListView) matches.findViewById(R.id.match_info_list);
			com.galritra.support.AppTestSupport.waitForText(matches, "Buying cotton scarves, 1000 pieces");

			// then makes a group of bob and carol in the chats
			com.galritra.NewAddPersonActivity picker = open(new Intent(main, com.galritra.NewAddPersonActivity.class).putExtra("chatgroupTAG", true));
			ListView friends = ((PullToRefreshListView) picker.findViewById(R.id.contraact_new_listview)).getRefreshableView();
			for (String name : new String[] { "Bob", "Carol" }) {
				waitForRow(friends, name);
				int row = rowWith(friends, name);
				friends.performItemClick(friends.getAdapter().getView(row, null, friends), row, row);
			}
			picker.findViewById(R.id.nav_header_right_btn).performClick();
			// The room extra of the chat the picker starts is the new group's id.
			made = nextStarted(picker).getStringExtra("room");
			// The first match row still has an empty room id, so the new group was not attached to
			// the open matches screen.
			assertEquals("", ((com.galritra.entity.SendInfo) rows.getAdapter().getItem(0)).getRoomID());
		} finally {
			if (made != null) ChatTestSupport.dissolveRoom(made, "501001");
			// Reads page 1 of user 1001's opportunities, ten per page, and deletes each entry with
			// this test's content.
			org.json.JSONArray hers = new JSONObject(ChatTestSupport.backendPost("Service/GetMyOpportunityPageList", "UserID", "1001",
					"PageIndex", "1", "PageSize", "10")).getJSONArray("data");
			for (int i = 0; i < hers.length(); i++) {
				if ("Selling 40 desk fans".equals(hers.getJSONObject(i).getString("Content")))
					ChatTestSupport.backendPost("Service/DeleteOpportunity", "OpportunityID", hers.getJSONObject(i).getString("OpportunityID"), "UserID", "1001");
			}
		}
	}

	@Test
	public void theCreatorOfAProductsRoomHandsItOverToTheSeller() throws Exception {
		// Returns the details screen after its hand-over row was tapped, which starts the member
		// picker read below.
		ChatDetailActivity detail = aliceOpensTheHandOverOfADeskLampRoom();
		Intent pick = nextStarted(detail);
		ContactsNewTab members = open(pick);
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.contraact_new_listview)).getRefreshableView();
		waitForRow(list, "Bob");
		// alice, the current creator, is not offered as the one to hand over to.
		assertTrue(!ChatTestSupport.rows(list).toString().contains("Alice")); // not to oneself
		int row = rowWith(list, "Bob");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
		// Robolectric does not pass a finished activity's result back by itself, so after the
		// picker closes its result code and intent are handed to the details screen.
		waitFor("the member list to close", members::isFinishing);
		shadowOf(detail).receiveResult(pick, shadowOf(members).getResultCode(), shadowOf(members).getResultIntent());

		// the server made bob the room's creator; the details open again for alice as a plain member
		JSONObject held = new JSONObject(ChatTestSupport.backendPost("dinodirect/user/Index/action", "action",
				"getRoomFullByRoom", "uid", "501002", "roomID", productRoom)).getJSONObject("data");
		// The backend's room record now names bob as holder.
		assertEquals("501002", held.getString("uid"));
		Intent again = nextStarted(detail);
		// The default of 1 makes a missing extra fail; after the hand-over the details are started
		// again with isOwner 0.
		assertEquals(0, again.getIntExtra("isOwner", 1));
		final SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// The local RoomTable row must also show bob as creator before the reopened details are
		// checked.
		waitFor("the room's new creator to be stored", () -> "501002".equals(creator(db, productRoom)));
		ChatDetailActivity plain = open(again);
		waitFor("the members in the details", () -> ChatTestSupport.rows((android.widget.GridView)
				plain.findViewById(R.id.gridview)).toString().contains("Bob"));
		// A plain member's details hide the hand-over row.
		assertEquals(View.GONE, plain.findViewById(R.id.chat_detail_give_admin).getVisibility());
	}
	@Test
	public void theSellerMutesTheHelpDeskInAProductsRoomAndLetsItSpeakAgain() throws Exception {
		// The backend makes the product room for product 3001 and buyer 1001 and returns its id in
		// data.rooomId.
		productRoom = new JSONObject(ChatTestSupport.backendPost("ChatAbout/SetProductChat", "HallProductID", "3001",
				"BuyerID", "1001")).getJSONObject("data").getString("rooomId"); // alice asked about bob's lamp
		signIn("bob", "bob123");
		session.chatService();
		ChatMainActivity chat = open(new Intent(RuntimeEnvironment.getApplication(), ChatMainActivity.class)
				.putExtra("room", productRoom).putExtra("isRoom", 1));
		// The activity's chatMainTreeChat field is read by reflection; its product chat data being
		// set shows the room's three-party data has loaded.
		java.lang.reflect.Field three = ChatMainActivity.class.getDeclaredField("chatMainTreeChat");
		three.setAccessible(true);
		waitFor("the room's three-party data", () -> ((ChatMainTreeChat) three.get(chat)).getProductChat() != null);
		chat.findViewById(R.id.nav_header_right_btn).performClick();
		ChatDetailActivity detail = open(nextStarted(chat));
		final android.widget.GridView tiles = (android.widget.GridView) detail.findViewById(R.id.gridview);
		// The last tile must be the one with mType 3 before it is clicked.
		waitFor("the mute tile", () -> tiles.getAdapter() != null && tiles.getCount() > 0
				&& ((ChatDetailEntity) tiles.getAdapter().getItem(tiles.getCount() - 1)).mType == 3);
		// The text the backend's GetThreeProductChat answer holds while the help desk is muted.
		String muted = "\"noCanSay\":[309152]";
		// Two rounds on the last tile: the first mutes, with the yes toast and the text present;
		// the second lets it speak again, with the no toast and the text absent.
		for (int round = 0; round < 2; round++) {
			int last = tiles.getCount() - 1;
			tiles.performItemClick(tiles.getAdapter().getView(last, null, tiles), last, last);
			com.galritra.support.AppTestSupport.waitForToast(detail.getString(round == 0 ? R.string.forbid_say_notice_yes : R.string.forbid_say_notice_no));
			assertEquals(round == 0, ChatTestSupport.backendPost("ChatAbout/GetThreeProductChat", "RoomID", productRoom).contains(muted));
		}
	}

	@Test
	public void aHandOverTheServerNeverGetsLeavesThePickerOpenWithAMessage() throws Exception {
		ChatDetailActivity detail = aliceOpensTheHandOverOfADeskLampRoom();
		ContactsNewTab members = open(nextStarted(detail));
		ListView list = ((PullToRefreshListView) members.findViewById(R.id.contraact_new_listview)).getRefreshableView();
		waitForRow(list, "Bob");
		int row = rowWith(list, "Bob");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// the phone loses the server just as alice confirms: the picker stays open and says so
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/");
		try {
			ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
			com.galritra.support.AppTestSupport.waitForToast(members.getString(R.string.load_error));
		} finally {
			com.galritra.support.AppTestSupport.backend();
		}
		// After the failed request the picker is still open.
		assertTrue(!members.isFinishing());
	}

	/** alice opens a chat about the desk lamp (a room with its seller bob), its details, and taps the hand-over row. */
	private ChatDetailActivity aliceOpensTheHandOverOfADeskLampRoom() throws Exception {
		ChatTestSupport.xmppServer();
		Activity main = signIn("alice", "alice123");
		session.chatService();
		main.findViewById(R.id.message_rb).performClick();
		ChatTestSupport.waitForContacts("alice");
		// Opens the details of product 3001, the desk lamp.
		ProductDetailActivity product = OrderTests.openProduct("3001", "Desk lamp");
		product.findViewById(R.id.product_detail_chat).performClick();
		Intent roomChat = nextStarted(product);
		// Kept in the field so tearDown dissolves the room.
		productRoom = roomChat.getStringExtra("room");
		// the chat tab stores the new room and its members as the server has them
		final SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Waits until bob is stored as a member and alice as creator before opening the chat, so
		// the details that follow see alice as the creator.
		waitFor("the room's members to be stored", () -> stored(db, productRoom, "501002") && "501001".equals(creator(db, productRoom)));

		ChatMainActivity chat = open(roomChat);
		chat.findViewById(R.id.nav_header_right_btn).performClick();
		ChatDetailActivity detail = open(nextStarted(chat));
		final View giveAway = detail.findViewById(R.id.chat_detail_give_admin);
		// The hand-over row is clicked only once it has become visible.
		waitFor("the hand-over row", () -> giveAway.getVisibility() == View.VISIBLE);
		giveAway.performClick();
		return detail;
	}
}
