/*
 * Handles back navigation inside an order web page. Each URL the page navigates to is recorded in
 * currentUrl. The back button or back key first lets isReload load a substitute page, and only
 * when it loads nothing does the normal back handling run.
 */
package com.galritra.activity.web;

import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

public class WebOrderActivity extends ShowByGetUrlAndNameActivity {

    /**
     * Set only from webViewShouldOverrideUrlLoading; while it is still empty, no redirect rule in
     * isReload matches.
     */
    protected String currentUrl = "";

    @Override
    protected void onNavBackBtnClick() {
        // A redirect counts as the whole back action. Only when none happens is the activity
        // finished on the order page and the base handling run.
        if (!isReload()) {
            if (isFinishUrl()) {
                finish();
            }
            super.onNavBackBtnClick();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the hardware back key through the same rules, but only while the WebView has
        // history and no load error is flagged.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack() && !mIsErr) { //表示按返回键
            //时的操作
            onNavBackBtnClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        currentUrl = url;
        Log.e("inred", "currentUrl=" + currentUrl);
        return super.webViewShouldOverrideUrlLoading(view, url);
    }

    @Override
    protected String getUrl() {
        return url;
    }


    protected boolean isReload() {
        boolean isreload = true;
        // This match is case-sensitive, so ".../SelProduct?id=3" becomes ".../HandOrder?id=3". The
        // other page names are matched in lower case and send the user back to the starting url.
        if (currentUrl.contains("SelProduct")) {
            currentUrl = currentUrl.replace("SelProduct", "HandOrder");
            mWebView.loadUrl(currentUrl);
        } else if (isFinishUrl() && (currentUrl.toLowerCase().contains("showaddresslist")
                || currentUrl.toLowerCase().contains("addresslist")
                || currentUrl.toLowerCase().contains("seltranoffer")
                || currentUrl.toLowerCase().contains("seltrantype"))) {
            mWebView.loadUrl(url);
            currentUrl = url;
        } else {
            isreload = false;
        }


        // True when a page load was issued, which tells the caller to skip finishing and the base
        // back handling.
        return isreload;
    }

    protected boolean isFinishUrl() {
        return url.toLowerCase().startsWith("http://oc.shopapp.example/order/handorder");
    }
}
