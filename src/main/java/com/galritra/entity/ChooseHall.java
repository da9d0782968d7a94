package com.galritra.entity;

import java.io.Serializable;

/**
 * A hall (store) a user can join or put a product in.
 */
public class ChooseHall implements Serializable {

	private static final long serialVersionUID = 1464356475470L;
	public long HallID;
	public String HallName;
	public String HallLog;
	public int HallType;
	public String CountyName;
}
