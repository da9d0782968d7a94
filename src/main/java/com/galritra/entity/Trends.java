/*
 * Holds one item parsed from JSON by Gson: its id, text, images, author details, creation time,
 * like and comment counts, and the lists of likes and comments, each held as its own small nested
 * entity. Gson fills the fields through the @SerializedName keys, not through the setters. It also
 * keeps local state: an open flag, an item height and isDetail. copyData lets another instance's
 * counts and lists replace the ones held here.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Trends extends BaseEntity implements Serializable {

	public boolean isOpen() {
		return isOpen;
	}

	public void setIsOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}

	/**
	 * Overwrites only the like count, talk count and the two lists with data's values, so id,
	 * content, author and time stay as they were. The lists are assigned by reference, so both
	 * objects then share the same list instances and a change to one shows in the other. A null
	 * data throws NullPointerException at the first getter call.
	 */
	public void copyData(Trends data) {
		this.likesCount = data.getLikesCount();
		this.TalkingCount = data.getTalkingCount();
		this.LikesInfoList = data.getLikesInfoList();
		this.TalkInfoList = data.getTalkInfoList();
		// isDetail is reset to false on every copy, whatever this object or data held before.
		isDetail = false;
	}

	/**
	 * Apart from isDetail, a new instance has zero ids and counts, null strings and lists, isOpen
	 * false and itemHight 0.
	 */
	public Trends() {
		isDetail = false;
	}

	@SerializedName("DynamicID")
	private int DynamicID;
	@SerializedName("DynamicImg")
	private String DynamicImg;
	@SerializedName("DynamicContent")
	private String DynamicContent;
	@SerializedName("UserName")
	private String UserName;
	@SerializedName("findUid")
	private int findUid;
	@SerializedName("CountryCode")
	private String CountryCode;
	@SerializedName("FaceImg")
	private String FaceImg;
	@SerializedName("UserID")
	private int UserID;
	@SerializedName("isOpen")
	private boolean isOpen;// 收缩展开
	@SerializedName("likesCount")
	private int likesCount;
	@SerializedName("TalkingCount")
	private int TalkingCount;
	@SerializedName("CreateTime")
	private String CreateTime;
	/**
	 * CatImg comes as a JSON array of strings, and the getter returns the stored array itself, so
	 * changing its elements changes this object.
	 */
	@SerializedName("CatImg")
	private String[] CatImg;
	@SerializedName("LikesInfoList")
	private List<LikesInfoListEntity> LikesInfoList;
	private List<TalkInfoListEntity> TalkInfoList;

	/**
	 * Starts at 0, and in the shown code it changes only through setItemHight.
	 */
	private int itemHight = 0;
	/**
	 * Public, and written directly by the constructor and copyData, with no accessors.
	 */
	public boolean isDetail;

	public void setDynamicID(int DynamicID) {
		this.DynamicID = DynamicID;
	}

	public void setDynamicImg(String DynamicImg) {
		this.DynamicImg = DynamicImg;
	}

	public void setDynamicContent(String DynamicContent) {
		this.DynamicContent = DynamicContent;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public void setFindUid(int findUid) {
		this.findUid = findUid;
	}

	public void setCountryCode(String CountryCode) {
		this.CountryCode = CountryCode;
	}

	public void setFaceImg(String FaceImg) {
		this.FaceImg = FaceImg;
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}

	public void setLikesCount(int likesCount) {
		this.likesCount = likesCount;
	}

	public void setTalkingCount(int TalkingCount) {
		this.TalkingCount = TalkingCount;
	}

	public void setCreateTime(String CreateTime) {
		this.CreateTime = CreateTime;
	}

	public void setCatImg(String[] CatImg) {
		this.CatImg = CatImg;
	}

	public void setLikesInfoList(List<LikesInfoListEntity> LikesInfoList) {
		this.LikesInfoList = LikesInfoList;
	}

	public void setTalkInfoList(List<TalkInfoListEntity> TalkInfoList) {
		this.TalkInfoList = TalkInfoList;
	}

	public int getDynamicID() {
		return DynamicID;
	}

	public String getDynamicImg() {
		return DynamicImg;
	}

	public String getDynamicContent() {
		return DynamicContent;
	}

	public String getUserName() {
		return UserName;
	}

	public int getFindUid() {
		return findUid;
	}

	public String getCountryCode() {
		return CountryCode;
	}

	public String getFaceImg() {
		return FaceImg;
	}

	public int getUserID() {
		return UserID;
	}

	public int getLikesCount() {
		return likesCount;
	}

	public int getTalkingCount() {
		return TalkingCount;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public String[] getCatImg() {
		return CatImg;
	}

	public List<LikesInfoListEntity> getLikesInfoList() {
		return LikesInfoList;
	}

	public List<TalkInfoListEntity> getTalkInfoList() {
		return TalkInfoList;
	}

	public void setItemHight(int itemHight) {
		this.itemHight = itemHight;
	}

	public int getItemHight() {
		return itemHight;
	}

	/**
	 * One comment entry: the writer, the user it replies to, its text and its time. It implements
	 * Serializable because Java serialization of a Trends that holds these entries needs every
	 * element to be serializable.
	 */
	public static class TalkInfoListEntity implements Serializable {
		@SerializedName("UserID")
		private int UserID;
		@SerializedName("UserName")
		private String UserName;
		@SerializedName("ReplyUserID")
		private int ReplyUserID;
		@SerializedName("ReplyUserName")
		private String ReplyUserName;
		@SerializedName("Content")
		private String Content;
		@SerializedName("CreatTime")
		private String CreatTime;

		public void setUserID(int UserID) {
			this.UserID = UserID;
		}

		public void setUserName(String UserName) {
			this.UserName = UserName;
		}

		public void setReplyUserID(int ReplyUserID) {
			this.ReplyUserID = ReplyUserID;
		}

		public void setReplyUserName(String ReplyUserName) {
			this.ReplyUserName = ReplyUserName;
		}

		public void setContent(String Content) {
			this.Content = Content;
		}

		public void setCreatTime(String CreatTime) {
			this.CreatTime = CreatTime;
		}

		public int getUserID() {
			return UserID;
		}

		public String getUserName() {
			return UserName;
		}

		public int getReplyUserID() {
			return ReplyUserID;
		}

		public String getReplyUserName() {
			return ReplyUserName;
		}

		public String getContent() {
			return Content;
		}

		public String getCreatTime() {
			return CreatTime;
		}
	}

	/**
	 * One like entry with the user's id and name, made Serializable for the same reason as
	 * TalkInfoListEntity.
	 */
	public static class LikesInfoListEntity implements Serializable {
		@SerializedName("UserID")
		private int UserID;
		@SerializedName("UserName")
		private String UserName;

		public void setUserID(int UserID) {
			this.UserID = UserID;
		}

		public void setUserName(String UserName) {
			this.UserName = UserName;
		}

		public int getUserID() {
			return UserID;
		}

		public String getUserName() {
			return UserName;
		}
	}
}
