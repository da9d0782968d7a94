/*
 * Builds two OrderFragment pages titled by the order_info and order_date strings. It wraps them in
 * a ViewpageAdapter on a NoScrollViewPager and links a PagerSlidingTabStrip to that pager so the
 * titles show as tabs.
 */
package com.galritra.activity;

import android.os.Bundle;

import com.galritra.R;
import com.galritra.adapter.ViewpageAdapter;
import com.galritra.fragment.OrderFragment;
import com.galritra.fragment.WebBaseFragment;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class OrderInfoActivity extends SwipeBackActivity {
	
	private NoScrollViewPager viewPager;
	private PagerSlidingTabStrip slidview;
	public List<WebBaseFragment> fragments = new ArrayList<WebBaseFragment>();;
	private List<String> titles = new ArrayList<String>();;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_info_layout);
		initView();
	}
	
	private void initView(){
		viewPager = (NoScrollViewPager) findViewById(R.id.order_viewpager);
		slidview = (PagerSlidingTabStrip)findViewById(R.id.slid);
		// Titles and fragments are added in pairs, so title i labels fragment i; both fragments
		// get an empty URL.
		titles.add(getString(R.string.order_info));
		addUrl("");
		titles.add(getString(R.string.order_date));
		addUrl("");;
		ViewpageAdapter viewpageAdapter = new ViewpageAdapter(getSupportFragmentManager(), fragments);
		viewpageAdapter.setTitles(titles);
		viewPager.setAdapter(viewpageAdapter);
		// The strip reads its pages from the pager's adapter, so the adapter must be set first.
		slidview.setViewPager(viewPager);
	}

	private void addUrl(String url){
		OrderFragment fragment = new OrderFragment();
		fragment.setUrl(url);
		fragments.add(fragment);
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}
}
