/*
 * Shows two swipeable tabs, HallComFragment and ProComFragment, under the collection title. A
 * PagerSlidingTabStrip is tied to a NoScrollViewPager, and the page titles are set on the pager
 * adapter in the same order as the fragments. The screen can open without a login.
 */
package com.galritra.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galritra.R;
import com.galritra.activity.myaccount.HallComFragment;
import com.galritra.activity.myaccount.ProComFragment;
import com.galritra.adapter.MoneyDetailPagerAdapter;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class EnterpriseProductsListActivity extends SwipeBackActivity{

	private NoScrollViewPager viewPager;
	private PagerSlidingTabStrip pagerSlidingTabStrip;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_detail_layout);
		setNavigationTitle(R.string.my_collection);
		initView();
	}

	private void initView() {
		viewPager = (NoScrollViewPager) findViewById(R.id.money_detail_viewpager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		HallComFragment _enterprise = new HallComFragment();
		ProComFragment _product = new ProComFragment();
		fragments.add(_enterprise);
		fragments.add(_product);
		// The fragment list and the title list must stay the same length and in the same order,
		// since the tab at index i shows titles.get(i).
		MoneyDetailPagerAdapter adapter = new MoneyDetailPagerAdapter(getSupportFragmentManager(),fragments);
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.hall_shop));
		titles.add(getString(R.string.newproduct));
		adapter.setTitles(titles);
		viewPager.setAdapter(adapter);
		// Keeps every page alive offscreen, so switching tabs does not rebuild either fragment.
		viewPager.setOffscreenPageLimit(fragments.size());
		pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slid);
		pagerSlidingTabStrip.setShouldExpand(true);
		pagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.black));
		pagerSlidingTabStrip.setDividerPadding(dip2px(this, 10));
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.back_red));
		pagerSlidingTabStrip.setIndicatorHeight(dip2px(this, 1));
		
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	/**
	 * Converts dp to whole pixels with rounding, for example 10dp at density 2.0 gives 20.5, which
	 * becomes 20.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}


}
