package com.galritra.entity;

import java.util.List;

/**
 * A system notice pushed to the user (friend requests, room changes, order news ...).
 * processed: 0 new, other values as set by the screen that handled it.
 */
public class NotifiyVo extends SNSMessage {

	private static final long serialVersionUID = 1464356475466L;

	private int type;
	private String content;
	private String userId;
	private Long time = 0L;
	private int processed;
	private Login user;
	private String lan;
	private String mLoginId;

	/** The room a room notice is about. */
	public String roomID;
	/** Product notices: the product's fields in the order the sender gave them. */
	public List<String> productInfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getProcessed() {
		return processed;
	}

	public void setProcessed(int processed) {
		this.processed = processed;
	}

	/** The sender of the notice. */
	public Login getUser() {
		return user;
	}

	public void setUser(Login user) {
		this.user = user;
	}

	public String getLan() {
		return lan;
	}

	public void setLan(String lan) {
		this.lan = lan;
	}

	public String getmLoginId() {
		return mLoginId;
	}

	public void setmLoginId(String mLoginId) {
		this.mLoginId = mLoginId;
	}
}
