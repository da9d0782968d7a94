package com.galritra.app;

import com.galritra.StringsApp;
import com.galritra.util.SharedPreferencesHelper;

/**
 * Entry to the app-wide helpers: helper (user token, device id, version, share, chat, pictures,
 * ...) and sharedHelper (the preferences of the app).
 */
public class GalritraCenter {

	private static GalritraCenter instance;

	public final GalritraHelper helper;
	public final SharedPreferencesHelper sharedHelper;
	private final StringsApp app;

	private GalritraCenter() {
		app = StringsApp.getInstance();
		sharedHelper = new SharedPreferencesHelper(app);
		helper = new GalritraHelper(sharedHelper);
	}

	public static synchronized GalritraCenter getInstance() {
		// Made again when the application object is a new one (a new process, or a new test).
		if (instance == null || instance.app != StringsApp.getInstance()) {
			instance = new GalritraCenter();
		}
		return instance;
	}
}
