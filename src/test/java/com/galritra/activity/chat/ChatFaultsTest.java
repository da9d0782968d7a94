package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.NewFriendActivity;
import com.galritra.R;
import com.galritra.activity.TranslationLanguageActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.global.GalriTraCommon;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The chat list's rows and the chat screen's state when chats follow each other. */
@RunWith(AppTestRunner.class)
public class ChatFaultsTest {

	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	/** Forgets the notices earlier tests stored (the database outlives a test). */
	private static void aForgetNotices() {
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("NotifyTable", null, null);
	}

	/** The server's notice of the type about the user userId (a message of type normal). */
	private static void aNotice(ChatTestSupport.Peer server, String toUid, int type, String userId) throws Exception {
		String body = new JSONObject().put("type", type).put("content", "").put("userId", userId)
				.put("time", System.currentTimeMillis()).put("lan", "en").toString();
		server.connection.sendStanza(org.jivesoftware.smack.packet.MessageBuilder.buildMessage()
				.to(JidCreate.entityBareFrom(toUid + "@localhost")).ofType(org.jivesoftware.smack.packet.Message.Type.normal)
				.setBody(body).build());
	}

	/** The chat list of the signed-in alice, her contacts loaded. */
	private static ListView aSessions(Activity main) {
		main.findViewById(R.id.message_rb).performClick();
		ChatTestSupport.waitForContacts("alice");
		return (ListView) main.findViewById(R.id.chats_list);
	}

	/**
	 * Has the user chat in the language on the server and lets the app know the translation languages (as after
	 * the user has once looked at them).
	 */
	private static void aSpeaks(String uid, String lan) throws Exception {
		ChatTestSupport.backendPost("dinodirect/user/Index/action", "action", "changeAppChatLang", "uid", uid, "chatlang", lan);
		TranslationLanguageActivity languages = open(new Intent(RuntimeEnvironment.getApplication(), TranslationLanguageActivity.class));
		waitForRow((ListView) languages.findViewById(R.id.language_change), "German");
		languages.finish();
	}

