/*
 * Shows the shopping-cart page in a WebView, lets the page's scripts call an OverviewApi object,
 * and hides or shows a tab bar as each page starts loading. The base class calls the hooks:
 * initWebView binds mWebView and tabLayout, getUrl gives the start address, and
 * webViewOnPageStarted switches tabLayout.
 */
package com.galritra.activity.web;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galritra.R;

public class ShopCartActivity extends WebBaseJsActivity {
    private LinearLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is attached before super.onCreate, so any findViewById made during the base
        // onCreate finds these views.
        setContentView(R.layout.activity_overview_o2_o);
        super.onCreate(savedInstanceState);
        initTabViews();
    }

    @Override
    protected void addJavascriptInterface() {
        // Page scripts reach the OverviewApi instance under the global name overviewApi.
        mWebView.addJavascriptInterface(new OverviewApi(), "overviewApi");
    }

    @Override
    protected void initWebView() {
        mWebView = (WebView) findViewById(R.id.MyWebView);
        tabLayout = (LinearLayout) findViewById(R.id.tab_layout);
    }

    @Override
    protected String getUrl() {
        return "http://oc.shop.example/orders/shoppingcar";
    }

    @Override
    protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
        // The URL is lowercased, so prefixes match regardless of case: ".../Product/Detail?id=5"
        // becomes ".../product/detail?id=5" and hides the tabs, while ".../Wholesale/index"
        // matches nothing and shows them. The cart start page is itself one of the six prefixes.
        if (url.toLowerCase().startsWith(
                "http://oc.shop.example/product/detail")
                || url.toLowerCase().startsWith(
                "http://oc.shop.example/supplier/supplierdetail")
                || url.toLowerCase().startsWith(
                "http://oc.shop.example/supplier/supplierrecord")
                || url.toLowerCase().startsWith(
                "http://oc.shop.example/user/myfavoritelist")
                || url.toLowerCase().startsWith(
                "http://oc.shop.example/orders/shoppingcar")
                || url.toLowerCase().startsWith(
                "http://oc.shop.example/product/productreview")) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
        }
    }
}
