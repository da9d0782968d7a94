/*
 * Describes one conversation entry: who it is from, its unread count, last content and send time,
 * and room, owner and display flags. Identity depends only on fromId: equals and hashCode ignore
 * every other field, so two sessions with the same fromId count as one entry in a HashSet or as
 * one HashMap key. The three constants are fixed fromId values for the system, friend and match
 * sessions.
 */
package com.galritra.entity;

import java.io.Serializable;

public class Session implements Serializable{
	
	//sesion_id 系统通知 ,打工联盟 ,答案中
	//sesion_id_friend 好友
	//sesion_id_match 匹配
	
	public static final String SYSTEM_SESION_ID = "sesion_id";
	public static final String SYSTEM_SESION_FRIEND = "sesion_id_friend";
	public static final String SYSTEM_SESION_MATCH = "sesion_id_match";
	
	/**
	 * Keeps the serialized form's version fixed across compatible changes.
	 */
	private static final long serialVersionUID = 5389219102904727377L;

	private String loginId;
	private String fromId;
	
	private int unreadCount;
	private String content;
	private long sendTime;
	private int listType;
	public int sessionType;
	/**
	 * Private, with a getter and setter, while isOwner and the flags below it are public fields
	 * that default to 0, 1 and 1.
	 */
	private int isRoom = 0;
	//1:owner
	public int isOwner = 0;
	public int istranslation = 1;
	public int isShowName = 1;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((fromId == null) ? 0 : fromId.hashCode());
		return prime * result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Session other = (Session) obj;
		if (fromId == null) {
			if (other.fromId != null)
				return false;
		} else if (!fromId.equals(other.fromId))
			return false;
		
		return true;
	}
	public String getLoginId() {
		return loginId;
	}
	public String getFromId() {
		return fromId;
	}
	/**
	 * Reads the unreadCount field despite the different name.
	 */
	public int getUnreadNum() {
		return unreadCount;
	}
	public int getListType() {
		return listType;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setFromId(String fromId) {
		this.fromId = fromId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public void setUnreadNum(int unreadNum) {
		this.unreadCount = unreadNum;
	}
	public void setListType(int listType) {
		this.listType = listType;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public void setIsRoom(int isRoom) {
		this.isRoom = isRoom;
	}
	public int getIsRoom() {
		return isRoom;
	}
	
	public int getIstranslation() {
		return istranslation;
	}
	public void setIstranslation(int istranslation) {
		this.istranslation = istranslation;
	}
	public int getIsShowName() {
		return isShowName;
	}
	public void setIsShowName(int isShowName) {
		this.isShowName = isShowName;
	}
	
}
