package com.galritra.entity;

/**
 * One prize the user drew.
 */
public class LotteryRecord {
	private String Name;
	private String CreateTime;

	public String getName() {
		return Name;
	}

	public String getCreateTime() {
		return CreateTime;
	}
}
