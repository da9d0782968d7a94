/*
 * Shows the user's orders as a row of tabbed web pages, each tab labelled with an order count
 * fetched from the server. onCreate binds the views and calls getOderNumber(false), whose worker
 * thread posts the counts to the handler. The handler builds one OrderFragment per tab and a
 * matching title, so fragments and titles must stay the same length and in the same order. A later
 * getOderNumber(true) reuses the built adapter: it flags pages for reload and rewrites the titles.
 * A receiver, registered in onCreate and unregistered in onDestroy, pushes a stored value into the
 * visible page as a script call.
 */
package com.galritra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.ViewpageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OrderNumbers;
import com.galritra.fragment.OrderFragment;
import com.galritra.fragment.WebBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class NewOrderActivity extends OChatBaseActivity{

	/**
	 * Both codes carry an OrderNumbers in msg.obj. GET_ORDER_NUMBER builds the tabs, and
	 * REFRESH_ORDER only reloads pages and relabels them. ORDER_NUMBER_FAILED, a failed count
	 * request, only hides the dialog and says so.
	 */
	private static final int GET_ORDER_NUMBER=0x001;
	private static final int REFRESH_ORDER = 0x002;
	private static final int ORDER_NUMBER_FAILED = 0x003;
	/**
	 * Assigned in initView; setIsNoScroll checks it for null because that public method can be
	 * called before then.
	 */
	private  NoScrollViewPager viewPager ;
	private   PagerSlidingTabStrip slidview;
	/**
	 * Filled only by addUrl in the GET_ORDER_NUMBER branch, so index i here is always the page
	 * whose label is titles.get(i).
	 */
	public List<WebBaseFragment> fragments = new ArrayList<WebBaseFragment>();
	private List<String> titles=new ArrayList<String>();
	
	/**
	 * Set only by the GET_ORDER_NUMBER branch, which the REFRESH_ORDER branch relies on having run
	 * first.
	 */
	ViewpageAdapter viewpageAdapter;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout);
		setNavigationTitle(getString(R.string.all_order));
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.search_icon1);
		initView();
		// initView must run first because the handler later uses viewPager and slidview when the
		// counts arrive.
		getOderNumber(false);
		// Registered after the fetch has only started, so onReceive checks that tabs exist before
		// indexing fragments.
		registerWebReceiver();
		
	}
	
	private void registerWebReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BROADCast_To_Loadjs");
		registerReceiver(receiver, filter);
	}

	
	/**
	 * Created with the activity on the main thread, so handleMessage runs there and can touch the
	 * views the worker thread cannot.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_ORDER_NUMBER:
				OrderNumbers numbers =(OrderNumbers) msg.obj;
				
				// Each label is followed by its count, e.g. a count of 12 gives "<label>(12)";
				// pairing each titles.add with the next addUrl keeps tab i bound to page i.
				titles.add(getString(R.string.all_order)+"("+numbers.all+")");
				addUrl("http://oc.galritra.com/order/list/-1");
				
				titles.add(getString(R.string.wait_search)+"("+numbers.None+")");
				addUrl("http://oc.galritra.com/order/list/0");
				
				titles.add(getString(R.string.wait_pay)+"("+numbers.Inquiry+")");
				addUrl("http://oc.galritra.com/order/list/1");
				
				titles.add(getString(R.string.wait_send)+"("+numbers.Pay+")");
				addUrl("http://oc.galritra.com/order/list/3");
				
				titles.add(getString(R.string.wait_rea)+"("+numbers.Send+")");
				addUrl("http://oc.galritra.com/order/list/4");
				
				titles.add(getString(R.string.finish_oredr)+"("+numbers.Recive+")");
				addUrl("http://oc.galritra.com/order/list/5");
				
				titles.add(getString(R.string.order_question)+"("+numbers.Dispute+")");
				addUrl("http://oc.galritra.com/order/list/16");
				
				titles.add(getString(R.string.finish_pay)+"("+numbers.Cancel+")");
				addUrl("http://oc.galritra.com/order/list/32");
				viewpageAdapter =
						new ViewpageAdapter(getSupportFragmentManager(), fragments);
				viewpageAdapter.setTitles(titles);
				viewPager.setAdapter(viewpageAdapter);
				// A limit equal to the page count (8 here) keeps every page alive, so switching
				// tabs does not reload them.
				viewPager.setOffscreenPageLimit(fragments.size());
				
				slidview.setViewPager(viewPager);
		        slidview.setIndicatorColor(NewOrderActivity.this.getResources().getColor(R.color.back_red));
		        slidview.setIndicatorHeight(dip2px(NewOrderActivity.this, 1));
		        // Keeps the navigation title in step with the tab the user selects.
		        slidview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int position) {
						setNavigationTitle(titles.get(position));
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
						
					}
				});
		        // The "item" extra picks the starting tab, default 0; it must be 0 to 7 because
		        // the next line indexes titles with it.
		        viewPager.setCurrentItem(getIntent().getIntExtra("item", 0));
				setNavigationTitle(titles.get(getIntent().getIntExtra("item", 0)));
				hideProgressDialog();
				break;
				
				
			case REFRESH_ORDER:
				OrderNumbers nums =(OrderNumbers) msg.obj;
				
				// every page except the visible one is marked for reload
				boolean[] flags = new boolean[fragments.size()];
				for (int i = 0; i <fragments.size(); i++) {
					if(viewPager.getCurrentItem() != i){
						
						flags[i] = true;
					}
				}
				
				viewpageAdapter.upDateFragments(flags);
				
				// Refilled in the same order as the first load so each count stays on its own tab.
				titles.clear();
				titles.add(getString(R.string.all_order)+"("+nums.all+")");
				titles.add(getString(R.string.wait_search)+"("+nums.None+")");
				titles.add(getString(R.string.wait_pay)+"("+nums.Inquiry+")");
				titles.add(getString(R.string.wait_send)+"("+nums.Pay+")");
				titles.add(getString(R.string.wait_rea)+"("+nums.Send+")");
				titles.add(getString(R.string.finish_oredr)+"("+nums.Recive+")");
				titles.add(getString(R.string.order_question)+"("+nums.Dispute+")");
				titles.add(getString(R.string.finish_pay)+"("+nums.Cancel+")");
				
				slidview.notifyDataSetChanged();
				hideProgressDialog();
				break;
			case ORDER_NUMBER_FAILED:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			default:
				break;
			}
		}
	};
	private void initView(){
		viewPager = (NoScrollViewPager) findViewById(R.id.order_viewpager);
        slidview = (PagerSlidingTabStrip) findViewById(R.id.slid);
        slidview.setAllCaps(false);
	}
	
	
	/**
	 * Appends one page; the call order decides its tab position.
	 */
	private void addUrl(String url){
		OrderFragment orderFragment=new OrderFragment();
		orderFragment.setUrl(url);
		fragments.add(orderFragment);
	}
	@Override
	protected void onNavRightBtnClick() {
		Intent i = new Intent(this,ShowByGetUrlAndNameActivity.class);
		i.putExtra("url", "http://oc.galritra.com/Order/search");
		startActivity(i);
		// Opens the order search page in a web activity, then lets the base class handle the
		// click.
		super.onNavRightBtnClick();
	}
	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	/**
	 * Scales by screen density and adds 0.5 before truncating to round to the nearest pixel, e.g.
	 * 1dp at density 2.0 gives 2.5, so 2, and at 1.5 gives 2.0, so 2.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * Fetches the counts off the main thread and posts them to the handler. On failure
	 * ORDER_NUMBER_FAILED is posted, and a first load builds no tabs.
	 */
	public void getOderNumber(final boolean isRefresh){
		// Shown here and hidden again by each of the three handler branches.
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread(){
			public void run() {
				super.run();
				try {
					OrderNumbers result = GalriTraCommon.getGalriTraInfo().getOrderNum(getLoginInfo().userID);
					
					Message msg =new Message();
					// The same fetch serves both cases; only the message code decides whether tabs
					// are built or refreshed.
					if(isRefresh){
						msg.what = REFRESH_ORDER;
					}else{
						msg.what = GET_ORDER_NUMBER;
					}
					msg.obj =result;
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including the count request, ends in the failure code, so the
					// dialog is still dismissed.
					handler.sendEmptyMessage(ORDER_NUMBER_FAILED);
				}
			};
		}.start();
	}
	public void setIsNoScroll(boolean isNoScroll){
		if(viewPager!=null){
			viewPager.setNoScroll(isNoScroll);
		}
	}
	/**
	 * Passes the stored "webfile"/"notice" value into the visible page as setNotice('<value>').
	 * The pager's current item is used as the index; with no tabs built yet there is no page.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("BROADCast_To_Loadjs") && !fragments.isEmpty()) {
				String state = GalritraCenter.getInstance().sharedHelper.getString("webfile", "notice");
				fragments.get(viewPager.getCurrentItem()).loadJS("setNotice('" + state + "')");
			}
		}

	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerWebReceiver in onCreate.
		unregisterReceiver(receiver);
	}
}
