/*
 * Lists paged entries for one sample, which the user picks from to apply. getInfo fetches one page
 * with GetAreaHall on a worker thread and posts it to handler, which appends it on the main
 * thread. Pull-down goes back to page 1, bumps reloads and clears the list, while pull-up asks for
 * the next page. Tapping an entry passes it, together with the sample id, comInfo and sampleDetail
 * taken from the intent, to SpecimenApplyGetActivity and closes this screen.
 */
package com.galritra.activity.specimen.center;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.adapter.SpecimenGetBySelfAdapter;
import com.galritra.entity.ComInfo;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 现场自取
 */
public class SpecimenGetBySelfActivity extends GalritraBaseSwipeActivity {

    private PullToRefreshListView wangmaoList;
    private SpecimenGetBySelfAdapter adapter;
    /**
     * Shared with adapter and changed only on the main thread: cleared on pull-down and appended
     * to in handler.
     */
    private List<OconnectEntity> oconnectEntityList = new ArrayList<>();

    private String SampleID;//样品ID
    private ComInfo comInfo = new ComInfo("");
    /**
     * Starts at 1 and is sent as text, e.g. page 2 becomes "2".
     */
    private int PageIndex = 1;
    /**
     * Counts the pull-downs. A page asked for before the latest pull-down is dropped when it
     * arrives, so the cleared list does not get the old pages back.
     */
    private int reloads;

    private SampleDetail sampleDetail;

    @Override
    protected void initView() {
        setNavigationTitle(getString(R.string.choose_way));
        wangmaoList = (PullToRefreshListView) findViewById(R.id.wangmao_list);
        adapter = new SpecimenGetBySelfAdapter(this, oconnectEntityList);
        wangmaoList.setAdapter(adapter);
        wangmaoList.setMode(PullToRefreshBase.Mode.BOTH);
        wangmaoList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                PageIndex = 1;
                reloads++;
                oconnectEntityList.clear();
                getInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Raised before the request, e.g. from 1 to 2, and getInfo sends the value it
                // captures at call time.
                PageIndex++;
                getInfo();
            }
        });
        wangmaoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(SpecimenGetBySelfActivity.this, SpecimenApplyGetActivity.class);
                // PullToRefreshListView puts its refresh header at position 0, so row i maps to
                // entry i - 1. The cast requires OconnectEntity to be Serializable at runtime for
                // putExtra.
                intent.putExtra("OconnectEntity", (Serializable) oconnectEntityList.get(i - 1));
                intent.putExtra("SampleID", SampleID);
                intent.putExtra("comInfo", comInfo);
                intent.putExtra("SampleDetail", sampleDetail);
                startActivity(intent);
                // Finishing here means back from the apply screen returns to the choose-way
                // screen, not to this list.
                finish();
            }
        });
    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_getbyself_layout;
    }

    @Override
    protected void initData() {
        super.initData();
        // Shown before the first load. Messages 1 and 2 from getInfo dismiss it.
        showProgressDialog(getString(R.string.footer_loading_text));
        SampleID = getIntent().getStringExtra("SampleID");
        // Replaces the default ComInfo; getSerializableExtra returns null if the extra is missing.
        comInfo = (ComInfo) getIntent().getSerializableExtra("comInfo");
        sampleDetail = (SampleDetail) getIntent().getSerializableExtra("SampleDetail");
        getInfo();
    }

    /**
     * Results are fetched on a worker thread and appended to oconnectEntityList on the main thread.
     * On GalriTraException or a refused request message 2 is posted to the handler.
     */
    public void getInfo() {
        // Captured now because the pull listeners can change PageIndex and reloads before the
        // worker thread runs.
        final int page = PageIndex, reload = reloads;
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    final List<OconnectEntity> result = GalriTraCommon.getGalriTraInfo().GetAreaHall(SampleID, page + "");
                    // A reply with an error state gives no list: a failure, as a lost network is.
                    if (result == null) {
                        handler.sendEmptyMessage(2);
                    } else {
                        // arg1 carries the reload count from request time so handler can drop
                        // pages asked for before a later pull-down.
                        handler.obtainMessage(1, reload, 0, new ArrayList<>(result)).sendToTarget();
                    }
                } catch (GalriTraException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    /**
     * Created with the activity on the main thread, so the no-argument Handler delivers to the
     * main looper, where touching the list and views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A stale page is not added, but the dialog and the refresh indicator are
                    // still ended below.
                    if (msg.arg1 == reloads) {
                        oconnectEntityList.addAll((List<OconnectEntity>) msg.obj);
                    }
                    hideProgressDialog();
                    wangmaoList.onRefreshComplete();
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    hideProgressDialog();
                    wangmaoList.onRefreshComplete();
                    showToast(R.string.network_error);
                    break;
            }
        }
    };
}
