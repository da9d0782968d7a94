/*
 * Serializable pairing of an area id and name with a count, plus a selection flag.
 */
package com.galritra.entity;

import java.io.Serializable;

public class SpecimenNum implements Serializable {

	/**
	 * AreaID : 152
	 * SpeNum : 0
	 */

	private int		AreaID;
	private String	AreaName;
	private int		SpeNum;
	/**
	 * Has no key in the sample; it defaults to false and changes only through setIsCheck.
	 */
	private boolean	isCheck;

	public void setAreaID(int AreaID) {
		this.AreaID = AreaID;
	}

	public void setAreaName(String AreaName) {
		this.AreaName = AreaName;
	}

	public int getAreaID() {
		return AreaID;
	}

	public String getAreaName() {
		return AreaName;
	}

	public int getSpeNum() {
		return SpeNum;
	}

	public void setSpeNum(int speNum) {
		SpeNum = speNum;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
