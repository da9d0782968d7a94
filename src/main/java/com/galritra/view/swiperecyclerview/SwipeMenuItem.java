package com.galritra.view.swiperecyclerview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * One button of a swipe menu: a background, an image and/or a text, and its size in pixels (the
 * height may be ViewGroup.LayoutParams.MATCH_PARENT, the row's height). The setters chain.
 */
public class SwipeMenuItem {
    private int backgroundRes;
    private int imageRes;
    private String text;
    private int textColor = 0xFF000000;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.MATCH_PARENT;

    /** The button's views are made later, in the context of its row. */
    public SwipeMenuItem(Context context) {
    }

    /** A drawable resource for the button's background. */
    public SwipeMenuItem setBackgroundDrawable(int resId) {
        this.backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setImage(int resId) {
        this.imageRes = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    int getBackgroundRes() {
        return backgroundRes;
    }

    int getImageRes() {
        return imageRes;
    }

    String getText() {
        return text;
    }

    int getTextColor() {
        return textColor;
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }
}
