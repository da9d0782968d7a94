package com.galritra.view.circlepagerselecter;

import android.support.v4.view.ViewPager;

/** Shows which page of a pager is current and follows the pager's paging. */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void notifyDataSetChanged();
}
