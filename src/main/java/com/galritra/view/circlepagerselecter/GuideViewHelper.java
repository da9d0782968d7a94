/*
 * Ties a circle page indicator and a ColorAnimationView to one ViewPager. The constructor requires
 * the pager to have an adapter. It hands the pager to the indicator, gives the animation view the
 * page colours and page count, and then registers itself as the pager's page change listener.
 * Scroll offsets go to both views, while selection and scroll-state changes go to the indicator
 * only. The PageIndicator methods delegate to the indicator, except the one-argument setViewPager,
 * which does nothing.
 */
package com.galritra.view.circlepagerselecter;

import android.support.v4.view.ViewPager;

import com.galritra.view.ColorAnimationView;

public class GuideViewHelper implements PageIndicator {
	private ColorAnimationView animationView;
	private CirclePageIndicator indicator;

	public GuideViewHelper(CirclePageIndicator indicator,
			ColorAnimationView animationView, ViewPager viewpager,
			int... resids) {
		if (viewpager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}

		this.indicator = indicator;
		this.animationView = animationView;
		indicator.setViewPager(viewpager);
		animationView.setPageColors(resids);
		// The page count comes from the adapter, since the pager may not have attached all
		// page views yet.
		animationView.setViewPagerChildCount(viewpager.getAdapter().getCount());
		// setOnPageChangeListener holds a single listener, so this replaces any set earlier,
		// including one indicator.setViewPager may have set. The indicator still gets events
		// through the forwarding methods below.
		viewpager.setOnPageChangeListener(this);

	}

	@Override
	public void setViewPager(ViewPager view) {

	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {

		indicator.setViewPager(view, initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		indicator.setCurrentItem(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		indicator.setOnPageChangeListener(listener);
	}

	@Override
	public void notifyDataSetChanged() {
		indicator.notifyDataSetChanged();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Both views follow the finger, so both need the fractional offset.
		indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		animationView
				.onPageScrolled(position, positionOffset, positionOffsetPixels);

	}

	@Override
	public void onPageSelected(int position) {
		indicator.onPageSelected(position);

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		indicator.onPageScrollStateChanged(state);

	}

}
