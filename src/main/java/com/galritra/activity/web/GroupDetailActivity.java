/*
 * Shows a business-room detail page whose address ends with the "roomId" intent extra. No
 * JavaScript bridges are added.
 */
package com.galritra.activity.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.galritra.R;

public class GroupDetailActivity extends WebBaseJsActivity{
    private String roomId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.o2owebview);
        // A missing extra leaves roomId null, and the concatenation in getUrl then produces an
        // address ending in "null".
        roomId = getIntent().getStringExtra("roomId");
        super.onCreate(savedInstanceState);
    }
    @Override
    protected void addJavascriptInterface() {
    }

    @Override
    protected void initWebView() {
        mWebView = (WebView)findViewById(R.id.MyWebView);
    }

    @Override
    protected String getUrl() {
        return "http://oc.example/BusinessRoom/Detail/"+roomId;
    }

}
