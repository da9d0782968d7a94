package com.galritra.view;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager whose neighbouring pages overlap while it scrolls (the outgoing page moves slower than
 * the pager) and whose background blends between the colours of the pages.
 */
public class ParallaxViewPager extends ViewPager {
	private final ArgbEvaluator evaluator = new ArgbEvaluator();
	private final List<Integer> colors = new ArrayList<Integer>();
	private float overlap;

	public ParallaxViewPager(Context context) {
		this(context, null);
	}

	public ParallaxViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		addOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (colors.isEmpty()) {
					return;
				}
				int last = colors.size() - 1;
				int from = colors.get(Math.min(position, last));
				int to = colors.get(Math.min(position + 1, last));
				setBackgroundColor((Integer) evaluator.evaluate(positionOffset, from, to));
			}
		});
	}

	/** colorResIds are the colour resources of the pages, in page order. */
	public void setBackColorList(List<Integer> colorResIds) {
		colors.clear();
		for (Integer id : colorResIds) {
			colors.add(getResources().getColor(id));
		}
		if (!colors.isEmpty()) {
			setBackgroundColor(colors.get(0));
		}
	}

	/** percentage (0..1) of a page's scroll that its neighbour covers it by. */
	public ParallaxViewPager setOverlapPercentage(final float percentage) {
		this.overlap = percentage;
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				if (position < 0 && position > -1) {
					page.setTranslationX(-position * page.getWidth() * overlap);
				} else {
					page.setTranslationX(0);
				}
			}
		});
		return this;
	}
}
