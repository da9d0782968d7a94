/*
 * Pairs a Login with an int group id, and the constructor sets neither.
 */
package com.galritra.entity;

public class UserGroupIdEntity
{
	public Login	login;
	public int		groupId;

	public UserGroupIdEntity()
	{
	}
}
