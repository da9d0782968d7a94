/*
 * Intro pager shown without login. It has four pages, each built by SplashFragment from a
 * background drawable, a top string and a bottom string. A parallax pager scrolls the pages and
 * switches background colors, and a circle indicator follows it. initData fills the three parallel
 * lists, where index i of each list belongs to page i. into() moves on to the login screen and
 * finishes this activity.
 */
package com.galritra.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.fragment.SplashFragment;
import com.galritra.view.ParallaxViewPager;
import com.galritra.view.circlepagerselecter.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends GalritraBaseActivity {

	private List<Integer> bgcolors = new ArrayList<Integer>();

	private List<Integer> toptxts = new ArrayList<Integer>();
	private List<Integer> bottomtxts = new ArrayList<Integer>();
	// 指示器
	private CirclePageIndicator splash_indicator;
	private ParallaxViewPager parallaxviewpager;
	private int pageState;

	@Override
	protected void initData() {
		super.initData();
		bgcolors.add(R.color.splash_bg1);
		bgcolors.add(R.color.splash_bg2);
		bgcolors.add(R.color.splash_bg3);
		bgcolors.add(R.color.splash_bg4);

		toptxts.add(R.string.splash_first_top);
		toptxts.add(R.string.splash_second_top);
		toptxts.add(R.string.splash_three_top);
		toptxts.add(R.string.splash_four_top);
		bottomtxts.add(R.string.splash_first_bottom);
		bottomtxts.add(R.string.splash_second_bottom);
		bottomtxts.add(R.string.splash_three_bottom);
		bottomtxts.add(R.string.splash_four_bottom);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	protected void initView() {
		splash_indicator = (CirclePageIndicator) findViewById(R.id.splash_indicator);
		parallaxviewpager = (ParallaxViewPager) findViewById(R.id.parallaxviewpager);
	}

	@Override
	protected void initVoid() {
		// The decor's first child is moved up by the status bar height and the pager is padded
		// down by the same amount. This way the page background is drawn behind the status bar
		// while the content starts below it.
		ViewGroup decor = (ViewGroup) getWindow().getDecorView();
		ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
		setOConnectCool(false);
		setMargins(decorChild, 0, -getStatusBarHeight(), 0, 0);
		parallaxviewpager.setPadding(0, getStatusBarHeight(), 0, 0);

		parallaxviewpager.setBackColorList(bgcolors);

		parallaxviewpager.setOverlapPercentage(0.8f).setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return SplashFragment.newInstance(getbgItem(position), toptxts.get(position), bottomtxts.get(position));
			}

			@Override
			public int getCount() {
				// Fixed at 4 to match the four entries in each list and the four cases of
				// getbgItem.
				return 4;
			}
		});
		splash_indicator.setViewPager(parallaxviewpager);

	}

	@Override
	protected int mainLayout() {
		return R.layout.activity_splash;
	}

	/**
	 * Maps pages 0 to 3 to their background drawables; any other position returns 0.
	 */
	private int getbgItem(int position) {
		int bgRes = 0;
		switch (position) {
		case 0:
			bgRes = R.drawable.splash_bg_item1;
			break;
		case 1:
			bgRes = R.drawable.splash_bg_item2;
			break;
		case 2:
			bgRes = R.drawable.splash_bg_item3;
			break;
		case 3:
			bgRes = R.drawable.splash_bg_item4;
			break;
		}
		return bgRes;
	}

	public void into() {
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

}
