/*
 * Flat record of a room name, user id and nickname, with a toString that prints all three as
 * key=value pairs.
 */
package com.galritra.entity;

public class RoomUserTableEntitiy {
	public String roomname;
	public String uid;
	public String nickname;
	@Override
	public String toString() {
		return "roomname="+roomname+" uid="+uid+" nickname="+nickname;
	}
	
}
