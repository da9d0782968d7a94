package com.galritra.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the friend list: "state" and "data" = array of groups.
 */
public class GroupList {
	public GalriTraState mState;
	public List<Group> mGroupList;

	/**
	 * mGroupList stays null when "data" is missing; malformed JSON keeps what was read before.
	 */
	public GroupList(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				mGroupList = new ArrayList<Group>();
				for (int i = 0; i < array.length(); i++) {
					mGroupList.add(new Group(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
