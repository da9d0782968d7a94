/*
 * Shows a web page whose address comes from the starting intent's url extra, with the name extra,
 * if any, as a fixed navigation title. When the intent marks a capture, it also records the sample
 * code or the url on a background thread. It sets its fields and layout before the base web setup
 * runs, and that setup then reads them through getUrl, initWebView and addJavascriptInterface. The
 * right button asks the loaded page for share text and passes it to the handler.
 */
package com.galritra.activity.web;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;

public class ShowByGetUrlAndNameActivity extends WebBaseJsActivity {

	protected String url;
	private View id_nav_header;
	private boolean isNotShowRight = true;
	private String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// isNews, the layout and url must all be set before super.onCreate, because the base
		// onCreate looks up the WebView and loading views and reads getUrl(); isNews makes it hide
		// the loading title.
		isNews=true;
		setContentView(R.layout.o2onewswebview);
		id_nav_header =findViewById(R.id.id_nav_header);
		initUrl();
		super.onCreate(savedInstanceState);
		
	}
	protected void initUrl() {
		Intent it = getIntent();
		url = it.getStringExtra("url");
		// An empty url closes the screen, and capture recording, the title and the share button
		// are then skipped.
		if (TextUtils.isEmpty(url)) {
			finish();
		} else {
			fromCapture(it);
			
			// The share button stays hidden unless the intent passes isNotShowRight=false, and
			// even then it appears only on API 19 and up, where the evaluateJavascript call used
			// on click exists.
			isNotShowRight = it.getBooleanExtra("isNotShowRight", true);
			name = it.getStringExtra("name");
			setNavigationTitle(name);
			if(GalritraCenter.getInstance().helper.getAndroidSDKVersion()>= 19){
				if(!isNotShowRight){
					setNavRightBtnVisibility(View.VISIBLE);
					setNavRightBtnImageRes(R.drawable.icon_ti_share);
				}
			}
		}
	}
	
	protected void fromCapture(Intent it){
		if(it.getBooleanExtra("iscapture", false)){
			// A nonzero samplecode is recorded as text, e.g. 42 becomes "42"; otherwise the url
			// itself is recorded.
			int samplecode=getIntent().getIntExtra("samplecode", 0);
			if(samplecode!=0){
				vCodeRecord(""+samplecode);
			}else{
				vCodeRecord(url);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();
		// This runs only once onPageFinished has set isWebViewFinish; an earlier click does
		// nothing beyond the super call.
		if(isWebViewFinish){
			mWebView.evaluateJavascript("GetShareText()", new ValueCallback<String>() {

				@Override
				public void onReceiveValue(String value) {
					// evaluateJavascript returns a JSON-encoded result: a missing value arrives as
					// the text null and becomes empty, and a string such as "Hi" in quotes loses
					// its quotes before unicode escapes are decoded and posted as GO_TO_SHARE.
					String string = value.equals("null")?"":value.replace("\"", "");
					android.os.Message msg_what = new  android.os.Message();  
					msg_what.obj = GalritraCenter.getInstance().helper.decodeUnicode(string);
					msg_what.what = GO_TO_SHARE;
					ShowByGetUrlAndNameActivity.this.handler.sendMessage(msg_what);
				}
				
			});
		}
	}
	
	@Override
	protected void onNavBackBtnClick() { 
		// This checks the url the screen was opened with, not the current page; app-host pages get
		// the HTML API back message instead of the default back.
		if(!isGalritraUrl(url)){
			super.onNavBackBtnClick();
		}else{
			handler.sendEmptyMessage(HANDLER_HTMLAPI_BACK);
		}
	}
	
	@Override
	protected void setTitle(WebView view, String title) {
		// Page titles replace the navigation title only when no name extra was given.
		if(TextUtils.isEmpty(name))
		setNavigationTitle(title);
	}
	
	@Override
	protected void addJavascriptInterface() {
		// JavaScript bridges are registered only when the starting url is on the app's own host.
		if (url == null || !isGalritraUrl(url)) {
			return;
		}
		mWebView.addJavascriptInterface(new OverviewApi(), "overviewApi");
		mWebView.addJavascriptInterface(new GetCamera_OrderWeb(), "getCamera");
	}
	
	@Override
	protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		boolean isSuper = false;
		// Anything not starting with http (https also passes this prefix check) goes to whatever
		// app handles ACTION_VIEW; returning true keeps the WebView from loading it, even when no
		// app is found.
		if (!url.startsWith("http")) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			isSuper = true;
		} else
			isSuper = super.webViewShouldOverrideUrlLoading(view, url);
		return isSuper;
	}
	
	@Override
	protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
		super.webViewOnPageStarted(view, url, favicon);
	}

	@Override
	protected void initWebView() {
		mWebView = (WebView) findViewById(R.id.MyWebView);
	}

	@Override
	protected String getUrl() {
		return url;
	}
	public void vCodeRecord(final String osellurl) {
		// The record call runs on a new thread, and failures are only printed.
		new Thread(new Runnable() {
			public void run() {
				try {
					GalriTraCommon.getGalriTraInfo().vCodeValue(
							getLoginInfo().userID, osellurl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	
}
