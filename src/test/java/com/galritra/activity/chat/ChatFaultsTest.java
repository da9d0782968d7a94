package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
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
import android.view.View;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.NewAddPersonActivity;
import com.galritra.R;
import com.galritra.support.AppTestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** J12: the chat tab's banner, a chat's delete mode and business cards, creating a group. */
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
			bSendCard(bob, "501001", card);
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
	}

	/** The peer sends a card message as the app does (type 12, the card's user record as content). */
	private static void bSendCard(ChatTestSupport.Peer from, String toUid, JSONObject card) throws Exception {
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

	@Test
	public void aGroupThatCannotBeCreatedEndsItsProgressWithAMessage() throws Exception {
		Activity main = ChatTestSupport.signInAliceWithFriends(bMadeFriends);
		session.chatService();
		// the screen the chat tab's "+" menu opens for a new group (that entry is hidden in the menu today)
		NewAddPersonActivity picker = open(new Intent(main, NewAddPersonActivity.class).putExtra("chatgroupTAG", true));
		ListView friends = ((PullToRefreshListView) picker.findViewById(R.id.contraact_new_listview)).getRefreshableView();
		for (String name : new String[] {"Bob", "Carol"}) {
			waitForRow(friends, name);
			int row = rowWith(friends, name);
			friends.performItemClick(friends.getAdapter().getView(row, null, friends), row, row);
		}
		bNetworkGone(picker);
		picker.findViewById(R.id.nav_header_right_btn).performClick();
		AppTestSupport.waitForToast(picker.getString(R.string.create_group_failed));
	}
}
