package com.galritra.view.viewpager;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galritra.widget.ViewPager;

/**
 * A pager that pages left-right (HORIZONTAL) or up-down (VERTICAL). Paging can be switched off,
 * or off for touches that start inside a given rectangle (in this pager's coordinates).
 */
public class DirectionalViewPager extends ViewPager {
	public static final int HORIZONTAL = 0;
	public static final int VERTICAL = 1;

	private int orientation = HORIZONTAL;
	private boolean noScroll;
	private Rect rectNoScroll;
	private boolean blockedGesture;

	public DirectionalViewPager(Context context) {
		super(context);
	}

	public DirectionalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		if (orientation == VERTICAL) {
			setOverScrollMode(OVER_SCROLL_NEVER);
			setPageTransformer(true, new PageTransformer() {
				@Override
				public void transformPage(View page, float position) {
					// Cancels the horizontal move and moves the page vertically instead.
					page.setTranslationX(page.getWidth() * -position);
					page.setTranslationY(position * page.getHeight());
				}
			});
		} else {
			setPageTransformer(false, null);
		}
	}

	public void setIsNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	public void setRectNoScroll(Rect rect) {
		this.rectNoScroll = rect;
	}

	/** A vertical pager's touches go to the horizontal pager with x and y swapped. */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		float newX = (ev.getY() / height) * width;
		float newY = (ev.getX() / width) * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	private boolean blocked(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			blockedGesture = rectNoScroll != null && rectNoScroll.contains((int) ev.getX(), (int) ev.getY());
		}
		return noScroll || blockedGesture;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (blocked(ev) || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		if (orientation != VERTICAL) {
			return super.onInterceptTouchEvent(ev);
		}
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (blocked(ev) || getWidth() == 0 || getHeight() == 0) {
			return false;
		}
		return super.onTouchEvent(orientation == VERTICAL ? swapXY(ev) : ev);
	}
}
