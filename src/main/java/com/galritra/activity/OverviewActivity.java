/*
 * Hosts the home web page in a WebBaseJsActivity and picks its start URL: either the active/index
 * page, shown for a limited time, or a login URL built from the stored login info. Links to detail
 * pages are sent off to ShowByGetUrlAndNameActivity. onCreate sets the base-class flags around
 * super.onCreate, starts GetBusinessZoneTask and registers a receiver that reloads the page on a
 * refresh broadcast. On a user's first login it reports screen size, OS release and network type
 * from a background thread, and the handler then records that the report was sent. Any error text
 * saved in the erromessg preferences is cleared and uploaded once a network is available.
 */
package com.galritra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.GetBusinessZoneTask;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.activity.web.WebBaseJsActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.global.MD5;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.MyWebView;

public class OverviewActivity extends WebBaseJsActivity {

	private LinearLayout tabLayout;
	private View tabLayout_view;
	/**
	 * Network label sent with the first-login report; stays empty when there is no active network
	 * or it is neither Wi-Fi nor mobile.
	 */
	private String type="" ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isNoBack and isLoadOnlyFirst are assigned before super.onCreate while isExit is assigned
		// after it; keep that order when moving these lines.
		setContentView(R.layout.activity_overview_o2_o);
		isNoBack = true;
		isLoadOnlyFirst = true;
		super.onCreate(savedInstanceState);
		isExit = true;

		GetBusinessZoneTask getBusinessZoneTask = new GetBusinessZoneTask(this, GalriTraCommon.getUid(this));
		getBusinessZoneTask.execute();

		//加入广播更新HomePage
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO");
		// Registered here and unregistered in onDestroy; the filter holds only the refresh action.
		registerReceiver(mBroadcastReceiver, intentFilter);
		SharedPreferences preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
		//是否是第一次登陆，如果是，则将登陆的时候用的信息统计起来传到服务器，第一次登陆完成后将本地保存的字段置为false
		final boolean isFirstLogin = preference.getBoolean(getLoginInfo().userID, true);

