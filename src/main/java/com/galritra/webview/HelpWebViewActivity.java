/*
 * Shows a help page in the web view, choosing a Russian page when either the app's language
 * setting or the device locale language is "ru", and a default page otherwise. A restored state
 * bundle supplies the last URL under "mbUrl" instead, so the page in view survives recreation.
 */
package com.galritra.webview;

import android.os.Bundle;

import com.galritra.R;
import com.galritra.global.GalriTraCommon;

import java.util.Locale;

public class HelpWebViewActivity extends WebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_webview);
        setNavigationTitle(R.string.faq_nav_title);
        setFlag_title_webview(1);

        initWebView();

        if (savedInstanceState != null) {
            mUrl = savedInstanceState.getString("mbUrl");
            setUrl(mUrl);
        } else {
            mUrl = initComponent();
            setUrl(mUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the same key that onCreate reads back.
        outState.putString("mbUrl", mUrl);
    }

    /**
     * Either language check alone is enough: app language "en" with device locale "ru" still
     * yields the Russian page.
     */
    protected String initComponent() {
        String url = null;

        String language = GalriTraCommon.getLanguage();
        String locallang = Locale.getDefault().getLanguage();
        if (language.equals("ru") || locallang.equals("ru"))
            url = "http://ru.shop-site.example/help.html";
        else
            url = "http://www.shop-site.example/help.aspx";

        return url;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
