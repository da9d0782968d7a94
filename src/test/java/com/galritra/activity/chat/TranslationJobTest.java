/*
 * Exercises chat translation end to end under Robolectric. One test signs in, starts the chat
 * service through the session rule, and receives a peer's message. It picks German via the chat
 * detail and language screens, checks the choice locally and on the server, then long-presses the
 * message and waits for its translation; a voice message from the same peer gets the app's error
 * text instead. The second test opens the translators' web page for a product room, has a server
 * peer send a type 92 notice stanza, and waits until no ChooseTranslatorTask receiver stays
 * registered.
 */
package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.rowWith;
import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.ChatDetailActivity;
import com.galritra.R;
import com.galritra.activity.TranslationLanguageActivity;
import com.galritra.global.GalriTraCommon;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The user picks a translation language for the chat and has a message translated into it; a voice message can't be. */
@RunWith(AppTestRunner.class)
public class TranslationJobTest {

	/**
	 * The rule hands each test a chat Session, from which the chat service is started and peer
	 * connections are made.
	 */
	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	@Test
	public void messageIsTranslatedIntoTheChosenLanguage() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		// The returned chat screen holds the peer's message, whose exact text is reused later to
		// find its row.
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "hello, the lamp is good");

		chat.findViewById(R.id.nav_header_right_btn).performClick();
		ChatDetailActivity detail = open(nextStarted(chat));
		detail.findViewById(R.id.trans_lan_layout).performClick();
		TranslationLanguageActivity languages = open(nextStarted(detail));
		ListView list = (ListView) languages.findViewById(R.id.language_change);
		waitForRow(list, "German");
		int german = rowWith(list, "German");
		// performItemClick needs a row view, so the adapter builds one for the German index, which
		// is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(german, null, list), german, german);
		assertEquals("de", GalriTraCommon.getTranslationLanguage());
		// bob's app reads alice's chosen language from the server
		waitFor("alice's language on the server", () -> "de".equals(new org.json.JSONObject(ChatTestSupport.backendPost(
				"dinodirect/user/Index/action", "action", "getAppChatLang", "uid", "501001")).getString("data")));

		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "hello, the lamp is good");
		int row = rowWith(messages, "hello, the lamp is good");
		// The long-click listener is called directly with a null view, with the row index as both
		// position and id.
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, row, row);
		// btn1 of the dialog the long press opens is the button the test uses to translate; the
		// translated text is then awaited in the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		waitForRow(messages, "hallo, the Lampe is gut");

		// a voice message can't be recognised here: the server says so and the chat shows it
		bob.sendVoice("501001", "http://api.example/files/voice-1.amr", 3);
		// The voice row is found by its length text: the 3 passed to sendVoice shows as 3''.
		waitFor("the voice message", () -> ChatTestSupport.rows(messages).toString().contains("3''"));
		int voice = rowWith(messages, "3''");
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, voice, voice);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn1).performClick();
		// The expected text is read from the app's string resources, so the check does not depend
		// on a hard-coded wording.
		waitForRow(messages, chat.getString(R.string.trans_voice_error_6000010_no_try));
	}

	@Test
	public void aTranslatorWhoCannotJoinTheProductRoomLeavesNothingWaitingForAnswers() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		// a product room's details open the translators' page so; alice picks helper there
		com.galritra.activity.web.WebTranslatorActivity page = open(new android.content.Intent(main,
				com.galritra.activity.web.WebTranslatorActivity.class).putExtra("isProductChat", true).putExtra("RoomId", "1700000000002"));
		// callPage drives the page's htmlApi bridge with the translator call and the argument
		// helper.
		com.galritra.support.AppTestSupport.callPage((android.webkit.WebView) page.findViewById(R.id.MyWebView), "htmlApi", "translator", "helper");
		// helper says yes (the server's notice 92), but adding him to the room fails
		ChatTestSupport.Peer server = session.peer("notice", "notice123");
		// The body carries type 92, empty content, a user id, the current time and a language, and
		// goes out as a normal-type stanza to the signed-in user's bare JID.
		String body = new org.json.JSONObject().put("type", 92).put("content", "").put("userId", "309152")
				.put("time", System.currentTimeMillis()).put("lan", "en").toString();
		server.connection.sendStanza(org.jivesoftware.smack.packet.MessageBuilder.buildMessage()
				.to(org.jxmpp.jid.impl.JidCreate.entityBareFrom("501001@localhost"))
				.ofType(org.jivesoftware.smack.packet.Message.Type.normal).setBody(body).build());
		// waitFor polls until the lambda returns true; while any registered receiver belongs to
		// ChooseTranslatorTask, it returns false.
		waitFor("the task to stop listening", () -> {
			for (org.robolectric.shadows.ShadowApplication.Wrapper w : org.robolectric.Shadows.shadowOf(
					org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				// startsWith rather than equals, so that nested or anonymous classes named after
				// ChooseTranslatorTask, such as ChooseTranslatorTask$1, also count.
				if (w.broadcastReceiver.getClass().getName().startsWith(com.galritra.action.ChooseTranslatorTask.class.getName())) return false;
			}
			return true;
		});
	}
}