	/** Opens a chat with the user, as its profile's "send message" does. */
	private static ActivityController<ChatMainActivity> aChatWith(String uid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMainActivity.class)
				.putExtra("data", GalriTraCommon.getGalriTraInfo().getUserInfo(uid).mLogin);
		return Robolectric.buildActivity(ChatMainActivity.class, intent).setup();
	}

	/** The partner's language as the chat sends by it. */
	private static String aPartnersLanguage(ChatMainActivity chat) throws Exception {
		java.lang.reflect.Field infos = ChatMainActivity.class.getDeclaredField("chatMainMessageInfos");
		infos.setAccessible(true);
		return ((ChatMainMessageInfos) infos.get(chat)).getTheotherLan();
	}

	@Test
	public void aNoticeThatIsNotListedLeavesTheRowsBelowItTheirNames() throws Exception {
		aForgetNotices();
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ListView sessions = aSessions(main);
		session.peer("501002", "bob123").sendText("501001", "hello alice");
		waitForRow(sessions, "hello alice");
		// a refused friend request: the notices' row is made but shows no notice
		aNotice(session.peer("notice", "notice123"), "501001", 8, "");
		SessionTable table = new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase());
		waitFor("the notices' row", () -> table.query("sesion_id") != null);
		session.peer("501003", "carol123").sendText("501001", "hi from carol");
		waitForRow(sessions, "hi from carol");

		List<String> bob = ChatTestSupport.rows(sessions).get(rowWith(sessions, "hello alice"));
		assertEquals("Bob Li", bob.get(0));
	}

	@Test
	public void aFriendRequestGetsItsRowThatOpensTheNewFriends() throws Exception {
		aForgetNotices();
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ListView sessions = aSessions(main);
		aNotice(session.peer("notice", "notice123"), "501001", 2, "501003"); // carol asks to be friends

		String requests = main.getString(R.string.apply_friend);
		waitForRow(sessions, requests);
		int row = rowWith(sessions, requests);
		sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
		assertEquals(NewFriendActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void aVoiceToSomeoneNeverChattedWithInAnotherLanguageIsSent() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer carol = session.peer("501003", "carol123");
		aSpeaks("501003", "de");
		ChatMainActivity chat = aChatWith("501003").get();
		waitFor("carol's language", () -> "de".equals(aPartnersLanguage(chat)));

		chat.findViewById(R.id.chat_box_btn_info).performClick();
		View talk = chat.findViewById(R.id.chat_box_btn_voice);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.util.ReflectionHelpers.getField(chat, "audioRecorder"), "recorder");
		java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(recorder).getOutputPath()), "#!AMR\n hallo".getBytes("UTF-8"));
		Thread.sleep(1600);
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(2, carol.waitForBody(".amr").getInt("type"));
	}

	@Test
	public void aChatOpenedOverAnotherKeepsItsOwnPartnersLanguage() throws Exception {
		signIn("alice", "alice123");
		session.chatService();
		aSpeaks("501003", "de");
		ActivityController<ChatMainActivity> first = aChatWith("501003");
		waitFor("carol's language", () -> "de".equals(aPartnersLanguage(first.get())));

		// bob's chat opens over carol's, which then closes; bob's language is not known
		ChatMainActivity second = aChatWith("501002").get();
		first.pause().stop().destroy();
		assertNull(aPartnersLanguage(second));
	}

	@Test
	public void aChatWithSomeoneWhoseHallIsNotFoundOffersNoOrder() throws Exception {
		signIn("alice", "alice123");
		session.chatService();
		ActivityController<ChatMainActivity> first = aChatWith("501002");
		View bobsOrder = first.get().findViewById(R.id.chat_box_expra_btn_order_layout);
		waitFor("bob's hall", () -> bobsOrder.getVisibility() == View.VISIBLE);

		// a chat over bob's with a user the server no longer knows
		com.galritra.entity.Login gone = new com.galritra.entity.Login();
		gone.uid = "501999";
		gone.userID = "1999";
		gone.userName = "gone";
		ChatMainActivity second = Robolectric.buildActivity(ChatMainActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), ChatMainActivity.class).putExtra("data", gone)).setup().get();
		com.galritra.support.AppTestSupport.waitForToast("no such user: 501999");
		assertEquals(View.GONE, second.findViewById(R.id.chat_box_expra_btn_order_layout).getVisibility());
	}

	@Test
	public void aGroupMessageIsNotifiedUnderTheGroupsName() throws Exception {
		// bob's group of alice and himself, named on the server before alice signs in
		ChatTestSupport.xmppServer();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		String room = String.valueOf(System.currentTimeMillis());
		ChatTestSupport.backendPost("dinodirect/user/Index/action", "action", "createRoomAndInviteUsers", "uid", "501002",
				"roomID", room, "invitedUids", "501001");
		try {
			ChatTestSupport.backendPost("Service/AddOrUpdateChatRoom", "ChatID", room, "ChatName", "Lamp buyers");
			org.jivesoftware.smackx.muc.MultiUserChat bobsRoom = org.jivesoftware.smackx.muc.MultiUserChatManager
					.getInstanceFor(bob.connection).getMultiUserChat(JidCreate.entityBareFrom(room + "@conference.localhost"));
			bobsRoom.create(org.jxmpp.jid.parts.Resourcepart.from("501002")).makeInstant();
			bobsRoom.grantMembership(JidCreate.from("501001@localhost"));

			Activity main = signIn("alice", "alice123");
			aSessions(main); // the chat tab stores her groups
			com.galritra.db.RoomTable rooms = new com.galritra.db.RoomTable(
					DBHelper.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase());
			waitFor("the group to be stored", () -> rooms.query(room) != null);
			session.chatService();
			waitFor("alice in the group", () -> bobsRoom.getOccupants().toString().contains("/501001"));
			bobsRoom.sendMessage(new JSONObject().put("fromId", "501002").put("toId", room).put("content", "welcome")
					.put("type", 3).put("isRoom", 1).put("sendTime", System.currentTimeMillis()).put("lan", "en").toString());

			android.app.NotificationManager notifications = (android.app.NotificationManager) RuntimeEnvironment
					.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			waitFor("the group's notification", () -> shadowOf(notifications).getNotification(room.hashCode()) != null);
			assertEquals("Lamp buyers", shadowOf(notifications).getNotification(room.hashCode()).extras
					.getString(android.app.Notification.EXTRA_TITLE));
		} finally {
			ChatTestSupport.dissolveRoom(room, "501002");
		}
	}
}
