/*
 * Shows a news article whose address comes from the launching intent, using a news-specific layout
 * and a headline title.
 */
package com.galritra.activity.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.galritra.R;

public class NewsWebActivity extends WebBaseJsActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isNews is set before super.onCreate, so any check of it during base-class creation
		// already sees true.
		isNews = true;
		setContentView(R.layout.o2onewswebview);
		setNavigationTitle(getString(R.string.head_line));
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void addJavascriptInterface() { //监听互动
	}
	
	@Override
	protected void initWebView() {
		mWebView = (WebView) findViewById(R.id.MyWebView);
	}

	@Override
	protected String getUrl() {
		// This is null when the intent carries no LinkPath extra.
		return getIntent().getStringExtra("LinkPath");
	}
}
