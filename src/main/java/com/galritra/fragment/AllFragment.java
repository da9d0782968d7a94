/*
 * Hosts a web page for the dynamic feed inside a WebView fragment. Links to the feed page itself
 * load in place through the parent's handler. Every other link opens in a new
 * ShowByGetUrlAndNameActivity, which also receives title and topic extras when isGalritraUrl
 * accepts the link. When the page load starts on the login URL, the loading indicator is turned
 * on.
 */
package com.galritra.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.activity.web.ShangQuanActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.global.MD5;
import com.galritra.global.GalriTraCommon;

import java.io.Serializable;

public class AllFragment extends WebBaseJsFragment {

	protected void initView(View layoutView) 
	{
		super.initView(layoutView);
	}

	protected int mainLayout() {
		// These flags are set here because the base onCreateView calls mainLayout before initView,
		// so they are in place when the view is built.
		isShangQuan = true;
		isHideFirstLoad = true;
		return R.layout.o2owebview;
	}

	protected String getUrl() {
		return "http://oc.market.example/dynamic/index";
	}

	protected void addJavascriptInterface() {
	}

	/**
	 * Returning true tells the WebView that the link was handled elsewhere, so the current page
	 * stays loaded.
	 */
	protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		if (isNotJumpUrl(url)) 
		{
			return super.webViewShouldOverrideUrlLoading(view, url);
		}
		else
		{
			Intent intent ;
			if (isGalritraUrl(url)) 
			{
				intent = new Intent(getActivity(),ShowByGetUrlAndNameActivity.class);
				intent.putExtra("isshowtitle", isShowTitleUrl(url));
				// Requires the host to be a ShangQuanActivity. Any other activity makes this cast
				// throw.
				intent.putExtra("topic", (Serializable)((ShangQuanActivity)getActivity()).returnHuati());
			}
			else
			{
				intent = new Intent(getActivity(),ShowByGetUrlAndNameActivity.class);
				// Added only for links outside isGalritraUrl.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}
			
			intent.putExtra("url", url);
			startActivity(intent);
			return true;
		}
	}

	@Override
	protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
		super.webViewOnPageStarted(view, url, favicon);
		// Compared without case, because the WebView may report the URL with different
		// capitalization than the one built here.
		if(url.toLowerCase().equals(getLoginUrl().toLowerCase()))
		{
			isShowLoad = true;
		}
	}

	public boolean isNotJumpUrl(String url)
	{
		return url.toLowerCase().equals("http://oc.market.example/dynamic") || url.toLowerCase().startsWith("http://oc.market.example/dynamic/index");
	}
	
	public boolean isShowTitleUrl(String url)
	{
		return url.toLowerCase().startsWith("http://oc.market.example/businesscircle/myreviewlist")||url.toLowerCase().startsWith("http://oc.market.example/dynamic/detail");
	}
	
	private String getLoginUrl() {
		// The user name is URL-encoded and the password is sent as its 32-character MD5 digest.
		// This URL must be built the same way as the one the page loads, or the comparison in
		// webViewOnPageStarted never matches.
		String url = "http://oc.market.example/home/qstrlogin?name="+Uri.encode(getLoginInfo().userName)+"&str="+new MD5().get32MD5Str(getLoginInfo().password)
				+"&lang="+GalriTraCommon.getLanguage()+"&todynamic=1";
		return url;
	}

	@Override
	public View getScrollableView() {
		return mWebView;
	}
	
	
}
