/*
 * Runs the discovery screen: a pager of web fragments with a recommend tab followed by one tab per
 * category, plus header buttons for search, category picking and QR scanning. Creation builds the
 * pager from cached login categories, then starts worker threads that load topics, report
 * first-login details and stored error logs, and fetch categories when needed. Workers pass
 * results to the handler by message code (1 topics, 1203 first-login done, 2 categories). The
 * fragments and titles lists are shared with the adapter and tab strip and rebuilt in place by
 * addList.
 */
package com.galritra.activity.web;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galritra.CaptureActivity;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.GetBusinessZoneTask;
import com.galritra.activity.TextCategoryActivity;
import com.galritra.adapter.ViewpageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Category;
import com.galritra.entity.HuaTi;
import com.galritra.entity.Login;
import com.galritra.fragment.AllFragment;
import com.galritra.fragment.WebBaseFragment;
import com.galritra.global.MD5;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.TopShangquanView;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * @see 获取发现界面wap操作
 */
public class ShangQuanActivity extends OChatBaseActivity implements View.OnClickListener {
	private NoScrollViewPager viewPager;
	TopShangquanView shangquanView;
	private PagerSlidingTabStrip slidview;
	private ImageView Tocat, qrCode;
	private LinearLayout searchLayout;

	/**
	 * Network type sent with the first-login report: "WIFI", "GPRS", or empty for no or another
	 * connection.
	 */
	private String type = "";
	/**
	 * Filled by the getHuati worker thread; the handler and returnHuati use this same list.
	 */
	private List<HuaTi> huaTis = new ArrayList<>();
	/**
	 * Kept index-aligned with titles: index 0 is the recommend page and index i+1 the category at
	 * position i.
	 */
	List<WebBaseFragment> fragments;
	// 加载viewpageAdapter
	ViewpageAdapter viewpageAdapter;
	List<String> titles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 判断是否是自己退出的
		isExit = true;
		setContentView(R.layout.o2oshangquanwebview);
		super.onCreate(savedInstanceState);

