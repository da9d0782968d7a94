package com.galritra.action;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.SessionTable;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Session;
import com.galritra.global.GalriTraCommon;
import com.galritra.service.XmppManager;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the messages each room received while offline and stores them. It then adjusts the
 * session rows and hands control back to the XMPP manager.
 */
public class GetRoomMessage implements Runnable {
	private XmppManager xmppManager;

	public GetRoomMessage(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	/**
	 * 获取离线消息
	 */
	public void doGet() {

		try {
			SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
			MessageTable table = new MessageTable(db);
			SessionTable sessionTable = new SessionTable(db);
			Map<String, Long> map = table.queryLastReceveRooms();

			// One timestamp is recorded as the fetch time and also sent as the End of every room's
			// window.
			Long now_time = System.currentTimeMillis();

			GalriTraCommon.setGetMsgTime(now_time);
			JSONArray array = new JSONArray();

			// Each entry asks for one room, from its last received time up to now. With no rooms,
			// the request carries an empty array.
			if (map != null) {
				for (String key : map.keySet()) {
					JSONObject object = new JSONObject();
					object.put("RoomID", key);
					object.put("Begin", map.get(key));
					object.put("End", now_time);
					array.put(object);
				}
			}
			String resString = GalriTraCommon.getGalriTraInfo().GetLogByRooms(
					GalriTraCommon.getUid(StringsApp.getInstance()),
					array.toString());
			if (!StringHelper.isNullOrEmpty(resString)) {
				JSONObject o = new JSONObject(resString);
				GalriTraState galriTraState = new GalriTraState(o.getJSONObject("state"));
				if (galriTraState.code == 0) {
					JSONArray data = o.getJSONArray("data");
					List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
					for (int i = 0; i < data.length(); i++) {
						JSONArray contents = data.getJSONObject(i).getJSONArray("Contents");
						List<MessageInfo> tempInfos = new ArrayList<MessageInfo>();
						if (contents.length() > 0) {
							String fromid = data.getJSONObject(i).getString("RoomID");
							Session session = sessionTable.query(fromid);
							for (int j = 0; j < contents.length(); j++) {
								MessageInfo info = new MessageInfo(contents.get(j).toString(), null);
								info.setSendState(1);
								try {
									// Text types 2 and 3 from others, written in a language other
									// than the translation language, get translation flag 2.
									if ((info.getType() == MessageType.TEXT || info.getType() == MessageType.VOICE)
											&& !StringHelper.isNullOrEmpty(info.lan)
											&& !info.lan.equals(GalriTraCommon.getTranslationLanguage())
											&& !info.fromId.equals(GalriTraCommon.getUid(StringsApp.getInstance()))
											) {
										info.setIstranslat(2);
									}
								} catch (Exception e) {
									e.printStackTrace();
									Log.e("GetRoomMessage  3",
											" " + e.toString());
								}

								tempInfos.add(info);
								if (session != null && !info.fromId.equals(GalriTraCommon.getUid(StringsApp.getInstance()))) {
									session.setUnreadNum(session.getUnreadNum() + 1);
								}
							}
							// A new session counts every fetched message as unread, including the
							// user's own.
							if (session == null) {
								session = new Session();
								session.setSendTime(System.currentTimeMillis());
								session.setFromId(fromid);
								session.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
								session.setUnreadNum(contents.length());
								session.setIsRoom(1);
								sessionTable.insert(session);
							} else {
								if (tempInfos.size() > 0) {
									// The send time is taken from the last entry of the batch, in
									// the order the server returned them.
									session.setSendTime(tempInfos.get(tempInfos.size() - 1).sendTime);
								}
								// For an existing session, unread rose by one per message from
								// others, and this takes one back. Three incoming messages add
								// two.
								if (session.getUnreadNum() > 0) {
									session.setUnreadNum(session.getUnreadNum() - 1);
								}
								sessionTable.update(session);
							}
							messageInfos.addAll(tempInfos);
						}
					}
					if (messageInfos.size() > 0) {
						table.insert(messageInfos);
						StringsApp
								.getInstance()
								.sendBroadcast(
										new Intent(
												"com.galritra.o2o.com.galritra.intent.action.ACTION_UPDATE_SESSION_COUNT"));
					}
					Log.e("inred", "getMessage end="+System.currentTimeMillis());
					// Only a success state continues the XMPP task. A failure state or any
					// exception restarts reconnection, and an empty response does neither.
					xmppManager.runTask();
				} else {
					Log.e("GetRoomMessageTask :",
							o.getJSONObject("state").toString());
					xmppManager.startReconnectionThread();
				}
			}

		} catch (Exception e) {
			Log.e("GetRoomMessageTask :", "Exception=" + e.toString());
			xmppManager.startReconnectionThread();
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		doGet();

	}
}
