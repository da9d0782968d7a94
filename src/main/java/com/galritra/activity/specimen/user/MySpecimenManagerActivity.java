/*
 * Hosts four tabs of MySpecimenManagerFragment, each given a type from 0 to 3, in a pager with a
 * sliding tab strip whose titles carry counts. initData builds the titles and fragments before
 * initView hands them to the adapter. updateCount later rewrites that same titles list and asks
 * the strip to redraw, and refreshAll asks every fragment to reload.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.os.Handler;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.ViewpageFragmentAdapter;
import com.galritra.entity.sample.SampleManager;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MySpecimenManagerActivity extends GalritraBaseSwipeActivity{
	private Context context;
	
	private List<String> titles = new ArrayList<String>();
	
	private PagerSlidingTabStrip slidview;
	private NoScrollViewPager viewPager;
	private ViewpageFragmentAdapter adapter;
	private List<GalritraBaseFragment> fragments;
	
	private Handler handler = new Handler();
		
	@Override
	protected int mainLayout() {
		return R.layout.activity_sample_manager;
	}
	
	@Override
	protected void initData() {
		context = this;
		titles = new ArrayList<String>();
		// Every title starts with a count of zero, and updateCount replaces these counts once they
		// are known.
		titles.add(getString(R.string.sample_manager_1)+"(0)");
		titles.add(getString(R.string.sample_manager_2)+"(0)");
		titles.add(getString(R.string.sample_manager_3)+"(0)");
		titles.add(getString(R.string.sample_manager_4)+"(0)");
		fragments = new ArrayList<GalritraBaseFragment>();
		
		MySpecimenManagerFragment fragment_1 = new MySpecimenManagerFragment();
		MySpecimenManagerFragment fragment_2 = new MySpecimenManagerFragment();
		MySpecimenManagerFragment fragment_3 = new MySpecimenManagerFragment();
		MySpecimenManagerFragment fragment_4 = new MySpecimenManagerFragment();
		
		// Types 0 to 3 follow the title order, so the fragment at tab i has type i.
		fragment_1.setType(0);
		fragment_2.setType(1);
		fragment_3.setType(2);
		fragment_4.setType(3);
		
		fragments.add(fragment_1);
		fragments.add(fragment_2);
		fragments.add(fragment_3);
		fragments.add(fragment_4);
	}
	
	private void initHeader() {
		setNavigationTitle(R.string.sample_manager_title);
    }
	
	@Override
	protected void initView() {
		initHeader();
		viewPager = (NoScrollViewPager)findViewById(R.id.sample_manager_view_pager);
		adapter = new ViewpageFragmentAdapter(getSupportFragmentManager(), fragments);
		adapter.setTitles(titles);
		viewPager.setAdapter(adapter);
		// With an offscreen limit of 4, all four pages are kept alive instead of being rebuilt
		// when the user switches tabs.
		viewPager.setOffscreenPageLimit(4);
		
		slidview = (PagerSlidingTabStrip)findViewById(R.id.slid);
		slidview.setAllCaps(false);
		slidview.setViewPager(viewPager);
		slidview.setIndicatorColor(getResources().getColor(R.color.back_red));
		slidview.setIndicatorHeight(dipToPx(context, 1.f)); 

		// The starting tab comes from the "item" extra and defaults to the first tab.
		int item = getIntent().getIntExtra("item", 0);
		viewPager.setCurrentItem(item);
	}
	
	public void updateCount(final SampleManager m){
		// The Handler is created with the activity on its thread, so posting to it lets callers on
		// other threads use this method.
		handler.post(new Runnable(){
			@Override
			public void run() {
				List<String> tempStr = new ArrayList<String>();
				// A null argument leaves the temporary list empty, so all four titles are cleared
				// rather than kept.
				if(m != null){
					tempStr.add(getString(R.string.sample_manager_1)+"("+m.getAllCount()+")");
					tempStr.add(getString(R.string.sample_manager_2)+"("+m.getReferendumStausCount()+")");
					tempStr.add(getString(R.string.sample_manager_3)+"("+m.getIsTrueCount()+")");
					tempStr.add(getString(R.string.sample_manager_4)+"("+m.getFaildCount()+")");
				}
				// The same list object given to the adapter in initView is cleared and refilled
				// here, not replaced.
				titles.clear();
				titles.addAll(tempStr);
				slidview.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Calls refresh on every fragment that is a MySpecimenManagerFragment, which all four added in
	 * initData are.
	 */
	public void refreshAll(){
		for(GalritraBaseFragment fragemnt : fragments){
			if(fragemnt instanceof MySpecimenManagerFragment)
			{
				((MySpecimenManagerFragment)fragemnt).refresh();
			}
		}
	}
}
