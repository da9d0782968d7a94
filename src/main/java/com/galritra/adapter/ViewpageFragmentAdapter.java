/*
 * Serves a fixed list of GalritraBaseFragment pages to a ViewPager with per-page refresh flags.
 * upDateFragment or upDateFragments sets flags and calls notifyDataSetChanged. getItemPosition
 * returns POSITION_NONE for flagged pages so the pager rebuilds them, and instantiateItem clears
 * the flag once the page is back. No content is reloaded here; a flagged page only goes through
 * the super call again.
 */
package com.galritra.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galritra.fragment.basefragment.GalritraBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment适配器
 */
public class ViewpageFragmentAdapter extends FragmentPagerAdapter {

	private List<String> titles = new ArrayList<String>();

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	private FragmentManager fm;
	private List<GalritraBaseFragment> fragments;
	/**用于离屏缓冲，标记满足刷新条件的Fragment**/
	private boolean[] fragmentsUpdateFlag;

	public ViewpageFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public ViewpageFragmentAdapter(FragmentManager fm,
								   List<GalritraBaseFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles come only from setTitles, and the default list is empty, so each position needs
		// an entry.
		return titles.get(position);
	}

	@Override
	public GalritraBaseFragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * 调用notifyDataSetChanged()时被调用。
	 * 位置取自fragment的tag中最后一个冒号之后的数字，被标记需要刷新的Fragment返回POSITION_NONE，
	 * 其余返回POSITION_UNCHANGED，从而只刷新指定的Fragment。
	 */
	@Override
	public int getItemPosition(Object object) {
		String obstr = ((GalritraBaseFragment) object).getTag();
		// A tag ending in ":1" reads flag 1, and the modulo keeps the index inside the array.
		obstr =  obstr.substring(obstr.lastIndexOf(':') + 1);
		// The pager tag ends with the item id, which is the page position.
		return fragmentsUpdateFlag[Integer.parseInt(obstr)%fragmentsUpdateFlag.length] ? POSITION_NONE : POSITION_UNCHANGED;
	}

	/**
	 * 该方法返回Fragments的数量，在设置数据的时候就需要初始化fragmentsUpdateFlag。
	 */
	@Override
	public int getCount() {
		// Flags are reset to all false whenever the list size changes, which drops any array of
		// another length passed to upDateFragments.
		if (fragmentsUpdateFlag == null || fragmentsUpdateFlag.length != fragments.size()) {
			fragmentsUpdateFlag = new boolean[fragments.size()];
		}
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		GalritraBaseFragment fragment =  (GalritraBaseFragment) super.instantiateItem(container, position);

		/** 页面已加载，清除该页的刷新标记 **/
		if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
			fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
		}
		return fragment;
	}




	/**
	 * 标记指定position的Fragment需要刷新，并调用notifyDataSetChanged()
	 *
	 * @param position
	 */
	public void upDateFragment(int position) {
		// getCount must have run so the array exists, and position must be below the list size.
		fragmentsUpdateFlag[position] = true;
		notifyDataSetChanged();
	}

	/**
	 * 设置需要刷新的Fragment标记集合，并调用notifyDataSetChanged()
	 *
	 * @param fragmentsUpdateFlag
	 */
	public void upDateFragments(boolean[] fragmentsUpdateFlag) {
		this.fragmentsUpdateFlag = fragmentsUpdateFlag;
		notifyDataSetChanged();
	}
}
