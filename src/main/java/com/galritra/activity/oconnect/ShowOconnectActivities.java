/*
 * Lists the events of the HallID passed in the launching intent, 10 per page, loaded through the
 * RxJava observable from GalriTraService.GetOpartyPageList on the io scheduler and delivered on
 * the main thread. A pull-down sets currentPage to 1 and replaces the list on success. A pull-up
 * increments currentPage and appends. Any failed page rolls currentPage back. getData cancels the
 * previous subscription before starting another and onDestroy cancels the last one, so at most one
 * request result is handled. Tapping a row opens ShowOconnectActivitiesDetail with the event's id,
 * name, sign count and status as strings.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.hall.OpartyEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShowOconnectActivities extends SwipeBackActivity {
    private Context content = this;
    private com.galritra.adapter.OconnectActivitiesAdapter adapter;
    private PullToRefreshListView oconnect_act_lv;
    private TextView TitleText;
    private ImageView TitleRightbtn;
    private TextView oconnect_act_error;
    private ImageView nav_header_right_btn_image;

    /**
     * Owned by this activity and filled page by page; the same list is handed to the adapter with
     * setData.
     */
    private List<OpartyEntity> list = new ArrayList<>();
    private int pageSize = 10;
    /**
     * 1-based page number; page 1 is the only one that replaces the list instead of appending.
     */
    private int currentPage = 1;

    private String HallID;
    private GalriTraService galriTraService;
    private Subscription mSubscription;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(content, ShowOconnectActivitiesDetail.class);
            // The position includes a header row at 0, so subtracting one gives the index into
            // list.
            intent.putExtra("PID", String.valueOf(list.get(position - 1).PartyID));
            intent.putExtra("title", list.get(position - 1).PartyName);
            intent.putExtra("num", String.valueOf(list.get(position - 1).SignCount));
            intent.putExtra("state_tag", String.valueOf(list.get(position - 1).Status));
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_oconnect_activities);
        HallID = getIntent().getStringExtra("HallID");
        galriTraService = RestAPI.getInstance().galriTraService();
        initView();
        getData();
    }

    private void initView() {
        setNavigationTitle(getResources().getString(R.string.LatestEvent));
        setNavRightBtnVisibility(View.GONE);
        setNavRightBtnImageRes(R.drawable.act_title_img);
        nav_header_right_btn_image = (ImageView) findViewById(R.id.nav_header_right_btn_image);
        nav_header_right_btn_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(content, ShowOconnectActivitiesImg.class);
                startActivity(intent);
            }
        });
        oconnect_act_lv = (PullToRefreshListView) findViewById(R.id.oconnect_act_lv);
        oconnect_act_lv.setOnItemClickListener(onItemClickListener);
        // Screen width in pixels, passed to the adapter for sizing its rows.
        int item_width = getWindowManager().getDefaultDisplay().getWidth();
        adapter = new com.galritra.adapter.OconnectActivitiesAdapter(content, item_width);
        oconnect_act_lv.setAdapter(adapter);
        // BOTH enables pull-down to refresh and pull-up to load the next page.
        oconnect_act_lv.setMode(PullToRefreshBase.Mode.BOTH);

        oconnect_act_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currentPage = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request; the callbacks undo this if the page fails.
                currentPage++;
                getData();

            }
        });

        oconnect_act_error = (TextView) findViewById(R.id.oconnect_act_error);
    }

    private void getData() {
        showProgressDialog(getString(R.string.footer_loading_text));
        // Cancelling the earlier request stops a slower, older response from overwriting or
        // duplicating the newer page.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = galriTraService.GetOpartyPageList("" + currentPage, "" + pageSize, HallID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<OpartyEntity>>>() {

                    @Override
                    public void call(ResponseData<List<OpartyEntity>> responseData) {
                        hideProgressDialog();
                        if (responseData.state.code == 0) {
                            // The list is cleared only on a successful first page, so a failed
                            // refresh keeps the items already shown.
                            if (currentPage == 1) {
                                list.clear();
                            }
                            list.addAll(responseData.data);
                            if (list != null && list.size() > 0) {
                                // A non-empty list hides the error text and pushes the data to the
                                // adapter; an empty one shows the error text instead.
                                oconnect_act_error.setVisibility(View.GONE);
                                adapter.setData(list);
                                adapter.notifyDataSetChanged();
                            } else {
                                oconnect_act_error.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Rolls back the page so the next pull-up asks for the same page
                            // again: at page 3 a pull-up tries 4, fails, and returns to 3.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            if (!TextUtils.isEmpty(responseData.state.message)) {
                                showToast(responseData.state.message);
                            }
                        }
                        // Called on both success and server error so the pull indicator always
                        // stops.
                        oconnect_act_lv.onRefreshComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network or parsing failure gets the same page rollback but shows no
                        // toast, only a stack trace.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                        oconnect_act_lv.onRefreshComplete();
                        hideProgressDialog();
                        throwable.printStackTrace();

                    }
                });

    }

    @Override
    protected void onDestroy() {
        // Cancelling here keeps a late response from touching views of a destroyed activity.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }
}
