/*
 * Hosts the second page of the company info screen: a ViewPager with two child fragments, switched
 * by two tabs that track the visible page. setUserId creates the children lazily and hands the ID
 * to both, so it works before or after initData. A pull down while the root view is at its top
 * goes back to page 1.
 */
package com.galritra.activity.cominfo;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.adapter.GalritraMainAdapter;
import com.galritra.fragment.basefragment.GalritraBaseFragment;

import java.util.ArrayList;
import java.util.List;

public class CompInfoFragment2 extends GalritraBaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private View tab1;
	private View tab2;

	private void showNextPage(){
		if(context instanceof CompInfoActivity){
			((CompInfoActivity)context).toPage(1);
		}
	}

	private ViewPager viewPager;

	private GalritraMainAdapter adapter;
	private List<GalritraBaseFragment> fragments;
	private Activity context;
	
	
	@Override
	protected void initData() {
		context = this.getActivity();
		initFrag();
	}

	@Override
	protected int mainLayout() {
		return R.layout.company_info_fragment2;
	}

	@Override
	protected void initView(View layoutView) {
		// These views are looked up in the activity's view tree rather than in layoutView.
		tab1 = context.findViewById(R.id.com_tab_1);
		tab2 = context.findViewById(R.id.com_tab_2);
		viewPager = (ViewPager)context.findViewById(R.id.cominfo_viewpager);
		// If the host is not an GalritraBaseActivity, the exception is caught and the pager is left
		// without an adapter.
		try {
			adapter = new GalritraMainAdapter(((GalritraBaseActivity)context).getSupportFragmentManager(), fragments);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		tab1.setSelected(true);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);

		// Pull-down detection is on this fragment's root view; the listener returns false, so
		// touches still reach the normal handling.
		layoutView.setOnTouchListener(new TouchListenerImpl());
	}
	/**
	 * viewpager改变事件
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// During a drag, position is the left page, so going from page 0 to 1 keeps tab1 selected
		// until page 1 is fully shown.
		switch (position) {
		case 0:
			tab1.setSelected(true);
			tab2.setSelected(false);
			break;
		case 1:
			tab1.setSelected(false);
			tab2.setSelected(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.com_tab_1:
			viewPager.setCurrentItem(0);
			break;
		case R.id.com_tab_2:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * initFrag guarantees the list exists, with CompInfoFragment21 at index 0 and
	 * CompInfoFragment22 at index 1, which the casts rely on.
	 */
	public void setUserId(String userId){
		initFrag();
		((CompInfoFragment21)fragments.get(0)).setUserId(userId);
		((CompInfoFragment22)fragments.get(1)).setUserId(userId);
	}

	/**
	 * Creates the children only once; later calls keep the same instances.
	 */
	private void initFrag(){
		if(fragments==null){
			fragments = new ArrayList<GalritraBaseFragment>();
			fragments.add(new CompInfoFragment21());
			fragments.add(new CompInfoFragment22());
		}
	}


	private class TouchListenerImpl implements android.view.View.OnTouchListener {
		boolean arriveBootmFlag = false;
		float dx = 0, dy = 0;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			Log.d("arriveBootmFlag",""+(dx-motionEvent.getX())+"   "+(dy-motionEvent.getY()));
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					dx = motionEvent.getX();
					dy = motionEvent.getY();
					int sy = view.getScrollY();
					if (sy == 0) {
						arriveBootmFlag = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					int scrollY = view.getScrollY();
					int height = view.getHeight();
					if (scrollY == 0) {
						// Needs the top to be reached at the down event or an earlier move, and a
						// downward travel over twice the sideways drift, e.g. down 120 with drift
						// 30 gives 120 > 60.
						if( arriveBootmFlag && motionEvent.getY()-dy > 2*Math.abs(motionEvent.getX()-dx)){
							showNextPage();
						}
						arriveBootmFlag = true;
					}else {
						arriveBootmFlag = false;
					}
					break;
				case MotionEvent.ACTION_UP:
					// Lifting the finger disarms, so every pull must start from the top again.
					arriveBootmFlag = false;
					break;
				default:
					break;
			}
			return false;
		}
	}



}
