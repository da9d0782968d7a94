/*
 * Models a friend group, built empty or from server JSON. The JSON constructor also stamps each
 * member with the group's id and name, so code holding a single member can tell which group it
 * came from.
 */
package com.galritra.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend group (team) with its members.
 */
public class Group {
	public int id;
	public String teamName;
	public List<Login> mUserList;
	public boolean isCheck = false;

	public Group() {
	}

	/**
	 * Reads {"teamID", "teamName", "userList": [user, ...]}; a missing key keeps its default.
	 */
	public Group(JSONObject json) {
		try {
			if (!json.isNull("teamID"))
				id = json.getInt("teamID");
			if (!json.isNull("teamName"))
				teamName = json.getString("teamName");
			// The list is created before "userList" is checked, so a parse that gets this far
			// leaves it non-null, though possibly empty.
			mUserList = new ArrayList<Login>();
			if (!json.isNull("userList")) {
				JSONArray users = json.getJSONArray("userList");
				for (int i = 0; i < users.length(); i++) {
					Login user = new Login(users.getJSONObject(i));
					// teamID and teamName are read first, so these copies hold the parsed values;
					// without a teamID each member gets group id 0.
					user.groupId = id;
					user.groupName = teamName;
					mUserList.add(user);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
