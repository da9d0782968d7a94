/*
 * Shows the buyer order pages in the base web fragment, starting at the dynamic index page. The
 * dynamic root and index pages load inside the WebView; every other link opens in
 * ShowByGetUrlAndNameActivity.
 */
package com.galritra.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.global.MD5;
import com.galritra.global.GalriTraCommon;

/**
 * 买家服订单
 *
 */
public class OrderFragment extends WebBaseJsFragment {

	@Override
	protected int mainLayout() {
		return R.layout.o2owebview;
	}

	@Override
	protected String getUrl() {
		return "http://oc.tradehall.example/dynamic/index";
	}

	@Override
	protected void addJavascriptInterface() {
	}

	@Override
	protected void initData() {
		isShangQuan = true;
	}

	@Override
	protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		//如果是订单页
		if (isNotJumpUrl(url)) {
			// Returning true after starting the activity keeps the WebView from loading the link
			// itself; SINGLE_TOP reuses the activity if it is already on top.
			return super.webViewShouldOverrideUrlLoading(view, url);
		} else {
			Intent intent = new Intent(getActivity(), ShowByGetUrlAndNameActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url", url);
			startActivity(intent);
			return true;
		}
	}
	
	/**
	 * webview开始加载时 调用的函数
	 */
	@Override
	protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
		super.webViewOnPageStarted(view, url, favicon);
		// The login URL is rebuilt on each call and compared case-insensitively; a match sets the
		// inherited isShowLoad flag.
		if(url.toLowerCase().equals(getLoginUrl().toLowerCase())){
			isShowLoad = true;
		}
	}
	/**
	 * 这个url 是否是不跳转的url
	 */
	public boolean isNotJumpUrl(String url) {
		// Only url is lowercased. It matches the dynamic root exactly, or anything that starts
		// with the dynamic/index address.
		if (url.toLowerCase().equals("http://oc.tradehall.example/dynamic")) {
			return true;
		} else if (url.toLowerCase().startsWith("http://oc.tradehall.example/dynamic/index")) {
			return true;
		}
		return false;
	}
	
	// 获取带登陆信息的连接
		private String getLoginUrl() {
			MD5 md5 = new MD5();
			// The query carries the URL-encoded user name, get32MD5Str of the password, the app
			// language and todynamic=1.
			String loginStr = "http://oc.tradehall.example/home/qstrlogin?name=" + Uri.encode(getLoginInfo().userName) + "&str="
					+ md5.get32MD5Str(getLoginInfo().password) + "&lang=" + GalriTraCommon.getLanguage() + "&todynamic=1";
			return loginStr;
		}
		
		@Override
		public View getScrollableView() {
			return mWebView;
		}
}
