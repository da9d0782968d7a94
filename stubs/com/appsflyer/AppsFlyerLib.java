/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer, old static API), not served by any registry. Plain
 * stand-in: the attribution service cannot be reached here, so an event is only logged and dropped.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		Log.d("AppsFlyer", "event not sent (no attribution service): " + eventName + " = " + eventValue);
	}
}
