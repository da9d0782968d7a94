package com.galritra.o2o;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.galritra.StringsApp;

/**
 * Facts about APK files for the incremental upgrade: where the installed APK lies and the
 * signing certificate of an installed or a downloaded APK.
 */
public class Utils {

	/** The path of the installed APK of the package, or null. */
	public static String getSourceApkPath(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			return info.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The signing certificate of the installed package, as text, or null. */
	@SuppressWarnings("deprecation")
	public static String getInstalledApkSignature(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName,
					PackageManager.GET_SIGNATURES);
			return firstSignature(info);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The signing certificate of an APK file not installed, as text, or null. */
	@SuppressWarnings("deprecation")
	public static String getUnInstalledApkSignature(String apkPath) {
		PackageInfo info = StringsApp.getInstance().getPackageManager().getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		return firstSignature(info);
	}

	@SuppressWarnings("deprecation")
	private static String firstSignature(PackageInfo info) {
		if (info == null || info.signatures == null || info.signatures.length == 0) {
			return null;
		}
		Signature signature = info.signatures[0];
		return signature.toCharsString();
	}
}
