package com.galritra.activity.chat;

import static com.galritra.support.AppTestSupport.waitFor;


import com.galritra.service.SnsService;
import com.galritra.service.XmppManager;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the chat tests share: the chat server (Prosody), the app's chat service, and another user's XMPP session. */
public final class ChatTestSupport {

	private ChatTestSupport() {
	}

	static int xmppPort() {
		String port = System.getenv("XMPP_PORT");
		return port == null || port.isEmpty() ? 5222 : Integer.parseInt(port);
	}

	/** Starts the chat server stand-in (stubs/standin/xmpp/start.sh) unless it is running. */
	public static synchronized void xmppServer() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", xmppPort()), 500);
			return;
		} catch (Exception notRunning) {
			// start it
		}
		try {
			Process p = new ProcessBuilder("bash", new File("stubs/standin/xmpp/start.sh").getAbsolutePath())
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("the chat server stand-in did not start");
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Does the system's part for the chat service that the sign-in started (StringsApp.initAfterLogin): creates it
	 * and connects the app's bindings (AppTestSupport.startServices, as the start command does), and waits until it
	 * is logged in to the chat server.
	 */
	public static SnsService chatService() {
		xmppServer();
		SnsService made = null;
		for (android.app.Service service : com.galritra.support.AppTestSupport.startServices()) {
			if (service instanceof SnsService) made = (SnsService) service;
		}
		if (made == null) throw new AssertionError("the app started no chat service");
		final SnsService service = made;
		waitFor("the chat service to log in", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				XmppManager xmpp = service.getXmppManager();
				return xmpp.getConnection() != null && xmpp.getConnection().isAuthenticated();
			}
		});
		return service;
	}

	/**
	 * The chat tests' set-up (a rule): forgets the conversations earlier tests left before a test; after it, logs out
	 * the chat services and closes the other users' sessions that it started.
	 */
	public static final class Session extends org.junit.rules.ExternalResource {
		private final List<SnsService> services = new java.util.ArrayList<SnsService>();
		private final List<Peer> peers = new java.util.ArrayList<Peer>();

		@Override
		protected void before() {
			forgetChats();
		}

		@Override
		protected void after() {
			for (SnsService service : services) stop(service);
			for (Peer peer : peers) peer.close();
			// What the app's threads still hand to the main thread lands in this test, not in the next one's set-up.
			long end = System.currentTimeMillis() + 300;
			while (System.currentTimeMillis() < end) {
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		/** The app's chat service (see ChatTestSupport.chatService). */
		public SnsService chatService() {
			SnsService service = ChatTestSupport.chatService();
			services.add(service);
			return service;
		}

		/** Another user's XMPP session (see ChatTestSupport.peer). */
		public Peer peer(String uid, String password) {
			Peer peer = ChatTestSupport.peer(uid, password);
			peers.add(peer);
			return peer;
		}
	}

	/** Another user's XMPP session, which keeps the messages it receives. */
	public static final class Peer {
		final XMPPTCPConnection connection;
		final String uid;
		public final List<Message> received = new CopyOnWriteArrayList<Message>();

		Peer(String uid, String password) throws Exception {
			this.uid = uid;
			connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain("localhost").setHost("127.0.0.1").setPort(xmppPort())
					.setSecurityMode(SecurityMode.disabled).setUsernameAndPassword(uid, password).build());
			connection.addAsyncStanzaListener((Stanza stanza) -> received.add((Message) stanza),
					stanza -> stanza instanceof Message && ((Message) stanza).getBody() != null);
			connection.connect().login();
		}

		/** Sends a text message to the user as the app does (type 3, the JSON body of MessageInfo); returns its id. */
		public String sendText(String toUid, String text) throws Exception {
			String id = java.util.UUID.randomUUID().toString();
			sendText(toUid, text, id, System.currentTimeMillis());
			return id;
		}

		/** Sends the text message with the given id and send time (a second delivery of one message keeps both). */
		public void sendText(String toUid, String text, String id, long sendTime) throws Exception {
			send(toUid, 3, text, 0, id, sendTime);
		}

		/** Sends a voice message as the app does (type 2: the uploaded file's URL and its length in seconds); returns its id. */
		public String sendVoice(String toUid, String url, int seconds) throws Exception {
			String id = java.util.UUID.randomUUID().toString();
			send(toUid, 2, url, seconds, id, System.currentTimeMillis());
			return id;
		}

		private void send(String toUid, int type, String content, int voiceTime, String id, long sendTime) throws Exception {
			JSONObject body = new JSONObject();
			body.put("fromId", uid);
			body.put("toId", toUid);
			body.put("content", content);
			body.put("type", type);
			if (type == 2) body.put("voiceTime", voiceTime);
			body.put("isRoom", 0);
			body.put("sendTime", sendTime);
			body.put("lan", "en");
			body.put("rawPacketId", id);
			connection.sendStanza(MessageBuilder.buildMessage(id).to(JidCreate.entityBareFrom(toUid + "@localhost"))
					.ofType(Message.Type.chat).setBody(body.toString()).build());
		}

		/** Sends the user a notice as the app's server does: a message of type normal, body {type, content, userId, time, lan}. */
		public void sendNotice(String toUid, int type, String content, String lan) throws Exception {
			JSONObject body = new JSONObject();
			body.put("type", type);
			body.put("content", content);
			body.put("userId", "");
			body.put("time", System.currentTimeMillis());
			body.put("lan", lan);
			connection.sendStanza(MessageBuilder.buildMessage().to(JidCreate.entityBareFrom(toUid + "@localhost"))
					.ofType(Message.Type.normal).setBody(body.toString()).build());
		}

		/** The JSON body of the first message received whose text contains the given one. */
		public JSONObject waitForBody(final String contains) throws Exception {
			final JSONObject[] found = new JSONObject[1];
			waitFor("a message with " + contains + " for " + uid, new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					for (Message m : received) {
						if (m.getBody().contains(contains)) {
							found[0] = new JSONObject(m.getBody());
							return true;
						}
					}
					return false;
				}
			});
			return found[0];
		}

		public void close() {
			connection.disconnect();
		}
	}

	/** The texts of each row of the list as its adapter makes them (rows need not be laid out). */
	public static List<List<String>> rows(android.widget.AdapterView<?> list) {
		List<List<String>> rows = new java.util.ArrayList<List<String>>();
		android.widget.Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add(com.galritra.support.AppTestSupport.visibleTexts(adapter.getView(i, null, list)));
		}
		return rows;
	}

	/** Waits until the chat tab's first look after a sign-in has reloaded the contacts (it drops the users stored before). */
	public static void waitForContacts(final String userName) {
		final android.content.SharedPreferences loaded = RuntimeEnvironment.getApplication()
				.getSharedPreferences("fist_login_share_prefrences", android.content.Context.MODE_PRIVATE);
		waitFor("the contacts from the server", () -> !loaded.getBoolean(userName, true));
	}

	/** Forgets the conversations that earlier tests left in the app's database (it outlives a test in this JVM). */
	public static void forgetChats() {
		android.database.sqlite.SQLiteDatabase db = com.galritra.db.DBHelper.getInstance(RuntimeEnvironment.getApplication())
				.getWritableDatabase();
		db.delete("SessionTable", null, null);
		db.delete("MessageTable", null, null);
		// The chat screens' shared message loader outlives a test's screens; one still loading when a test ended would
		// keep the next chat's first page from loading.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.galritra.activity.chat.ChatMainMessageInfos.class,
				"chatMainMessageInfos", null);
	}

	/**
	 * From the main screen: opens the chat tab, waits for its contact load, lets the peer write the text to the
	 * signed-in user (userName, uid) and opens that conversation from the session list.
	 */
	public static ChatMainActivity chatFromPeer(android.app.Activity main, String userName, String uid, Peer peer,
			String text) throws Exception {
		main.findViewById(com.galritra.R.id.message_rb).performClick();
		android.widget.ListView sessions = (android.widget.ListView) main.findViewById(com.galritra.R.id.chats_list);
		waitForContacts(userName);
		peer.sendText(uid, text);
		waitForRow(sessions, text);
		int row = rowWith(sessions, text);
		sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
		return com.galritra.support.AppTestSupport.open(com.galritra.support.AppTestSupport.nextStarted(main));
	}

	/**
	 * Dissolves the room on the server as each of the users would (only its creator can), and forgets the rooms of the
	 * app's database: both outlive the test.
	 */
	public static void dissolveRoom(String room, String... uids) throws Exception {
		for (String uid : uids)
			backendPost("dinodirect/user/Index/action", "action", "delRoom", "uid", uid, "roomID", room);
		android.database.sqlite.SQLiteDatabase db = com.galritra.db.DBHelper.getInstance(RuntimeEnvironment.getApplication())
				.getWritableDatabase();
		db.delete("RoomTable", null, null);
		db.delete("RoomUserTable", null, null);
	}

	/** Waits until a row of the list shows the text. */
	public static void waitForRow(final android.widget.AdapterView<?> list, final String text) {
		waitFor("a row with " + text, () -> rows(list).toString().contains(text));
	}

	/** The position of the first row that shows the text. */
	public static int rowWith(android.widget.AdapterView<?> list, String text) {
		List<List<String>> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).toString().contains(text)) return i;
		}
		throw new AssertionError("no row with " + text + " in " + rows);
	}

	public static Peer peer(String uid, String password) {
		xmppServer();
		try {
			return new Peer(uid, password);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Logs the app's chat service out (the service itself is not destroyed: its onDestroy ends the process). */
	public static void stop(SnsService service) {
		if (service != null && service.getXmppManager() != null) {
			service.getXmppManager().disconnect();
		}
	}

	/**
	 * Makes the two users friends on the server (a request and its acceptance); true when they were not
	 * friends before (undo it with unfriend: the server outlives the test).
	 */
	public static boolean befriend(String uid, String fuid) throws Exception {
		boolean requested = new org.json.JSONObject(backendPost("dinodirect/friend/Index/action", "action", "to_friend",
				"uid", uid, "fuid", fuid)).getJSONObject("state").getInt("code") == 0;
		backendPost("dinodirect/friend/Index/action", "action", "be_friend", "uid", fuid, "fuid", uid);
		return requested;
	}

	/**
	 * Makes bob and carol alice's friends (adding to madeFriends whom it befriended) and signs alice in, her
	 * contacts to be fetched from the server on the first look, as after a sign-in on this device.
	 */
	public static android.app.Activity signInAliceWithFriends(List<String> madeFriends) throws Exception {
		xmppServer();
		for (String fuid : new String[] { "501002", "501003" }) {
			if (befriend("501001", fuid)) madeFriends.add(fuid);
		}
		android.app.Activity main = com.galritra.support.AppTestSupport.signIn("alice", "alice123");
		RuntimeEnvironment.getApplication().getSharedPreferences("fist_login_share_prefrences", android.content.Context.MODE_PRIVATE)
				.edit().remove("alice").commit();
		return main;
	}

	public static void unfriend(String uid, String fuid) throws Exception {
		backendPost("dinodirect/friend/Index/action", "action", "del_friend", "uid", uid, "fuid", fuid);
	}

	/** Posts the form fields to the backend stand-in as the app does; returns its answer. */
	public static String backendPost(String path, String... fields) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(java.net.URLEncoder.encode(fields[i + 1], java.nio.charset.StandardCharsets.UTF_8));
		}
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				com.galritra.support.AppTestSupport.backend().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (java.io.OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
		try (java.io.InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Makes the user's chat account unless it exists (the chat server takes in-band registration). */
	public static void account(String uid, String password) throws Exception {
		xmppServer();
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain("localhost").setHost("127.0.0.1").setPort(xmppPort())
				.setSecurityMode(SecurityMode.disabled).build());
		c.connect();
		try {
			org.jivesoftware.smackx.iqregister.AccountManager accounts =
					org.jivesoftware.smackx.iqregister.AccountManager.getInstance(c);
			accounts.sensitiveOperationOverInsecureConnection(true);
			accounts.createAccount(org.jxmpp.jid.parts.Localpart.from(uid), password);
		} catch (org.jivesoftware.smack.XMPPException.XMPPErrorException exists) {
			// registered already
		} finally {
			c.disconnect();
		}
	}
}
