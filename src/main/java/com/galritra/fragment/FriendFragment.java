/*
 * Shows the business-circle page in a WebView. It reloads the page through its JavaScript when a
 * SEND_FRIEND_SUCCSS broadcast arrives. Links under businesscircle/index stay in place, and all
 * others open a ShowByGetUrlAndNameActivity. The receiver is registered in initView, which the
 * base calls from onCreateView. It is unregistered in onDestroyView, so each view creation is
 * paired with one teardown.
 */
package com.galritra.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;

public class FriendFragment extends WebBaseJsFragment
{

	protected void initView(View layoutView) 
	{
		super.initView(layoutView);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("SEND_FRIEND_SUCCSS");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroyView()
	{
		// Unregistered before super so the receiver is gone before the view and WebView are torn
		// down. A second unregister without a register would throw.
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroyView();
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("SEND_FRIEND_SUCCSS")) {
					// Calls the page's own reloadpage function instead of reloading the URL.
					mWebView.loadUrl("javascript:reloadpage()");
			}
		}
	};
	
	protected int mainLayout() {
		isShangQuan = true;
		return R.layout.o2owebview;
	}

	protected String getUrl() {
		return "http://oc.market.example/BusinessCircle/Index?newaq=1&isall=0";
	}

	protected void addJavascriptInterface() {
	}

	protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
		
		// Prefix test without case, so query variants of the index page also stay in the WebView.
		if (url.toLowerCase().startsWith("http://oc.market.example/businesscircle/index")) 
		{
			return super.webViewShouldOverrideUrlLoading(view, url);
		}
		else
		{
			Intent intent = new Intent(getActivity(),ShowByGetUrlAndNameActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			return true;
		}
	}

	@Override
	public View getScrollableView() {
		return mWebView;
	}
}
