package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.service.SnsService;
import com.galritra.view.BadgeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

/** J12: chat between two users over the chat server (Prosody), through the app's own chat service. */
@RunWith(AppTestRunner.class)
public class ChatJobTest {

	private SnsService service;
	private ChatTestSupport.Peer bob;

	@Before
	public void forgetEarlierChats() {
		// the app's database outlives a test in this JVM
		android.database.sqlite.SQLiteDatabase db = DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.delete("SessionTable", null, null);
		db.delete("MessageTable", null, null);
	}

	@After
	public void tearDown() {
		ChatTestSupport.stop(service);
		if (bob != null) bob.close();
	}

	private static BadgeView badge(View view) {
		if (view instanceof BadgeView) return (BadgeView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView found = badge(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void messageFromBobShowsInTheSessionListAndAliceAnswersFromTheChatScreen() throws Exception {
		Activity main = signIn("alice", "alice123");
		service = ChatTestSupport.chatService();
		bob = ChatTestSupport.peer("501002", "bob123");
		main.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		// the tab's first look after a sign-in reloads the contacts, dropping the users stored before
		final android.content.SharedPreferences loaded = RuntimeEnvironment.getApplication()
				.getSharedPreferences("fist_login_share_prefrences", android.content.Context.MODE_PRIVATE);
		waitFor("the contacts from the server", () -> !loaded.getBoolean("alice", true));

		bob.sendText("501001", "hello alice");
		waitForRow(sessions, "hello alice");
		List<String> row = ChatTestSupport.rows(sessions).get(0);
		assertEquals("Bob Li", row.get(0));
		assertEquals("1", row.get(row.size() - 1)); // one unread message

		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		ChatMainActivity chat = open(nextStarted(main));
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "hello alice");

		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("hi bob");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		JSONObject got = bob.waitForBody("hi bob");
		assertEquals("501001", got.getString("fromId"));
		assertEquals("501002", got.getString("toId"));
		assertEquals(3, got.getInt("type"));
		waitForRow(messages, "hi bob");
	}

	@Test
	public void unreadMessagesAddUpInTheTabBadgeAndOpeningTheChatClearsThem() throws Exception {
		Activity main = signIn("alice", "alice123");
		service = ChatTestSupport.chatService();
		bob = ChatTestSupport.peer("501002", "bob123");
		final BadgeView badge = badge(main.getWindow().getDecorView());
		main.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);

		bob.sendText("501001", "one");
		Thread.sleep(5); // the app keys messages by sender and send time
		bob.sendText("501001", "two");
		waitFor("two unread messages in the badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(2, new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase()).query("501002").getUnreadNum());

		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		open(nextStarted(main));
		waitFor("the session to be read", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				StringsApp.getInstance().checkUnreadMessageCount();
				return new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication())
						.getReadableDatabase()).query("501002").getUnreadNum() == 0;
			}
		});
		assertTrue(badge.getVisibility() != View.VISIBLE || "0".equals(badge.getText().toString()));
	}

	@Test
	public void aMessageDeliveredTwiceIsShownAndCountedOnce() throws Exception {
		Activity main = signIn("alice", "alice123");
		service = ChatTestSupport.chatService();
		bob = ChatTestSupport.peer("501002", "bob123");
		main.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);

		String id = bob.sendText("501001", "only once");
		Thread.sleep(5);
		bob.sendText("501001", "only once", id, System.currentTimeMillis()); // e.g. again from a room's history
		Thread.sleep(5);
		bob.sendText("501001", "after it");
		waitForRow(sessions, "after it");
		assertEquals(2, new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase()).query("501002").getUnreadNum());
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		ListView messages = (ListView) ((ChatMainActivity) open(nextStarted(main))).findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "after it");
		String shown = ChatTestSupport.rows(messages).toString();
		assertEquals(shown.indexOf("only once"), shown.lastIndexOf("only once"));
	}
}
