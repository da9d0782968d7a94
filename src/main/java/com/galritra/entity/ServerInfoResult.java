/*
 * Parses a reply string into a data result and a state object, each read only when its top-level
 * key is present and non-null. A parse failure is logged and leaves the remaining fields null, and
 * the no-argument constructor leaves both null.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class ServerInfoResult implements Serializable{

	public ServerResult serverResult;
	public GalriTraState mState; 
	
	public ServerInfoResult() {
		
	}
	public ServerInfoResult(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("data")) {
				serverResult = new ServerResult(json.getJSONObject("data"));
			}
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
