/*
 * Shows the signed-in user's saved delivery addresses so one can be picked and handed back to the
 * screen that opened this one. initView sets up the list, and initVoid wires the clicks, starts
 * the first load and listens on the RxBus for an "update" string that triggers a reload.
 * updataView switches between the content and empty states. It also uses the bottom button's label
 * as a mode flag: with addresses the label is "submit" and the button is hidden, and without them
 * the button offers to add an address. Tapping a row returns that Address under "address" with
 * RESULT_OK and finishes; onDestroy drops both subscriptions.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.AddressManageAdapter;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Address;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.RxBus;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 地址选择
 */
public class AddressChoiceActivity extends GalritraBaseSwipeActivity {
    RecyclerView recyclerView;
    protected AddressManageAdapter adapter;
    /**
     * The service is taken once from the RestAPI singleton when the activity object is created.
     */
    GalriTraService galriTraService = RestAPI.getInstance().galriTraService();
    MultiStateView multistateview;
    Button btn_bottomMenu;
    /**
     * Holds the most recent address-list request so onDestroy can cancel it.
     */
    private Subscription mSubscription;
    /**
     * Bus listener that reloads on "update"; kept apart from the request so both can be cancelled
     * on destroy.
     */
    private Subscription mBusSubscription;

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) $(R.id.recyclerview);
        btn_bottomMenu = (Button) $(R.id.btn_add_address);
        multistateview = (MultiStateView) $(R.id.multistateview);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.icon_address_manage);
        setNavigationTitle(getResources().getString(R.string.select_delivery_address));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list and is filled later by updataView through
        // setNewData.
        adapter = new AddressManageAdapter(R.layout.item_manage_address_view, new ArrayList<Address>(), "2");//这个2代表 选择地址 1 代表 地址管理
        recyclerView.setAdapter(adapter);
    }
    /**
     * Switches to the EMPTY state and sets its text to the no-address message, wrapping the empty
     * view in a new EmptyDataView on each call.
     */
    private void setEmptyData() {
        multistateview.setViewState(MultiStateView.ViewState.EMPTY);
        EmptyDataView emptyView = new EmptyDataView(multistateview.getView(MultiStateView.ViewState.EMPTY));
        emptyView.getEmptyText().setText(getResources().getString(R.string.no_delivery_address_desc));
    }

    private void setContentData() {
        multistateview.setViewState(MultiStateView.ViewState.CONTENT);
    }
    @Override
    protected void initVoid() {
        btn_bottomMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label acts as the mode flag: when it reads the submit text (set by
                // updataView when addresses exist) a click does nothing; otherwise it opens
                // InsertAddressActivity to add one.
                if(!getString(R.string.submit).equals(btn_bottomMenu.getText().toString())){
                    startActivityGeneral(InsertAddressActivity.class, null);
                }
            }
        });
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                onViewItemClick(position);
            }
        });
        // Reloads after the first one come from "update" strings on the bus, such as those
        // AddressManageActivity sends after setting a default or deleting an address.
        getData();
        mBusSubscription = RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                // Only a String event equal to "update" causes a reload; every other event type or
                // text is ignored.
                if (event instanceof String) {
                    String string = event.toString();
                    if ("update".equals(string)) {
                        getData();
                    }
                }
            }
        });
    }
    @Override
    protected void onNavRightBtnClick() {
        startActivityGeneral(AddressManageActivity.class, null);
    }
    /**
     * Shows a progress dialog, runs the request on the io scheduler and handles the result on the
     * main thread. A null response leaves the list as it was, and an error is only logged after
     * the dialog is hidden.
     */
    private void getData() {
        String userId = GalriTraCommon.getUserId(this);
        showProgressDialog(getString(R.string.footer_loading_text));
        mSubscription = galriTraService.getShippingAddressList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<Address>>>() {
                    @Override
                    public void call(ResponseData<List<Address>> addressListResponseData) {
                        hideProgressDialog();
                        if (addressListResponseData != null){
                            // The data field may still be null here; updataView treats null the
                            // same as an empty list.
                            updataView(addressListResponseData.data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                        Log.e("error",throwable.toString());
                    }
                });
    }

    private void updataView(List<Address> data) {
        // With, say, 3 addresses the content view shows and the button is hidden under the submit
        // label; with 0 or null the empty view shows and the button becomes a visible add-address
        // button.
        if (data != null && data.size() > 0) {
                adapter.setNewData(data);
                setContentData();
                btn_bottomMenu.setText(getString(R.string.submit));
                btn_bottomMenu.setVisibility(View.GONE);
        }else{
            setEmptyData();
            btn_bottomMenu.setText(getString(R.string.add_delivery_address));
            btn_bottomMenu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mBusSubscription != null) {
            mBusSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * position indexes the adapter's current data. The Address is cast to Serializable so the
     * caller can read it back from the "address" extra in its result.
     */
    protected void onViewItemClick(int position) {
        Intent intent = new Intent();
        intent.putExtra("address", (Serializable) adapter.getData().get(position));
        setResult(RESULT_OK, intent);
        finish();
    }

}
