/*
 * Lets the user pick categories from a list and then either saves the choice to the profile or
 * hands it back to the caller. The "regist" extra picks the mode: absent or empty means profile
 * mode, and anything else means registration mode. The categories come either ready-made from the
 * caller's "category" bundle or from a server fetch in getCategory, which fills bundle,
 * bundleiamge and codeBundle on a worker thread and then signals handler. The confirm button reads
 * the adapter's selection, and handler closes the screen after a successful save.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.adapter.CateforySecAdapter;
import com.galritra.entity.Category;
import com.galritra.entity.O2OLoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCategoryActivity extends OChatBaseActivity {
    private ListView categroy_list;
    CateforySecAdapter adapter;
    private Button confirmbtn;
    /**
     * Maps a category id string to its name. The adapter shows these names, and confirm reads
     * names from it. getCategory replaces it with a fresh Bundle on its worker thread.
     */
    Bundle bundle = new Bundle();
    /**
     * Maps the same id keys to image paths. Only getCategory fills it, so when the caller supplies
     * "category" it stays empty and its lookups give null.
     */
    Bundle bundleiamge = new Bundle();
    /**
     * Comma-joined codes of the selection. Profile mode sends it to the server, and registration
     * mode returns it as "catestring".
     */
    private String updateString = "";

    List<String> CategryList = new ArrayList<String>();
    /**
     * Names shown as already selected when the adapter is built after a fetch.
     */
    List<String> MyCategryList = new ArrayList<String>();
    List<String> CategryImage = new ArrayList<String>();
    /**
     * Maps id keys to IndexCode values. Only getCategory fills it, and registration mode uses it
     * to turn the selection into codes.
     */
    Bundle codeBundle = new Bundle();
    /**
     * Text shown on code 1302: either the server's state.errorMsg or the caught exception's
     * message.
     */
    private String errorMsg;
    private String[] Cate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_category);

        // An absent or empty "regist" extra means profile mode. The confirm listener repeats the
        // same test to choose between saving and returning.
        if (StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))) {
            setNavigationTitle(getString(R.string.category_title));
        } else {
            setNavigationTitle(getString(R.string.regist_category_title));
        }
        initview();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    public void initview() {
        categroy_list = (ListView) findViewById(R.id.categroy_list);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);
        // A caller that already holds the categories passes them, with its selected names in
        // "CategryList", so the network fetch is skipped.
        if (getIntent().getBundleExtra("category") != null) {
            bundle = getIntent().getBundleExtra("category");
            adapter = new CateforySecAdapter(MyCategoryActivity.this, bundle, getIntent().getStringArrayListExtra("CategryList"));
            categroy_list.setAdapter(adapter);
        } else {
            getCategory();
        }

        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))) {
                    if (bundle != null && adapter != null) {
                        // start from scratch so a retried save does not repeat earlier entries
                        updateString = "";
                        CategryList.clear();
                        CategryImage.clear();
                        // The keys of adapter.getcode() serve as lookup keys into bundle and
                        // bundleiamge, and the order of the output follows this set's iteration.
                        Set<String> s = adapter.getcode().keySet();
                        // Profile mode takes codes from the caller's "IndexCodebundle"; a caller
                        // without one (the web profile page) saves the selected ids, the form
                        // userCategory is read back in.
                        Bundle IndexCodebundle = getIntent().getBundleExtra("IndexCodebundle");
                        // Example: keys "3" and "7" with no IndexCodebundle give updateString
                        // "3,7"; the index test keeps the comma off the last entry. An empty
                        // selection leaves updateString empty, and that empty string is still
                        // sent.
                        for (int i = 0; i < s.toArray().length; i++) {
                            CategryList.add((String) bundle.get((String) s.toArray()[i]));
                            CategryImage.add((String) bundleiamge.get((String) s.toArray()[i]));
                            String code = IndexCodebundle != null ? IndexCodebundle.getString((String) s.toArray()[i]) : (String) s.toArray()[i];
                            if (i == s.toArray().length - 1) {
                                updateString += code;
                            } else {
                                updateString += (code + ",");
                            }
                        }


                        // The save runs off the main thread and reports back through handler. 1800
                        // means accepted, 1801 means the server refused, 1802 means an
                        // GalriTraException, and 1803 means no network.
                        showProgressDialog(getString(R.string.footer_loading_text));
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // On a failed network check 1803 is sent, which closes the dialog
                                // without any message.
                                if (GalriTraCommon.verifyNetwork(MyCategoryActivity.this) && bundle != null) {
                                    try {
                                        // Only the fifth argument and the final "category"
                                        // argument carry data; the other fields go as empty
                                        // strings.
                                        O2OLoginResult info = GalriTraCommon.getGalriTraInfo().O2OEditProfile(getLoginInfo(), "", "", "", updateString, "", "", "", "category");
                                        if (info.mState.code == 0) {
                                            handler.sendEmptyMessage(1800);
                                        } else {
                                            handler.sendEmptyMessage(1801);
                                        }
                                    } catch (GalriTraException e) {
                                        handler.sendEmptyMessage(1802);
                                    }
                                } else {
                                    handler.sendEmptyMessage(1803);
                                }
                            }
                        }.start();
                    }
                } else {
                    // Registration mode needs a built adapter. Before a fetch finishes, or after
                    // one fails, a tap does nothing.
                    if (adapter == null)
                        return;
                    Set<String> s = adapter.getcode().keySet();
                    for (int i = 0; i < s.toArray().length; i++) {
                        CategryImage.add((String) bundleiamge.get((String) s.toArray()[i]));
                        CategryList.add((String) bundle.get((String) s.toArray()[i]));
                        if (i == s.toArray().length - 1) {
                            // Codes come from codeBundle, which only getCategory fills. If ids "3"
                            // and "7" map to codes "A1" and "B2", catestring becomes "A1,B2". An
                            // id with no entry is appended as the text null.
                            updateString += codeBundle.get((String) s.toArray()[i]);
                        } else {
                            updateString += (codeBundle.get((String) s.toArray()[i]) + ",");
                        }
                    }

                    Intent intent = getIntent();
                    // The caller reads the image paths and catestring from the result intent; this
                    // path never contacts the server.
                    intent.putExtra("images", (Serializable) CategryImage);
                    intent.putExtra("catestring", updateString);
                    setResult(RESULT_OK, intent);
                    if (StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist")))
                        StringsApp.getInstance().updateSettingTab();
                    finish();
                }
            }
        });
    }

    public void getCategory() {
        // The network check runs on the main thread. With no network, 1803 is sent before any
        // progress dialog has been shown.
        if (GalriTraCommon.verifyNetwork(MyCategoryActivity.this)) {
            showProgressDialog(getString(R.string.footer_loading_text));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The language code of the device locale asks the server for names in that
                    // language.
                    Locale systemlocal = MyCategoryActivity.this.getResources().getConfiguration().locale;
                    String lan = systemlocal.getLanguage();
                    try {
                        String categoryR = GalriTraCommon.getGalriTraInfo().getCategory(lan);
                        // Expected reply: a state object with code and errorMsg, and on code 0 a
                        // data array of objects with TypeName, TypeID, ImgPath and IndexCode. A
                        // missing key throws JSONException and ends in 1302.
                        JSONObject json = new JSONObject(categoryR);
                        JSONObject object = json.getJSONObject("state");
                        // errorMsg is read before code is checked, so it is already set when the
                        // 1302 toast needs it.
                        errorMsg = object.getString("errorMsg");
                        int code = object.getInt("code");
                        if (code == 0) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            // A fresh bundle keeps a repeated fetch from holding stale names.
                            // handler reads this field when it builds the adapter.
                            bundle = new Bundle();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Category category = new Category();
                                JSONObject object2 = new JSONObject(jsonArray.getString(i));
                                category.CategoryName = object2.getString("TypeName");
                                category.CategoryId = object2.getString("TypeID");
                                category.CategoryImg = object2.getString("ImgPath");
                                category.Categorycode = object2.getString("IndexCode");
                                // Parsing and reprinting the id normalises it, so "007" becomes
                                // key "7". A non-numeric TypeID throws NumberFormatException,
                                // which is caught below as 1302.
                                int CategoryID = Integer.parseInt(category.CategoryId);
                                bundle.putString("" + CategoryID, category.CategoryName);
                                bundleiamge.putString("" + CategoryID, category.CategoryImg);
                                // codeBundle is keyed by the normalised id, like the other two
                                // bundles.
                                codeBundle.putString("" + CategoryID, category.Categorycode);
                            }
                            // Saved profile ids are looked up as they stand, without that
                            // normalisation. An id missing from bundle adds null to MyCategryList.
                            if (getLoginInfo() != null && getLoginInfo().userCategory != null && !"".equals(getLoginInfo().userCategory)) {
                                Cate = getLoginInfo().userCategory.split(",");
                                for (int i = 0; i < Cate.length; i++) {
                                    MyCategryList.add((String) bundle.get(Cate[i]));
                                }
                            }

                            if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra("updateString"))) {
                                Cate = getIntent().getStringExtra("updateString").split(",");
                                for (int i = 0; i < Cate.length; i++) {
                                    // These ids are normalised like the server keys, so "07"
                                    // matches key "7". Both sources append to the list, so an id
                                    // found in both appears twice.
                                    MyCategryList.add((String) bundle.get("" + Integer.parseInt(Cate[i])));
                                }
                            }
                            // On success, 1301 builds the adapter on the main thread.
                            handler.sendEmptyMessage(1301);
                        } else {
                            handler.sendEmptyMessage(1302);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMsg = e.getMessage();
                        handler.sendEmptyMessage(1302);
                    }
                }
            }.start();
        } else {
            handler.sendEmptyMessage(1803);
        }
    }

    /**
     * Created on the main thread, this handler does the UI half of each worker's result; the
     * workers themselves only send message codes.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1301:
                    hideProgressDialog();
                    // The adapter gets the freshly fetched bundle and the preselected names.
                    adapter = new CateforySecAdapter(MyCategoryActivity.this, bundle, MyCategryList);
                    categroy_list.setAdapter(adapter);
                    break;
                case 1302:
                    hideProgressDialog();
                    showToast(errorMsg);
                    break;
                case 1800:
                    // The saved names and image paths go back to the caller in the launching
                    // intent.
                    Intent intent = getIntent();
                    intent.putExtra("CategryList", (Serializable) CategryList);
                    intent.putExtra("images", (Serializable) CategryImage);
                    setResult(RESULT_OK, intent);
                    //用户资料缓存到本地
                    getLoginInfo().userCategory = updateString;
                    // Persisting the login result lets getCategory preselect from this
                    // userCategory value next time.
                    GalriTraCommon.saveLoginResult(MyCategoryActivity.this, getLoginInfo());
                    hideProgressDialog();
                    showToast(R.string.remark_friend_success);
                    Intent sendIntent = new Intent();
                    // Listeners for this action are told to refresh, and updateSettingTab
                    // refreshes the settings tab before the screen closes.
                    sendIntent.setAction("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO");
                    sendBroadcast(sendIntent);
                    StringsApp.getInstance().updateSettingTab();
                    finish();
                    break;
                case 1801:
                    hideProgressDialog();
                    showToast(R.string.remark_friend_failed);
                    break;
                // A thrown GalriTraException gets the same failure toast as a refused save, so the
                // user sees no difference between them.
                case 1802:
                    hideProgressDialog();
                    showToast(R.string.remark_friend_failed);
                    break;

                // Only the dialog is closed; no message is shown.
                case 1803:
                    hideProgressDialog();
                    break;
            }
        }
    };
}
