/*
 * Parses a reply string into a state and a list of users. Each field stays null when its key is
 * missing or JSON null, or when the text is not valid JSON.
 */
package com.galritra.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of "getRoomUserList": "state" and "data" = array of users (uid, roomMarkName, ...).
 */
public class RoomUsrList {
	public GalriTraState mState;
	public List<Login> mUserList;

	public RoomUsrList(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				mUserList = new ArrayList<Login>();
				for (int i = 0; i < array.length(); i++) {
					// If an entry is not a JSON object, getJSONObject throws. The catch then
					// leaves mUserList with only the users added before it.
					mUserList.add(new Login(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
