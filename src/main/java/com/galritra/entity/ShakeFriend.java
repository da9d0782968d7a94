/*
 * Holds four String fields for one user found by shaking, each with a getter and a setter. No
 * constructor fills them, so each stays null until a caller sets it.
 */
package com.galritra.entity;

/**
 * The user found by shaking.
 */
public class ShakeFriend {
	private String username;
	private String userface;
	private String usersign;
	private String nickname;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUserface() {
		return userface;
	}

	public void setUserface(String userface) {
		this.userface = userface;
	}

	public String getUsersign() {
		return usersign;
	}

	public void setUsersign(String usersign) {
		this.usersign = usersign;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