		IntentFilter filter = new IntentFilter();
		filter.addAction("SEND_FRIEND_SUCCSS");
		setNavigationTitle(getString(R.string.friends_label));
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.icon_cplus);
		// Must run before getCater and the result handling, which both use the viewpageAdapter and
		// slidview assigned there.
		initViewpage();
		initView();
		getHuati();
		updateShangquan();
		// 非登录进入或没有分类时获取分类
		if (!getIntent().getBooleanExtra("isLogin", false) || getLoginInfo().CategoryList == null)
			getCater();
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume resets the NewSharingCount flag to false, then calls updateFoundTab.
		SharedPreferences share = StringsApp.getInstance().getSharedPreferences("FOUNDTAB_ACTIVITY_SHAREPREFRENCE", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = share.edit();
		editor.putBoolean("NewSharingCount", false);
		editor.commit();
		StringsApp.getInstance().updateFoundTab();
	}

	/**
	 * Created on the activity's thread, so messages from the worker threads are handled on the
	 * main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					shangquanView.setList(huaTis);
					Login login = getLoginInfo();
					login.HuatiList = huaTis;
					GalriTraCommon.saveLoginResult(ShangQuanActivity.this, login);
					// With fewer than four topics, e.g. three, the more entry is hidden; four or
					// more leave it as it was.
					if (huaTis.size() < 4)
						shangquanView.showMoreLayout(false);
					break;
				case 1203:
					// Code 1203: the first-login report succeeded, so false is stored under the
					// user ID and updateShangquan skips the report next time.
					SharedPreferences preferences = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed_ = preferences.edit();
					ed_.putBoolean(getLoginInfo().userID, false);
					ed_.commit();
					break;
				case 2:
					GalriTraCommon.getGalriTraInfo();
					// Code 2: categories from getCater; the recommend tab now uses the dynamic
					// index instead of the login address used by initViewpage.
					addList((List<Category>) msg.obj, "http://portal.market.example/dynamic/index");
					viewpageAdapter.notifyDataSetChanged();
					slidview.notifyDataSetChanged();
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.qr_code:
				Intent it = new Intent(this, CaptureActivity.class);
				shangquanView.showalphaLayout(false);
				startActivity(it);
				break;
			case R.id.to_cat:
				Intent intent1 = new Intent(this, TextCategoryActivity.class);
				startActivityForResult(intent1, 1);
				break;
			case R.id.search_layout:
				Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
				GalriTraCommon.getGalriTraInfo();
				intent.putExtra("url", "http://portal.market.example/search/topicindex");
				startActivity(intent);
				break;
		}
	}

	private void initView() {
		shangquanView = new TopShangquanView(this);
		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchLayout.setOnClickListener(this);
		Tocat = (ImageView) findViewById(R.id.to_cat);
		Tocat.setOnClickListener(this);
		qrCode = (ImageView) findViewById(R.id.qr_code);
		qrCode.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored and the tabs stay unchanged.
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
			case 1:
				// Case 1: a non-empty cateList rebuilds every tab, refreshes the first page and
				// jumps back to it; a null or empty list changes nothing.
				if (data.getSerializableExtra("cateList") != null && !((List<Category>) data.getSerializableExtra("cateList")).isEmpty()) {
					List<Category> oCategories = (List<Category>) data.getSerializableExtra("cateList");
					GalriTraCommon.getGalriTraInfo();
					addList(oCategories, "http://portal.market.example/dynamic/index");
					viewpageAdapter.setTitles(titles);
					slidview.notifyDataSetChanged();
					viewpageAdapter.upDateFragment(0);
					viewPager.setCurrentItem(0);
					setViewpagerOffscreen();
				}
				break;
			case 2:
				String str = data.getStringExtra("id");
				int num = -1;
				// Case 2: finds the returned id in the saved category list; the pager index is
				// that position plus one, because page 0 is recommend. E.g. a match at index 2
				// opens page 3, and no match leaves num at -1 and opens page 0.
				for (int i = 0; i < getNewLoginInfo().CategoryList.size(); i++) {
					if (str.equals(getNewLoginInfo().CategoryList.get(i).TypeID)) {
						num = i;
						break;
					}
				}
				viewpageAdapter.upDateFragment(num + 1);
				viewPager.setCurrentItem(num + 1);
				break;
		}
	}

	// 获取话题
	private void getHuati() {
		// Fetches topics off the main thread; they reach the views only through handler code 1,
		// and only when at least one exists.
		new Thread() {
			public void run() {
				super.run();
				try {
					huaTis.addAll(GalriTraCommon.getGalriTraInfo().getHuati());
					if (huaTis.size() > 0)
						handler.sendEmptyMessage(1);
				} catch (Exception e) {
					// A failed fetch is only logged, so no message is sent and the topic view
					// keeps its current list.
					e.printStackTrace();
				}
			};
		}.start();
	}


	@Override
	protected void onNavRightBtnClick() {
		shangquanView.showalphaLayout(true);
	}


	// 加载viewpage
	private void initViewpage() {
		slidview = (PagerSlidingTabStrip) findViewById(R.id.slid);
		viewPager = (NoScrollViewPager) findViewById(R.id.shangquan_viewpager);
		viewPager.removeAllViews();
		fragments = new ArrayList<>();
		// 第一次进来要添加
		if (getLoginInfo().CategoryList != null)
			addList(getLoginInfo().CategoryList, getLoginUrl());
		// Without a saved category list addList is skipped, so the adapter starts with no pages
		// until code 2 arrives.
		viewpageAdapter = new ViewpageAdapter(getSupportFragmentManager(), fragments);
		viewpageAdapter.setTitles(titles);
		viewPager.setAdapter(viewpageAdapter);
		viewPager.setCurrentItem(0);
		setViewpagerOffscreen();
		slidview.setViewPager(viewPager);
		slidview.setIndicatorColor(getResources().getColor(R.color.back_red));
		// Indicator height is 1 dp in pixels, e.g. 3 px at density 3.0.
		slidview.setIndicatorHeight(dip2px(this, 1f));
	}


	/**
	 * Starts the business-zone task, then, on a user's first login, sends screen size, OS release
	 * and network type; also uploads any stored error log and sets the install flag.
	 */
	private void updateShangquan() {
		GetBusinessZoneTask getBusinessZoneTask = new GetBusinessZoneTask(this, GalriTraCommon.getUid(this));
		getBusinessZoneTask.execute();
		SharedPreferences preferences = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
		// Keyed by user ID and defaulting to true, so each user counts as first-login until code
		// 1203 stores false.
		boolean isFirstLogin = preferences.getBoolean(getLoginInfo().userID, true);
		if (isFirstLogin) {
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			// Screen size as width*height, e.g. "1080*1920".
			final String fen = width + "*" + height;
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// 判断是否WiFi
			if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
				type = "WIFI";
			}
			// 判断GPRS
			else if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				type = "GPRS";
			}
			new Thread() {
				public void run() {
					super.run();
					try {
						GalriTraCommon.getGalriTraInfo().FirstLoginUpdataInfo(getLoginInfo().userID, fen, Build.VERSION.RELEASE, type);
						// Only a successful report clears the flag; a GalriTraException leaves it
						// true, so the report is tried again on the next create.
						handler.sendEmptyMessage(1203);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		initTabViews();

		// 上传错误日志 获取
		SharedPreferences share = StringsApp.getInstance().getSharedPreferences("erromessg", MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed_ = share.edit();
		final String Erro = share.getString("erromessg", "");
		if (!StringHelper.isNullOrEmpty(Erro) && GalriTraCommon.verifyNetwork(ShangQuanActivity.this)) {
			// The stored log is cleared before the upload thread starts, so it is sent at most
			// once whether or not the upload succeeds.
			ed_.putString("erromessg", "");
			ed_.commit();
			new Thread() {
				public void run() {
					super.run();
					try {
						GalriTraCommon.getGalriTraInfo().CatchException(getLoginInfo().userID, Erro);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}

		if (!GalritraCenter.getInstance().sharedHelper.getBoolean("galritra", "firstinstall")) {
			GalritraCenter.getInstance().sharedHelper.putBoolean("galritra", "firstinstall", true);
		}
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel: 1 dp at density 1.5 gives 1.5 + 0.5 =
	 * 2.0, so 2 px.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	// viewpage添加
	private void addList(List<Category> list, String url) {
		// Both lists are cleared together and filled in step, so they keep the same length and
		// order; a null list leaves only the recommend tab.
		fragments.clear();
		titles.clear();
		AllFragment fragment = new AllFragment();
		fragment.setUrl(url);
		fragments.add(fragment);
		titles.add(getString(R.string.recommend));
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				AllFragment fragment1 = new AllFragment();
				GalriTraCommon.getGalriTraInfo();
				// Each category page is the dynamic index with indexcode set to that category's
				// TypeID.
				fragment1.setUrl("http://portal.market.example/dynamic/index?indexcode=" + list.get(i).TypeID);
				titles.add(list.get(i).CategoryName);
				fragments.add(fragment1);
			}
		}
	}

	private String getLoginUrl() {
		return "http://portal.market.example/home/qstrlogin?name=" + Uri.encode(getLoginInfo().userName) + "&str=" + new MD5().get32MD5Str(getLoginInfo().password) + "&lang=" + GalriTraCommon.getLanguage()
				+ "&todynamic=1";
	}

	/**
	 * Returns the field itself, the same list the getHuati thread appends to.
	 */
	public List<HuaTi> returnHuati() {
		return huaTis;
	}

	// 设置viewpage是否能滑动
	public void setIsNoScroll(boolean isNoScroll) {
		if (viewPager != null)
			viewPager.setNoScroll(isNoScroll);
	}

	// 获取分类
	public void getCater() {
		if (GalriTraCommon.verifyNetwork(ShangQuanActivity.this)) {
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Login login = getLoginInfo();
						List<Category> list = GalriTraCommon.getGalriTraInfo().getMysCat(login.userID);
						login.CategoryList = list;
						login.lan = GalriTraCommon.getLanguage();
						GalriTraCommon.saveLoginResult(ShangQuanActivity.this, login);
						Message message = new Message();
						message.obj = list;
						message.what = 2;
						// Hands the list to handler code 2, which rebuilds the tabs on the main
						// thread; an exception is only logged and sends nothing.
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	public void setViewpagerOffscreen() {
		// The limit equals the fragment count, e.g. 6 for recommend plus five categories, so every
		// tab stays loaded.
		viewPager.setOffscreenPageLimit(fragments.size());
	}
}
