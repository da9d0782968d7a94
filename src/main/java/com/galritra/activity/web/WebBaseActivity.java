/*
 * Abstract base for the WebView screens. onCreate calls the subclass hooks initWebView,
 * initLoadView and getUrl, sets up JavaScript, storage and zoom, and loads the address. A page
 * client passes navigation through overridable hooks, keeps network images blocked during loads
 * and handles the local error page. A chrome client drives the loading overlay and percent text,
 * and it keeps a stack of page titles. The back key walks the WebView history and pops that stack
 * through setBackTitle, unless the error page is showing.
 */
package com.galritra.activity.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.app.GalritraCenter;

import java.util.ArrayList;
import java.util.List;

public abstract class WebBaseActivity extends OChatBaseActivity {
	private static final String LOAD_HTML = "file:///android_asset/load.html";
	protected static final String ERROR_HTML = "file:///android_asset/404.html";
	protected Context mContext = this;
	protected WebView mWebView;
	protected String mLoadUrl;
	/**
	 * This is set while the local error page is showing, which blocks back-key history navigation
	 * and clears history once the next page finishes.
	 */
	protected boolean mIsErr = false;
	protected View loadView;
	protected View webLoadingTitle;
	protected View back_btn;
	protected boolean isNoBack = false;
	protected TextView percent_text;
	protected boolean isNews = false;
	protected boolean isShangQuan = false;
	/**
	 * When true, the loading overlay appears only for the first load, because isHideProgressBar is
	 * never reset.
	 */
	protected boolean isLoadOnlyFirst = false;
	protected boolean isWebViewFinish = false;
	/**
	 * Each received page title is pushed here, and setBackTitle pops them when going back.
	 */
	protected List<String> titles;

	/**
	 * True while the overlay has already been shown for the current load, so onPageStarted does
	 * not show it again; progress 100 clears it.
	 */
	protected boolean isHideProgressBar = false;
	protected boolean isGoBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Order matters: initWebView must set mWebView, and the layout must already be in place
		// for initLoadView and the settings below. getUrl is read afterwards, so subclasses set
		// their url before calling super.onCreate.
		initWebView();
		initLoadView();
		mLoadUrl = getUrl();
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setDisplayZoomControls(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		loadUrl();
	}

	protected void initLoadView() {
		loadView = findViewById(R.id.loadWeb);
		webLoadingTitle = loadView.findViewById(R.id.web_loading_title);
		back_btn = loadView.findViewById(R.id.web_loading_back_btn);
		if (isNoBack) {
			back_btn.setVisibility(View.INVISIBLE);
		} else {
			back_btn.setVisibility(View.VISIBLE);
		}
		if (isNews || isShangQuan) {
			webLoadingTitle.setVisibility(View.GONE);
		}
		percent_text = (TextView) findViewById(R.id.percent_text);
	}

	protected void loadUrl() {
		mWebView.loadUrl(mLoadUrl);
		loadView.setVisibility(View.VISIBLE);
		// This marks the overlay as shown, so onPageStarted for the same load skips it.
		isHideProgressBar = true;
	};

	protected abstract void initWebView();

	protected abstract String getUrl();

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}

	protected void webViewOnPageStarted(WebView view, String url,
			Bitmap favicon) {

	}

	protected void webViewShouldInterceptRequest(WebView view, String url) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (null != mWebView) {
			mWebView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (null != mWebView) {
			mWebView.onResume();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = true;
		// Back goes through WebView history only when there is history and no error page;
		// otherwise the base activity handles the key and its result is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()
				&& !mIsErr) {
			isGoBack = true;
			setBackTitle();
			mWebView.goBack();
		} else {
			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	protected void setTitle(WebView view, String title) {

	}

	protected void setLoadingtitleVisable(boolean isVisable) {
		if (webLoadingTitle != null) {
			webLoadingTitle.setVisibility(isVisable ? View.VISIBLE : View.GONE);
		}
	}

	protected boolean isGalritraUrl(String url) {
		// Case-insensitive prefix match against the app's own host; url must not be null.
		return url.toLowerCase().startsWith("http://oc.shop.example/");
	}
	protected boolean isPay(String url){
		return url.toLowerCase().startsWith("http://oc.shop.example/pay/orderpay");
	}

	protected class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return webViewShouldOverrideUrlLoading(view, url);
		}

		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			webViewShouldInterceptRequest(view, url);
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isWebViewFinish = false;
			// Network images stay blocked while a page loads and are released in onPageFinished.
			mWebView.getSettings().setBlockNetworkImage(true);
			// The overlay is reshown only if progress 100 hid it and the flag was cleared; with
			// isLoadOnlyFirst, later loads never show it.
			if (View.INVISIBLE == loadView.getVisibility()) {
				if (!isHideProgressBar) {
					loadView.setVisibility(View.VISIBLE);
					isHideProgressBar = true;
				}
			}
			if(!isGoBack){
				isGoBack = false;
			}
			webViewOnPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mWebView.getSettings().setBlockNetworkImage(false);
			// The error page gets the localized message through its setHtml function.
			if (ERROR_HTML.equals(url)) {
				mIsErr = true;
				String text = getString(R.string.web_error);
				view.loadUrl("javascript:setHtml('" + text + "')");
			} else if (mIsErr) {
				mIsErr = false;
				mWebView.clearHistory(); // 这里不加的话，就会回退到错误页面
			}
			// Product detail pages, matched case-insensitively, get the app version through their
			// getvison function.
			if (url.toLowerCase().startsWith("http://oc.shop.example/Product/Detail/".toLowerCase()))
				view.loadUrl("javascript:getvison('"
						+ GalritraCenter.getInstance().helper.getVersion() + "')");
			// Subclasses check this flag before running JavaScript on the page, as the share
			// button does.
			isWebViewFinish = true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (null != percent_text && percent_text.getVisibility() == View.VISIBLE) {
				percent_text.setText(newProgress + "%");
			}
			// Reaching 100 percent hides the overlay and, unless isLoadOnlyFirst is set, allows it
			// to show again for the next load.
			if (newProgress == 100) {
				loadView.setVisibility(View.INVISIBLE);
				if (!isLoadOnlyFirst)
					isHideProgressBar = false;
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The list is created on the first title, so titles stays null until a page reports
			// one.
			if (titles == null) {
				titles = new ArrayList<String>();
			}
			titles.add(title);
			setTitle(view, title);
			super.onReceivedTitle(view, title);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting mWebView to null makes the null checks in onPause and onResume skip a destroyed
		// view.
		if (null != mWebView) {
			mWebView.destroy();
			mWebView = null;
		}
	}

	private final int TIMEOUT = 88;
	protected long timeout = 20000;
	private Handler baseHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case TIMEOUT:
				break;
			}
		}
	};

	protected void setBackTitle() {
		// The first title is never popped; e.g. [A, B, C] becomes [A, B], and B is shown again.
		if (titles != null && titles.size() > 1) {
			titles.remove(titles.size() - 1);
			setTitle(mWebView, titles.get(titles.size() - 1));
		}

	}
}
