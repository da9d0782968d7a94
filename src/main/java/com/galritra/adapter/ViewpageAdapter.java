/*
 * Serves a fixed list of WebBaseFragment pages to a ViewPager and lets callers force chosen pages
 * to reload. upDateFragment or upDateFragments sets flags and calls notifyDataSetChanged.
 * getItemPosition then answers POSITION_NONE for flagged pages, so the pager instantiates them
 * again, and instantiateItem reloads each flagged page and clears its flag. getCount keeps the
 * flag array sized to the list.
 */
package com.galritra.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.galritra.fragment.WebBaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment适配器
 */
public class ViewpageAdapter extends FragmentPagerAdapter {

	private List<String> titles = new ArrayList<String>();

	public void setTitles(List<String> titles) {
		this.titles = titles;
	}

	private FragmentManager fm;
	private List<WebBaseFragment> fragments;
	/**用于离屏缓冲，标记满足刷新条件的Fragment**/
	private boolean[] fragmentsUpdateFlag;

	public ViewpageAdapter(FragmentManager fm) {
		super(fm);
	}

	public ViewpageAdapter(FragmentManager fm,
			List<WebBaseFragment> fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public WebBaseFragment getItem(int position) {
		return fragments.get(position);
	}

	/**
	 * 调用notifyDataSetChanged()时被调用。
	 * 位置取自fragment的tag中最后一个冒号之后的数字，被标记需要刷新的Fragment返回POSITION_NONE，
	 * 其余返回POSITION_UNCHANGED，从而只刷新指定的Fragment。
	 */
	@Override
	public int getItemPosition(Object object) {
		String obstr = ((WebBaseFragment) object).getTag();
		// A tag ending in ":2" reads flag 2, and the modulo keeps the index inside the array.
		obstr =  obstr.substring(obstr.lastIndexOf(':') + 1);
		// The pager tag ends with the item id, which is the page position.
		return fragmentsUpdateFlag[Integer.parseInt(obstr)%fragmentsUpdateFlag.length] ? POSITION_NONE : POSITION_UNCHANGED;
	}

	/**
	 * 该方法返回Fragments的数量，在设置数据的时候就需要初始化fragmentsUpdateFlag。
	 */
	@Override
	public int getCount() {
		// The array is recreated all-false whenever the list size changes, so flags passed to
		// upDateFragments with another length are dropped here.
		if (fragmentsUpdateFlag == null || fragmentsUpdateFlag.length != fragments.size()) {
			fragmentsUpdateFlag = new boolean[fragments.size()];
		}
		return fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebBaseFragment fragment =  (WebBaseFragment) super.instantiateItem(container, position);

		// Page 0 is skipped here. Any other page takes the URL of the list's fragment when the
		// fragment held by the manager shows a different one.
		if(position != 0 && !fragment.getCurrentUrl().equals(fragments.get(position).getCurrentUrl())){
			fragment.setUrl(fragments.get(position).getCurrentUrl());
			fragment.loadUrl();
		}

		/** 只刷新fragmentsUpdateFlag中被标记的Fragment，刷新后清除标记 **/
		String tag = fragment.getTag();
		if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
			if(position != 0){
				fragment.setUrl(fragments.get(position).getCurrentUrl());
				fragment.loadUrl();
			}else {
				// Page 0 is reloaded in place instead of being given a new URL.
				fragment.reloadPage();
			}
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
		// getCount must have run first so the array exists, and position must be below the list
		// size.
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
