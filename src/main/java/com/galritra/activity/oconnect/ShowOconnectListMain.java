/*
 * Shows a paged, pull-to-refresh list of halls, or of suppliers when the "Type" extra is
 * "Product". Pages are fetched through the Rx service on an IO thread and delivered on the main
 * thread into the shared halls list, which the adapter displays. A footer marks the end once a
 * page comes back empty. A keyword chosen in OconnectSelect restarts paging from page 1. Tapping a
 * row opens company info for suppliers, or ShowOconnectMain for halls.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.adapter.OconnectListAdapter;
import com.galritra.entity.SuppierEntity;
import com.galritra.entity.hall.HallEntity;
import com.galritra.entity.hall.HallListEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 展览大厅列表
 */
public class ShowOconnectListMain extends SwipeBackActivity {
    /**
     * The activity itself, used as the Context inside listeners.
     */
    private Context content = this;

    private int pageSize = 10;// 获取的数据量
    private int currentPage = 1;// 获取的页数
    private String keyWords = "";

    private PullToRefreshListView oconnect_act_lv;
    private ListView lv;
    private String Type;
    private OconnectListAdapter adapter;
    private String ProductID = "";

    /**
     * One list serves both modes: supplier rows are converted into HallEntity before they are
     * stored here.
     */
    private List<HallEntity> halls = new ArrayList<HallEntity>();

    /**
     * The end-of-list marker. It is added to the inner ListView when a page returns no items.
     */
    View footerView;

