package com.galritra.ilistener;

import android.view.MotionEvent;

/**
 * Told of every touch event a window dispatches.
 */
public interface OnDispatchTouchEventListener {
	void dispatchTouchEvent(MotionEvent ev);
}
