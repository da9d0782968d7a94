/*
 * Pages a fixed list of fragments in a ViewPager and lets callers force chosen pages to be
 * rebuilt. One boolean flag per position marks pages to refresh: upDateFragment or upDateFragments
 * set flags and call notifyDataSetChanged, getItemPosition then reports flagged pages as
 * POSITION_NONE, and instantiateItem passes a flagged fragment through the subclass's
 * reflashFragment and clears its flag.
 */
package com.galritra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public abstract class GalritraBaseFragmentAdapter<T extends Fragment> extends FragmentPagerAdapter {
	protected boolean[] fragmentsUpdateFlag;
	protected List<T> fragments;

	public GalritraBaseFragmentAdapter(FragmentManager fm, List<T> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// The flag array is recreated, all false, whenever its length differs from the list size,
		// so flags set before a size change are dropped.
		if (fragmentsUpdateFlag == null || fragmentsUpdateFlag.length != fragments.size()) {
			fragmentsUpdateFlag = new boolean[fragments.size()];
		}
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public int getItemPosition(Object object) {
		String obstr = object.toString();
		// The page index comes from the second-to-last character of the object's string form: a
		// string ending "...3}" gives "3", which is then taken modulo the flag count.
		String position = obstr.substring(obstr.length() - 2, obstr.length() - 1);
		if (fragmentsUpdateFlag[Integer.parseInt(position) % fragmentsUpdateFlag.length]) {
			return POSITION_NONE;
		} else {
			return POSITION_UNCHANGED;
		}

	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		T fragment = (T) super.instantiateItem(container, position);
		// Flag and clear happen together here, so each upDateFragment call causes one refresh of
		// that page.
		if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
			fragment = reflashFragment(fragment);
			fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
		}

		return fragment;
	}

	protected abstract T reflashFragment(T oldFragment);

	public void upDateFragment(int position) {
		fragmentsUpdateFlag[position] = true;
		notifyDataSetChanged();
	}

	public void upDateFragments(boolean[] updateFlag) {
		fragmentsUpdateFlag = updateFlag;
		notifyDataSetChanged();
	}
}
