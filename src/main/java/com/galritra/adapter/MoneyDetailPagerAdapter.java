/*
 * The fragment list sets the page count and is used as given; titles are kept apart and can be set
 * later, and setTitles tells the pager to redraw so its tabs read them again.
 */
package com.galritra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments with a tab title each (the titles are given in the order of the fragments).
 */
public class MoneyDetailPagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private List<String> titles = new ArrayList<String>();

	public MoneyDetailPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
	}

	public void setTitles(List<String> titles) {
		this.titles = titles == null ? new ArrayList<String>() : titles;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Pages beyond the titles get an empty title: with three fragments and two titles, page 2
		// shows "".
		return position < titles.size() ? titles.get(position) : "";
	}
}
