/*
 * Callback for a rotation in degrees around a focus point.
 */
package com.galritra.view.photoView.browsephotoview;

interface OnRotateListener {
    void onRotate(float degrees, float focusX, float focusY);
}
