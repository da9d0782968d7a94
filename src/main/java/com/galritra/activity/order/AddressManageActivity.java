/*
 * Manages the signed-in user's shipping addresses: it lists them, opens InsertAddressActivity to
 * add or edit, sets the default and deletes after a confirmation. Every network call and the bus
 * listener go into one CompositeSubscription, which onDestroy cancels as a whole. A successful
 * default change or delete does not edit the list in place. It sends "update" on the RxBus, and
 * this screen's own bus listener then refetches the list through getData. AddressChoiceActivity,
 * if it is open, reloads on the same event. updataView chooses between the content and empty
 * states.
 */
package com.galritra.activity.order;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.AddressManageAdapter;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Address;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.DialogGenerator;
import com.galritra.util.RxBus;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 收货地址管理
 */
public class AddressManageActivity extends GalritraBaseSwipeActivity {
    RecyclerView recyclerView;
    AddressManageAdapter adapter;
    GalriTraService galriTraService = RestAPI.getInstance().galriTraService();
    MultiStateView multistateview;
    Button btn_add_address;
    /**
     * Collects every subscription this screen starts so onDestroy can cancel them together.
     */
    private CompositeSubscription mCompositeSub = new CompositeSubscription();

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) $(R.id.recyclerview);
        btn_add_address = (Button) $(R.id.btn_add_address);
        multistateview = (MultiStateView) $(R.id.multistateview);
        setNavigationTitle(getResources().getString(R.string.shippingaddress));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AddressManageAdapter(R.layout.item_manage_address_view, new ArrayList<Address>(), "1");//这个1代表 地址管理 2 代表 选择地址
        recyclerView.setAdapter(adapter);
    }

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
        // Unlike the choice screen, this button always opens the insert screen, with no parameters
        // for a new address.
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityGeneral(InsertAddressActivity.class, null);
            }
        });
        // Clicks inside a row are told apart by the id of the child view; the Address is read from
        // the adapter at the tapped position.
        adapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                int id = view.getId();
                Address address = (Address) adapter.getItem(position);
                switch (id) {
                    // Tapping the row's box area makes that address the default.
                    case R.id.ll_box:
                        setDefaultAddress(address.addressId, position);
                        break;
                    case R.id.iv_delete_address://删除地址
                        deleteAddress(address.addressId);
                        break;
                    case R.id.iv_edit://编辑地址
                        // Editing passes the existing Address under the "address" key, which sets
                        // the insert screen apart from a plain add.
                        Map<String, Object> parmas = new HashMap<>();
                        parmas.put("address", address);
                        startActivityGeneral(InsertAddressActivity.class, parmas);
                        break;
                }
            }
        });
        getData();
        // The bus listener joins the same composite, so it is cancelled along with any requests
        // still running.
        mCompositeSub.add(RxBus.getDefault().toObservable().subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                if (event instanceof String) {
                    String string = event.toString();
                    if ("update".equals(string)) {
                        getData();
                    }
                }
            }
        }));
    }

    /**
     * 设置默认地址
     */
    private void setDefaultAddress(String addressId, int position) {
        // Asks the server to make addressId the default. Only a non-null response with state code
        // 0 counts as success. A failure code or an error just hides the dialog and leaves the
        // selection unchanged.
        String userId = GalriTraCommon.getUserId(this);
        showProgressDialog(getString(R.string.footer_loading_text));
        Subscription subscription = galriTraService.setDefaultShippingAddress(userId, addressId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> objectResponseData) {
                        hideProgressDialog();
                        if (objectResponseData != null && objectResponseData.state.code == 0) {
                            // position is captured when the row is clicked; the adapter uses
                            // mSelectedItem to mark the default row.
                            adapter.mSelectedItem = position;
                            // Rebinds every row, not just the tapped one, so the old default also
                            // redraws. For example, with 4 items this covers positions 0 to 3.
                            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
                            // This triggers the getData reload in this screen's own bus listener,
                            // and in any other screen listening for "update".
                            RxBus.getDefault().send("update");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                    }
                });
        mCompositeSub.add(subscription);
    }

    /**
     * Shows a progress dialog and fetches the list on the io scheduler. A null response or null
     * data leaves the view as it was, and an error only hides the dialog.
     */
    private void getData() {
        String userId = GalriTraCommon.getUserId(this);
        showProgressDialog(getString(R.string.footer_loading_text));
        Subscription subscription = galriTraService.getShippingAddressList(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<Address>>>() {
                    @Override
                    public void call(ResponseData<List<Address>> addressListResponseData) {
                        hideProgressDialog();
                        if (addressListResponseData != null) {
                            List<Address> data = addressListResponseData.data;
                            if (data != null) {
                                updataView(data);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                    }
                });
        mCompositeSub.add(subscription);
    }

    private void updataView(List<Address> data) {
        // The null check repeats the caller's guard. An empty list from the server reaches here
        // and shows the empty state.
        if (data != null && data.size() > 0) {
            adapter.setNewData(data);
            setContentData();
        } else {
            setEmptyData();
        }
    }

    /**
     * 删除地址
     */
    private void deleteAddress(final String addressId) {
        // Confirmation dialog with cancel on the left, an empty title and center label, and delete
        // on the right. Only the right button acts, and the left and center handlers do nothing.
        DialogGenerator.showPromptDialog(this,
                "",
                getString(R.string.is_delete_address),
                getString(R.string.cancel),
                "",
                getString(R.string.delete_friend),
                new DialogGenerator.OnMenuClick() {
                    @Override
                    public void onLeftMenuClick() {
                    }

                    @Override
                    public void onCenterMenuClick() {
                    }

                    @Override
                    public void onRightMenuClick() {
                        showProgressDialog(getString(R.string.footer_loading_text));
                        // In RxJava 1, subscribeOn affects the upstream no matter where it sits in
                        // the chain, so the request still runs on io and results arrive on the
                        // main thread.
                        Subscription subscription = galriTraService.deleteShippingAddress(addressId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<ResponseData<Object>>() {
                                               @Override
                                               public void call(ResponseData<Object> objectResponseData) {
                                                   hideProgressDialog();
                                                   // On success, code 0, a toast is shown through the
                                                   // application instance and "update" is sent, so the
                                                   // list refetches instead of dropping the row
                                                   // locally.
                                                   if (objectResponseData != null && objectResponseData.state.code == 0) {
                                                       Toast.makeText(StringsApp.getInstance(), getString(R.string.product_message_product_delete_success), Toast.LENGTH_SHORT).show();
                                                       RxBus.getDefault().send("update");
                                                   }
                                               }
                                           },
                                        new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                hideProgressDialog();
                                            }
                                        });
                        mCompositeSub.add(subscription);
                    }
                });
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void onDestroy() {
        // Cancels all requests and the bus listener together; the composite will not accept new
        // subscriptions after this.
        if (mCompositeSub != null) {
            mCompositeSub.unsubscribe();
        }
        super.onDestroy();
    }
}
