/*
 * Shows the list of target languages for translation and saves the one the user picks. On create,
 * the list is filled from a JSON array and a timestamp cached in shared storage. A background task
 * then sends that timestamp to the server. If the reply carries a different timestamp and a
 * non-empty list, both cache entries and the list are replaced. Tapping a row stores the language
 * code under the user's uid, starts an upload task and closes the screen.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.UploadTranslationLanTask;
import com.galritra.adapter.TranslationLanguageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.language.TransLanguage;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class TranslationLanguageActivity extends SwipeBackActivity {

    private ListView ChooseLanList;
    private TranslationLanguageAdapter adapter;
    /**
     * This one list instance backs the adapter. It is only cleared and refilled in place, followed
     * by notifyDataSetChanged, so row positions passed to languageChange index it directly.
     */
    private List<TransLanguage> lanList = new ArrayList<TransLanguage>();

    private RelativeLayout ImageRight;
    private TextView TitleText;
    private String mlan;
    /**
     * The cache time sent to the server. It stays "0" when nothing usable is cached.
     */
    private String dateTime = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_chang);
        // Read before initContentView, because the adapter is constructed with this value.
        mlan = GalriTraCommon.getTranslationLanguage();
        initContentView();
        //设置语言列表的点击事件
        ChooseLanList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {

                        languageChange(position);

                    }

                }
        );
        initData();
    }

    private void initData() {
    }

    protected void initContentView() {
        TitleText = (TextView) findViewById(R.id.nav_header_title);
        TitleText.setText(getString(R.string.trans_language));
        ImageRight = (RelativeLayout) findViewById(R.id.nav_header_right_btn);
        ImageRight.setVisibility(View.VISIBLE);
        ChooseLanList = (ListView) findViewById(R.id.language_change);
        adapter = new TranslationLanguageAdapter(this, mlan, lanList);
        ChooseLanList.setAdapter(adapter);
        try {
            //读取缓存的语言列表及其时间
            dateTime = GalritraCenter.getInstance().sharedHelper.getString("transtion_language_TRANSTION_LANGUAGE", "transtion_lanTI__ENSTION_LANGUAGE");
            // An empty cached time is turned into "0", so the server never receives an empty
            // string.
            if (dateTime.equals("")) {
                dateTime = "0";
            }
            // If the cached text is not a valid JSON array, the JSONArray constructor throws. The
            // catch logs it and the list stays empty until the fetch returns, while dateTime keeps
            // what was read.
            String json = GalritraCenter.getInstance().sharedHelper.getString("transtion_language_TRANSTION_LANGUAGE", "transtion_langLIST_RANSTION_LANGUAGE");
            lanList.addAll(Arrays.asList(JSONHelper.parseArray(new JSONArray(json), TransLanguage.class)));
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started only after the cache is read, so the request carries the cached time.
        new GetLanListTask().execute();
    }

    @Override
    protected void onNavRightBtnClick() {

    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    protected void languageChange(int position) {
        String lan;
        // The position comes straight from the click. It matches lanList because the adapter shows
        // that same list.
        lan = lanList.get(position).getCode();
        saveLanguageToPreferences(lan);
        finish();
    }

    protected void saveLanguageToPreferences(String lan) {
        // The chosen code is stored with the current uid as its key, so each account keeps its own
        // choice. commit() writes synchronously before the upload task starts.
        SharedPreferences preferences = StringsApp.getInstance().getSharedPreferences("transtion_language_TRANSTION_LANGUAGE", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(GalriTraCommon.getUid(StringsApp.getInstance()), lan);
        editor.commit();
        // the chat partners read it from the server (getAppChatLang)
        new UploadTranslationLanTask(GalriTraCommon.getUid(StringsApp.getInstance())).execute();

    }

    private class GetLanListTask extends com.galritra.global.AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) throws UnsupportedEncodingException {
            String obj = null;
            try {
                // Any failure is logged and null is returned, and onPostExecute then leaves the
                // list and cache untouched.
                obj = GalriTraCommon.getGalriTraInfo().GetTargetLanguage(dateTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        protected void onPostExecute(String obj) {
            if (!StringHelper.isNullOrEmpty(obj)) {
                OstateNomalEntity entity = new OstateNomalEntity(obj);
                if (entity.code == 0) {
                    String time = entity.data.optString("time");
                    // Nothing is refreshed when the server time equals the cached one. For
                    // example, cached "5" and server "5" skip the update, while "0" against "5"
                    // replaces the list.
                    if (!time.equals(dateTime)) {
                        JSONArray list = entity.data.optJSONArray("list");
                        // A missing or empty list keeps the old cache time too, so the next open
                        // asks again with the same time.
                        if (list != null && list.length() != 0) {
                            GalritraCenter.getInstance().sharedHelper.putString("transtion_language_TRANSTION_LANGUAGE", "transtion_lanTI__ENSTION_LANGUAGE", time);
                            // The time and the list are written together, so the cached time
                            // always describes the cached list.
                            GalritraCenter.getInstance().sharedHelper.putString("transtion_language_TRANSTION_LANGUAGE", "transtion_langLIST_RANSTION_LANGUAGE", list.toString());
                            lanList.clear();
                            lanList.addAll(Arrays.asList(JSONHelper.parseArray(list, TransLanguage.class)));
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            }
        }
    }
}
