/*
 * Builds outgoing chat messages of each kind, stores them in the local message table, and hands
 * them to the push service through a broadcast. Most send methods fill a MessageInfo with a fresh
 * random packet id, the current user as sender, the translation language and a time from
 * getSendtime, insert the row, then call sendMsgs; a few only store the row. Photo and voice
 * messages first upload the file in an AsyncTask, and only on success replace the content with the
 * returned path and call sendMsgs. sendMsgs either marks the message failed and restarts login
 * when the service does not answer a ping, or broadcasts it and after 20 seconds marks any row
 * still neither 1 nor 0 as failed. A Runnable on the shared GPS handler also posts the current
 * date as text to two fixed conversations at most every five minutes, keeping the last run time in
 * shared preferences.
 */
package com.galritra.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.control.ReaderImpl;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.entity.ChatOrder;
import com.galritra.entity.ChatProduct;
import com.galritra.entity.Login;
import com.galritra.entity.MapInfo;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.MessageType;
import com.galritra.entity.ProductNew;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMsgHelper {
	private Context context;
	/**
	 * Wraps the writable database below; every insert, content update and status update in this
	 * class goes through it.
	 */
	private MessageTable messageTable;
	private SQLiteDatabase db;

	/**
	 * The context serves uid lookups, string resources, the audio directory and the timeout
	 * refresh broadcast, while the database is opened from the application instance.
	 */
	public SendMsgHelper(Context context) {
		this.context = context;
		db = DBHelper.getInstance(StringsApp.getInstance())
				.getWritableDatabase();
		messageTable = new MessageTable(db);
	}
	
	public MessageInfo sendTextMsg(String str,String toId,int isRoom)
	{
		MessageInfo msg = null;
        // Text made only of spaces and control characters such as "\n\t " counts as blank, so the
        // method returns null and nothing is stored or sent; otherwise the original untrimmed str
        // is the content.
        if (str!=null&&!str.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty()) 
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	msg.setContent(str);
        	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.TEXT;
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	// State 11 is set before insert and broadcast; the delayed check in sendMsgs turns it
        	// into 0 if it is still neither 1 nor 0 after 20 seconds.
        	msg.setSendState(11);
        	// The row is inserted before sendMsgs because the delayed check there finds it again
        	// by raw packet id.
        	messageTable.insert(msg);
        	sendMsgs(msg);
        }
		return msg;
	}
	//发送撤回请求
	public MessageInfo recallMsg(MessageInfo reCallInfo,String toId,int isRoom){
		MessageInfo msg = new MessageInfo();
    	msg.setRawPacketId(UUID.randomUUID().toString());
    	// The recall carries the raw packet id of the message to withdraw as its content, not that
    	// message's text.
    	msg.setContent(reCallInfo.getRawPacketId());
    	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
    	msg.setToId(toId);
    	msg.lan = GalriTraCommon.getTranslationLanguage();
    	msg.isRoom = isRoom;
    	msg.type = MessageType.RECALL;
    	msg.sendTime=getSendtime();
		msg.pullTime=getSendtime();
    	msg.setSendState(11);
    	messageTable.insert(msg);
    	sendMsgs(msg);
    	return msg;
	}
	//发送一个 ‘hi~o’的消息
	public MessageInfo sendHiGalritraMsg(int type){
		MessageInfo msg = new MessageInfo();
		msg.setRawPacketId(UUID.randomUUID().toString());
		msg.setContent(String.valueOf(type));
		// Stored only and never passed to sendMsgs: the row appears as sent from a fixed sender id
		// to the current user, with the type number as content and state 1.
		msg.setFromId("314152");
		msg.setToId(GalriTraCommon.getUid(context));
		msg.lan = GalriTraCommon.getTranslationLanguage();
		msg.isRoom = 0;
		msg.type = MessageType.HIOSELL_TALK;
		msg.sendTime = getSendtime();
		msg.pullTime=getSendtime();
		msg.setSendState(1);
		messageTable.insert(msg);
		return msg;
	}
	/**
	 * Same blank check as sendTextMsg, but the sender is the caller's fromId and the row is stored
	 * with state 1 without being broadcast.
	 */
	public MessageInfo saveTextMsg(String str,String fromId, String toId,int isRoom)
	{
		MessageInfo msg = null;
        if (str!=null&&!str.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty()) 
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	msg.setContent(str);
        	msg.setFromId(fromId);
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.TEXT;
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	msg.setSendState(1);
        	messageTable.insert(msg);
        }
		return msg;
	}
	/**
	 * Sends str as a SYSTEM_SEND_OUT message through the same blank check and send path as
	 * sendTextMsg.
	 */
	public MessageInfo sendOutSystemMessage(String str,String toId,int isRoom)
	{   
		MessageInfo msg = null;
        if (str!=null&&!str.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty()) 
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	msg.setContent(str);
        	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.SYSTEM_SEND_OUT;//system text msg
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	msg.setSendState(11);
        	messageTable.insert(msg);
        	
        	sendMsgs(msg);
        }
		return msg;
	}
	
	/**
	 * Content is a JSON object holding "subtype" plus each map entry as a string; since
	 * JSONObject.put overwrites, a map key "subtype" replaces the number. Example: subtype 3 with
	 * {"a":"b"} gives {"subtype":3,"a":"b"}. A JSONException returns null before anything is
	 * stored.
	 */
	public MessageInfo sendOutSystemMessage(String toId, int isRoom, int system_msg_type, Map<String, String> map){
		MessageInfo msg = new MessageInfo();
        msg.setRawPacketId(UUID.randomUUID().toString());
        JSONObject content_json = new JSONObject();
		try {
			content_json.put("subtype", system_msg_type);
			if(map != null	&&	!map.isEmpty()){
				for(String key : map.keySet()){
					content_json.put(key, map.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		String content = content_json.toString();
    	msg.setContent(content);
    	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
    	msg.setToId(toId);
    	msg.lan = GalriTraCommon.getTranslationLanguage();
    	msg.isRoom = isRoom;
    	msg.type = MessageType.SYSTEM_SEND_OUT;//system msg with subtype
    	msg.sendTime=getSendtime();
		msg.pullTime=getSendtime();
    	msg.setSendState(11);
    	messageTable.insert(msg);
    	
    	sendMsgs(msg);
    	return msg;
	}
	
	/**
	 * No upload step here: the message is reset to state 11 and broadcast again with whatever
	 * content it holds.
	 */
	public void resendfileMsg(MessageInfo msg){
		reSendMsgs(msg);
	}
	public MessageInfo Sendfile(String path,String fileName,String toId,String filesize, String file_localpath,int isRoom)
	{
		MessageInfo msg = null;
        // A blank path returns null and nothing is stored or sent.
        if (path!=null&&!path.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty()) 
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	// filesize goes into the JSON as the string given, not as a number.
        	JSONObject content_json = new JSONObject();
			try {
				content_json.put("filename", fileName);
				content_json.put("filepath", path);
				content_json.put("filesize", filesize);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			String content = content_json.toString();
        	msg.setContent(content);
        	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.File;
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	msg.setSendState(11);
        	// The broadcast happens before the row exists and before localpath is added, so the
        	// outgoing content has only filename, filepath and filesize, while the inserted row
        	// gets the same JSON plus localpath. If that second JSON step fails, the method
        	// returns null after the broadcast and inserts nothing.
        	sendMsgs(msg);
        	// 本地保存的内容额外带上本地路径
        	try {
				content_json.put("localpath", file_localpath);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			content = content_json.toString();
        	msg.setContent(content);
        	messageTable.insert(msg);
        }
		return msg;
	}
	/**
	 * 发送地图实例
	 * @param mapInfo 地图信息
	 * @param toId 接收方
	 */
	public MessageInfo sendMap(MapInfo mapInfo, String toId, int IsRoom) {
		MessageInfo msg = new MessageInfo();
		// Content is MapInfo.getInfo's encoding of mapInfo; the sender comes from getUid(context)
		// rather than from the login result.
		msg.setContent(MapInfo.getInfo(mapInfo));
		msg.setFromId(GalriTraCommon.getUid(context));
		msg.setToId(toId);
		msg.lan = GalriTraCommon.getTranslationLanguage();
		msg.setType(MessageType.MAP);
		msg.isRoom = IsRoom;
		msg.setSendTime(getSendtime());
		msg.setPullTime(getSendtime());
		msg.setRawPacketId(UUID.randomUUID().toString());
		msg.setSendState(11);
		messageTable.insert(msg);
		sendMsgs(msg);
		return msg;
	}

	/**
	 * 发送语音信息实例
	 * @param filePath 录音文件
	 * @param toId 接收方
	 * @param mIsRoom 是否是群组
	 * @param mReaderImpl 用于获取录音时长
	 */
	public MessageInfo sendVoice(File filePath, String toId, int mIsRoom,
			ReaderImpl mReaderImpl) {
		MessageInfo msg = null;
		// A missing file shows the record-failed toast and returns null; an existing file whose
		// length after the int cast is below 1 also returns null, with no toast.
		if (filePath.exists()) {
			int voiceTime = (int) mReaderImpl.getReaderTime();
			if (voiceTime >= 1) {
				msg = new MessageInfo();
				// Content starts as the bare file name; resendVoice resolves it against
				// ReaderImpl.getAudioPath until the upload replaces it with the returned path.
				msg.setContent(filePath.getName());
				msg.setFromId(GalriTraCommon.getUid(context));
				msg.setToId(toId);
				msg.lan = GalriTraCommon.getTranslationLanguage();
				msg.type = MessageType.VOICE;
				msg.isRoom = mIsRoom;
				msg.setVoiceTime(voiceTime);
				msg.sendTime = getSendtime();
				msg.pullTime=getSendtime();
				msg.localUrl = filePath.getPath();
				// State 2 lasts while the upload runs; uploadVoiceTask then sets 11 and sends on
				// success, or 0 on failure.
				msg.setSendState(2);
				msg.setRawPacketId(UUID.randomUUID().toString());
				messageTable.insert(msg);
				// The upload runs off the main thread and changes this same msg object, which the
				// caller already holds.
				uploadVoiceTask uploadVoice = new uploadVoiceTask(msg, filePath, 0);
				uploadVoice.execute();
			}
		} else {// 录音文件不存在
			StringsApp.getInstance().showToast(context
					.getString(R.string.record_failed));
		}
		return msg;
	}

	/**
	 * 发送图片信息
	 * @param path 图片的路径
	 * @param toId 接收方
	 * @param mIsRoom 是否是房间
	 */
	public MessageInfo sendPhoto(String path, String toId, int mIsRoom) {
		MessageInfo msg = new MessageInfo();
		msg.setContent(path);
		msg.setFromId(GalriTraCommon.getUid(context));
		msg.setToId(toId);
		msg.lan = GalriTraCommon.getTranslationLanguage();
		msg.isRoom = mIsRoom;
		msg.setType(MessageType.PICTURE);
		msg.setSendTime(getSendtime());
		msg.setPullTime(getSendtime());
		msg.localUrl = path;
		msg.setSendState(2);
		msg.setRawPacketId(UUID.randomUUID().toString());
		messageTable.insert(msg);
		uploadBitmapTask uploadBitmap = new uploadBitmapTask(msg, path, 0);
		uploadBitmap.execute();

		return msg;
	}

	public MessageInfo sendProductMsg(String toId, int isRoom,
			ChatProduct chatProduct) {
		MessageInfo msg = null;
        // Needs a non-null JSON string and a non-blank product name; the JSON string, not the
        // name, becomes the content.
        if (chatProduct.getJsonString() != null && !chatProduct.getName().trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty()) 
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	msg.setContent(chatProduct.getJsonString());
        	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.PRODUCT;
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	msg.setSendState(11);
        	messageTable.insert(msg);
        	sendMsgs(msg);
        }
		return msg;
	}

	public MessageInfo sendNewProductMsg(String toId, int isRoom,
			ProductNew chatProduct) {
		MessageInfo msg = null;
				// When the JSON string is empty it is built via generateJson before the blank
				// check, so a product with no cached string can still be sent.
				if (TextUtils.isEmpty(chatProduct.getJsonString())) {
				    chatProduct.generateJson();
                }
        if (chatProduct.getJsonString() != null && !chatProduct.getJsonString().trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty())
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	msg.setContent(chatProduct.getJsonString());
        	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.PRODUCT_NEW;
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	msg.setSendState(11);
        	messageTable.insert(msg);
        	sendMsgs(msg);
        }
		return msg;
	}
	//发送名片
	public MessageInfo sendCard(String toId, int isRoom,
								Login login){
		MessageInfo msg = null;
        // Only a null login is refused; its jsonString becomes the content as is.
        if ((login!=null))
        {
        	msg = new MessageInfo();
        	msg.setRawPacketId(UUID.randomUUID().toString());
        	msg.setContent(login.jsonString);
        	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
        	msg.setToId(toId);
        	msg.lan = GalriTraCommon.getTranslationLanguage();
        	msg.isRoom = isRoom;
        	msg.type = MessageType.ID_CARD;
        	msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
        	msg.setSendState(11);
        	messageTable.insert(msg);
        	sendMsgs(msg);
        }
		return msg;
	}
	//发送投票消息
	public MessageInfo sendVote(String toId, String voteJson){
		MessageInfo msg = new MessageInfo();
    	msg.setRawPacketId(UUID.randomUUID().toString());
    	msg.setContent(voteJson);
    	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
    	msg.setToId(toId);
    	msg.lan = GalriTraCommon.getTranslationLanguage();
    	// Votes are always sent as room messages, so toId must be a group id.
    	msg.isRoom = 1;
    	msg.type = MessageType.VOTE;
    	msg.sendTime=getSendtime();
		msg.pullTime=getSendtime();
    	msg.setSendState(11);
    	messageTable.insert(msg);
    	sendMsgs(msg);
    	return msg;
	}
	//发送order信息，type=10
	public MessageInfo sendOrderMsg(String toId, int isRoom,
									ChatOrder chatOrder) {
		MessageInfo msg = null;
		// The order's JSON string is the content; a null or blank string returns null.
		if (chatOrder.getJsonString() != null && !chatOrder.getJsonString().trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").isEmpty())
		{
			msg = new MessageInfo();
			msg.setRawPacketId(UUID.randomUUID().toString());
			msg.setContent(chatOrder.getJsonString());
			msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
			msg.setToId(toId);
			msg.lan = GalriTraCommon.getTranslationLanguage();
			msg.isRoom = isRoom;
			msg.type = MessageType.ORDER;
			msg.sendTime=getSendtime();
			msg.pullTime=getSendtime();
			msg.setSendState(11);
			messageTable.insert(msg);
			sendMsgs(msg);
		}
		return msg;
	}

	public MessageInfo sendSystemMsg(String toId, int isRoom, int system_msg_type){
		// Passes no extra fields, so the content is just {"system_msg_type":n}.
		return sendSystemMsg(toId, isRoom, system_msg_type, null);
	}
	
	/**
	 * Built like the map form of sendOutSystemMessage but under the key system_msg_type, with type
	 * SYSTEM and state 1, and only stored, never broadcast.
	 */
	public MessageInfo sendSystemMsg(String toId, int isRoom, int system_msg_type, Map<String, String> map){
		MessageInfo msg = new MessageInfo();
        msg.setRawPacketId(UUID.randomUUID().toString());
        JSONObject content_json = new JSONObject();
		try {
			content_json.put("system_msg_type", system_msg_type);
			if(map != null	&&	!map.isEmpty()){
				for(String key : map.keySet()){
					content_json.put(key, map.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		String content = content_json.toString();
    	msg.setContent(content);
    	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
    	msg.setToId(toId);
    	msg.lan = GalriTraCommon.getTranslationLanguage();
    	msg.isRoom = isRoom;
    	msg.type = MessageType.SYSTEM;
    	msg.sendTime=getSendtime();
		msg.pullTime=getSendtime();
    	msg.setSendState(1);
    	messageTable.insert(msg);
    	return msg;
	}
	/**
	 * 时区消息，只保存在本地
	 * */
	public MessageInfo sendTimeZoneMsg(String toId, int isRoom){
		MessageInfo msg = new MessageInfo();
        msg.setRawPacketId(UUID.randomUUID().toString());
        // A local marker only: empty content, state 1 and no broadcast.
        String content="";
    	msg.setContent(content);
    	msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
    	msg.setToId(toId);
    	msg.lan = GalriTraCommon.getTranslationLanguage();
    	msg.isRoom = isRoom;
    	msg.type = MessageType.TIME_ZONE_NOTICE;
    	msg.sendTime=getSendtime();
		msg.pullTime=getSendtime();
    	msg.setSendState(1);
    	messageTable.insert(msg);
    	return msg;
	}
	public void resendVoice(MessageInfo message){
		String url=message.content;
		if(url.startsWith("http://")){
			message.setSendState(11);
			messageTable.updataSendStatus(message);
			sendMsgs(message);
			return;
		}
		message.setSendState(2);
		messageTable.updataSendStatus(message);
		url=message.getContent();
		File file = new File(ReaderImpl.getAudioPath(context), url);
		uploadVoiceTask uploadVoice = new uploadVoiceTask(message, file, 0);
		uploadVoice.execute();
	}
	
	//重发图片消息，尚未上传的先上传
	public void resendBitmap(MessageInfo message){
		// Same test as resendVoice, but un-uploaded content is used directly as the local image
		// path.
		String url=message.content;
		if(url.startsWith("http://")){
			message.setSendState(11);
			messageTable.updataSendStatus(message);
			sendMsgs(message);
		}else{
			message.setSendState(2);
			messageTable.updataSendStatus(message);
			uploadBitmapTask task=new uploadBitmapTask(message, message.content, 0);
			task.execute();
		}
	}
	/**
	 * State 11 is persisted before sending, so the 20-second timeout check starts again from a
	 * pending state.
	 */
	public void reSendMsgs(MessageInfo msg){
		Log.d("SendMsgHelper", "reSendMsgs"+msg.content);
		msg.setSendState(11);
		messageTable.updataSendStatus(msg);
		sendMsgs(msg);
	}
	
	/**
	 * Reuses the object passed in: type, content and language stay, while packet id, sender,
	 * recipient, room flag and times are replaced and it is inserted as a new row, changing the
	 * caller's object in place.
	 */
	public MessageInfo forwardMsg(MessageInfo msg, String toID, int isRoom){
		msg.setRawPacketId(UUID.randomUUID().toString());
		msg.setFromId(String.valueOf(GalriTraCommon.getLoginResult(StringsApp.getInstance()).uid));
    	msg.setToId(toID);
    	msg.isRoom = isRoom;
    	msg.sendTime=getSendtime();
		msg.pullTime=getSendtime();
    	msg.setSendState(11);
    	messageTable.insert(msg);
		sendMsgs(msg);
		return msg;
	}
	
	public void sendMsgs(final MessageInfo msg)
	{
		// When the push service does not answer the ping, the message is marked failed (0) at once
		// and login restarts with the stored user name; nothing is queued to retry.
		if (!StringsApp.getInstance().pingXMPPService()) 
		{
			msg.setSendState(0);
			messageTable.updataSendStatus(msg);
			String userName = GalriTraCommon.getLoginResult(StringsApp.getInstance()).userName;
			StringsApp
			.getInstance().initAfterLogin(userName, false);
		}
		else
		{
			// The push service reads this action and extra; room messages also carry the recipient
			// id as groupname.
			Intent intent = new Intent("com.galritra.o2o.com.galritra.sns.push.ACTION_SEND_MESSAGE");
			intent.putExtra("com.galritra.o2o.extras_messae", msg);
			if(msg.isRoom!=0){
				intent.putExtra("groupname", msg.toId);
			}
			StringsApp.getInstance().sendBroadcast(intent);
			// Runs on the shared GPS handler 20000 ms later and re-reads rows by raw packet id, so
			// it sees whatever state was stored since, not the fields of this msg object.
			StringsApp.getInstance().getmHandlerGps().postDelayed(new Runnable() {
				//既非发送成功(1)也非发送失败(0)的消息，视为对方response超时，标记为失败并刷新
				@Override
				public void run() {
					// A null result is treated as no rows, so nothing is changed.
					List<MessageInfo> messageInfos = messageTable.queryByRawPacketId(msg.getRawPacketId());
					if(messageInfos == null) {
						messageInfos = new ArrayList<>();
					}
					for(MessageInfo m : messageInfos){
						if(m.getSendState() != 1 && m.getSendState() != 0 ){
							// 如果没有回应 则为发送失败 可以点击重发按钮.
							m.setSendState(0);
							messageTable.updataSendStatus(m);
							// Each timed-out row is broadcast under the refresh action with its
							// updated message, and a timeout toast is shown once per such row.
							Intent intent=new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter");
							intent.putExtra("MessageInfo", m);
							context.sendBroadcast(intent);
							StringsApp.getInstance().showToast(R.string.video_message_connect_time_out);
                        }
                    }

				}
			},20000);
		}

	}
	/**
	 * Adds an offset in milliseconds stored in preferences (0 when absent) to the device clock.
	 * Example: offset -2000 at clock 1000000 gives 998000. Each call reads the clock again, so
	 * sendTime and pullTime set by two calls can differ slightly.
	 */
	public Long getSendtime(){
		long time=StringsApp.getInstance().getSharedPreferences("locale_time_share",
                Context.MODE_PRIVATE).getLong("locale_time_share", 0);
		  
		  return time+System.currentTimeMillis();
		  
	  }
	/**
	 * Uploads a picture in the background and sends the message only after a successful upload.
	 */
	private class uploadBitmapTask extends
			AsyncTask<Object, Object, MessageInfo> {
		MessageInfo msg;
		String filePath;
		int isResend;

		public uploadBitmapTask(MessageInfo msg, String filePath, int isResend) {
			this.msg = msg;
			this.filePath = filePath;
			this.isResend = isResend;
		}

		@Override
		protected MessageInfo doInBackground(Object... params) {
			try {
				// The image task passes 2 to uploadFile and the voice task 3; a null or empty
				// result, or a GalriTraException, leaves state 0.
				String path = GalriTraCommon.getGalriTraInfo().uploadFile(filePath,
						2);
				if (path != null && !path.equals("")) {
					// Content is switched to the returned path and saved with updataContent before
					// onPostExecute broadcasts it.
					msg.setContent(path);
					msg.setSendState(11);
					messageTable.updataContent(msg);
					// The local file is decoded and stored via SaveReadLocalImg under the returned
					// path; a null decode skips this and an IOException is only logged, neither
					// affecting the send.
					Bitmap bitmap = BitmapFactory.decodeFile(filePath);
					if(bitmap!=null){
						try {
							SaveReadLocalImg.saveBitmap(bitmap, path);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				} else {
					msg.setSendState(0);
				}
			} catch (GalriTraException e) {
				e.printStackTrace();
				msg.setSendState(0);
			}
			return msg;

		}

		@Override
		protected void onPostExecute(MessageInfo msg) {
			// Runs on the main thread: the final state is saved first, then the message is
			// broadcast unless the upload failed.
			messageTable.updataSendStatus(msg);
			if (msg.getSendState() != 0) {
				// 上传成功后发送消息
				sendMsgs(msg);
			}
			super.onPostExecute(msg);
		}

	}

	/**
	 * Voice counterpart of uploadBitmapTask, with the same state and send rules.
	 */
	private class uploadVoiceTask extends
			AsyncTask<Object, Object, MessageInfo> {
		MessageInfo msg;
		File filePath;
		int isResend;

		public uploadVoiceTask(MessageInfo msg, File filePath, int isResend) {
			this.msg = msg;
			this.filePath = filePath;
			this.isResend = isResend;
		}

		@Override
		protected MessageInfo doInBackground(Object... params)

		{
			try {
				String path = GalriTraCommon.getGalriTraInfo().uploadFile(
						filePath.getAbsolutePath(),
						3);
				if (path != null && !path.equals("")) {
					msg.setContent(path);
					// After upload the local file is renamed to the name FeatureFunction.generator
					// derives from the returned path.
					String voice = FeatureFunction.generator(path);// 重命名
					FeatureFunction.reNameFile(filePath, voice);
					msg.setSendState(11);
					messageTable.updataContent(msg);
				} else {
					msg.setSendState(0);
				}
			} catch (GalriTraException e) {
				msg.setSendState(0);
				e.printStackTrace();
			}
			return msg;
		}

		@Override
		protected void onPostExecute(MessageInfo msg) {
			// The state is saved before sending, so a failed upload stays marked 0 and can be
			// resent through resendVoice.
			messageTable.updataSendStatus(msg);
			if (msg.getSendState() != 0) {
				// 上传成功后发送消息
				sendMsgs(msg);
			}
			super.onPostExecute(msg);
		}

	}
	/**
	 * 定时发送当前时间消息所用的handler
	 * */
	Handler handler = StringsApp.getInstance()
			.getmHandlerGps();
	
	
	/**
	 * Posts the runnable at once; each run removes any other pending posts of the same runnable
	 * before rescheduling, so only one stays queued.
	 */
	public void startsendmsg(){
		handler.post(runnable);
	}
	
	// 距上次发送满五分钟时，向固定会话发送当前时间并在五分钟后再次执行
	Runnable runnable = new Runnable() {  
        @Override  
        public void run() {  
        	Long now = System.currentTimeMillis();
        	Long last = getLastTime();
        	
        	// Example: with the last run 2 minutes ago, now-last is 120000, so the else branch
        	// waits 180000 ms; with no saved time, last is 0 and the first run sends at once.
        	if(now-last>=5*60*1000)
        	{
        		Log.e(" sendMsgHelper.sendTextMsg", " last :"+last+"   ");
        		// The time is saved before sending, so the next run waits a full five minutes even
        		// if a send throws; a throw skips postDelayed, and the loop stops until
        		// startsendmsg posts it again.
        		handler.removeCallbacks(this);
        		savelasttime();
        		try {
    				// The text is Date.toString of the current time; the first goes to a fixed
    				// one-to-one chat, the second to a fixed room.
    				sendTextMsg(new Date(System.currentTimeMillis()).toString(),"309362",0);
    				sendTextMsg(new Date(System.currentTimeMillis()).toString(),"1437037450380",1);
    				handler.postDelayed(this, 5 * 60 * 1000);
    			} catch (Exception e) {
    			}   
        	}
        	else
        	{
        		handler.removeCallbacks(this);
        		handler.postDelayed(this, 5 * 60 * 1000 - (now - last));
        	}
        }  
    };  
    
    /**
     * commit writes synchronously, so the time is stored before the sends, and the multi-process
     * mode lets getLastTime read the same value from other processes.
     */
    private void savelasttime(){
    	SharedPreferences sp = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
    	
		SharedPreferences.Editor ed_ = sp.edit();
		ed_.putLong("dasdasdadsgfdgafdgvsacvsfdgsdf", System.currentTimeMillis());
		ed_.commit();
    }
    /**
     * Returns 0 when nothing is stored, which makes the next check send immediately.
     */
    private Long getLastTime(){
    	SharedPreferences sp = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
		return	sp.getLong("dasdasdadsgfdgafdgvsacvsfdgsdf", 0);
    } 
    
}