		if(isFirstLogin){
			//此处统计用户登陆设备分辨率
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;
			// Resolution string, e.g. a 1080 by 1920 screen gives "1080*1920".
			final String fen = width+"*"+height;
			ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if(info != null && info.getType() == ConnectivityManager.TYPE_WIFI){
				type = "WIFI";
			}else if(info != null && info.getType() == ConnectivityManager.TYPE_MOBILE){
				type = "GPRS";
			}
			// The network call runs off the UI thread; on success message 1203 goes to handler,
			// which clears the flag. If FirstLoginUpdataInfo throws, the flag stays true and the
			// report is tried again on the next onCreate.
			new Thread(){
				@Override
				public void run() {
					super.run();
					try {
						GalriTraCommon.getGalriTraInfo().FirstLoginUpdataInfo(getLoginInfo().userID, fen, Build.VERSION.RELEASE, type);
						handler.sendEmptyMessage(1203);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
				};
			}.start();
		}
		initTabViews();
		//SharedPreferences用来存储异常信息 Erro为从SharedPreferences中取出的异常信息字段
		SharedPreferences preference1 = StringsApp.getInstance().getSharedPreferences("erromessg", Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed_ = preference1.edit();
		// The default empty string means there is nothing to send.
		final String Erro = preference1.getString("erromessg", "");
		if(!StringHelper.isNullOrEmpty(Erro) && GalriTraCommon.verifyNetwork(OverviewActivity.this)){
			// The stored text is cleared before the upload starts, so a failed CatchException call
			// does not send it again later.
			ed_.putString("erromessg","");
			ed_.commit();
			new Thread(){
				@Override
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
		//客户端安装成功，在此处记录
		if(!GalritraCenter.getInstance().sharedHelper.getBoolean("galritra", "firstinstall")){
			GalritraCenter.getInstance().sharedHelper.putBoolean("galritra", "firstinstall", true);
		}
	}

	@Override
	protected void addJavascriptInterface() {
		// Exposes two Java objects to page scripts under the names overviewApi and getCamera.
		mWebView.addJavascriptInterface(new OverviewApi(), "overviewApi");
		mWebView.addJavascriptInterface(new GetCamera_OrderWeb(), "getCamera");

	}

	/**
	 * Created on the main thread; message 1203 stores false under the user ID, the same key
	 * onCreate reads, so the first-login report runs only until one upload succeeds.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 1203:
					//保证统计代码只执行一次，记录此值
					SharedPreferences preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
					SharedPreferences.Editor ed_ = preference.edit();
					ed_.putBoolean(getLoginInfo().userID, false);
					ed_.commit();
					break;
			}
		}
	};
	@Override

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * 接收器
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// startsWith rather than equals, so any action beginning with the refresh name
			// matches; the filter registers only that exact name.
			if (intent.getAction().startsWith("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO")) {
				String strUrl = mWebView.getUrl().split("\\?")[0].toLowerCase();
				if(!strUrl.equals("http://oc.shop.example/home") && !strUrl.equals("http://oc.shop.example/home/")){
					// Reloads with getUrl(), which again chooses between the active page and the
					// login URL.
					mWebView.loadUrl(getUrl());
					Log.i("jsmith", "重新加载");
				}
			}
		}
	};

	@Override
	protected void initWebView() {
		// Cast to MyWebView so the size listener below can be attached.
		mWebView = (MyWebView) findViewById(R.id.MyWebView);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);

		tabLayout_view = findViewById(R.id.tab_global_view);

		//初始化htmlview 监听器
		((MyWebView) mWebView).setOnSizeChangedListener(new MyWebView.OnSizeChangedListener() {

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				// On every size change the web view is reset to fill its FrameLayout parent and
				// redrawn.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				mWebView.setLayoutParams(params);
				mWebView.invalidate();
			}

		});

	}

	@Override
	protected String getUrl() {

		String url;
		//体验漫游
		if (!getIntent().getBooleanExtra("cometiyan", false)) {

			String userid = GalritraCenter.getInstance().sharedHelper.getString("Experience_the_tube ", "userid");
			long time = System.currentTimeMillis();
			String starttimestr = GalritraCenter.getInstance().sharedHelper.getString("Experience_the_tube ", "starttime");

			if (!StringHelper.isNullOrEmpty(starttimestr)) {
				long starttime = Long.parseLong(starttimestr);
				long lag = (time - starttime);
				// 1000*60*60*8 = 28,800,000 ms. E.g. a start time 3 hours ago gives lag
				// 10,800,000, under the limit, so active/index is loaded.
				if (userid.equals(getLoginInfo().userID) && lag < (1000 * 60 * 60 * 8)) {
					url = "http://oc.shop.example/active/index";
				} else {
					url = getLoginMainUrl();
				}

			} else {
				url = getLoginMainUrl();
			}
		} else {
			// With the extra, the current user and time are saved as a new start, so later calls
			// within eight hours return the same page.
			GalritraCenter.getInstance().sharedHelper.putString("Experience_the_tube ", "userid", GalriTraCommon.getUserId(mContext));
			GalritraCenter.getInstance().sharedHelper.putString("Experience_the_tube ", "starttime", System.currentTimeMillis() + "");
			url = "http://oc.shop.example/active/index";
		}

		return url;
	}

	@Override
	protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		boolean webViewShouldOverrideUrlLoading;
		// Detail URLs open in ShowByGetUrlAndNameActivity and return true so this WebView does not
		// navigate; all other URLs use the base handling.
		if(!isNotMainUrl(url)) {
			webViewShouldOverrideUrlLoading = super.webViewShouldOverrideUrlLoading(view, url);
		}else{
			Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			webViewShouldOverrideUrlLoading =  true;
		}
		return webViewShouldOverrideUrlLoading;
	}

	/**
	 * Empty override: page starts take no action here.
	 */
	@Override
	protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
	}

	private String getLoginMainUrl() {
		// The user name is percent-encoded with Uri.encode, the password goes through
		// MD5.get32MD5Str, and the language comes from GalriTraCommon.
		return "http://oc.shop.example/home/qstrlogin?name=" + Uri.encode(getLoginInfo().userName) + "&str=" + new MD5().get32MD5Str(getLoginInfo().password) + "&lang=" + GalriTraCommon.getLanguage();
	}

	/**
	 * 判断URL是否是除了主页的其它页面
     */
	private boolean isNotMainUrl(String url){
		// Case-insensitive prefix test; each prefix also matches any longer path that starts with
		// it.
		return  url.toLowerCase().startsWith("http://oc.shop.example/product/cdetail") ||
				url.toLowerCase().startsWith("http://oc.shop.example/product/detail") ||
				url.toLowerCase().startsWith("http://oc.shop.example/supplier/detail") ||
				url.toLowerCase().startsWith("http://oc.shop.example/supplier/supplierdetail") ||
				url.toLowerCase().startsWith("http://oc.shop.example/user/detail") ||
				url.toLowerCase().startsWith("http://oc.shop.example/product/detail");
	}
}
