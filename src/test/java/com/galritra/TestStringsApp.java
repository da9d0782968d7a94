package com.galritra;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * The app as Robolectric runs it in the start and the tests (it picks "Test" + the manifest's application class):
 * the app itself, on a device whose user has granted the manifest's permissions in the system settings (the app
 * requests none at run time), before the app starts.
 */
public class TestStringsApp extends StringsApp {

	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
