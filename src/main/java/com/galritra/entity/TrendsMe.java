/*
 * Plain Gson data holder for a record that links a DynamicID to a sender (UserID, UserName, UID,
 * faceimg) and a reply target (ReplyUserID, ReplyUserName, ReplyUID). It also carries Type and
 * PicOrText codes, text in Conent and ReplyContent, and a creation time. Each field is filled from
 * the JSON key in its annotation and has a matching getter and setter. Unlike Trends, it does not
 * implement Serializable.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

public class TrendsMe {
	@SerializedName("ID")
	private int ID;
	@SerializedName("Type")
	private int Type;
	@SerializedName("ReplyContent")
	private String ReplyContent;
	/**
	 * PicOrText and Type are raw ints, and this class gives them no meaning or range checks.
	 */
	@SerializedName("PicOrText")
	private int PicOrText;
	/**
	 * The JSON key is exactly Conent, so the annotation string must match what the server sends
	 * even if the field is renamed.
	 */
	@SerializedName("Conent")
	private String Conent;
	@SerializedName("DynamicID")
	private int DynamicID;
	@SerializedName("UserID")
	private int UserID;
	@SerializedName("UserName")
	private String UserName;
	@SerializedName("UID")
	private int UID;
	@SerializedName("ReplyUserName")
	private String ReplyUserName;
	@SerializedName("ReplyUserID")
	private int ReplyUserID;
	@SerializedName("ReplyUID")
	private int ReplyUID;
	@SerializedName("CreatTime")
	private String CreatTime;
	/**
	 * This key is all lower case, unlike the others here, and Gson matches keys case-sensitively.
	 */
	@SerializedName("faceimg")
	private String faceimg;

	public int getID() {
		return ID;
	}

	public void setID(int ID) {
		this.ID = ID;
	}

	public int getType() {
		return Type;
	}

	public void setType(int Type) {
		this.Type = Type;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public void setReplyContent(String ReplyContent) {
		this.ReplyContent = ReplyContent;
	}

	public int getPicOrText() {
		return PicOrText;
	}

	public void setPicOrText(int PicOrText) {
		this.PicOrText = PicOrText;
	}

	public String getConent() {
		return Conent;
	}

	public void setConent(String Conent) {
		this.Conent = Conent;
	}

	public int getDynamicID() {
		return DynamicID;
	}

	public void setDynamicID(int DynamicID) {
		this.DynamicID = DynamicID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public int getUID() {
		return UID;
	}

	public void setUID(int UID) {
		this.UID = UID;
	}

	public String getReplyUserName() {
		return ReplyUserName;
	}

	public void setReplyUserName(String ReplyUserName) {
		this.ReplyUserName = ReplyUserName;
	}

	public int getReplyUserID() {
		return ReplyUserID;
	}

	public void setReplyUserID(int ReplyUserID) {
		this.ReplyUserID = ReplyUserID;
	}

	public int getReplyUID() {
		return ReplyUID;
	}

	public void setReplyUID(int ReplyUID) {
		this.ReplyUID = ReplyUID;
	}

	public String getCreatTime() {
		return CreatTime;
	}

	public void setCreatTime(String CreatTime) {
		this.CreatTime = CreatTime;
	}

	public String getFaceimg() {
		return faceimg;
	}

	public void setFaceimg(String faceimg) {
		this.faceimg = faceimg;
	}

}
