/*
 * Hosts a WebView in a fragment and tracks page loads with an overlay view, a percentage label and
 * a watchdog timer. initView looks up the views, initVoid installs both clients, enables
 * JavaScript and storage and clears the cache when the manifest's app version differs from the
 * stored one, and loadUrl starts the load. The chrome client updates the label and hides the
 * overlay at 100 percent, while the view client blocks network images until a page finishes and
 * handles the bundled error page. initView must run before initVoid and any page event, since
 * those use mWebView and loadView without null checks.
 */
package com.galritra.fragment;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.util.StringHelper;
import com.galritra.view.scrollablelayout.ScrollableHelper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class WebBaseFragment extends GalritraBaseFragment implements ScrollableHelper.ScrollableContainer {
    private static final String ERROR_HTML = "file:///android_asset/404.html";
    /**
     * Message code that the watchdog task sends and that baseHandler's switch matches; both places
     * use the literal 88 rather than this field.
     */
    private final int TIMEOUT = 88;
    /**
     * Delay in milliseconds before the watchdog posts its message, so 10000 means ten seconds
     * after each onPageStarted that arms it.
     */
    private long timeout = 10000;
    protected View back_btn;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment; the Timer task posts here to leave the timer thread.
     */
    private Handler baseHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 88:
                    // Load watchdog fired: stop the timer
                    if (WebBaseFragment.this.timer != null) {
                        WebBaseFragment.this.timer.cancel();
                        WebBaseFragment.this.timer.purge();
                    }
                    if (WebBaseFragment.this.mWebView.getProgress() < 100) {
                    }
                    break;
            }
        }
    };
    /**
     * When true, onPageStarted does not arm the watchdog for that navigation.
     */
    protected boolean isGoBack = false;
    /**
     * When true, the loading overlay is left invisible both by loadUrl and by onPageStarted.
     */
    protected boolean isHideFirstLoad = false;
    /**
     * Set once onPageStarted has re-shown the overlay, so later starts in the same load do not
     * show it again; onProgressChanged clears it at 100 percent unless isMain is set.
     */
    protected boolean isHideProgressBar = false;
    protected boolean isMain = false;
    protected boolean isNews = false;
    protected boolean isShangQuan = false;
    /**
     * One-shot flag: the next 100 percent progress keeps the overlay visible and clears this flag,
     * so only the load after that hides the overlay.
     */
    protected boolean isShowLoad = false;
    protected View loadView;
    /**
     * Marks that the bundled error page is the last page that finished loading.
     */
    protected boolean mIsErr = false;
    protected WebView mWebView;
    protected String mLoadUrl;
    protected TextView percent_text;
    private Timer timer;
    protected View webLoadingTitle;

    public WebView getWebView() {
        return this.mWebView != null ? this.mWebView : null;
    }

    /**
     * Falls back to getUrl only when no URL is set yet, so a setUrl call made before this keeps
     * priority.
     */
    protected void initVoid() {
        if (TextUtils.isEmpty(this.mLoadUrl)) {
            this.mLoadUrl = getUrl();
        }
        this.mWebView.setWebChromeClient(new MyWebChromeClient());
        this.mWebView.setWebViewClient(new MyWebViewClient());
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setDomStorageEnabled(true);
        this.mWebView.getSettings().setAppCacheEnabled(true);
        try {
            // Reads the integer meta-data entry appversion; if the application has no meta-data
            // bundle the call throws, the catch logs it and the cache is left alone.
            int currentVersion = getActivity().getPackageManager().getApplicationInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("appversion");
            String oldVerstionStr = GalritraCenter.getInstance().sharedHelper.getString(
                    "webviewiscache", "appversion");

            // Clears the cache and stores the current version when nothing is stored or the stored
            // value differs; equal versions do nothing. Example: stored "3" with manifest 4 clears
            // the cache and stores "4". A stored value that is not a number makes Integer.valueOf
            // throw into the catch, so nothing is cleared.
            if (!StringHelper.isNullOrEmpty(oldVerstionStr)) {
                int oldVerstion = Integer.valueOf(oldVerstionStr);
                if (currentVersion != oldVerstion) {
                    this.mWebView.clearCache(true);
                    GalritraCenter.getInstance().sharedHelper.putString("webviewiscache",
                            "appversion", String.valueOf(currentVersion));
                }
            } else {
                this.mWebView.clearCache(true);
                GalritraCenter.getInstance().sharedHelper.putString("webviewiscache", "appversion",
                        String.valueOf(currentVersion));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void lazyLoad() {
        loadUrl();
    }

    /**
     * The overlay visibility is set even when there is no WebView: visible normally, invisible
     * when isHideFirstLoad is set.
     */
    public void loadUrl() {
        if (this.mWebView != null) {
            this.mWebView.loadUrl(this.mLoadUrl);
        }
        if (this.loadView != null) {
            if (!this.isHideFirstLoad) {
                this.loadView.setVisibility(View.VISIBLE);
            } else {
                this.loadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setUrl(String url) {
        this.mLoadUrl = url;
    }

    /**
     * The title and back button are looked up inside loadView, so the layout must nest them there;
     * isNews or isShangQuan must be set before this call for the title to be hidden.
     */
    protected void initView(View layoutView) {
        this.mWebView = (WebView) layoutView.findViewById(R.id.MyWebView);
        this.loadView = layoutView.findViewById(R.id.loadWeb);
        this.webLoadingTitle = this.loadView.findViewById(R.id.web_loading_title);
        this.back_btn = this.loadView.findViewById(R.id.web_loading_back_btn);
        this.back_btn.setVisibility(View.INVISIBLE);
        if (this.isNews || this.isShangQuan) {
            this.webLoadingTitle.setVisibility(View.GONE);
        }
        this.percent_text = (TextView) layoutView.findViewById(R.id.percent_text);
    }

    /**
     * Default keeps every navigation inside this WebView by loading the URL itself and returning
     * true so the system does not handle it.
     */
    protected boolean webViewShouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    /**
     * Empty hooks for subclasses; the view and chrome clients call them on each page start, each
     * resource request and each received title.
     */
    protected void webViewOnPageStarted(WebView view, String url, Bitmap favicon) {
    }

    protected void webViewShouldInterceptRequest(WebView view, String url) {
    }

    protected void setTitle(WebView view, String title) {
    }

    protected void setLoadingtitleVisable(boolean isVisable) {
        if (this.webLoadingTitle != null) {
            // 0 and 8 are View.VISIBLE and View.GONE, so a hidden title takes no layout space.
            this.webLoadingTitle.setVisibility(isVisable ? 0 : 8);
        }
    }

    public void reloadPage() {
        if (this.mWebView != null) {
            // Calls a reloadpage function that the loaded page itself must define; the WebView is
            // not reloaded by this call.
            this.mWebView.loadUrl("javascript:reloadpage()");
        }
    }

    /**
     * Returns the configured URL, not the address the WebView may have navigated to since.
     */
    public String getCurrentUrl() {
        return this.mLoadUrl;
    }

    /**
     * Lowercases the whole URL so the prefix match ignores case; a null URL throws.
     */
    protected boolean isGalritraUrl(String url) {
        return url.toLowerCase().startsWith("http://portal.example/");
    }

    protected boolean isPay(String url) {
        return url.toLowerCase().startsWith("http://portal.example/pay/orderpay");
    }

    /**
     * Runs the given script in the current page through the javascript: scheme.
     */
    public void loadJS(String javaScript) {
        if (this.mWebView != null) {
            this.mWebView.loadUrl("javascript:" + javaScript);
        }
    }

    protected abstract String getUrl();

    private class MyWebChromeClient extends WebChromeClient {
        private MyWebChromeClient() {
        }

        /**
         * At 100 percent without isShowLoad the overlay is hidden and isHideProgressBar reset
         * unless isMain; with isShowLoad the overlay stays and only the flag is cleared. Example:
         * isShowLoad true and a load reaches 100, so the overlay stays and the flag turns false;
         * the next load reaching 100 hides it.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The label is only rewritten while it is visible; progress 42 shows "42%".
            if (WebBaseFragment.this.percent_text != null && WebBaseFragment.this.percent_text.getVisibility() == View.VISIBLE) {
                WebBaseFragment.this.percent_text.setText(newProgress + "%");
            }
            if (newProgress == 100 && !WebBaseFragment.this.isShowLoad) {
                WebBaseFragment.this.loadView.setVisibility(View.INVISIBLE);
                if (!WebBaseFragment.this.isMain) {
                    WebBaseFragment.this.isHideProgressBar = false;
                }
            }
            if (newProgress == 100 && WebBaseFragment.this.isShowLoad) {
                WebBaseFragment.this.isShowLoad = false;
            }
        }

        public void onReceivedTitle(WebView view, String title) {
            WebBaseFragment.this.setTitle(view, title);
            super.onReceivedTitle(view, title);
        }
    }

    protected class MyWebViewClient extends WebViewClient {
        protected MyWebViewClient() {
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return WebBaseFragment.this.webViewShouldOverrideUrlLoading(view, url);
        }

        /**
         * Notifies the subclass hook for each resource, then returns the default response so the
         * WebView fetches the resource itself.
         */
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebBaseFragment.this.webViewShouldInterceptRequest(view, url);
            return super.shouldInterceptRequest(view, url);
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Network images stay blocked for the rest of the load until onPageFinished unblocks
            // them.
            WebBaseFragment.this.mWebView.getSettings().setBlockNetworkImage(true);
            // 4 is View.INVISIBLE: the overlay is re-shown only from the invisible state (not
            // GONE), at most once per load, and never while first-load hiding is on.
            if (4 == WebBaseFragment.this.loadView.getVisibility() && !WebBaseFragment.this.isHideProgressBar && !WebBaseFragment.this.isHideFirstLoad) {
                WebBaseFragment.this.loadView.setVisibility(View.VISIBLE);
                WebBaseFragment.this.isHideProgressBar = true;
            }
            // The previous timer is cancelled so only one watchdog is pending, and a new Timer is
            // created because a cancelled Timer cannot schedule again.
            if (!WebBaseFragment.this.isGoBack) {
                if (WebBaseFragment.this.timer != null) {
                    WebBaseFragment.this.timer.cancel();
                    WebBaseFragment.this.timer.purge();
                }
                WebBaseFragment.this.timer = new Timer();
                WebBaseFragment.this.timer.schedule(new TimerTask() {
                    public void run() {
                        Message msg = new Message();
                        msg.what = 88;
                        WebBaseFragment.this.baseHandler.sendMessage(msg);
                    }
                }, WebBaseFragment.this.timeout);
                WebBaseFragment.this.isGoBack = false;
            }
            WebBaseFragment.this.webViewOnPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url) {
            WebBaseFragment.this.mWebView.getSettings().setBlockNetworkImage(false);
            // On the bundled error page this marks the error and calls that page's setHtml with
            // the localized error text; the next other page to finish clears the flag and the back
            // history, so Back cannot return to the error page.
            if ("file:///android_asset/404.html".equals(url)) {
                WebBaseFragment.this.mIsErr = true;
                view.loadUrl("javascript:setHtml('" + WebBaseFragment.this.getString(R.string.web_error) + "')");
            } else if (WebBaseFragment.this.mIsErr) {
                WebBaseFragment.this.mIsErr = false;
                WebBaseFragment.this.mWebView.clearHistory();
            }
        }
    }
}
