/*
 * Loads a web address handed in by the message screen and, as each page starts, switches between
 * the native header and the page's own loading title. Back taps and title updates go through the
 * inherited handler instead of acting inline.
 */
package com.galritra.activity.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.galritra.R;

/**
 * 消息界面进入的activity 中的 webview
 */
public class ChatMainUrlActivity extends WebBaseJsActivity {
	/**
	 * Start address read from the "url" extra; getUrl returns it unchanged.
	 */
	String url_msg;
	private View header_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.o2onewswebview);
		isNews = true;
		url_msg = getIntent().getStringExtra("url");
		header_view = findViewById(R.id.id_nav_header);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onNavBackBtnClick() {
		// Back taps are queued on the handler as HANDLER_HTMLAPI_BACK rather than handled here.
		handler.sendEmptyMessage(HANDLER_HTMLAPI_BACK);
	}

	@Override
	protected void addJavascriptInterface() {
	}

	@Override
	protected void initWebView() {
		mWebView = (WebView) findViewById(R.id.MyWebView);
	}

	@Override
	protected String getUrl() {
		return url_msg;
	}

	@Override
	protected void setTitle(WebView view, final String title) {
		// Posted so the navigation title is set on the handler's thread, whichever thread reports
		// the page title.
		handler.post(new Runnable() {

			@Override
			public void run() {
				setNavigationTitle(title);
			}
		});
	}

	@Override
	protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
		// Portal pages hide the native header unless isShowTitleUrl lists them; e.g.
		// ".../Orders/OrderList" hides it, while ".../Dynamic" and any non-portal page keep it
		// shown.
		if (url.toLowerCase().startsWith("http://portal.market.example/") && !isShowTitleUrl(url)) {
			setLoadingtitleVisable(true);
			header_view.setVisibility(View.GONE);
		} else {
			setLoadingtitleVisable(false);
			header_view.setVisibility(View.VISIBLE);
		}
	}


	// 特殊地址中，用webView加载标题
	public boolean isShowTitleUrl(String url) {
		// Matching uses the lowercased address, and ".../dynamic" must match exactly, so
		// ".../dynamic?x=1" returns false while ".../dynamic/index?x=1" returns true.
		if (url.toLowerCase().startsWith("http://portal.market.example/businesscircle/myreviewlist")
			|| url.toLowerCase().startsWith("http://portal.market.example/dynamic/detail")
			|| url.toLowerCase().startsWith("http://portal.market.example/user/userpage")
			|| url.toLowerCase().equals("http://portal.market.example/dynamic") 
			|| url.toLowerCase().startsWith("http://portal.market.example/dynamic/index")) {
			return true;
		}
		return false;
	}
}
