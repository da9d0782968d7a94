/*
 * Opens the URL passed in the INTENT_EXTERA_URL extra in the web view, or after recreation the URL
 * saved in the state bundle under "mbUrl". Without any extras it logs an error and asks to finish;
 * finish() does not stop onCreate, so the web view is still set up and url stays null.
 */
package com.galritra.webview;

import android.os.Bundle;
import android.util.Log;

import com.galritra.R;
import com.galritra.util.LogHelper;

public class TwoDimensionCodeWebViewActivity extends WebViewActivity {

    private static final String TAG = TwoDimensionCodeWebViewActivity.class
            .getSimpleName();

    /**
     * url holds the intent's extra until onCreate copies it into the inherited mUrl.
     */
    private String username = null;
    private String url = null;

    public static final String INTENT_EXTERA_URL = TwoDimensionCodeWebViewActivity.class
            .getName() + ".INTENT_EXTERA_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detailed_info_activity);

        if (getIntent().getExtras() != null)
            url = getIntent().getExtras().getString(INTENT_EXTERA_URL);
        else {
            LogHelper.e(TAG, "url is null!");
            finish();
        }

        initWebView();

        // A saved bundle takes precedence over the intent, so the page in view, not the first
        // page, reappears after recreation.
        if (savedInstanceState != null) {
            Log.i(TAG, "--URL from savedInstanceState is:--");
            mUrl = savedInstanceState.getString("mbUrl");
            if (mUrl != null) {
                LogHelper.i(TAG, mUrl);
                setUrl(mUrl);
            } else {
                LogHelper.i(TAG, "mUrl is null");
            }
        } else {
            Log.i(TAG, "--URL from INTENT_EXTERA_URL is:--");
            // Only fills mUrl when it is still null, so a value already present is kept.
            if (mUrl == null) {
                mUrl = url;
                LogHelper.i(TAG, mUrl);
                setUrl(mUrl);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        LogHelper.i(TAG, "--onSaveInstanceState--");
        LogHelper.i(TAG, "--URL to outState is:--");
        // Nothing is written when mUrl is null, so onCreate then finds no key and logs instead of
        // loading.
        if (mUrl != null) {
            LogHelper.i(TAG, mUrl);
            outState.putString("mbUrl", mUrl);
        } else {
            LogHelper.i(TAG, "mUrl is null");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        LogHelper.i(TAG, "--onRestoreInstanceState--");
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
