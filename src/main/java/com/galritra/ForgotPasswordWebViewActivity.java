/*
 * Shows a fixed forgot-password web page in a WebView with JavaScript enabled, under its own
 * navigation title, and reports that no login is needed to open it.
 */
package com.galritra;

import android.os.Bundle;
import android.webkit.WebView;

public class ForgotPasswordWebViewActivity extends OChatBaseActivity {
	private WebView mWebView;
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_webview);
		initComponent();
		setNavigationTitle(R.string.forgot_password_nav_title);
	}

	private void initComponent() {

		mType = getIntent().getIntExtra("type", 0);
		mWebView = (WebView) findViewById(R.id.MyWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("https://www.appvendor.example/User/ForgotPassword");

	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
}
