/*
 * Parses the reply to creating a group into mState and mGroup; each stays null when its key is
 * missing or null, and malformed JSON is only printed, keeping whatever was read before.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of "addTeam": "state" and "data" = the new group.
 */
public class AddGroup {
	public GalriTraState mState;
	public Group mGroup;

	public AddGroup(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				mGroup = new Group(json.getJSONObject("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
