package com.galritra.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen size and dp conversion, from the display of the app.
 */
public class ScreenUtils {

	private static DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return metrics().widthPixels;
	}

	public static int getScreenHeight() {
		return metrics().heightPixels;
	}

	public static int dp2px(int dp) {
		return (int) (dp * metrics().density + 0.5f);
	}
}
