/*
 * Parses a version-check reply string into a state and a Version. Each stays null when its key is
 * missing or JSON null, or when the text is not valid JSON.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the "version" check: "state" and "data" = Version.
 */
public class VersionInfo {
	public GalriTraState mState;
	public Version mVersion;

	public VersionInfo(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				mVersion = new Version(json.getJSONObject("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
