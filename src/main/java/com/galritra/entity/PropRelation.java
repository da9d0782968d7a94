/*
 * Gson-mapped property and value pair. Equality and hash both depend only on Pname joined to
 * Vname; Pid and Vid are ignored.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Pid=属性编号；Vid=属性编号的值；Pname=属性编号对应的名称；Vname=属性编号的值得名称；
 * 
 */
public class PropRelation implements Serializable {
	@SerializedName("Pid")
	public int Pid;

	@SerializedName("Pname")
	public String Pname;

	@SerializedName("Vid")
	public int Vid;

	@SerializedName("Vname")
	public String Vname;

	@Override
	public String toString() {
		// The names are joined without a separator, so "ab"+"c" and "a"+"bc" compare equal, and a
		// null name appears as "null".
		return Pname + Vname;
	}

	@Override
	public boolean equals(Object arg0) {
		// 根据名称匹配。
		if (arg0 instanceof PropRelation) {
			return this.toString().equals(arg0.toString());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes the same text that equals compares, keeping both consistent for sets and maps.
		return toString().hashCode();
	}
}
