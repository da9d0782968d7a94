package com.galritra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The pages of a user's profile. The list is the caller's: after it removes a page and notifies,
 * the removed page is dropped from the pager.
 */
public class UserInfoFragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public UserInfoFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public long getItemId(int position) {
		// Keyed by the fragment, so a page that moves keeps its own fragment.
		return System.identityHashCode(fragments.get(position));
	}

	@Override
	public int getItemPosition(Object object) {
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}
}
