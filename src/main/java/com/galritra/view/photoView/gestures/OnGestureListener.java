/*
 * Receives drag deltas, fling start points and velocities, and a scale factor with its focus
 * point.
 */
package com.galritra.view.photoView.gestures;

public interface OnGestureListener {

    public void onDrag(float dx, float dy);

    public void onFling(float startX, float startY, float velocityX,
            float velocityY);

    public void onScale(float scaleFactor, float focusX, float focusY);

}
