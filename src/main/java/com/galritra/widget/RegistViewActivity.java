/*
 * Web page screen that loads the URL passed in the "URL" intent extra. It picks a language code
 * from the device locale, and for a Russian locale it rewrites the URL.
 */
package com.galritra.widget;

import android.os.Bundle;

import com.galritra.R;
import com.galritra.webview.WebViewActivity;

public class RegistViewActivity extends WebViewActivity {

    public String language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hall_detail);
        showProgressDialog(getString(R.string.enter_web_page_wait_text));

        String url = getIntent().getStringExtra("URL");
        // The result is set before loading, so the caller receives RESULT_OK however this screen
        // is closed, unless it is changed later.
        setResult(RESULT_OK);
        setFlag_title_webview(1);
        initWebView();

        String mlan = getResources().getConfiguration().locale.getLanguage();
        // English and Russian both yield "ru"; any other locale yields "zh_cn".
        if (mlan.equals("en")) {
            language = "ru";
        } else if (mlan.equals("ru")) {
            language = "ru";
            // String.replace rewrites every "www" in the URL, not only the host part.
            url = url.replace("www", "ru");
        } else {
            language = "zh_cn";
        }


        setUrl(url);
    }

    @Override
    public boolean canclink() {
        return false;
    }

}
