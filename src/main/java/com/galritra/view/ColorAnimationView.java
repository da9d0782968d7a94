package com.galritra.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A background that follows a pager: while the pager scrolls from page n to n + 1 its colour
 * blends from the colour of page n to that of page n + 1.
 */
public class ColorAnimationView extends View {
	private final ArgbEvaluator evaluator = new ArgbEvaluator();
	private int[] colors = new int[0];
	private int pageCount;

	public ColorAnimationView(Context context) {
		super(context);
	}

	public ColorAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** resids are the colour resources of the pages, in page order. */
	public void setPageColors(int... resids) {
		colors = new int[resids.length];
		for (int i = 0; i < resids.length; i++) {
			colors[i] = getResources().getColor(resids[i]);
		}
		if (colors.length > 0) {
			setBackgroundColor(colors[0]);
		}
	}

	public void setViewPagerChildCount(int count) {
		this.pageCount = count;
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (colors.length == 0) {
			return;
		}
		int last = colors.length - 1;
		if (pageCount > 0) {
			last = Math.min(last, pageCount - 1);
		}
		int from = colors[Math.min(position, last)];
		int to = colors[Math.min(position + 1, last)];
		setBackgroundColor((Integer) evaluator.evaluate(positionOffset, from, to));
	}
}
