/*
 * Shows money details in two tabs on a pager that does not scroll by swipe: a YuanFragment of type
 * "USD" first, then one of type "CNY". The tab strip is bound to the pager, and the navigation
 * bar's help button opens PayLimitActivity.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galritra.R;
import com.galritra.adapter.MoneyDetailPagerAdapter;
import com.galritra.fragment.YuanFragment;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 资金明细
 */
public class MoneyDetailActivity extends SwipeBackActivity {

	private PagerSlidingTabStrip pagerSlidingTabStrip;
	private NoScrollViewPager viewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_detail_layout);
		setNavigationTitle(R.string.money_detail);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.new_help);
		initView();
	}
	
	private void initView(){
		viewPager = (NoScrollViewPager)findViewById(R.id.money_detail_viewpager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		YuanFragment fragmentUSD = new YuanFragment();
		// Each fragment gets its currency type before it is handed to the pager adapter.
		fragmentUSD.setmoneyType("USD");
		YuanFragment fragmentCNY = new YuanFragment();
		fragmentCNY.setmoneyType("CNY");

		fragments.add(fragmentUSD);
		fragments.add(fragmentCNY);
		
		MoneyDetailPagerAdapter mPagerAdapter = new MoneyDetailPagerAdapter(getSupportFragmentManager(), fragments);
		List<String> titles = new ArrayList<String>();
		titles.add(getString(R.string.money_dollar));
		titles.add(getString(R.string.money_yuan));
		// Titles go in the same order as the fragments, so the first tab is money_dollar for
		// "USD".
		mPagerAdapter.setTitles(titles);
		viewPager.setAdapter(mPagerAdapter);
        // The offscreen limit equals the fragment count, 2, so both pages stay loaded when
        // switching tabs.
        viewPager.setOffscreenPageLimit(fragments.size());
        
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slid);
		pagerSlidingTabStrip.setShouldExpand(true);
		pagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.black));
		pagerSlidingTabStrip.setDividerPadding(dip2px(this, 10));
		// Bound after the pager has its adapter, which the strip reads for tabs and titles.
		pagerSlidingTabStrip.setViewPager(viewPager);
		pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.back_red));
		pagerSlidingTabStrip.setIndicatorHeight(dip2px(this, 1));
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	@Override
	protected void onNavRightBtnClick() {
		startActivity(new Intent(this,PayLimitActivity.class));
	}
	
	/**
	 * Converts density-independent pixels to pixels, adding 0.5 before truncating so the result
	 * rounds to the nearest pixel. At density 1.5, 1dp gives 1.5 + 0.5 = 2.0, so 2px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
