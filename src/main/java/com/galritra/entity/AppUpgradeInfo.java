/*
 * Builds an app upgrade descriptor from a WeakJSONObject in one static factory call: version name
 * and code, list of changes, force flag and package URL. Callers then read the public fields
 * directly.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

public class AppUpgradeInfo {
	public String versionName;
	public int versionCode;
	public String[] changes;
	public boolean isForce;
	public String packageUrl;

	/**
	 * Returns null for a null input instead of throwing.
	 */
	public static AppUpgradeInfo valueOf(WeakJSONObject json)
			throws JSONException {
		if (json == null) {
			return null;
		}
		AppUpgradeInfo info = new AppUpgradeInfo();
		info.versionName = json.getString("versionName");
		info.versionCode = json.getInt("versionCode");
		WeakJSONArray arrayChanges = json.getWeakJSONArray("changes");
		ArrayList<String> changes = new ArrayList<String>();
		for (int i = 0; i < arrayChanges.length(); i++) {
			changes.add(arrayChanges.getString(i));
		}
		// The changes are gathered in an ArrayList and then copied to an array, so an empty JSON
		// array gives a zero-length array.
		info.changes = changes.toArray(new String[] {});
		info.isForce = json.getBoolean("isForce");
		info.packageUrl = json.getString("packageUrl");
		return info;
	}
	
}
