/*
 * Stand-in for MobTools (com.mob.tools), the helper library of ShareSDK/SMSSDK, not served by any
 * registry. Working code: looks up the app's resources by name, as MobTools does.
 */
package com.mob.tools.utils;

import android.content.Context;

public class R {

	/** The id of the app's string resource called name; 0 when there is none. */
	public static int getStringRes(Context context, String name) {
		if (context == null || name == null) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
