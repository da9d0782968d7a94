/*
 * Touch gesture detector contract: consumes events, reports scaling or dragging state, and
 * notifies one listener.
 */
package com.galritra.view.photoView.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public boolean isDragging();

    public void setOnGestureListener(OnGestureListener listener);
}
