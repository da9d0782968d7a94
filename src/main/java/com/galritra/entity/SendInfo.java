/*
 * Holds one published item with its author, room and read state, all as strings apart from the
 * read flags and the image list. setImages keeps the raw comma-separated string and also replaces
 * list with the pieces it splits into, so the two stay in step only when images are set through
 * that method. setList replaces list alone and leaves Images unchanged.
 */
package com.galritra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SendInfo implements Serializable{
	/**
	 * Fields have no access modifier, so classes in this package can read and write them directly,
	 * bypassing the setters.
	 */
	String OpportunityID;
	//需求类型
	String BOType;
	//栏目
	String PubLang;
	//发布时间
	String CreateTime;
	//发布内容
	String Content;
	//多图
	String Images;
	//多音频
	String Audios;
	//审核状态
	String CheckStatus;
	//是否删除
	String IsDelete;
	//是否置顶
	String IsOwnerTop;
	//userid
	String UserID;
	String UserName;
	String UserFace;
	String MapperCount;
	public String getMapperType() {
		return MapperType;
	}
	public void setMapperType(String mapperType) {
		MapperType = mapperType;
	}
	/**
	 * Declared after its getter and setter; the order has no effect in Java.
	 */
	String MapperType;
	String RoomName;

	

	/**
	 * @return the roomName
	 */
	public String getRoomName() {
		return RoomName;
	}
	/**
	 * @param roomName the roomName to set
	 */
	public void setRoomName(String roomName) {
		RoomName = roomName;
	}
	public int getIsRead() {
		return IsRead;
	}
	public void setIsRead(int isRead) {
		IsRead = isRead;
	}

	/**
	 * Starts at 1, unlike isUnread, which starts false; the two are separate fields and no code
	 * here keeps them consistent.
	 */
	int IsRead=1;

	String RoomID;


	/**
	 * @return the roomID
	 */
	public String getRoomID() {
		return RoomID;
	}
	/**
	 * @param roomID the roomID to set
	 */
	public void setRoomID(String roomID) {
		RoomID = roomID;
	}



	public boolean isUnread = false;

	/**
	 * Starts as an empty, growable ArrayList, so getList never returns null unless setList is
	 * given null.
	 */
	List<String> list = new ArrayList<String>();


	/**
	 * @return the isUnread
	 */
	public boolean isUnread() {
		return isUnread;
	}
	/**
	 * @param isUnread the isUnread to set
	 */
	public void setIsUnread(boolean isUnread) {
		this.isUnread = isUnread;
	}
	/**
	 * @return the isDelete
	 */
	public String getIsDelete() {
		return IsDelete;
	}
	/**
	 * @param isDelete the isDelete to set
	 */
	public void setIsDelete(String isDelete) {
		IsDelete = isDelete;
	}
	/**
	 * @return the isOwnerTop
	 */
	public String getIsOwnerTop() {
		return IsOwnerTop;
	}
	/**
	 * @param isOwnerTop the isOwnerTop to set
	 */
	public void setIsOwnerTop(String isOwnerTop) {
		IsOwnerTop = isOwnerTop;
	}
	public String getOpportunityID() {
		return OpportunityID;
	}
	public void setOpportunityID(String opportunityID) {
		OpportunityID = opportunityID;
	}
	public String getBOType() {
		return BOType;
	}
	public void setBOType(String bOType) {
		BOType = bOType;
	}
	public String getPubLang() {
		return PubLang;
	}
	public void setPubLang(String pubLang) {
		PubLang = pubLang;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getImages() {
		return Images;
	}
	public List<String> getList() {
		return list;
	}
	public void setList(List<String> list) {
		this.list = list;
	}
	/**
	 * images must not be null, because split is called on it. "a.jpg,b.jpg" gives ["a.jpg",
	 * "b.jpg"], an empty string gives one empty element, and trailing commas are dropped. The list
	 * from Arrays.asList has a fixed size, so calling add or remove on getList afterwards throws
	 * UnsupportedOperationException.
	 */
	public void setImages(String images) {
		Images = images;
		String str[] = images.split(",");
		list = Arrays.asList(str);
	}
	public String getAudios() {
		return Audios;
	}
	public void setAudios(String audios) {
		Audios = audios;
	}
	public String getCheckStatus() {
		return CheckStatus;
	}
	public void setCheckStatus(String checkStatus) {
		CheckStatus = checkStatus;
	}
	public String getUserID() {
		return UserID;
	}
	public void setUserID(String userID) {
		UserID = userID;
	}
	public String getUserName() {
		return UserName;
	}
	public void setUserName(String userName) {
		UserName = userName;
	}
	public String getUserFace() {
		return UserFace;
	}
	public void setUserFace(String userFace) {
		UserFace = userFace;
	}
	public String getMapperCount() {
		return MapperCount;
	}
	public void setMapperCount(String mapperCount) {
		MapperCount = mapperCount;
	}

	
	
}
