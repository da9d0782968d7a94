/*
 * Holds a vote's settings and results: theme, images, room code, type, times, open and voted
 * flags, author, and a list of options, each with an id, name and count. A new instance starts
 * with type 1, AmVote and Isopen 0, two options with ids "1" and "2" and empty names, and a window
 * from now until twelve hours later. Times are stored as decimal strings of epoch milliseconds.
 */
package com.galritra.entity;

import java.util.ArrayList;
import java.util.List;

public class VoteEntity extends BaseEntity {
	private int VoteID;
	private String FaceImge;
	private String RoomCode;
	private String ThemeImge;
	private List<VoteoptionEntity> Voteoption;
	private int UserID;
	private int VoteType;
	private String Votetheme;
	private int AmVote;
	private String EndTime;
	private String StartTime;
	private int Isopen;
	private String UserName;
	private int IsVote;

	public VoteEntity() {
		this.EndTime = String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 12);
		this.StartTime = String.valueOf(System.currentTimeMillis());
		this.VoteType = 1;
		this.AmVote = 0;
		this.Isopen = 0;
		// The list is an ArrayList, so callers can add or remove options, and each default option
		// starts with OptionNumber 0.
		this.Voteoption = new ArrayList<VoteoptionEntity>();
		this.Voteoption.add(new VoteoptionEntity("1", ""));
		this.Voteoption.add(new VoteoptionEntity("2", ""));
		// These assignments overwrite the earlier ones and give the final times. EndTime adds
		// 1000*60*60*12 = 43,200,000 ms to a clock read taken just after StartTime's, so the gap
		// is at least twelve hours, and that product fits in an int before it is added to the long
		// clock value.
		this.StartTime = String.valueOf(System.currentTimeMillis());
		this.EndTime = String.valueOf(System.currentTimeMillis() + 1000 * 60 * 60 * 12);
	}

	public void setUserID(int UserID) {
		this.UserID = UserID;
	}

	public void setVotetheme(String Votetheme) {
		this.Votetheme = Votetheme;
	}

	public void setVoteType(int VoteType) {
		this.VoteType = VoteType;
	}

	public void setAmVote(int AmVote) {
		this.AmVote = AmVote;
	}

	public void setIsopen(int Isopen) {
		this.Isopen = Isopen;
	}

	public void setThemeImge(String ThemeImge) {
		this.ThemeImge = ThemeImge;
	}

	public void setFaceImge(String FaceImge) {
		this.FaceImge = FaceImge;
	}

	public void setRoomCode(String RoomCode) {
		this.RoomCode = RoomCode;
	}

	public void setEndTime(String EndTime) {
		this.EndTime = EndTime;
	}

	public void setStartTime(String StartTime) {
		this.StartTime = StartTime;
	}

	public int getUserID() {
		return UserID;
	}

	public String getVotetheme() {
		return Votetheme;
	}

	public int getVoteType() {
		return VoteType;
	}

	public int getAmVote() {
		return AmVote;
	}

	public int getIsopen() {
		return Isopen;
	}

	public String getThemeImge() {
		return ThemeImge;
	}

	public String getFaceImge() {
		return FaceImge;
	}

	public String getRoomCode() {
		return RoomCode;
	}

	public String getEndTime() {
		return EndTime;
	}

	public String getStartTime() {
		return StartTime;
	}

	/**
	 * Replaces the list reference outright, dropping the two default options, and getVoteoption
	 * returns the stored list itself.
	 */
	public void setVoteoption(List<VoteoptionEntity> Voteoption) {
		this.Voteoption = Voteoption;
	}

	public List<VoteoptionEntity> getVoteoption() {
		return Voteoption;
	}

	public void setUserName(String UserName) {
		this.UserName = UserName;
	}

	public String getUserName() {
		return UserName;
	}

	public void setIsVote(int IsVote) {
		this.IsVote = IsVote;
	}

	public int getIsVote() {
		return IsVote;
	}

	public void setVoteID(int VoteID) {
		this.VoteID = VoteID;
	}

	public int getVoteID() {
		return VoteID;
	}

	/**
	 * The no-argument constructor leaves OptionID and OptionName null and OptionNumber 0. The
	 * two-argument constructor sets the id and name and sets the count to zero.
	 */
	public static class VoteoptionEntity {
		private String OptionID;
		private String OptionName;
		private int OptionNumber;

		public VoteoptionEntity() {
		}

		public VoteoptionEntity(String id, String name) {
			this.OptionID = id;
			this.OptionName = name;
			this.OptionNumber = 0;
		}

		public void setOptionID(String OptionID) {
			this.OptionID = OptionID;
		}

		public void setOptionName(String OptionName) {
			this.OptionName = OptionName;
		}

		public void setOptionNumber(int OptionNumber) {
			this.OptionNumber = OptionNumber;
		}

		public String getOptionID() {
			return OptionID;
		}

		public String getOptionName() {
			return OptionName;
		}

		public int getOptionNumber() {
			return OptionNumber;
		}

	}
}
