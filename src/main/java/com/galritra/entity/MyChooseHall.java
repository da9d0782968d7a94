package com.galritra.entity;

/**
 * The user's application to join a hall. Status: 1 under review, 3 rejected, 4 cancelled.
 * JoinHallImg holds comma-separated image URLs.
 */
public class MyChooseHall {
	public long ID;
	public long HallID;
	public String HallName;
	public String HallLog;
	public int HallType;
	public int Status;
	public int JoinHallType;
	public String JoinHallAddress;
	public String JoinHallImg;
	public String JoinHallSize;
	public String RealName;
	public String Mobiel;
	public String Email;
}
