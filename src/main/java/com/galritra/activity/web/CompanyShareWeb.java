/*
 * Opens a company page whose URL comes from the intent, and closes at once if the URL is empty.
 * The nav-bar button shares a supplier home link built from the intent's user ID. When a share
 * completes, a background thread reports a share score of type "11" and posts the server's answer
 * to the base class handler as ADDSCORE. Page titles from the web view are shown as the navigation
 * title.
 */
package com.galritra.activity.web;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.PlatformActionSimpleListener;

import java.util.HashMap;

public class CompanyShareWeb extends WebBaseJsActivity{
    private String url;
    private int userid;
    private String companyName;
    private String faceImagel;
    private boolean isnoprove;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        isNews = true;
        setContentView(R.layout.o2onewswebview);
        Intent it = getIntent();
        url = it.getStringExtra("url");

        // super.onCreate still runs before finish(), because Android requires every
        // Activity.onCreate to call through to super.
        if (TextUtils.isEmpty(url)) {
            super.onCreate(savedInstanceState);
            finish();
        } else {
        	companyName = it.getStringExtra("comname");
        	// A missing "userid" defaults to 0, which gives a supplier link ending in /0.
        	userid = it.getIntExtra("userid", 0);
        	faceImagel=it.getStringExtra("imageface");
        	isnoprove=it.getBooleanExtra("isnoprove", false);
        	// 0 is the value of View.VISIBLE. The call is made only when "isnoprove" is false,
        	// which is also its default.
        	if(!isnoprove){
        		setNavRightBtnVisibility(0);	
        	}
        	
        	setNavRightBtnImageRes(R.drawable.icon_ti_share);
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void addJavascriptInterface() {
        mWebView.addJavascriptInterface(new OverviewApi(), "overviewApi");
        mWebView.addJavascriptInterface(new GetCamera_OrderWeb(),"getCamera");
    }
    @Override
    protected void onNavRightBtnClick() {
    	super.onNavRightBtnClick();
    	// The share text is the localized userinfo_share format with the company name filled in,
    	// followed by the same link. Only onComplete is handled, so a failed or cancelled share
    	// awards no score.
    	GalritraCenter.getInstance().helper.shareinfo(getUserUrl(),
    			String.format(getResources().getString(
						R.string.userinfo_share), companyName)+getUserUrl(),faceImagel,
				 null,new PlatformActionSimpleListener() {
					@Override
					public void onComplete(Platform platform, int i,
							HashMap<String, Object> hashMap) {
						ShareAddScore("11");
					}
				});
    }
    @Override
    protected void initWebView() {
        mWebView = (WebView)findViewById(R.id.MyWebView);
    }
    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected void setTitle(WebView mangerWeb, String title) {
        setNavigationTitle(title);
    }
    private String getUserUrl(){
    	return "http://oc.example/supplier/home/"+userid;
    }
    
    
    /**
     * 设置分享积分
     * 
     * @param type
     */
    private void ShareAddScore(final String type) {
    	// The score request runs off the main thread. Any exception is only printed, so a failed
    	// request posts no message.
    	new Thread() {
    		public void run() {
    			try {
    				Message msg = new Message();
    				msg.what = ADDSCORE;
    				msg.obj = GalriTraCommon.getGalriTraInfo().ShareAddScore(
    						getLoginInfo().userID, type);
    				handler.sendMessage(msg);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		};
    	}.start();

    }
}
