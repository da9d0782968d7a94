/*
 * Shows a fixed shake-record page in a web view and gives its scripts no Java objects.
 */
package com.galritra.activity.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.galritra.R;

public class ShakeRecordActivity extends WebBaseJsActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The layout is set before super.onCreate, so it exists when base-class setup runs.
	    setContentView(R.layout.o2owebview);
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
		return "http://web.shop.example/ShakeRecord/Index";
	}

}
