/*
 * Holds a parsed server reply: the "data" array is converted through
 * GalriTraSystem.constructSystemList, and the "state" object becomes a GalriTraState. When a key
 * is absent or null, its field stays null rather than empty.
 */
package com.galritra.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemList implements Serializable {

	private static final long serialVersionUID = 14964156156L;
	public GalriTraState mState;
	public List<GalriTraSystem> mSystemList;
	
	public SystemList() {
		
	}

	public SystemList(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("data")) {
				JSONArray array = json.getJSONArray("data");
				if (array != null) {
					mSystemList = new ArrayList<GalriTraSystem>();
					List<GalriTraSystem> tempList = GalriTraSystem.constructSystemList(array);
					if (tempList != null)
						mSystemList.addAll(tempList);
				}
			}

			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			// A parse failure is only logged, and any field set before the failure keeps its
			// value. A reply that is not valid JSON leaves both fields null.
			e.printStackTrace();
		}
	}
}
