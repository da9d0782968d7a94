package com.galritra.ilistener;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * A share listener for callers that only act on a completed share; an error or a cancel is
 * logged.
 */
public abstract class PlatformActionSimpleListener implements PlatformActionListener {

	private static final String TAG = "PlatformAction";

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		Log.w(TAG, "share failed", throwable);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Log.d(TAG, "share cancelled");
	}
}
