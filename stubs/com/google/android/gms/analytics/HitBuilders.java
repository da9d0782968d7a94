/*
 * Stand-in for Google Play services' Analytics (com.google.android.gms.analytics), not served by any
 * registry. Plain stand-in: builds the parameter map of a screen-view hit.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class AppViewBuilder {
		private final Map<String, String> params = new HashMap<String, String>();

		public AppViewBuilder() {
			params.put("&t", "screenview");
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
