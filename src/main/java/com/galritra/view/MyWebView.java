/*
 * Reports each size change of a web view to one optional listener; setting a new listener replaces
 * the old one, and null stops the reports.
 */
package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** A web view that reports its size changes. */
public class MyWebView extends WebView {

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldw, int oldh);
	}

	private OnSizeChangedListener mListener;

	public MyWebView(Context context) {
		super(context);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The view handles the change first, so the listener runs with the new size already in
		// place.
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			mListener.onSizeChanged(w, h, oldw, oldh);
		}
	}
}
