package com.galritra.entity;

/**
 * The hall of a trend's author: hallid (0 = none) and whether the viewer is a friend.
 */
public class TrendHall {
	public long hallid;
	public boolean isfrend;
}
