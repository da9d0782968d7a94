package com.galritra.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.action.GetRoomMessage;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.global.GalriTraCommon;
import com.galritra.receiver.ChatMessageNotifiy;
import com.galritra.receiver.PushChatMessage;
import com.galritra.receiver.SystemNotifiy;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.xmpp.push.sns.ConnectionConfiguration;
import com.xmpp.push.sns.ConnectionListener;
import com.xmpp.push.sns.PacketListener;
import com.xmpp.push.sns.XMPPConnection;
import com.xmpp.push.sns.XMPPException;
import com.xmpp.push.sns.filter.PacketTypeFilter;
import com.xmpp.push.sns.muc.MultiUserChat;
import com.xmpp.push.sns.packet.Message;
import com.xmpp.push.sns.packet.Packet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat service's XMPP client. It asks the backend for the chat server's host
 * (GalriTraInfo.queryHost, "host" or "host:port"), connects and logs in as the user's uid, then
 * fetches what the rooms received while offline (GetRoomMessage) and joins the rooms. Incoming
 * chat messages are stored, announced to the screens (ACTION_NOTIFY_CHAT_MESSAGE) and notified;
 * notices (messages of type normal/headline) go to SystemNotifiy. Sending and the room requests
 * of the screens come in through PushChatMessage and the listener of getSnsMessageLisener().
 * A lost connection is retried with growing pauses.
 *
 * The states published with SnsService.saveXmppType: xsauth (logged in), xserauth (login
 * refused), xsreauth (reconnecting).
 */
public class XmppManager {
	private static final String LOGTAG = "XmppManager";

	public static final int DEFAULT_PORT = 5222;
	private static final String RESOURCE = "galritra";
	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String EXTRAS_MESSAGE = "com.galritra.o2o.extras_message";
	private static final String ACTION_LOGIN_RESULT = "xmppp_loging_success";
	/** Sent by the screens when a chat was read (extra "fromid": the session). */
	public static final String ACTION_RESET_SESSION_COUNT = "com.galritra.o2o.galritra_action_reset_session_count";
	/** Sent when the unread counts may have changed. */
	public static final String ACTION_UPDATE_SESSION_COUNT = "com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT";

	private final SnsService snsService;
	private String username;
	private String password;
	private XMPPConnection connection;
	private volatile String currentChatWithJIDNode;

	private final SnsMessageListener snsMessageListener = new SnsMessageListener();
	private final ChatMessageNotifiy chatMessageNotifiy;
	private final SystemNotifiy systemNotifiy;
	private final PushChatMessage pushChatMessage;

	private final Map<String, MultiUserChat> rooms = new HashMap<String, MultiUserChat>();
	private ReconnectionThread reconnection;
	private boolean sessionCountReceiverRegistered;

	public XmppManager(SnsService snsService, String username, String password) {
		this.snsService = snsService;
		this.username = username;
		this.password = password;
		chatMessageNotifiy = new ChatMessageNotifiy(snsService);
		systemNotifiy = new SystemNotifiy(snsService);
		pushChatMessage = new PushChatMessage(this);
		registerSessionCountReceiver();
	}

