/*
 * Lets a logged-in user search for other users by sex and country and browse the results page by
 * page. The radio buttons set sex, and a country picker opened for a result fills country and
 * code. The search button, a pull-to-refresh and reaching the last row each call updateFriendInfo,
 * which requests one page on a background thread and posts the parsed rows to handler. The handler
 * runs on the main thread, appends the rows to the shared list and refreshes the adapter. A new
 * search or refresh resets pageNum to 1 and clears list first, while scrolling to the end
 * increments pageNum, and loading guards that increment.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.adapter.SearchUserListAdapter;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜看看
 */
public class SearchFriendActivity extends OChatBaseActivity implements android.view.View.OnClickListener {

    private RadioButton menBtn;
    private RadioButton womenBtn;

    private Button searchBtn;
    /**
     * Stays empty until a radio button is checked; after that it is "1" for men or "2" for women
     * and is passed as is to searchFriend.
     */
    private String sex = "";
    /**
     * Filled only from the country picker's result, so it stays empty until a country has been
     * chosen.
     */
    private String code = ""; //国家编号

    private PullToRefreshListView listView;
    SearchUserListAdapter adapter;

    /**
     * Backing list shared with the adapter; it is cleared by a new search or refresh and appended
     * by handler, both on the main thread, while the worker thread builds its own rows list
     * instead.
     */
    private List<Login> list = new ArrayList<Login>();

