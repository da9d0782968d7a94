/*
 * Shows the shop's web pages, picking the starting URL from four sources in order: the launching
 * intent's INTENT_EXTERA_URL extra, the saved state bundle, the static TEMP_URL left by a
 * destroyed instance, and finally the product index URL built by GalriTraCommon. Two static fields
 * tie the lifecycle together: INTENT_FLAG stops the onResume that directly follows onCreate from
 * loading the intent URL a second time, and onDestroy copies the current URL into TEMP_URL. Being
 * static, both are shared by every instance in the process.
 */
package com.galritra.webview;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galritra.R;
import com.galritra.global.GalriTraCommon;

public class ShoppingWebViewActivity extends WebViewActivity {

    private static final String TAG = ShoppingWebViewActivity.class
            .getSimpleName();

    /**
     * Set to 0 by onCreate after it loads the intent URL and reset to 1 by every onResume; with 1,
     * onResume reloads the intent URL, so returning to this screen reopens that page.
     */
    private static int INTENT_FLAG = 1;

    public static final String INTENT_EXTERA_URL = ShoppingWebViewActivity.class
            .getName() + ".INTENT_EXTERA_URL";

    /**
     * Last URL of a destroyed instance, so a later launch without extras or saved state resumes on
     * that page.
     */
    public static String TEMP_URL = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopping_activity);
        Log.d(TAG, "--onCreate--");

        initTabViews();
        initWebView();

        // The intent extra is tried first, so it wins even over saved state when the activity is
        // recreated.
        if (getIntent().getExtras() != null
                && (mUrl = getIntent().getExtras().getString(
                        INTENT_EXTERA_URL)) != null) {
            Log.d(TAG, "--URL from INTENT_EXTERA_URL is:--");
            Log.d(TAG, mUrl);
            setUrl(mUrl);
            INTENT_FLAG = 0;
        } else if (savedInstanceState != null) {
            Log.d(TAG, "--URL from savedInstanceState is:--");
            mUrl = savedInstanceState.getString("mbUrl");
            if (mUrl != null) {
                Log.d(TAG, mUrl);
                setUrl(mUrl);
            } else {
                Log.d(TAG, "mUrl is null");
            }
        } else if (TEMP_URL != null) {
            Log.d(TAG, "--URL from ShoppingActivity.TEMP_URL is:--");
            mUrl = TEMP_URL;
            if (mUrl != null) {
                Log.d(TAG, mUrl);
                setUrl(mUrl);
            } else {
                Log.d(TAG, "mUrl is null");
            }
        } else {
            Log.d(TAG, "--URL from GalriTraCommon.buildMobileSiteUrl is:--");
            if (mUrl == null) {
                mUrl = GalriTraCommon.buildMobileSiteUrl(this, "/Product/Index");
                Log.d(TAG, mUrl);
                setUrl(mUrl);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Log.d(TAG, "--onSaveInstanceState--");
        Log.d(TAG, "--URL to outState is:--");
        if (mUrl != null) {
            Log.d(TAG, mUrl);
            outState.putString("mbUrl", mUrl);
        } else {
            Log.d(TAG, "mUrl is null");
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Log.d(TAG, "--onRestoreInstanceState--");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG, "--onStart--");
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "--onResume--");
        // Example: launched with a URL extra, onCreate sets the flag to 0, so this first resume
        // skips the reload and sets 1; after onPause and a later onResume the extra is loaded
        // again.
        if (INTENT_FLAG == 1 && getIntent().getExtras() != null
                && getIntent().getExtras().getString(INTENT_EXTERA_URL) != null) {
            mUrl = getIntent().getExtras().getString(INTENT_EXTERA_URL);
            setUrl(mUrl);
        }
        INTENT_FLAG = 1;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(TAG, "--onPause--");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "--onStop--");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "--onDestroy--");
        Log.d(TAG, "--URL to ShoppingActivity.TEMP_URL is:--");
        if (mUrl != null) {
            Log.d(TAG, mUrl);
            TEMP_URL = mUrl;
        } else {
            Log.d(TAG, "mUrl is null");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.d(TAG, "--onRestart--");
    }
}
