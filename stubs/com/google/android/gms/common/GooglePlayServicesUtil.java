/*
 * Stand-in for Google Play services (com.google.android.gms.common), not served by any registry. Plain
 * stand-in: the services count as available when their package (com.google.android.gms) is installed on the
 * device, else the check answers SERVICE_MISSING and the error dialog says so.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		try {
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return ConnectionResult.SUCCESS;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	/** A dialog that tells the user why Google Play services cannot be used; null for SUCCESS. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		if (errorCode == ConnectionResult.SUCCESS) {
			return null;
		}
		return new AlertDialog.Builder(activity)
				.setTitle("Google Play services")
				.setMessage("This app needs Google Play services, which are missing on this device.")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
