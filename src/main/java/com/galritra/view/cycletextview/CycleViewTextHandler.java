package com.galritra.view.cycletextview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Handler of the main thread for a CycleViewText's ticks; it holds its context only weakly, so a
 * pending tick does not keep a closed screen alive.
 */
public class CycleViewTextHandler extends Handler {
	protected final WeakReference<Context> contextRef;

	public CycleViewTextHandler(Context context) {
		super(Looper.getMainLooper());
		this.contextRef = new WeakReference<Context>(context);
	}
}
