/*
 * Opens a product, supplier or dynamic page whose address arrives in the launching intent, in the
 * tabbed web layout with the camera and overview bridges registered. As each page starts, detail
 * addresses hide both the tab bar and its companion view; every other address shows both.
 */
package com.galritra.activity.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galritra.R;

public class ProductDetailActivity extends WebBaseJsActivity {

	private LinearLayout tabLayout;
	private View tabLayout_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_overview_o2_o);
		super.onCreate(savedInstanceState);
		initTabViews();
		if(mLoadUrl.contains("Dynamic/Detail/") && tabLayout_view != null && tabLayout != null){
		}
	}

	@Override
	protected void addJavascriptInterface() {
		mWebView.addJavascriptInterface(new GetCamera_OrderWeb(), "getCamera");
		mWebView.addJavascriptInterface(new OverviewApi(), "overviewApi");
	}

	@Override
	protected void initWebView() {
		mWebView = (WebView) findViewById(R.id.MyWebView);
		tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		// Companion view that webViewOnPageStarted hides and shows together with tabLayout.
		tabLayout_view = findViewById(R.id.tab_global_view);
	}

	@Override
	protected String getUrl() {
		// The whole start address comes from the "product_id_url_key" extra.
		return getIntent().getStringExtra("product_id_url_key");
	}

	@Override
	protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
		// All prefixes but cdetail end in a slash: ".../Product/Detail/42" hides both views, while
		// ".../product/detail" without the slash shows them.
		if (url.toLowerCase().startsWith("http://portal.market.example/product/cdetail") || url.toLowerCase().startsWith("http://portal.market.example/product/detail/") || url.toLowerCase().startsWith("http://portal.market.example/supplier/detail/")
				|| url.toLowerCase().startsWith("http://portal.market.example/dynamic/detail/")) {
			tabLayout.setVisibility(View.GONE);
			tabLayout_view.setVisibility(View.GONE);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout_view.setVisibility(View.VISIBLE);
		}
	}
}
