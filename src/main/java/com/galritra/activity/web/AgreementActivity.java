/*
 * Shows the usage agreement page in a swipe-back web screen, with the address taken from getUrl
 * and no JavaScript bridge objects registered.
 */
package com.galritra.activity.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.global.GalriTraCommon;

public class AgreementActivity extends SwipeBackWebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.o2owebview);
		super.onCreate(savedInstanceState);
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
		// Only a true "islang" extra appends "?lang=" plus the current language; a missing extra
		// counts as false and loads the bare address.
		boolean islang = getIntent().getBooleanExtra("islang", false);
		String lang = "";
		if (islang)
			lang = "?lang=" + GalriTraCommon.getLanguage();
		return "http://portal.market.example/UseAgreement/Index" + lang;
	}
}
