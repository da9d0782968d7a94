/*
 * Runs inside the service that XmppManager supplies and listens for the app's own broadcasts that
 * ask it to send a chat message or to create, invite into, kick from, delete, leave or attach to a
 * group room. Each request becomes calls on the XMPP message listener, and most room requests call
 * the server first. The constructor registers the receiver at once, and the service-stop action
 * unregisters it. Most room operations check the network and then start a new thread that does
 * four steps in order: a server request through GalriTraCommon.getGalriTraInfo() that must return
 * code 0, the XMPP step, local table updates, and finally a success or failed broadcast. Message
 * sends report their result through ACTION_SEND_STATE and start a reconnection when they fail.
 */
package com.galritra.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.SessionTable;
import com.galritra.entity.Login;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageVideoInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Session;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.service.XmppManager;
import com.galritra.util.LogHelper;
import com.xmpp.push.sns.muc.MultiUserChat;

import java.io.Serializable;
import java.util.List;

public class PushChatMessage implements PushMessage {
	/**
	 * Extra key that holds the MessageInfo, both in incoming send requests and in the outgoing
	 * ACTION_SEND_STATE result.
	 */
	public static final String EXTRAS_MESSAGE = "com.galritra.o2o.extras_messae";
	public static final String ACTION_SEND_MESSAGE = "com.galritra.o2o.com.galritra.sns.push.ACTION_SEND_MESSAGE";
	/**
	 * Broadcast sent after every send attempt, carrying the message with its final send state,
	 * which is 0 on failure.
	 */
	public static final String ACTION_SEND_STATE = "com.galritra.o2o.com.galritra.sns.push.ACTION_SEND_STATE";
	public static final String CREATE_MUC_ACTION = "com.galritra.o2o.create_galritra_muc_action";
	public static final String JOIN_MUC_ACTION = "com.galritra.o2o.join_galritra_muc_action";
	public static final String CREATE_PRODUCT_MUC_ACTION = "com.galritra.o2o.create_galritra_product_muc_action";
	public static final String INVITE_MUC_ACTION = "com.galritra.o2o.invite_galritra_muc_action";
	public static final String INVITE_MUC_ACTION_FOR_EVENT = "com.galritra.o2o.invite_muc_action_for_event";
	public static final String KICK_MUC_ACTION = "com.galritra.o2o.kick_galritra_muc_action";
	/**
	 * The receiver splits this action on the isOwner extra: owners delete the room, and other
	 * members leave it.
	 */
	public static final String DELETE_MUC_ACTION = "com.galritra.o2o.delete_galritra_muc_action";
	public static final String EXIT_MUC_ACTION = "com.galritra.o2o.exit_galritra_muc_action";
	/**
	 * Handled without a network check or worker thread; the receiver reads the roomId and uids
	 * extras.
	 */
	public static final String ADD_ROOM_LISTENER = "com.galritra.o2o.invite_mADD_dfROsOM_dfsdNdfsf_event";
	
	
	
	private static final String TAG = "PushChatMessage";
	
	/**
	 * Source of the service context, XMPP connection and message listener for every operation; the
	 * constructor uses it right away, so it must be non-null.
	 */
	private XmppManager xmppManager;
	/**
	 * The same instance is registered and later passed to unregisterReceiver, so it must not be
	 * replaced in between.
	 */
	private BroadcastReceiver broadcastReceiver;
	
	/**
	 * Registration happens inside the constructor, so broadcasts can reach this object as soon as
	 * it is built.
	 */
	public PushChatMessage(XmppManager xmppManager){
		this.xmppManager = xmppManager;
		init();
	}
	
	private void init(){
		LogHelper.d(TAG, "init()");
		
		broadcastReceiver = new MyBroadcastReceiver();
		registerReceiver();
	}
	