    private GalriTraService galriTraService;
    private Subscription mSubscription;
    private String HallType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.show_oconnect_activities);
        super.onCreate(savedInstanceState);
        // Type must be present. It is compared with equals() throughout, so a missing extra would
        // fail with a NullPointerException.
        Type = getIntent().getStringExtra("Type");
        footerView = View.inflate(this, R.layout.view_load_all_bottom, null);

        galriTraService = RestAPI.getInstance().galriTraService();

        // Only these three Type values set a title. Any other value leaves the navigation title
        // unchanged.
        if (Type.equals("Experience pavilion")) {
            this.setNavigationTitle(getResources().getString(R.string.tiyanguan));
        } else if (Type.equals("belt")) {
            this.setNavigationTitle(getResources().getString(R.string.belt));
        } else if (Type.equals("Product")) {
            this.setNavigationTitle(getResources().getString(R.string.CompanyList));
        }

        this.setNavRightBtnVisibility(View.VISIBLE);
        this.setNavRightBtnImageRes(R.drawable.oconnect_select);

        initView();

        // ProductID stays empty when the extra is absent. It is read before the first getData call
        // because the hall request sends it.
        if (this.getIntent().getStringExtra("ProductID") != null) {
            this.ProductID = this.getIntent().getStringExtra("ProductID");
        }
        getData(this.keyWords);
    }

    private void initView() {
        oconnect_act_lv = (PullToRefreshListView) findViewById(R.id.oconnect_act_lv);
        // The inner ListView is kept so the footer can be added to and removed from it directly.
        lv = oconnect_act_lv.getRefreshableView();

        oconnect_act_lv.setOnItemClickListener(onItemClickListener);
        int item_width = getWindowManager().getDefaultDisplay().getWidth();

        // The adapter receives the full screen width and the Type, so it can render either mode.
        adapter = new OconnectListAdapter(content, item_width, Type);

        oconnect_act_lv.setAdapter(adapter);
        oconnect_act_lv.setMode(PullToRefreshBase.Mode.BOTH);

        oconnect_act_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The end marker is removed on refresh, so it only comes back if page 1 itself
                // returns no items.
                lv.removeFooterView(footerView);
                currentPage = 1;
                getData(keyWords);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request and is moved back when the request fails,
                // but not when the page comes back empty.
                currentPage++;
                getData(keyWords);
            }
        });
    }

    @Override
    protected void onNavRightBtnClick() {
        Intent intent = new Intent(content, OconnectSelect.class);
        // Request code 0. The selected keyword returns in onActivityResult.
        startActivityForResult(intent, 0);
    }

    /**
     * Shows a progress dialog and cancels any earlier request, so only the latest response updates
     * the list. Product mode calls GetSeeMore with the HallID extra. Other modes call
     * GetExperienceHallInformation with a HallType code.
     */
    private void getData(String keyWords) {
        showProgressDialog(this.getString(R.string.footer_loading_text));

        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (Type.equals("Product")) {
            mSubscription = galriTraService.GetSeeMore(getIntent().getStringExtra("HallID"), String.valueOf(currentPage),
                    String.valueOf(pageSize), keyWords).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<SuppierEntity>>() {
                        @Override
                        public void call(ResponseData<SuppierEntity> responseData) {
                            hideProgressDialog();
                            // Code 0 means success. Any other code leaves the list unchanged and
                            // can show the server's message.
                            if (responseData.state.code == 0) {
                                if (currentPage == 1) {
                                    halls.clear();
                                }
                                if (responseData.data.SuppierLists != null && responseData.data.SuppierLists.size() > 0) {
                                    // Suppliers are mapped into HallEntity so one adapter and one
                                    // click handler serve both lists. A successful page 1 replaces
                                    // the list even when it brings no items.
                                    for (SuppierEntity.Suppier s : responseData.data.SuppierLists) {
                                        HallEntity entity = new HallEntity();
                                        entity.hallID = s.iD;
                                        entity.hallName = s.supplierName;
                                        entity.hallAddress = s.address;
                                        entity.hallImage = s.faceImage;
                                        halls.add(entity);
                                    }

                                    adapter.setData(halls);
                                    adapter.notifyDataSetChanged();

                                } else {
                                    adapter.setData(halls);
                                    adapter.notifyDataSetChanged();
                                    // The footer is removed before it is added, so repeated empty
                                    // pages leave only one footer.
                                    lv.removeFooterView(footerView);
                                    lv.addFooterView(footerView);
                                }

                            } else {
                                if (!TextUtils.isEmpty(responseData.state.message)) {
                                    showToast(responseData.state.message);
                                }
                            }
                            // The refresh indicator is stopped on success and on error codes
                            // alike.
                            oconnect_act_lv.onRefreshComplete();

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors stop the refresh indicator and the dialog and move a load-more
                            // page back. The list is left as it is.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            oconnect_act_lv.onRefreshComplete();
                            hideProgressDialog();
                            throwable.printStackTrace();
                        }
                    });

        } else {
            // HallType is a field, so a Type other than these two keeps the previous value, which
            // starts as empty.
            if (Type.equals("Experience pavilion")) {
                HallType = "1";
            } else if (Type.equals("belt")) {
                HallType = "3";
            }

            mSubscription = galriTraService
                    .GetExperienceHallInformation(String.valueOf(currentPage), String.valueOf(pageSize), HallType,
                            keyWords, ProductID).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<HallListEntity>>() {
                        @Override
                        public void call(ResponseData<HallListEntity> responseData) {
                            hideProgressDialog();
                            if (responseData.state.code == 0) {
                                // Like the supplier branch, a successful page 1 clears halls
                                // even when it returns no items.
                                if (currentPage == 1) {
                                    halls.clear();

                                }
                                // A null HallList is treated as no items: halls is unchanged,
                                // apart from the page-1 clear.
                                if (responseData.data.HallList != null) {
                                    halls.addAll(responseData.data.HallList);
                                }

                                if (responseData.data.HallList != null && responseData.data.HallList.size() > 0) {

                                    adapter.setData(halls);
                                    adapter.notifyDataSetChanged();

                                } else {
                                    // An empty hall page adds the end footer without calling
                                    // setData on the adapter.
                                    lv.removeFooterView(footerView);
                                    lv.addFooterView(footerView);
                                }

                            } else {
                                if (!TextUtils.isEmpty(responseData.state.message)) {
                                    showToast(responseData.state.message);
                                }
                            }
                            oconnect_act_lv.onRefreshComplete();

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Page 1 is never moved below 1. A failed refresh keeps page 1 and
                            // leaves the list as it was.
                            if (currentPage > 1) {
                                currentPage--;
                            }
                            oconnect_act_lv.onRefreshComplete();
                            hideProgressDialog();
                            throwable.printStackTrace();
                        }
                    });
        }

    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows past the last item, such as the end-of-list footer, open nothing.
            if (position - 1 >= halls.size()) {
                return;
            }

            if (Type.equals("Product")) {
                Intent intent = new Intent(content, CompInfoActivity.class);
                // In Product mode hallID holds the supplier's iD, which is passed on as "userid".
                intent.putExtra("userid", String.valueOf(halls.get(position - 1).hallID));
                startActivity(intent);
            } else {

                Intent it = new Intent(content, ShowOconnectMain.class);
                // Position is shifted by one against halls, so row 1 opens halls index 0.
                it.putExtra("hallID", String.valueOf(halls.get(position - 1).hallID));
                it.putExtra("Type", Type);
                it.putExtra("name", halls.get(position - 1).hallName);
                startActivity(it);
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // The new keyword replaces the old one for every later refresh and load-more until
            // another selection is made.
            keyWords = data.getStringExtra("keyWords");
            // A new keyword restarts paging, so page 1 clears the old results when it succeeds.
            currentPage = 1;
            getData(keyWords);
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending response from reaching the views after the activity is
        // destroyed.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
