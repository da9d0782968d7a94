package com.galritra.view.photoView.browsephotoview;

import android.view.View;

import java.io.Serializable;

/**
 * Where an image was shown before it opens full screen (e.g. a thumbnail in a list): the view's
 * rectangle in screen coordinates, taken when the Info is made (empty for no view, or a view not
 * laid out). NewPhotoView grows the photo out of this rectangle and shrinks it back.
 */
public class Info implements Serializable {
    private static final long serialVersionUID = 1L;

    final int left;
    final int top;
    final int width;
    final int height;

    public Info(View view) {
        int[] location = new int[2];
        if (view != null) {
            view.getLocationOnScreen(location);
        }
        this.left = location[0];
        this.top = location[1];
        this.width = view == null ? 0 : view.getWidth();
        this.height = view == null ? 0 : view.getHeight();
    }

    /** Whether there is a rectangle to grow from (else the photo just fades in and out). */
    boolean isEmpty() {
        return width <= 0 || height <= 0;
    }
}
