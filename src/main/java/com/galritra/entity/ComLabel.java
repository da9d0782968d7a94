/*
 * Serializable label with a name, an id and an integer check flag. It is built empty or from all
 * three values and changed through setters.
 */
package com.galritra.entity;

import java.io.Serializable;

public class ComLabel implements Serializable{

	
	
	
	private int IsCheck;
	private String LableName;
	private int     ID;
	
	
	public ComLabel()
	{}
	
	
	/**
	 * The arguments come in the order name, id, then check flag, which differs from the field
	 * order.
	 */
	public ComLabel(String lableName, int iD, int isCheck) {
		super();
		LableName = lableName;
		ID = iD;
		IsCheck = isCheck;
	}
	public void setIsCheck(int isCheck) {
		IsCheck = isCheck;
	}
	public void setLableName(String lableName) {
		LableName = lableName;
	}
	public void setID(int iD) {
		ID = iD;
	}
	
	public int getIsCheck() {
		return IsCheck;
	}
	public String getLableName() {
		return LableName;
	}
	public int getID() {
		return ID;
	}
	
}
