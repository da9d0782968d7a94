/*
 * Stand-in for Google Play services' Analytics (com.google.android.gms.analytics), not served by any
 * registry. Plain stand-in: hands out trackers; nothing is ever sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}

	/** A tracker configured by an XML resource; the resource id stands for its tracking id. */
	public Tracker newTracker(int configResId) {
		return new Tracker(String.valueOf(configResId));
	}
}
