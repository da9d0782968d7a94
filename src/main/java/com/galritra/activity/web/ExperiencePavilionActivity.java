/*
 * Loads a fixed showroom page and exposes three JavaScript bridges: "jsapi", "overviewApi" and
 * "getCamera". Each intercepted request is checked, and a request for the map page posts a
 * message. The handler then sets isHideProgressBar.
 */
package com.galritra.activity.web;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.galritra.R;

public class ExperiencePavilionActivity extends WebBaseJsActivity {
	private final static int HANDLER_MSG_KEY_HIDEPROGRESSBAR = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.o2owebview);
        super.onCreate(savedInstanceState);
        
        
    }

    @Override
    protected void addJavascriptInterface() {
        mWebView.addJavascriptInterface(new JsInterfaceApi(), "jsapi");
        mWebView.addJavascriptInterface(new OverviewApi(), "overviewApi");
        mWebView.addJavascriptInterface(new GetCamera_OrderWeb(),"getCamera");
    }

    @Override
    protected void initWebView() {
        mWebView = (WebView)findViewById(R.id.MyWebView);
    }

    @Override
    protected String getUrl() {
        return "http://oc.example/showroom/index"; 
    }
    
    @Override
	protected void webViewShouldInterceptRequest(WebView view, String url) {
		super.webViewShouldInterceptRequest(view, url);
		// Lowercasing makes the match case-insensitive. startsWith also matches the map page when
		// a query string follows it.
		if(url.toLowerCase().startsWith("http://oc.example/content/map/map.html")){
			Message msg = new Message();
			msg.what = HANDLER_MSG_KEY_HIDEPROGRESSBAR;
			handler.sendMessage(msg);
		}
	}
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity. The flag
     * is therefore written on that thread, not on the thread that reported the request.
     */
    private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_MSG_KEY_HIDEPROGRESSBAR:
				isHideProgressBar=true;
				
				break;

			default:
				break;
			}
		}
    	
    };

}
