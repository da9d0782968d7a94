/*
 * Gson fills each public user field (name, ids, score and password) from the JSON key in its
 * annotation.
 */
package com.galritra.entity;

import com.google.gson.annotations.SerializedName;

public class UserEntity
{
	@SerializedName("userName")
	public String userName;
	@SerializedName("userID")
	public int userID;
	@SerializedName("Score")
	public int Score;
	@SerializedName("uID")
	public int uID;
	@SerializedName("passWord")
	public String passWord;
}