	/**
	 * Keeps the unread counts: a read chat's session goes back to 0 unread, and the app's unread
	 * total (the chat tab's badge) is counted again.
	 */
	private final BroadcastReceiver sessionCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String fromId = intent.getStringExtra("fromid");
			if (ACTION_RESET_SESSION_COUNT.equals(intent.getAction()) && !StringHelper.isNullOrEmpty(fromId)) {
				SessionTable sessionTable = new SessionTable(DBHelper.getInstance(snsService).getWritableDatabase());
				Session session = sessionTable.query(fromId);
				if (session != null && session.getUnreadNum() != 0) {
					session.setUnreadNum(0);
					sessionTable.update(session);
				}
			}
			StringsApp.getInstance().checkUnreadMessageCount();
		}
	};

	private void registerSessionCountReceiver() {
		if (sessionCountReceiverRegistered)
			return;
		IntentFilter filter = new IntentFilter(ACTION_RESET_SESSION_COUNT);
		filter.addAction(ACTION_UPDATE_SESSION_COUNT);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			snsService.registerReceiver(sessionCountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			snsService.registerReceiver(sessionCountReceiver, filter,
					GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		sessionCountReceiverRegistered = true;
	}

	public SnsService getSnsService() {
		return snsService;
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	public void setConnection(XMPPConnection connection) {
		this.connection = connection;
	}

	public SnsMessageListener getSnsMessageLisener() {
		return snsMessageListener;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The uid of the user whose chat screen is open; its messages raise no notification. */
	public void setCurrentChatWithJIDNode(String node) {
		this.currentChatWithJIDNode = node;
	}

	private boolean isLoggedIn() {
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	/**
	 * Connects and logs in unless already logged in. Blocks: call it off the main thread.
	 */
	public synchronized void connect() {
		if (isLoggedIn() || StringHelper.isNullOrEmpty(username))
			return;
		LogHelper.d(LOGTAG, "connect()...");
		String host = null;
		int port = DEFAULT_PORT;
		try {
			String answer = GalriTraCommon.getGalriTraInfo().queryHost();
			if (answer != null)
				answer = answer.trim();
			if (!StringHelper.isNullOrEmpty(answer)) {
				int colon = answer.lastIndexOf(':');
				if (colon > 0) {
					port = Integer.parseInt(answer.substring(colon + 1).trim());
					answer = answer.substring(0, colon);
				}
				host = answer;
			}
		} catch (Exception e) {
			Log.e(LOGTAG, "cannot get the chat host", e);
		}
		if (host == null) {
			startReconnectionThread();
			return;
		}
		XMPPConnection conn = new XMPPConnection(new ConnectionConfiguration(host, port, host));
		conn.getConfiguration().setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		try {
			conn.connect();
		} catch (XMPPException e) {
			Log.e(LOGTAG, "connect failed: " + host + ":" + port, e);
			startReconnectionThread();
			return;
		}
		try {
			conn.login(username, password, RESOURCE);
		} catch (XMPPException e) {
			Log.e(LOGTAG, "login refused for " + username, e);
			conn.disconnect();
			snsService.saveXmppType("xserauth");
			sendLoginResult(false);
			return;
		}
		connection = conn;
		registerSessionCountReceiver();
		rooms.clear();
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				onMessage((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		conn.addConnectionListener(new ConnectionListener() {
			@Override
			public void connectionClosed() {
				LogHelper.d(LOGTAG, "connectionClosed()");
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				Log.e(LOGTAG, "connection closed on error", e);
				startReconnectionThread();
			}
		});
		LogHelper.d(LOGTAG, "logged in as " + username + " at " + host + ":" + port);
		snsService.saveXmppType("xsauth");
		sendLoginResult(true);
		// The rooms' offline messages first; GetRoomMessage calls runTask when it is done.
		snsService.getTaskSubmitter().submit(new GetRoomMessage(this));
	}

	/**
	 * Joins every room the user is in (RoomTable) to receive its messages, with the history
	 * since the last fetch of offline messages.
	 */
	public void runTask() {
		if (!isLoggedIn())
			return;
		SQLiteDatabase db = DBHelper.getInstance(snsService).getReadableDatabase();
		List<Room> list = new RoomTable(db).query();
		if (list == null)
			return;
		Long since = GalriTraCommon.getGetMsgTime();
		for (Room room : list) {
			if (room != null && !StringHelper.isNullOrEmpty(room.roomName))
				snsMessageListener.joinRoom(room.roomName,
						since != null && since > 0 ? new Date(since) : null);
		}
	}

	public synchronized void disconnect() {
		LogHelper.d(LOGTAG, "disconnect()...");
		if (reconnection != null) {
			reconnection.interrupt();
			reconnection = null;
		}
		if (connection != null) {
			connection.disconnect();
		}
		if (sessionCountReceiverRegistered) {
			snsService.unregisterReceiver(sessionCountReceiver);
			sessionCountReceiverRegistered = false;
		}
		rooms.clear();
	}

	/**
	 * Tries to log in again, with pauses of 10 s, 30 s, 1 min, then 5 min, until it works or
	 * disconnect() is called. Does nothing when already logged in or already retrying.
	 */
	public synchronized void startReconnectionThread() {
		if (isLoggedIn() || StringHelper.isNullOrEmpty(username))
			return;
		if (reconnection != null && reconnection.isAlive())
			return;
		snsService.saveXmppType("xsreauth");
		sendLoginResult(false);
		reconnection = new ReconnectionThread();
		reconnection.start();
	}

	private class ReconnectionThread extends Thread {
		private int attempts = 0;

		@Override
		public void run() {
			while (!isInterrupted() && !isLoggedIn()) {
				try {
					Thread.sleep(waitSeconds() * 1000L);
				} catch (InterruptedException e) {
					return;
				}
				attempts++;
				synchronized (XmppManager.this) {
					if (reconnection != this)
						return;
				}
				connect();
				synchronized (XmppManager.this) {
					if (reconnection != this)
						return;
					if (isLoggedIn()) {
						reconnection = null;
						return;
					}
				}
			}
		}

		private int waitSeconds() {
			if (attempts > 12)
				return 300;
			if (attempts > 6)
				return 60;
			return attempts > 2 ? 30 : 10;
		}
	}

	private void sendLoginResult(boolean success) {
		Intent intent = new Intent(ACTION_LOGIN_RESULT);
		intent.putExtra(ACTION_LOGIN_RESULT, success);
		snsService.sendStickyBroadcast(intent);
	}

	// ------------------------------------------------------------------ incoming

	private void onMessage(Message message) {
		String body = message.getBody();
		if (StringHelper.isNullOrEmpty(body))
			return;
		Message.Type type = message.getType();
		if (type == Message.Type.chat || type == Message.Type.groupchat) {
			onChatMessage(message, body);
		} else if (type == Message.Type.normal || type == Message.Type.headline) {
			onNotice(body);
		}
	}

	private void onChatMessage(Message message, String body) {
		MessageInfo info = new MessageInfo(body, null);
		if (StringHelper.isNullOrEmpty(info.fromId) || username.equals(info.fromId))
			return; // a room echoes the user's own messages
		if (StringHelper.isNullOrEmpty(info.rawPacketId))
			info.rawPacketId = message.getPacketID();
		if (info.sendTime == null || info.sendTime == 0)
			info.sendTime = System.currentTimeMillis();
		info.pullTime = info.sendTime;
		info.setSendState(1);
		info.setReadState(0);
		if ((info.type == MessageType.TEXT || info.type == MessageType.VOICE) && !StringHelper.isNullOrEmpty(info.lan)
				&& !info.lan.equals(GalriTraCommon.getTranslationLanguage())) {
			info.setIstranslat(2);
		}

		SQLiteDatabase db = DBHelper.getInstance(snsService).getWritableDatabase();
		MessageTable messageTable = new MessageTable(db);
		if (!StringHelper.isNullOrEmpty(info.rawPacketId)) {
			List<MessageInfo> known = messageTable.queryByRawPacketId(info.rawPacketId);
			if (known != null && !known.isEmpty())
				return; // already stored (room history or offline fetch)
		}
		messageTable.insert(info);

		if (info.isRoom == 0)
			knowSender(db, info.fromId);

		String sessionId = info.isRoom == 0 ? info.fromId : info.toId;
		boolean open = sessionId != null && sessionId.equals(currentChatWithJIDNode);
		SessionTable sessionTable = new SessionTable(db);
		Session session = sessionTable.query(sessionId);
		if (session == null) {
			session = new Session();
			session.setFromId(sessionId);
			session.setLoginId(username);
			session.setIsRoom(info.isRoom);
			session.setSendTime(info.sendTime);
			session.setUnreadNum(open ? 0 : 1);
			sessionTable.insert(session);
		} else {
			session.setSendTime(info.sendTime);
			if (!open)
				session.setUnreadNum(session.getUnreadNum() + 1);
			sessionTable.update(session);
		}

		Intent intent = new Intent(ACTION_NOTIFY_CHAT_MESSAGE);
		intent.putExtra(EXTRAS_MESSAGE, info);
		snsService.sendBroadcast(intent);
		Intent refresh = new Intent("com.galritra.o2o.galritra_action_refresh_session");
		refresh.putExtra("message", info);
		snsService.sendStickyBroadcast(refresh);
		snsService.sendBroadcast(new Intent(
				"com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
		if (!open)
			chatMessageNotifiy.notifiy(info);
	}

	/** The user as the server knows it; null when it can't be asked. */
	private Login lookUpUser(String uid) {
		try {
			LoginResult found = GalriTraCommon.getGalriTraInfo().getUserInfo(uid);
			return found == null ? null : found.mLogin;
		} catch (Exception e) {
			Log.e(LOGTAG, "cannot look up user " + uid, e);
			return null;
		}
	}

	/**
	 * Keeps a sender not yet known here (not a contact) as a non-friend (group -999, as SystemNotifiy
	 * does), so the chat list and the chat show the sender's name.
	 */
	private void knowSender(SQLiteDatabase db, String uid) {
		UserTable userTable = new UserTable(db);
		if (userTable.query(uid) != null)
			return;
		Login user = lookUpUser(uid);
		if (user != null && !StringHelper.isNullOrEmpty(user.uid))
			userTable.insert(user, -999);
	}

	/**
	 * A notice: {"type":int,"content":..,"userId":..,"time":long,"roomID":..,"lan":..}.
	 */
	private void onNotice(String body) {
		try {
			JSONObject json = new JSONObject(body);
			NotifiyVo vo = new NotifiyVo();
			vo.setType(json.optInt("type"));
			vo.setContent(json.optString("content", ""));
			String userId = json.optString("userId", "");
			vo.setUserId(userId);
			vo.setTime(json.optLong("time", System.currentTimeMillis()));
			vo.setProcessed(0);
			vo.setmLoginId(username);
			if (!json.isNull("lan"))
				vo.setLan(json.optString("lan"));
			if (!json.isNull("roomID"))
				vo.roomID = json.optString("roomID");
			if (vo.getType() == 81 || vo.getType() == 82) {
				// a review notice's content is [title, text, product id], which SystemNotifiy reads from productInfo
				JSONArray info = new JSONArray(vo.getContent());
				vo.productInfo = new ArrayList<String>();
				for (int i = 0; i < info.length(); i++)
					vo.productInfo.add(info.optString(i));
			}
			if (!StringHelper.isNullOrEmpty(userId)) {
				SQLiteDatabase db = DBHelper.getInstance(snsService).getWritableDatabase();
				// someone not known here yet (e.g. a friend request, or its acceptance) gets the row the
				// notice's handling updates
				knowSender(db, userId);
				Login user = new UserTable(db).query(userId);
				if (user == null) {
					user = new Login();
					user.uid = userId;
				}
				vo.setUser(user);
			}
			systemNotifiy.notifiy(vo);
			if (vo.getType() != 2)
				showSystemSession(vo.getTime());
		} catch (JSONException e) {
			Log.e(LOGTAG, "not a notice: " + body, e);
		}
	}

	/**
	 * The chat list's row of the system notifications (opens NotificationActivity): made on the
	 * first notice, moved up by each later one. Friend requests have a row of their own.
	 */
	private void showSystemSession(long time) {
		SessionTable sessionTable = new SessionTable(DBHelper.getInstance(snsService).getWritableDatabase());
		Session session = sessionTable.query(Session.SYSTEM_SESION_ID);
		if (session == null) {
			session = new Session();
			session.setFromId(Session.SYSTEM_SESION_ID);
			session.setLoginId(username);
			session.setIsRoom(0);
			session.setUnreadNum(0);
			session.sessionType = 1;
			session.setSendTime(time);
			sessionTable.insert(session);
		} else {
			session.setSendTime(time);
			sessionTable.update(session);
		}
	}

	// ------------------------------------------------------------------ outgoing and rooms

	private String roomJid(String roomName) {
		return roomName + "@conference." + connection.getServiceName();
	}

	private String userJid(String uid) {
		return uid + "@" + connection.getServiceName();
	}

	/**
	 * What the screens' room and send requests (PushChatMessage) do on the XMPP side.
	 */
	public class SnsMessageListener {

		/** Sends the message to the user (group_id null) or into the room group_id. */
		public boolean sendMessage(MessageInfo info, String group_id) {
			if (!isLoggedIn())
				return false;
			try {
				Message message;
				if (!StringHelper.isNullOrEmpty(group_id)) {
					MultiUserChat muc = joinedRoom(group_id);
					message = muc.createMessage();
				} else {
					message = new Message(userJid(info.toId), Message.Type.chat);
				}
				if (!StringHelper.isNullOrEmpty(info.rawPacketId))
					message.setPacketID(info.rawPacketId);
				else
					info.rawPacketId = message.getPacketID();
				message.setBody(toJson(info));
				connection.sendPacket(message);
				info.setSendState(1);
				return true;
			} catch (Exception e) {
				Log.e(LOGTAG, "sendMessage failed", e);
				return false;
			}
		}

		/** Creates the room with the user as owner. Null when the server refuses. */
		public MultiUserChat createMUC(String roomName) {
			if (!isLoggedIn())
				return null;
			try {
				MultiUserChat muc = new MultiUserChat(connection, roomJid(roomName));
				muc.create(username);
				rooms.put(roomName, muc);
				return muc;
			} catch (XMPPException e) {
				Log.e(LOGTAG, "createMUC failed: " + roomName, e);
				return null;
			}
		}

		/** Makes the users members of the new room and invites them. */
		public void initMUC(String roomName, MultiUserChat muc, List<Login> users) {
			List<String> uids = new ArrayList<String>();
			if (users != null)
				for (Login login : users)
					uids.add(login.uid);
			initMUCByUids(roomName, muc, uids);
		}

		public void initMUCByUids(String roomName, MultiUserChat muc, List<String> uids) {
			if (uids == null)
				return;
			for (String uid : uids) {
				if (StringHelper.isNullOrEmpty(uid) || uid.equals(username))
					continue;
				try {
					muc.grantMembership(userJid(uid));
					muc.invite(userJid(uid), roomName);
				} catch (XMPPException e) {
					Log.e(LOGTAG, "invite " + uid + " to " + roomName + " failed", e);
				}
			}
		}

		public boolean inviteUser(String roomName, MultiUserChat muc, List<Login> users) {
			if (!isLoggedIn() || users == null)
				return false;
			boolean all = true;
			for (Login login : users) {
				try {
					muc.grantMembership(userJid(login.uid));
					muc.invite(userJid(login.uid), roomName);
				} catch (XMPPException e) {
					Log.e(LOGTAG, "inviteUser " + login.uid + " failed", e);
					all = false;
				}
			}
			return all;
		}

		/** Removes the user from the room (the room nickname is the uid). */
		public boolean kickParticipant(MultiUserChat muc, String uid) {
			if (!isLoggedIn())
				return false;
			try {
				muc.revokeMembership(userJid(uid));
			} catch (XMPPException e) {
				Log.e(LOGTAG, "revokeMembership " + uid + " failed", e);
				return false;
			}
			try {
				muc.kickParticipant(uid, null);
			} catch (XMPPException e) {
				// not in the room at the moment
			}
			return true;
		}

		/** Joins the room to receive its messages; history since the given time when not null. */
		public void joinRoom(String roomName, Date since) {
			if (!isLoggedIn())
				return;
			try {
				MultiUserChat muc = rooms.get(roomName);
				if (muc == null) {
					muc = new MultiUserChat(connection, roomJid(roomName));
					rooms.put(roomName, muc);
				}
				if (!muc.isJoined())
					muc.join(username, since);
			} catch (XMPPException e) {
				Log.e(LOGTAG, "joinRoom failed: " + roomName, e);
			}
		}

		/** Leaves the room. */
		public boolean exitRoom(String roomName) {
			if (!isLoggedIn())
				return false;
			try {
				MultiUserChat muc = rooms.remove(roomName);
				if (muc == null)
					muc = new MultiUserChat(connection, roomJid(roomName));
				if (muc.isJoined())
					muc.leave();
				muc.revokeMembership(userJid(username));
				return true;
			} catch (XMPPException e) {
				Log.e(LOGTAG, "exitRoom failed: " + roomName, e);
				return false;
			}
		}

		/** Destroys the room (owner only). */
		public boolean destoryRoom(String roomName) {
			if (!isLoggedIn())
				return false;
			try {
				MultiUserChat muc = joinedRoom(roomName);
				muc.destroy(null, null);
				rooms.remove(roomName);
				return true;
			} catch (XMPPException e) {
				Log.e(LOGTAG, "destoryRoom failed: " + roomName, e);
				return false;
			}
		}

		private MultiUserChat joinedRoom(String roomName) throws XMPPException {
			MultiUserChat muc = rooms.get(roomName);
			if (muc == null) {
				muc = new MultiUserChat(connection, roomJid(roomName));
				rooms.put(roomName, muc);
			}
			if (!muc.isJoined())
				muc.join(username);
			return muc;
		}
	}

	/**
	 * The JSON form of a message, as MessageInfo(String json, String) reads it back.
	 */
	static String toJson(MessageInfo info) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("fromId", info.fromId);
		json.put("toId", info.toId);
		json.put("content", info.content);
		json.put("type", info.type);
		json.put("isRoom", info.isRoom);
		json.put("sendTime", info.sendTime);
		json.put("voiceTime", info.voiceTime);
		json.put("rawPacketId", info.rawPacketId);
		json.put("lan", info.lan);
		return json.toString();
	}
}
