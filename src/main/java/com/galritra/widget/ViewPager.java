package com.galritra.widget;

import android.content.Context;
import android.util.AttributeSet;

/** The support pager; its page listener type is the one of the app's pagers. */
public class ViewPager extends android.support.v4.view.ViewPager {

	public interface OnPageChangeListener extends android.support.v4.view.ViewPager.OnPageChangeListener {
	}

	public ViewPager(Context context) {
		super(context);
	}

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
