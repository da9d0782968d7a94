/*
 * A LinearLayout that passes each size change, new and old width and height, to at most one
 * listener. A later call to setOnResizeListener replaces the earlier listener, and the listener
 * runs after the superclass has handled the change.
 */
package com.galritra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A layout that reports its size changes (e.g. when the soft keyboard opens or closes). */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	private OnResizeListener mListener;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// With no listener set, a size change is handled by the superclass alone.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
