/*
 * Stand-in for Google Play services (com.google.android.gms.common), not served by any registry. Plain
 * stand-in: the status codes that GooglePlayServicesUtil answers with.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;

	private ConnectionResult() {
	}
}
