package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import com.galritra.AppTestRunner;
import com.galritra.NewAddPersonActivity;
import com.galritra.NewFriendActivity;
import com.galritra.R;
import com.galritra.activity.TranslationLanguageActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.global.GalriTraCommon;
import com.galritra.support.AppTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The chat list's rows, the chat tab's banner, a chat's state when chats follow each other, its delete mode and
 * business cards, a chat opened offline or left by a sign-out, creating a group. */
@RunWith(AppTestRunner.class)
public class ChatFaultsTest {

	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();
	/** The friends made for a test (the server outlives it). */
	private final List<String> bMadeFriends = new ArrayList<String>();

	@After
	public void bUnfriend() throws Exception {
		for (String fuid : bMadeFriends) ChatTestSupport.unfriend("501001", fuid);
	}

	/** The device loses its network, as the system tells the app. */
	private static void bNetworkGone(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lays the screen out as on a 360x640 phone, so that the list shows only the rows that fit. */
	private static void bLayOut(Activity screen) {
		View root = screen.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 360, 640);
	}

	/** Long-presses the message bubble in the row and picks Delete: the chat's delete mode. */
	private static void bDeleteMode(View row) {
		row.findViewById(R.id.chat_talk_msg_info).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn6).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theNoConnectionBannerOpensTheSettings() {
		Activity main = signIn("alice", "alice123");
		main.findViewById(R.id.message_rb).performClick();
		ChatTestSupport.waitForContacts("alice"); // the end of this first load hides the banner: not after the network goes
		bNetworkGone(main);
		View banner = main.findViewById(R.id.chat_tab_noitce);
		while (shadowOf(main).getNextStartedActivity() != null) ; // what the sign-in started

		banner.performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Settings.ACTION_SETTINGS, started == null ? null : started.getAction());
	}

	@Test
	public void ticksInTheDeleteModeStayWhenTheListScrolls() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		for (int i = 101; i < 120; i++) {
			bob.sendText("501001", "note " + i);
			Thread.sleep(5);
		}
		final ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "note 120");
		final ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "note 101");
		final int count = messages.getAdapter().getCount();
		messages.setSelection(count - 1);
		bLayOut(chat);
		bDeleteMode(messages.getChildAt(0));
		bLayOut(chat);

		// alice ticks the rows she sees (the newest), scrolls up to the oldest and deletes
		int ticked = 0;
		for (int i = 0; i < messages.getChildCount(); i++) {
			View row = messages.getChildAt(i);
			if (row.findViewById(R.id.chat_talk_delete_checbox) == null) continue;
			row.performClick();
			ticked++;
		}
		final int left = count - ticked;
		while (messages.getFirstVisiblePosition() > 0) messages.scrollListBy(-50); // her finger drags the list down
		chat.findViewById(R.id.chat_main_delete_item).performClick();
		waitFor("the ticked messages to go", () -> messages.getAdapter().getCount() == left);
	}

	@Test
	public void aCardTappedInTheDeleteModeOpensNothingAndACardWithoutAPhoneShowsNone() throws Exception {
		Activity main = ChatTestSupport.signInAliceWithFriends(bMadeFriends);
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "two lamp makers");
		for (String name : new String[] {"carol", "helper"}) { // carol has a phone number, the help desk none
			JSONObject card = new JSONObject(ChatTestSupport.backendPost("dinodirect/user/Index/action",
					"action", "find_user_byname", "userName", name, "uid", "501002")).getJSONObject("data");
			CardJobTest.sendCard(bob, "501001", card);
			Thread.sleep(5);
		}
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "Help Desk");
		int carols = rowWith(messages, "Carol Zhou");
		int helpers = rowWith(messages, "Help Desk");
		// the help desk's card bound in the row that showed carol's, as the list reuses rows
		View reused = messages.getAdapter().getView(helpers, messages.getAdapter().getView(carols, null, messages), messages);
		assertFalse(AppTestSupport.visibleTexts(reused).toString(), AppTestSupport.visibleTexts(reused).contains("13800000003"));

		bDeleteMode(messages.getAdapter().getView(carols, null, messages));
		View row = messages.getAdapter().getView(carols, null, messages);
		while (shadowOf(chat).getNextStartedActivity() != null) ;
		row.findViewById(R.id.chat_talk_msg_info).performClick();
		assertNull(shadowOf(chat).getNextStartedActivity());
		// the categories the rows bound here asked the server for (the tasks run in turn, the row's last)
		waitFor("the card's categories", () -> ((android.widget.TextView) row.findViewById(R.id.chat_talk_card_3)).length() > 0);
	}

	@Test
	public void aFileInAGroupFromSomeoneNotStoredIsListedAndTheAvatarTapOpensNothing() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		com.galritra.adapter.ChatMainAdapter adapter = new com.galritra.adapter.ChatMainAdapter(screen) {
			@Override
			public void showResendDialog(com.galritra.entity.MessageInfo info) {
			}

			@Override
			public void showTranslaDialog(Context context, int pos) {
			}

			@Override
			public void downVoice(com.galritra.entity.MessageInfo info) {
			}
		};
		com.galritra.entity.Login alice = new com.galritra.entity.Login();
		alice.uid = alice.userID = "501001";
		com.galritra.entity.Login group = new com.galritra.entity.Login();
		group.uid = "700001";
		adapter.setLogin(alice, group, true, new com.galritra.entity.Session(), null); // names shown
		com.galritra.entity.MessageInfo file = new com.galritra.entity.MessageInfo();
		file.fromId = "501099"; // a member this device has no record of yet
		file.toId = "700001";
		file.isRoom = 1;
		file.type = 6;
		file.content = new JSONObject().put("filename", "prices.pdf").put("filepath", "http://app.example/f/prices.pdf").toString();
		adapter.setData(new ArrayList<com.galritra.entity.MessageInfo>(java.util.Collections.singletonList(file)));

		View row = adapter.getView(0, null, new ListView(screen));
		row.findViewById(R.id.chat_talk_img_head).performClick();
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void aGroupThatCannotBeCreatedEndsItsProgressWithAMessage() throws Exception {
		Activity main = ChatTestSupport.signInAliceWithFriends(bMadeFriends);
		session.chatService();
		// the screen the chat tab's "+" menu opens for a new group (that entry is hidden in the menu today)
		NewAddPersonActivity picker = open(new Intent(main, NewAddPersonActivity.class).putExtra("chatgroupTAG", true));
		pickBobAndCarolAndCreateOffline(picker, ((PullToRefreshListView) picker.findViewById(R.id.contraact_new_listview)).getRefreshableView());
	}

	/** Picks Bob and Carol in a new group's member picker, loses the network and taps done: the creation fails. */
	private void pickBobAndCarolAndCreateOffline(Activity picker, ListView friends) throws Exception {
		for (String name : new String[] {"Bob", "Carol"}) {
			waitForRow(friends, name);
			int row = rowWith(friends, name);
			friends.performItemClick(friends.getAdapter().getView(row, null, friends), row, row);
		}
		bNetworkGone(picker);
		picker.findViewById(R.id.nav_header_right_btn).performClick();
		AppTestSupport.waitForToast(picker.getString(R.string.create_group_failed));
	}

	/** Forgets the notices earlier tests stored (the database outlives a test). */
	private static void aForgetNotices() {
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().delete("NotifyTable", null, null);
	}

	/** The server's notice of the type about the user userId (a message of type normal). */
	private static void aNotice(ChatTestSupport.Peer server, String toUid, int type, String userId) throws Exception {
		aNotice(server, toUid, type, userId, "");
	}

	/** The server's notice of the type about the user userId, with the content. */
	private static void aNotice(ChatTestSupport.Peer server, String toUid, int type, String userId, String content) throws Exception {
		String body = new JSONObject().put("type", type).put("content", content).put("userId", userId)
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
	public void aNoticeOfType53ShowsItsTextInTheSendersRow() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ListView sessions = aSessions(main);
		aNotice(session.peer("notice", "notice123"), "501001", 53, "501002", "bob left you a note");
		waitForRow(sessions, "bob left you a note");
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

	/** The app's requests (RxJava's io scheduler) held since aHoldRequests, until aRunRequests runs them. */
	private final java.util.Queue<Runnable> aRequests = new java.util.concurrent.ConcurrentLinkedQueue<Runnable>();
	/** What reached the main thread's uncaught-exception handler: on a phone, the app's crashes. */
	private final List<Throwable> aCrashes = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

	/** From now on the app's requests wait for aRunRequests, and the main thread's crashes are kept. */
	private void aHoldRequests() {
		rx.plugins.RxJavaHooks.setOnIOScheduler(io -> rx.schedulers.Schedulers.from(aRequests::add));
		Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> aCrashes.add(e));
	}

	/** Runs the requests held so far, on this thread, and lets their answers in; not the requests that these start. */
	private void aRunRequests() {
		for (int n = aRequests.size(); n > 0; n--) aRequests.poll().run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void aLetRequestsGo() {
		while (!aRequests.isEmpty()) aRunRequests();
		rx.plugins.RxJavaHooks.setOnIOScheduler(null);
		Thread.currentThread().setUncaughtExceptionHandler(null);
	}

	@Test
	public void aChatOpenedOfflineDoesNotCrash() throws Exception {
		signIn("alice", "alice123");
		session.chatService();
		Intent carol = new Intent(RuntimeEnvironment.getApplication(), ChatMainActivity.class)
				.putExtra("data", GalriTraCommon.getGalriTraInfo().getUserInfo("501003").mLogin);
		aHoldRequests();
		GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // offline: no server answers
		try {
			Robolectric.buildActivity(ChatMainActivity.class, carol).setup();
			aRunRequests();
		} finally {
			AppTestSupport.backend();
		}
		assertEquals("[]", aCrashes.toString());
	}

	@Test
	public void aSignOutWhileAChatAsksForThePartnersLanguageDoesNotCrash() throws Exception {
		signIn("alice", "alice123");
		com.galritra.service.SnsService service = session.chatService();
		aSpeaks("501003", "de");
		com.galritra.entity.Login carol = GalriTraCommon.getGalriTraInfo().getUserInfo("501003").mLogin;
		carol.isFriend = 1; // her chat as alice's contacts open it: her German asks for a time zone message
		aHoldRequests();
		aChatWith("501004"); // dave, not her friend: his chat tells so once his language is known
		ChatMainActivity chat = Robolectric.buildActivity(ChatMainActivity.class, new Intent(
				RuntimeEnvironment.getApplication(), ChatMainActivity.class).putExtra("data", carol)).setup().get();
		aRunRequests(); // the chats' first pages: they ask for dave's and carol's languages
		// the sign-out ends the chat service's own process (":sns" on a phone); here that would be the test's
		service.unregisterReceiver(org.robolectric.util.ReflectionHelpers.getField(service, "mReceiver"));
		GalritraCenter.getInstance().helper.exitLogin(RuntimeEnvironment.getApplication(), false);
		shadowOf(Looper.getMainLooper()).idle();
		aRunRequests(); // their languages come, alice signed out
		assertEquals("[]", aCrashes.toString());
		List<com.galritra.entity.MessageInfo> shown = org.robolectric.util.ReflectionHelpers.getField(chat, "messageInfos");
		for (com.galritra.entity.MessageInfo info : shown) assertFalse(info.getType() == 201);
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

	@Test
	public void aGroupMadeFromTheGroupChatsThatCannotBeCreatedEndsItsProgressWithAMessage() throws Exception {
		Activity main = ChatTestSupport.signInAliceWithFriends(bMadeFriends);
		session.chatService();
		main.findViewById(R.id.message_rb).performClick();
		ChatTestSupport.waitForContacts("alice");
		// contacts ▸ group chats ▸ "+": the picker of a new group's members
		main.findViewById(R.id.nav_header_back_btn).performClick();
		Activity contacts = open(nextStarted(main));
		contacts.findViewById(R.id.chat_group).performClick();
		Activity groups = open(nextStarted(contacts));
		groups.findViewById(R.id.nav_header_right_btn).performClick();
		com.galritra.ChooseUserActivity picker = open(nextStarted(groups));
		pickBobAndCarolAndCreateOffline(picker, (ListView) picker.findViewById(R.id.contact_list));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
