/*
 * Serves the EmojiFragment at each position; FragmentPagerAdapter asks getItem only for a page
 * whose fragment its manager does not hold yet, keyed by position.
 */
package com.galritra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galritra.fragment.EmojiFragment;

import java.util.List;

/**
 * The pages of the emoji panel, one EmojiFragment each.
 */
public class ViewpagerEmFrAdapter extends FragmentPagerAdapter {
	private List<EmojiFragment> fragments;

	public ViewpagerEmFrAdapter(FragmentManager fm, List<EmojiFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return fragments == null ? 0 : fragments.size();
	}
}
