package com.galritra.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galritra.ilistener.OnDispatchTouchEventListener;

/**
 * A pager whose swiping can be turned off (setNoScroll(true)); pages then change only through
 * setCurrentItem. A touch listener may watch every touch it gets.
 */
public class NoScrollViewPager extends ViewPager {
	private boolean noScroll;
	private OnDispatchTouchEventListener dispatchListener;

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	public void setOnDispatchTouchEventListener(OnDispatchTouchEventListener listener) {
		this.dispatchListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (dispatchListener != null) {
			dispatchListener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return !noScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return !noScroll && super.onTouchEvent(ev);
	}
}
