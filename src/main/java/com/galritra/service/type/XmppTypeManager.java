package com.galritra.service.type;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last state of the XMPP client ("xsstart", "xsstop", ...) in the shared preferences,
 * so that other processes (the screens) can read it while the chat service runs in its own.
 */
public class XmppTypeManager {
	public static final String PREFS_NAME = "xmpp_type";
	public static final String KEY_TYPE = "xmpp_type";

	private final SharedPreferences preferences;

	public XmppTypeManager(Context context) {
		preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_MULTI_PROCESS);
	}

	public void saveXmppType(String type) {
		preferences.edit().putString(KEY_TYPE, type).commit();
	}

}
