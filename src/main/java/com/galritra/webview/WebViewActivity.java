package com.galritra.webview;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.util.LogHelper;

/**
 * Base of the screens that show one web page in the layout's MyWebView. A subclass sets its
 * layout, calls initWebView and then setUrl. mUrl always holds the page shown last, so a subclass
 * can save it and load it again after recreation. Unless the subclass fixes its own title
 * (setFlag_title_webview(1)), the page's title becomes the navigation title.
 */
public abstract class WebViewActivity extends OChatBaseActivity {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    protected String mUrl;
    protected WebView mWebView;

    /** 0: the page's title is shown in the header; 1: the screen keeps its own title. */
    private int flag_title_webview = 0;

    protected void initWebView() {
        mWebView = (WebView) findViewById(R.id.MyWebView);
        if (mWebView == null) {
            LogHelper.e(TAG, "layout has no MyWebView");
            return;
        }
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A screen that does not allow links stays on its page.
                if (canclink())
                    view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mUrl = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideProgressDialog();
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (flag_title_webview == 0 && title != null)
                    setNavigationTitle(title);
            }
        });
    }

    /**
     * Loads url in the web view; it becomes mUrl. A null url loads nothing.
     */
    protected void setUrl(String url) {
        mUrl = url;
        if (url == null || mWebView == null)
            return;
        mWebView.loadUrl(url);
    }

    protected void setFlag_title_webview(int flag_title_webview) {
        this.flag_title_webview = flag_title_webview;
    }

    /**
     * Whether a link tapped in the page is followed. Screens that must stay on their page return
     * false.
     */
    public boolean canclink() {
        return true;
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first, then leaves the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.onResume();
    }

    @Override
    protected void onPause() {
        if (mWebView != null)
            mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
