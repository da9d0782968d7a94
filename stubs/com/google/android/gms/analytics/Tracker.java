/*
 * Stand-in for Google Play services' Analytics (com.google.android.gms.analytics), not served by any
 * registry. Plain stand-in: the analytics service cannot be reached, so a hit is only logged and
 * dropped.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		Log.d("GAv4", "not sent (no analytics service), tracker " + trackingId + ": " + hit);
	}
}
