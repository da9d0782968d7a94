/*
 * Shows a paged list of sample-center entries from the REST service, with pull-down to reload from
 * page 1 and pull-up to fetch the next page. It also offers a navigation button that sends
 * approved users to the send-sample form and shows everyone else a certification prompt, plus a
 * rule link that opens a web page. initVoid registers the refresh listeners and loads page 1. Each
 * load goes through GetListTask, which cancels the previous request, fetches on the io scheduler
 * and handles the response on the main thread. The shared samples list and the page counter decide
 * whether a response replaces or extends what is shown.
 */
package com.galritra.activity.specimen.center;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.cominfo.CertificationADActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.sample.SampleAdapter;
import com.galritra.entity.Login;
import com.galritra.entity.hall.SampleCenterEntity;
import com.galritra.entity.hall.SampleCenterListEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 样品中心
 */

public class SpecimenCenterListActivity extends GalritraBaseSwipeActivity implements AdapterView.OnItemClickListener {

    private Activity context;
    private SampleAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it must already exist when initView
     * runs; page 1 responses clear it and later pages append to it.
     */
    private List<SampleCenterEntity> samples;
    private PullToRefreshListView listView;
    private ListView lv;
    private int pageSize = 10;
    /**
     * One-based page number, sent to the service as a string together with pageSize.
     */
    private int page;
    /**
     * Holds the in-flight request so that a new load or onDestroy can cancel it.
     */
    private Subscription mSubscription;
    private GalriTraService galriTraService;
    /**
     * Inflated once and reused; it is added to the list whenever a page comes back with no items.
     */
    View footerView;  //暂无数据 底视图.

    @Override
    protected int mainLayout() {
        return R.layout.activity_sample;
    }

    @Override
    protected void initData() {
        context = this;
        samples = new ArrayList<>();
        page = 1;
        footerView = View.inflate(this, R.layout.view_load_all_bottom, null);
    }

    protected void initHeader() {
        setNavigationTitle(getString(R.string.sample_center));
        setNavRightBtnImageRes(R.drawable.icon_send_sample);
        setNavRightBtnVisibility(View.VISIBLE);
    }

    @Override
    protected void onNavRightBtnClick() {
        Login login = GalriTraCommon.getLoginResult(context);
        // Any other status shows the dialog that leads to certification instead of the send form.
        if (login.authstatus == 2) { //认证通过
            startActivity(new Intent(context, SpecimenApplySendActivity.class));
        } else {
            showSendDialog();
        }
    }

    @Override
    protected void initView() {
        galriTraService = RestAPI.getInstance().galriTraService();
        initHeader();
        listView = (PullToRefreshListView) findViewById(R.id.activity_sample_listview);
        lv = listView.getRefreshableView();
        adapter = new SampleAdapter(context);
        adapter.setData(samples);
        listView.setAdapter(adapter);
        // BOTH enables the pull-down (reload) and pull-up (next page) gestures handled in
        // initVoid.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        findViewById(R.id.activity_sample_rule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShowByGetUrlAndNameActivity.class);
                // The current app language is appended as the lang query parameter of the rule
                // page.
                intent.putExtra("url", "http://docs.example/Explain/Apply?lang=" + GalriTraCommon.getLanguage());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initVoid() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A reload starts a fresh list, so any end-of-data footer from an earlier empty
                // page is dropped first.
                lv.removeFooterView(footerView);
                page = 1;
                GetListTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                GetListTask();
            }
        });
        page = 1;
        GetListTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions count the pull-to-refresh list's refresh header at position 0, so the first
        // sample is at position 1. The header and the "no more data" footer map to no sample and
        // are ignored.
        SampleCenterEntity sample = (SampleCenterEntity) parent.getItemAtPosition(position);
        if (sample != null) {
            Intent intent = new Intent(context, SpecimenDetailActivity.class);
            intent.putExtra("SampleId", String.valueOf(sample.SampleID));
            startActivity(intent);
        }
    }

    private void GetListTask() {
        showProgressDialog(getString(R.string.footer_loading_text));
        // Cancelling the older request keeps a late response for a previous page from being
        // applied after a newer load has started.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = galriTraService.
                GetSampleListInfo(String.valueOf(page), String.valueOf(pageSize))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<SampleCenterListEntity>>() {
                    @Override
                    public void call(ResponseData<SampleCenterListEntity> responseData) {
                        hideProgressDialog();
                        // A code of 0 marks success; otherwise the server message, if any, is
                        // shown as a toast and the list is left as it was.
                        if (responseData.state.code == 0) {
                            // Page 1 replaces the list. For example, a pull-down after three
                            // loaded pages of 10 leaves only the 10 newest entries.
                            if (page == 1)
                                samples.clear();
                            if (responseData.data.SampleCenterList != null)
                                samples.addAll(responseData.data.SampleCenterList);
                            // A null or empty page leaves the items unchanged and shows the footer
                            // instead; removing the footer first keeps it from being added twice.
                            if (responseData.data.SampleCenterList != null && responseData.data.SampleCenterList.size() > 0) {
                                adapter.setData(samples);
                                adapter.notifyDataSetChanged();
                            } else {
                                lv.removeFooterView(footerView);
                                lv.addFooterView(footerView);
                            }
                        } else {
                            if (!TextUtils.isEmpty(responseData.state.message)) {
                                showToast(responseData.state.message);
                            }
                        }
                        // Ends the pull indicator on every successful delivery, whether or not
                        // items came back.
                        listView.onRefreshComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a network or parsing error, the indicator and progress dialog are
                        // cleared and the list is left untouched.
                        listView.onRefreshComplete();
                        hideProgressDialog();
                        throwable.printStackTrace();
                    }
                });
    }

    public void showSendDialog() {
        // The dialog is shown first and then filled with a message and two buttons: "back" only
        // dismisses it, and the other button opens certification and then dismisses it.
        final AlertDialog canceldialog = new AlertDialog.Builder(context).create();
        canceldialog.show();
        AlertDialogUtil.setTowButAndNotitle(canceldialog,
                getResources().getString(R.string.sample_send_dialog), getString(R.string.back),
                getString(R.string.sample_send_dialog_go), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        canceldialog.dismiss();
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(context,
                                CertificationADActivity.class));
                        canceldialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending response from touching the views after the activity is
        // destroyed.
        if (mSubscription != null)
            mSubscription.unsubscribe();
        super.onDestroy();
    }
}
