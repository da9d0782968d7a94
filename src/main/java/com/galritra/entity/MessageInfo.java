package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat message, as kept in the MessageTable and carried over the push service.
 * sendState: 0 failed, 1 sent/received, 2 uploading, 11 sending.
 */
public class MessageInfo extends SNSMessage {

	private static final long serialVersionUID = 1464356475462L;

	public int auto_id;
	public String fromId;
	public String toId;
	public String sessionId;
	public String content;
	public String content_trans;
	public String voice_text;
	public String voice_text_trans;
	public String lan;
	public String rawPacketId;
	public String localUrl;
	public Long sendTime = 0L;
	public Long pullTime = 0L;
	public int voiceTime;
	public int readState;
	public int sendState;
	public int type;
	public int isRoom;
	public int istranslat;
	public int page;
	public boolean isDelete = false;

	public MessageInfo() {
	}

	/**
	 * Builds a message from its JSON form (server chat history): fromId, toId, content, type,
	 * isRoom, sendTime, voiceTime, rawPacketId, lan. sessionId may be null. A missing key keeps
	 * its default; the pull time is the send time.
	 */
	public MessageInfo(String json, String sessionId) {
		this.sessionId = sessionId;
		try {
			JSONObject object = new JSONObject(json);
			if (!object.isNull("fromId"))
				fromId = object.getString("fromId");
			if (!object.isNull("toId"))
				toId = object.getString("toId");
			if (!object.isNull("content"))
				content = object.getString("content");
			if (!object.isNull("type"))
				type = object.getInt("type");
			if (!object.isNull("isRoom"))
				isRoom = object.getInt("isRoom");
			if (!object.isNull("sendTime"))
				sendTime = object.getLong("sendTime");
			if (!object.isNull("voiceTime"))
				voiceTime = object.getInt("voiceTime");
			if (!object.isNull("rawPacketId"))
				rawPacketId = object.getString("rawPacketId");
			if (!object.isNull("lan"))
				lan = object.getString("lan");
			pullTime = sendTime;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** The row id of the message in the MessageTable. */
	public long getId() {
		return auto_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent_trans() {
		return content_trans;
	}

	public String getFromId() {
		return fromId;
	}

	public void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public String getRawPacketId() {
		return rawPacketId;
	}

	public void setRawPacketId(String rawPacketId) {
		this.rawPacketId = rawPacketId;
	}

	public Long getSendTime() {
		return sendTime;
	}

	public void setSendTime(Long sendTime) {
		this.sendTime = sendTime;
	}

	public void setPullTime(Long pullTime) {
		this.pullTime = pullTime;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getReadState() {
		return readState;
	}

	public void setReadState(int readState) {
		this.readState = readState;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}

	public int getIstranslat() {
		return istranslat;
	}

	public void setIstranslat(int istranslat) {
		this.istranslat = istranslat;
	}
}