    /**
     * One-based number of the page that updateFriendInfo will request next.
     */
    private int pageNum = 1;
    /**
     * True from the start of a request until handler gets UPDATE_LIST or LOAD_FAILED; only the
     * last-item listener checks it, so one request is not followed by a second page request while
     * it is still in flight.
     */
    private boolean loading = false;
    private LoginResult result;
    /**
     * Row last clicked, kept in a field so handler's TO_USERINFO case can read its userName.
     */
    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_friend_layout);
        setNavigationTitle(getString(R.string.search_friend));
        initView();
    }

    public void initView() {
        menBtn = (RadioButton) findViewById(R.id.men_btn);
        menBtn.setOnClickListener(this);
        womenBtn = (RadioButton) findViewById(R.id.women_btn);
        womenBtn.setOnClickListener(this);
        searchBtn = (Button) findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(this);
        Country = (Button) findViewById(R.id.country);
        Country.setOnClickListener(this);


        listView = (PullToRefreshListView) findViewById(R.id.friend_list);
        adapter = new SearchUserListAdapter(this, list);
        listView.setAdapter(adapter);
        // Hidden until a page with rows arrives; NO_FRIEND hides it again.
        listView.setVisibility(View.INVISIBLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The click position is one higher than the index into list, so position 1 opens
                // list.get(0).
                mLogin = list.get(position - 1);
                Intent intent = new Intent(SearchFriendActivity.this, CompInfoActivity.class);
                intent.putExtra("userName", mLogin.userName);
                startActivity(intent);
            }
        });


        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restart from page 1 and drop old rows, so the first page is not appended after
                // stale results.
                pageNum = 1;
                list.clear();
                updateFriendInfo();

            }
        });
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Skipping here keeps pageNum from running ahead of the pages actually loaded.
                if (loading) {
                    return;
                }
                // For example, with page 1 shown this requests page 2, and its rows are appended
                // below the existing ones.
                pageNum++;
                updateFriendInfo();
            }
        });
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.men_btn:
                // sex is set only when the button ends up checked and is never cleared, so it
                // keeps the last chosen value.
                if (menBtn.isChecked()) {
                    sex = "1";

                }
                break;
            case R.id.women_btn:
                if (womenBtn.isChecked()) {
                    sex = "2";

                }
                break;
            case R.id.country:
                Intent intent = new Intent(SearchFriendActivity.this, CountryListActivity.class);
                // Passes the current country name to the picker, which returns both a name and a
                // code.
                intent.putExtra("country", country);
                startActivityForResult(intent, TO_COUNTYR);
                break;
            case R.id.search_btn:
                // Clear and reset before fetching, so results for the current criteria start again
                // at page 1.
                list.clear();
                pageNum = 1;
                updateFriendInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 国家
     */
    private final int TO_COUNTYR = 1;
    /**
     * Message codes handled by handler; TO_COUNTYR above is instead the request code passed to
     * startActivityForResult.
     */
    private final int UPDATE_LIST = 2;
    private final int NO_FRIEND = 3;
    private final int LOAD_FAILED = 4;
    private final int TO_USERINFO = 5;

    private Button Country;

    private String country = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case TO_COUNTYR:
                // A cancelled pick leaves the previous country and code untouched.
                if (resultCode == RESULT_OK) {
                    Country.setText(data.getStringExtra("country"));
                    country = data.getStringExtra("country");
                    code = data.getStringExtra("code");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Created on the main thread while the activity is constructed, so messages posted from worker
     * threads are handled on the main thread, where views may be changed.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_LIST:
                    loading = false;
                    // msg.obj is the rows list built by the worker thread in updateFriendInfo.
                    list.addAll((List<Login>) msg.obj);
                    adapter.notifyDataSetChanged();
                    // This checks the whole accumulated list, not only this page. For
                    // example, with 20 rows already shown and an empty page 2, it still
                    // shows the list.
                    if (list.size() == 0) {
                        sendEmptyMessage(NO_FRIEND);
                        break;
                    }
                    listView.setVisibility(View.VISIBLE);
                    listView.onRefreshComplete();
                    break;
                case LOAD_FAILED:
                    loading = false;
                    listView.onRefreshComplete();
                    Toast.makeText(SearchFriendActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                    break;
                case NO_FRIEND:
                    // Reached from UPDATE_LIST, which has already set loading back to false.
                    listView.onRefreshComplete();
                    listView.setVisibility(View.INVISIBLE);
                    Toast.makeText(SearchFriendActivity.this, getString(R.string.no_friend), Toast.LENGTH_LONG).show();
                    break;
                case TO_USERINFO:
                    hideProgressDialog();
                    Intent intent = new Intent(SearchFriendActivity.this, CompInfoActivity.class);
                    intent.putExtra("userName", mLogin.userName);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This fetches page pageNum with the current sex and code on a new thread and hands the
     * parsed rows to handler, which appends them to list.
     */
    public void updateFriendInfo() {
        if (GalriTraCommon.verifyNetwork(this)) {
            // Copies pageNum now, so the thread requests this page even if pageNum changes before
            // it runs.
            final int page = pageNum;
            loading = true;

            new Thread() {

                @Override
                public void run() {
                    super.run();
                    try {
                        String resultString = GalriTraCommon.getGalriTraInfo().searchFriend(getLoginInfo().userID, sex, code, String.valueOf(page));
                        // A null or empty response, and an GalriTraException, post LOAD_FAILED, so the
                        // refresh indicator stops and an error is shown.
                        if (!StringHelper.isNullOrEmpty(resultString)) {
                            List<Login> rows = new ArrayList<Login>();
                            // A parse error keeps any rows read so far. If "data" is missing, an
                            // empty rows list is posted, and with nothing already shown that leads
                            // to NO_FRIEND.
                            try {
                                JSONArray jArray = new JSONObject(resultString).getJSONArray("data");
                                for (int i = 0; i < jArray.length(); i++) {
                                    Login login = new Login(jArray.getJSONObject(i));
                                    rows.add(login);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            handler.obtainMessage(UPDATE_LIST, rows).sendToTarget();
                        } else {
                            handler.sendEmptyMessage(LOAD_FAILED);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(LOAD_FAILED);
                    }
                }
            }.start();
        } else {
            // Without a network no thread starts and loading is left as it was; the refresh
            // indicator is stopped here directly.
            listView.onRefreshComplete();
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

}