	//注册消息的广播接收器
	private void registerReceiver(){
		LogHelper.d(TAG, "registerReceiver()");
		
		// Every action the receiver branches on must be added here; a branch whose action is not
		// in the filter never runs.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_SEND_MESSAGE);
		intentFilter.addAction(CREATE_MUC_ACTION);
		intentFilter.addAction(JOIN_MUC_ACTION);
		intentFilter.addAction(INVITE_MUC_ACTION);
		intentFilter.addAction(KICK_MUC_ACTION);
		intentFilter.addAction(DELETE_MUC_ACTION);
		// The service-stop action is matched by this literal string, both here and in onReceive.
		intentFilter.addAction("com.galritra.o2o.com.galritra.sns.service.ACTION_SERVICE_STOP");
		intentFilter.addAction(CREATE_PRODUCT_MUC_ACTION);
		intentFilter.addAction(INVITE_MUC_ACTION_FOR_EVENT);
		intentFilter.addAction(ADD_ROOM_LISTENER);
		// From API 33, a dynamic receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			xmppManager.getSnsService().registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			// On older APIs the permission argument limits senders to apps that hold that
			// permission, and the null scheduler makes onReceive run on the main thread.
			xmppManager.getSnsService().registerReceiver(broadcastReceiver, intentFilter,
					GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
	}
	
	//注销消息的广播接收器
	private void unregisterReceiver(){
		LogHelper.d(TAG, "unregisterReceiver()");
		
		// Android throws IllegalArgumentException if this receiver is not currently registered, so
		// this must run only once per registration.
		xmppManager.getSnsService().unregisterReceiver(broadcastReceiver);
	}
	
	//发送信息
	@Override
	public void pushMessage(MessageInfo message,String group_id) {
		
		// Starts as false, so an exception from sendMessage, which the empty catch swallows,
		// counts as a failed send.
		boolean send = false;
		try {
			send = xmppManager.getSnsMessageLisener().sendMessage(message, group_id);
		} catch (Exception e) {
		}
		// On success the message keeps its existing sendState, and on failure it is set to 0; for
		// example, state 1 stays 1 when send is true and becomes 0 when send is false. sendCast
		// reads this value to decide whether to reconnect.
		message.setSendState(send ? message.sendState : 0);
		LogHelper.d(TAG, "pushMessage():" + send);
		// The result broadcast goes out even on failure, so listeners always learn the outcome.
		sendCast(message);
	}

	//发送发送结果广播
	private void sendCast(MessageInfo message) {
		try {
			DBHelper dbHelper = DBHelper.getInstance(xmppManager.getSnsService());
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			MessageTable messageTable = new MessageTable(db);
		} catch (Exception e) {
			Log.e(TAG, "update msg in database failed: ", e);
		}
		
		LogHelper.d(TAG, "sendBroadcast()");
		
		//发送消息发送结果广播
		Intent intent = new Intent(ACTION_SEND_STATE);
		intent.putExtra(EXTRAS_MESSAGE, message);
		// Listeners read the message under EXTRAS_MESSAGE and see the send state that pushMessage
		// set.
		xmppManager.getSnsService().sendBroadcast(intent);
		
		//发现无法发送则尝试检测通话服务器是否断开
		if(message.getSendState() == 0) {
			Log.e("pushMessage", " 发送消息 直接失败,反馈 连接 通话服务器失败  ---------->  之后 尝试重连 ");
			// A send state of 0 is taken as a sign that the chat server link dropped, so a
			// reconnection thread is started.
			xmppManager.startReconnectionThread();
		}
	}
	
	/**
	 * Asks the server to create the room and, only if it returns code 0, creates the XMPP room. On
	 * success it broadcasts the new session, initialises the room with the users, then broadcasts
	 * create_success with the room name. A null state, a nonzero code, a null room or a
	 * GalriTraException leads to create_failed. With no network, create_failed is sent at once on
	 * the calling thread.
	 */
	private void createRoom(final String roomName,final List<Login> userList){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread() {
				@Override
				public void run() {
					MultiUserChat muc;
					String uids = "";
					// Joins the uids with commas and no trailing comma; for example, users "a",
					// "b" and "c" give "a,b,c", and an empty list gives "".
					for (int i = 0; i < userList.size(); i++) {
						if (i == userList.size() - 1) {
							uids += userList.get(i).uid;
						} else {
							uids += userList.get(i).uid + ",";
						}
					}
					try {
						// The server request comes first, so the XMPP room is created only after
						// the server accepts the room.
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().createRoom(roomName, uids);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								muc = xmppManager.getSnsMessageLisener().createMUC(
										roomName);
								if (muc != null) {
									// Describes the new room as a session owned by this user with
									// zero unread messages; it is broadcast before initMUC runs.
									Session session = new Session();
									session.setIsRoom(1);
									session.setSendTime(System.currentTimeMillis());
									session.setFromId(roomName);
									session.setUnreadNum(0);
									session.isOwner = 1;
									Intent intent = new Intent(
											"com.galritra.o2o.galritra_create_muc_success_action");
									intent.putExtra("session", session);
									xmppManager.getSnsService().sendBroadcast(intent);

									xmppManager.getSnsMessageLisener().initMUC(roomName, muc,
											userList);
									Intent _intent = new Intent("com.galritra.o2o.galritra_action_create_success");
									_intent.putExtra("group", roomName);
									xmppManager.getSnsService().sendBroadcast(_intent);
									// Returning here skips the failure broadcast below.
									return;
								}
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					// Reached on every path that did not return early, including a caught
					// GalriTraException.
					Intent intent = new Intent("com.galritra.o2o.galritra_action_create_failed");
					xmppManager.getSnsService().sendBroadcast(intent);
				}
			}.start();
		}else{
			Intent intent = new Intent("com.galritra.o2o.galritra_action_create_failed");
			xmppManager.getSnsService().sendBroadcast(intent);
		}
		
	}
	
	/**
	 * Invites the users on the server and, if it returns code 0, over XMPP. Only a true result
	 * from the listener's inviteUser produces the clear-refresh and invited_success broadcasts;
	 * any other outcome sends invited_failed.
	 */
	private void inviteUser(final String roomName,final List<Login> userList){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					MultiUserChat muc;
					String uids = "";
					for (int i = 0; i < userList.size(); i++) {
						if (i == userList.size() - 1) {
							uids += userList.get(i).uid;
						} else {
							uids += userList.get(i).uid + ",";
						}
					}
					try {
						boolean success = false;
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().inviteUsers(roomName, uids);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								muc = new MultiUserChat(xmppManager.getConnection(), roomName
										+ "@conference."
										+ xmppManager.getConnection().getServiceName());
								success = xmppManager.getSnsMessageLisener().inviteUser(
										roomName, muc, userList);
								if(success){
									Intent _intent = new Intent("com.galritra.o2o.galritra_clear_refresh_adapter");
									xmppManager.getSnsService().sendBroadcast(_intent);
									Intent intent = new Intent("com.galritra.o2o.com_galritra_invited_success_action");
									// The cast picks the Serializable overload of putExtra; it
									// throws ClassCastException if the list's runtime class is not
									// Serializable.
									intent.putExtra("userlist", (Serializable) userList);
									xmppManager.getSnsService().sendBroadcast(intent);
									return;
								}
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent("com.galritra.o2o.com_galritra_invited_failed_action");
					xmppManager.getSnsService().sendBroadcast(intent);
				}
			}.start();
		}else{
			Intent intent = new Intent("com.galritra.o2o.com_galritra_invited_failed_action");
			xmppManager.getSnsService().sendBroadcast(intent);
		}
	}
	

	/**
	 * Follows the same flow as inviteUser but calls the server's event-specific invite and also
	 * joins the room. On success it broadcasts CHAT_EVENT_JOIN_ROOM_SUCCESS, and on failure it
	 * uses the same invited_failed action.
	 */
	private void inviteUserforEvent(final String roomName,final List<Login> userList){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					MultiUserChat muc;
					String uids = "";
					for (int i = 0; i < userList.size(); i++) {
						if (i == userList.size() - 1) {
							uids += userList.get(i).uid;
						} else {
							uids += userList.get(i).uid + ",";
						}
					}
					try {
						boolean success = false;
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().inviteUsersForEvent(roomName, uids);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								muc = new MultiUserChat(xmppManager.getConnection(), roomName
										+ "@conference."
										+ xmppManager.getConnection().getServiceName());
								success = xmppManager.getSnsMessageLisener().inviteUser(
										roomName, muc, userList);
								// Joins the room with the current time formatted by
								// FeatureFunction, whatever the XMPP invite returned.
								xmppManager.getSnsMessageLisener().joinRoom(roomName,FeatureFunction.getTimeDate(System.currentTimeMillis()));
								Log.d("inviteUserforEvent 2", success + roomName
										+ "@conference."
										+ xmppManager.getConnection().getServiceName());
								if(success){
									Intent _intent = new Intent("com.galritra.o2o.galritra_clear_refresh_adapter");
									xmppManager.getSnsService().sendBroadcast(_intent);
									Intent intent = new Intent("CHAT_EVENT_JOIN_ROOM_SUCCESS");
									intent.putExtra("userlist", (Serializable) userList);
									xmppManager.getSnsService().sendBroadcast(intent);
									return;
								}
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent("com.galritra.o2o.com_galritra_invited_failed_action");
					xmppManager.getSnsService().sendBroadcast(intent);
				}
			}.start();
		}else{
			Intent intent = new Intent("com.galritra.o2o.com_galritra_invited_failed_action");
			xmppManager.getSnsService().sendBroadcast(intent);
		}
	}
	
	/**
	 * Removes one member. Once the server returns code 0, the XMPP kick result is only logged: the
	 * member row is deleted and kick_success is broadcast either way. A server refusal, an
	 * exception or no network sends kick_failed.
	 */
	private void kickParticipant(final String roomName,final String fuid){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					boolean success = false;
					try {
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().kickParticipant(roomName, fuid);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								Log.d("kickParticipant 1 ", "");
								MultiUserChat muc = new MultiUserChat(xmppManager.getConnection(), roomName
										+ "@conference."
										+ xmppManager.getConnection().getServiceName());
								success = xmppManager.getSnsMessageLisener().kickParticipant(
										muc, fuid);
								Log.d("kickParticipant 2 ", success + "");
								Log.d("kickParticipant 3 ", "");
								DBHelper dbHelper = DBHelper.getInstance(xmppManager.getSnsService());
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								RoomUserTable roomUserTable = new RoomUserTable(db);
								// Deletes only the membership row for this room and uid.
								roomUserTable.delete(roomName, fuid);
								xmppManager.getSnsService().sendBroadcast(
										new Intent("com.galritra.o2o.com_galritra_kick_success_action"));
								Log.d("kickParticipant 4 ", "");
								return;
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					xmppManager.getSnsService().sendBroadcast(
							new Intent("com.galritra.o2o.com_galritra_kick_failed_action"));
				}
			}.start();
		}else{
			xmppManager.getSnsService().sendBroadcast(
					new Intent("com.galritra.o2o.com_galritra_kick_failed_action"));
		}
	}
	

	
	/**
	 * Sends the whole list to the server in one request, then kicks each user over XMPP and
	 * deletes their member row one by one. kick_success is broadcast once after the loop; with an
	 * empty list and code 0 it is broadcast without any kicks.
	 */
	private void kickParticipant(final String roomName,final List<Login> logins){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					boolean success = false;
					try {
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().kickParticipant(roomName, logins);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								Log.d("kickParticipant 1 ", "");
								for (Login login : logins) {
									String fuid = login.uid;
									MultiUserChat muc = new MultiUserChat(xmppManager.getConnection(), roomName
											+ "@conference."
											+ xmppManager.getConnection().getServiceName());
									success = xmppManager.getSnsMessageLisener().kickParticipant(
											muc, fuid);
									Log.d("kickParticipant 2 ", success + "");
									Log.d("kickParticipant 3 ", "");
									DBHelper dbHelper = DBHelper.getInstance(xmppManager.getSnsService());
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									RoomUserTable roomUserTable = new RoomUserTable(db);
									roomUserTable.delete(roomName, fuid);
								}
								xmppManager.getSnsService().sendBroadcast(
										new Intent("com.galritra.o2o.com_galritra_kick_success_action"));
								Log.d("kickParticipant 4 ", "");
								return;
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					xmppManager.getSnsService().sendBroadcast(
							new Intent("com.galritra.o2o.com_galritra_kick_failed_action"));
				}
			}.start();
		}else{
			xmppManager.getSnsService().sendBroadcast(
					new Intent("com.galritra.o2o.com_galritra_kick_failed_action"));
		}
	}
	
	/**
	 * Overload that always broadcasts the result.
	 */
	private void deleteRoom(final String roomName){
		deleteRoom(roomName,true);
	}
	
	/**
	 * Deletes the room on the server, then destroys it over XMPP, and removes local data only if
	 * destoryRoom returns true. issendBroadcast controls both the success and the failure
	 * broadcast, so false makes the whole operation silent.
	 */
	private void deleteRoom(final String roomName,final boolean issendBroadcast){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					try {
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().deleteRoom(roomName);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								boolean success = xmppManager.getSnsMessageLisener().destoryRoom(roomName);
								if(success){
									DBHelper dbHelper = DBHelper.getInstance(xmppManager.getSnsService());
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									RoomUserTable roomUserTable = new RoomUserTable(db);
									// Member rows are deleted before the room row, using the same
									// writable database.
									roomUserTable.delete(roomName);
									RoomTable roomTable = new RoomTable(db);
									roomTable.delete(roomName);
									if(issendBroadcast)
										xmppManager.getSnsService().sendBroadcast(
												new Intent("com.galritra.o2o.galritra_delete_room_success"));
									return;
								}
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					if(issendBroadcast)
						xmppManager.getSnsService().sendBroadcast(
								new Intent("com.galritra.o2o.galritra_delete_room_failed"));
				}
			}.start();
		}else{
			if(issendBroadcast)
				xmppManager.getSnsService().sendBroadcast(
						new Intent("com.galritra.o2o.galritra_delete_room_failed"));
		}
		
	}
	
	
	/**
	 * Leaves the room like exitRoom does, and also deletes the room's session row. The broadcast
	 * is optional; within this class it is called only with false.
	 */
	private void exit_Room(final String roomName,final boolean issendBroadcast){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					try {
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().exitRoom(roomName);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								boolean success = xmppManager.getSnsMessageLisener().exitRoom(roomName);
								Log.e("Pushchatmessage", "success :" + success);
								if(success){
									DBHelper dbHelper = DBHelper.getInstance(xmppManager.getSnsService());
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									RoomUserTable roomUserTable = new RoomUserTable(db);
									roomUserTable.delete(roomName);
									RoomTable roomTable = new RoomTable(db);
									roomTable.delete(roomName);
									SessionTable sessionTable = new SessionTable(db);
									// Removing the session row is the extra step that exitRoom
									// does not take.
									sessionTable.delete(roomName);
									if(issendBroadcast)
										xmppManager.getSnsService().sendBroadcast(
												new Intent("com.galritra.o2o.galritra_delete_room_success"));
									return;
								}
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					if(issendBroadcast)
						xmppManager.getSnsService().sendBroadcast(
								new Intent("com.galritra.o2o.galritra_delete_room_failed"));
				}
			}.start();
		}else{
			if(issendBroadcast)
				xmppManager.getSnsService().sendBroadcast(
						new Intent("com.galritra.o2o.galritra_delete_room_failed"));
		}
	}
	/**
	 * Leaves the room on the server and then over XMPP, and clears member and room rows only if
	 * exitRoom returns true. It always broadcasts the same delete_room success or failed actions
	 * that deleteRoom uses, so listeners cannot tell a leave from a delete.
	 */
	private void exitRoom(final String roomName){
		if (GalriTraCommon.verifyNetwork(xmppManager.getSnsService())) {
			new Thread(){
				public void run() {
					try {
						GalriTraState galriTraState = GalriTraCommon.getGalriTraInfo().exitRoom(roomName);
						if (galriTraState != null) {
							if (galriTraState.code == 0) {
								boolean success = xmppManager.getSnsMessageLisener().exitRoom(roomName);
								if(success){
									DBHelper dbHelper = DBHelper.getInstance(xmppManager.getSnsService());
									SQLiteDatabase db = dbHelper.getWritableDatabase();
									RoomUserTable roomUserTable = new RoomUserTable(db);
									roomUserTable.delete(roomName);
									RoomTable roomTable = new RoomTable(db);
									roomTable.delete(roomName);
									xmppManager.getSnsService().sendBroadcast(
											new Intent("com.galritra.o2o.galritra_delete_room_success"));
									return;
								}
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
					xmppManager.getSnsService().sendBroadcast(
							new Intent("com.galritra.o2o.galritra_delete_room_failed"));
				}
			}.start();
		}else{
			xmppManager.getSnsService().sendBroadcast(
					new Intent("com.galritra.o2o.galritra_delete_room_failed"));
		}
	}
	
	/**
	 * Attaches to a room without a network check, server request or worker thread, so the XMPP
	 * call runs on the receiver's thread. It sends the same two success broadcasts as createRoom
	 * but initialises members from raw uids. Any exception is only printed, with no failure
	 * broadcast.
	 */
	private void addRoomListener(String rooomId,List<String> uids){
		try {
			MultiUserChat muc = xmppManager.getSnsMessageLisener().createMUC(
					rooomId);
			
			if (muc != null) {
				Session session = new Session();
				session.setIsRoom(1);
				session.setSendTime(System.currentTimeMillis());
				session.setFromId(rooomId);
				session.setUnreadNum(0);
				session.isOwner = 1;
				Intent intent = new Intent(
						"com.galritra.o2o.galritra_create_muc_success_action");
				intent.putExtra("session", session);
				xmppManager.getSnsService().sendBroadcast(intent);
				xmppManager.getSnsMessageLisener().initMUCByUids(rooomId, muc,
						uids);
				Intent _intent = new Intent("com.galritra.o2o.galritra_action_create_success");
				_intent.putExtra("group",rooomId);
				xmppManager.getSnsService().sendBroadcast(_intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads each incoming action and passes it to the matching method; the room methods start
	 * their own threads, so onReceive returns quickly for them.
	 */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogHelper.d(TAG, "MyBroadcast:onReceive()");
			String action = intent.getAction();
			if(ACTION_SEND_MESSAGE.equals(action)){
				// The extra is null when it is missing; a null msg is not a MessageVideoInfo, so
				// the session-refresh broadcast below still goes out.
				MessageInfo msg = (MessageInfo) intent.getSerializableExtra(EXTRAS_MESSAGE);
				String group = intent.getStringExtra("groupname");
				if(!(msg instanceof MessageVideoInfo)){
					Intent i = new Intent("com.galritra.o2o.galritra_action_refresh_session");
					i.putExtra("message", msg);
					// A sticky broadcast stays available to receivers that register later.
					context.sendStickyBroadcast(i);
				}
				if(msg != null){
					// Sending runs synchronously on the receiver thread.
					pushMessage(msg,group);
				}
				
				
			}else if("com.galritra.o2o.com.galritra.sns.service.ACTION_SERVICE_STOP".equals(action)){
				// After this, the instance handles no more actions unless it is registered again.
				unregisterReceiver();
			}else if(CREATE_MUC_ACTION.equals(action)){
				
				final String roomName = intent.getStringExtra("groupname");
				List<Login> userList = (List<Login>) intent.getSerializableExtra("userlist");
				createRoom(roomName, userList);
				
			}else if(INVITE_MUC_ACTION.equals(action)){
				final String roomName = intent.getStringExtra("groupname");
				List<Login> userList = (List<Login>) intent.getSerializableExtra("userlist");
				inviteUser(roomName, userList);
			}else if(KICK_MUC_ACTION.equals(action)){
				final String roomName = intent.getStringExtra("groupname");
				final String uid = intent.getStringExtra("uid");
				// When a logins list is present it takes priority, and the single uid extra is
				// ignored.
				final List<Login> logins = (List<Login>) intent.getSerializableExtra("logins");
				if(logins != null)
					kickParticipant(roomName, logins);
				else
					kickParticipant(roomName, uid);
			}else if(DELETE_MUC_ACTION.equals(action)){
				final String roomName = intent.getStringExtra("groupname");
				// A missing isOwner defaults to 0, which is the leave path, and a missing isSend
				// defaults to true, which means broadcasting.
				int isOwner =  intent.getIntExtra("isOwner", 0);
				boolean IsSend = intent.getBooleanExtra("isSend", true);
				// Owner with isSend deletes and broadcasts; owner without it deletes silently; a
				// non-owner with isSend leaves and broadcasts; a non-owner without it leaves
				// silently and also drops the session row.
				if(isOwner == 1){
					if(IsSend)
						deleteRoom(roomName);
					else
						deleteRoom(roomName, false);
				}else{
					if(IsSend)
						exitRoom(roomName);
					else
						exit_Room(roomName, false);
				}
				
			}else if(EXIT_MUC_ACTION.equals(action)){
				
			}else if(INVITE_MUC_ACTION_FOR_EVENT.equals(action)){
				final String roomName = intent.getStringExtra("groupname");
				List<Login> userList = (List<Login>) intent.getSerializableExtra("userlist");
				inviteUserforEvent(roomName, userList);
			}else if(ADD_ROOM_LISTENER.equals(action)){
			  final String roomId = intent.getStringExtra("roomId");
			  // Unchecked cast; a non-List extra throws ClassCastException here, and a missing
			  // extra passes null on.
			  final List<String> uids = (List<String>) intent.getSerializableExtra("uids");
			  addRoomListener(roomId, uids);
		    }
		  
		}
	};
}
