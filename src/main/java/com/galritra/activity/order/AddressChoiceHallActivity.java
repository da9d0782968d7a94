/*
 * Lists the store (hall) pickup addresses for the hall id passed in the intent and returns the one
 * tapped. The pull-to-refresh base class drives loading: getDataHttp issues the request for hallid
 * and passes the results to the base class's setAction and setThrowable handlers, then setData
 * redraws the list. The adapter is built over the base class's dataList, so redrawing needs only a
 * notify. Pull gestures are turned off, and a tap puts the HallAddress in the result under
 * "hall_address" and finishes.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.baseactivity.RxBasePullRefreshActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.entity.hall.HallAddress;
import com.galritra.net.RestAPI;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 选择实体店收货地址
 */
public class AddressChoiceHallActivity extends RxBasePullRefreshActivity<HallAddress, RecyclerView, PullToRefreshRecycleView> {

    /**
     * Raw BaseQuickAdapter over the shared dataList; items are cast back to HallAddress when read.
     */
    private BaseQuickAdapter adapter;

    @Override
    protected Subscription getDataHttp(boolean isClearOld) {
        Subscription subscription;
        // The numeric hall id is sent as a string; it is "0" when the intent carried no "hall_id".
        subscription = RestAPI.getInstance().galriTraService().GetHallAdress(hallid+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClearOld), setThrowable());
        return subscription;
    }

    private int hallid;

    @Override
    protected void initData() {
        // getIntExtra falls back to 0 when the extra is absent.
        hallid = getIntent().getIntExtra("hall_id", 0);
    }

    private RecyclerView waterfall_container;

    @Override
    protected void initView() {
        setNavigationTitle(R.string.top_choose_store);
        super.initView();
        // pullToRefreshView is prepared by super.initView, so this line has to come after that
        // call.
        waterfall_container = pullToRefreshView.getRefreshableView();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        waterfall_container.setLayoutManager(layoutManager);
    }

    @Override
    protected void initVoid() {
        // Each row shows the store name, phone, address and opening times of one HallAddress.
        adapter = new BaseQuickAdapter<HallAddress>(R.layout.hall_address_item, dataList) {

            @Override
            protected void convert(BaseViewHolder helper, HallAddress item) {
                helper.setText(R.id.hall_address_name, item.hallName);
                helper.setText(R.id.hall_address_phone, item.mobile);
                helper.setText(R.id.hall_address_detial, item.hallAddress);
                helper.setText(R.id.hall_address_time, item.openTimes);
            }
        };
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //设置返回值，finish该页面
                Intent intent = new Intent();
                intent.putExtra("hall_address", (HallAddress) adapter.getData().get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        waterfall_container.setAdapter(adapter);
        // The base initialization runs only after the adapter is attached to the list.
        super.initVoid();
    }

    @Override
    protected void setData(boolean isClean) {
        // isClean is not used, because the adapter already reads the same dataList that the base
        // class fills.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected PullToRefreshBase.Mode refreshMode() {
        // DISABLED turns off both pull-down and pull-up, so the list loads only through the base
        // class's own calls.
        return PullToRefreshBase.Mode.DISABLED;
    }

    @Override
    protected int mainLayout() {
        return R.layout.base_pull_recycler_layout;
    }

}
