package com.galritra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.List;

/**
 * A CycleViewPager of any views (e.g. rows of product cards), without click reports; its
 * indicator can be drawn as lines, and paging by drag can be turned off.
 */
public class CycleViewPagerOc extends CycleViewPager {

	public CycleViewPagerOc(Context context) {
		super(context);
	}

	public CycleViewPagerOc(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(List<View> views) {
		setPages(views);
	}

	/** Draws the indicator as short lines (true) or dots (false). */
	public void setLin(boolean line) {
		setLineIndicator(line);
	}

	/** Whether the user may page by dragging. */
	public void setScrollable(boolean scrollable) {
		setPagingEnabled(scrollable);
	}
}
