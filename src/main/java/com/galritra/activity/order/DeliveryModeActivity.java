/*
 * Lets the user pick how an order is delivered: express (deliveryMode 1) to a personal address, or
 * self-take (deliveryMode 2) at a hall. The OrderConfirmDataItem comes from the intent and is
 * changed in place. The radio listener sets the mode, the chooser activities write the address or
 * hallAddress through onActivityResult, and initAddress redraws the screen after each change. Next
 * forwards the item to PayModeNewActivity. An express address whose country differs from the first
 * product's country opens a dialog. From there the user can choose another address or post a
 * "record requirement" request that returns to OrderConfirmActivity.
 */
package com.galritra.activity.order;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.hall.HallAddress;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Address;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.OrderConfirmDataItem;
import com.galritra.util.AlertDialogUtil;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 运送方式
 */

public class DeliveryModeActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    @Override
    protected int mainLayout() {
        return R.layout.activity_delivery_mode;
    }

    private RadioGroup rg_delivery_mode;
    private TextView tv_address_type;
    private TextView tv_support_address;
    private LinearLayout ll_address_choose_container;
    private LinearLayout ll_order_delivery_address;
    private TextView tv_consignee_name;
    private TextView tv_consignee_mobile;
    private TextView tv_consignee_address;
    private LinearLayout ll_address_choose;
    private TextView tv_choose_address;
    private Button btn_next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The soft input mode is set before super.onCreate so the window opens with the keyboard
        // hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.delivery_mode);
    }

    @Override
    protected void initData() {
        // The starting intent must carry this extra, because every listener and initAddress read
        // and change this object.
        mOrderConfirmDataItem = (OrderConfirmDataItem) getIntent().getSerializableExtra("order_confirm_data_item");
    }

    private OrderConfirmDataItem mOrderConfirmDataItem;

    /**
     * This is the request started from the unsupported-address dialog. It is null until the user
     * picks that option.
     */
    private Subscription mRecordSubscription;

    @Override
    protected void onDestroy() {
        if (mRecordSubscription != null) {
            // Cancelling here keeps a late response from calling startActivity or finish on a
            // destroyed activity.
            mRecordSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        rg_delivery_mode = (RadioGroup) findViewById(R.id.rg_delivery_mode);
        tv_address_type = (TextView) findViewById(R.id.tv_address_type);
        tv_support_address = (TextView) findViewById(R.id.tv_support_address);
        ll_address_choose_container = (LinearLayout) findViewById(R.id.ll_address_choose_container);
        ll_order_delivery_address = (LinearLayout) findViewById(R.id.ll_order_delivery_address);
        tv_consignee_name = (TextView) findViewById(R.id.tv_consignee_name);
        tv_consignee_mobile = (TextView) findViewById(R.id.tv_consignee_mobile);
        tv_consignee_address = (TextView) findViewById(R.id.tv_consignee_address);
        ll_address_choose = (LinearLayout) findViewById(R.id.ll_address_choose);
        tv_choose_address = (TextView) findViewById(R.id.tv_choose_address);
        btn_next = (Button) findViewById(R.id.btn_next);
    }

    @Override
    protected void initVoid() {
        btn_next.setOnClickListener(this);
        ll_address_choose_container.setOnClickListener(this);

        rg_delivery_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rg_delivery_mode_express:
                        tv_address_type.setText(R.string.delivery_address);
                        // Mode 1 is express and mode 2 is self-take. onClick, initAddress and the
                        // record request all branch on these codes.
                        mOrderConfirmDataItem.deliveryMode = 1;
                        initAddress();
                        break;
                    case R.id.rg_delivery_mode_self_take:
                        tv_address_type.setText(R.string.self_take_place);
                        mOrderConfirmDataItem.deliveryMode = 2;
                        initAddress();
                        break;
                }
            }
        });

        // check() fires the listener only when the selection really changes. So initAddress is
        // also called directly below, to draw the screen even if express was already checked. When
        // the listener does fire, the screen is simply drawn twice.
        rg_delivery_mode.check(R.id.rg_delivery_mode_express);

        initAddress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address_choose_container:
                if (mOrderConfirmDataItem.deliveryMode == 1) {
                    // Request codes 1000 (address) and 1001 (hall) are how onActivityResult tells
                    // the two pickers apart. The hall picker gets the item's hallID to choose
                    // from.
                    startActivityForResult(new Intent(this, AddressChoiceActivity.class), 1000);
                } else if (mOrderConfirmDataItem.deliveryMode == 2) {
                    startActivityForResult(new Intent(this, AddressChoiceHallActivity.class).putExtra("hall_id", mOrderConfirmDataItem.hallID), 1001);
                }
                break;
            case R.id.btn_next:
                // Only the chosen mode's destination goes on with the item.
                if (mOrderConfirmDataItem.deliveryMode == 1) {
                    mOrderConfirmDataItem.hallAddress = null;
                } else {
                    mOrderConfirmDataItem.address = null;
                }
                startActivity(new Intent(this, PayModeNewActivity.class).putExtra("order_confirm_data_item", mOrderConfirmDataItem));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the earlier selection as it was.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                mOrderConfirmDataItem.address = (Address) data.getSerializableExtra("address");
                initAddress();
            }
        } else if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                mOrderConfirmDataItem.hallAddress = (HallAddress) data.getSerializableExtra("hall_address");
                initAddress();
            }
        }
    }

    /**
     * Redraws the destination area for the current mode. Switching modes keeps the other mode's
     * selection on the item until Next drops it. The next button is enabled only when the current
     * mode has a destination.
     */
    private void initAddress() {
        if (mOrderConfirmDataItem.deliveryMode == 1) {
            tv_support_address.setVisibility(View.VISIBLE);
            // Only the first product is checked, so the item must hold at least one product in
            // express mode.
            tv_support_address.setText(getString(R.string.support_address, mOrderConfirmDataItem.products.get(0).countryName));
            if (mOrderConfirmDataItem.address == null) {
                ll_order_delivery_address.setVisibility(View.GONE);

                ll_address_choose.setVisibility(View.VISIBLE);
                tv_choose_address.setText(R.string.please_select);
                tv_choose_address.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_light_gray, getTheme()));
            } else {
                ll_order_delivery_address.setVisibility(View.VISIBLE);

                ll_address_choose.setVisibility(View.GONE);
                tv_consignee_name.setText(mOrderConfirmDataItem.address.name);
                tv_consignee_mobile.setText(mOrderConfirmDataItem.address.phone);
                tv_consignee_address.setText(mOrderConfirmDataItem.address.address);

                // TextUtils.equals treats two nulls as equal. With product code "A" and address
                // code "B", the dialog opens. It opens again whenever initAddress redraws express
                // mode with that same address.
                if (!TextUtils.equals(mOrderConfirmDataItem.products.get(0).countryCode, mOrderConfirmDataItem.address.countryCode)) {
                    showNotSupportDialog(this);
                }
            }
        } else if (mOrderConfirmDataItem.deliveryMode == 2) {
            tv_support_address.setVisibility(View.GONE);
            ll_order_delivery_address.setVisibility(View.GONE);

            // In self-take mode the chooser row always shows, holding either the prompt or the
            // chosen hall name.
            ll_address_choose.setVisibility(View.VISIBLE);
            if (mOrderConfirmDataItem.hallAddress == null) {
                tv_choose_address.setText(R.string.please_select);
                tv_choose_address.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_light_gray, getTheme()));
            } else {
                tv_choose_address.setText(mOrderConfirmDataItem.hallAddress.hallName);
                tv_choose_address.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_dark_gray, getTheme()));
            }
        }

        // && binds tighter than ||. In mode 2 with an address set but no hallAddress, the whole
        // test is false and Next stays disabled.
        if (mOrderConfirmDataItem.deliveryMode == 1 && mOrderConfirmDataItem.address != null || mOrderConfirmDataItem.deliveryMode == 2 && mOrderConfirmDataItem.hallAddress != null) {
            btn_next.setEnabled(true);
            btn_next.setBackgroundResource(R.drawable.bg_rectangle_red);
        } else {
            btn_next.setEnabled(false);
            btn_next.setBackgroundResource(R.drawable.bg_rectangle_gray);
        }
    }

    private void showNotSupportDialog(Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        AlertDialogUtil.setTowButAndNotitle(dialog, context.getString(R.string.not_support_address_msg), context.getString(R.string.change_address), context.getString(R.string.record_your_requirement), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reuses request code 1000, so the new address flows through onActivityResult
                // and initAddress like a normal pick.
                startActivityForResult(new Intent(v.getContext(), AddressChoiceActivity.class), 1000);
                dialog.dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressDialog(getString(R.string.footer_loading_text));

                // The request sends the first product's id, count and store, the mode, the address
                // id (or null when no address is set) and the item's hallID.
                mRecordSubscription = RestAPI.getInstance().galriTraService().recordYourRequirement(GalriTraCommon.getUserId(v.getContext()),
                        mOrderConfirmDataItem.products.get(0).id,
                        mOrderConfirmDataItem.products.get(0).count,
                        mOrderConfirmDataItem.products.get(0).storeID,
                        mOrderConfirmDataItem.deliveryMode,
                        mOrderConfirmDataItem.address == null ? null : mOrderConfirmDataItem.address.addressId,
                        mOrderConfirmDataItem.hallID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Object>>() {
                            @Override
                            public void call(ResponseData<Object> objectResponseData) {
                                hideProgressDialog();
                                // State code 0 means success. The item goes back to
                                // OrderConfirmActivity with CLEAR_TOP, and this screen finishes.
                                if (objectResponseData.state.code == 0) {
                                    StringsApp.getInstance().showToast(R.string.recorded);
                                    startActivity(new Intent(DeliveryModeActivity.this, OrderConfirmActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("order_confirm_data_item", mOrderConfirmDataItem));
                                    finish();
                                } else {
                                    // On any other code the server message is shown, and the user
                                    // stays here with the current selection.
                                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A network error only closes the progress dialog. No message is
                                // shown.
                                hideProgressDialog();
                            }
                        });

                // The dialog closes at once. The request goes on behind the progress dialog.
                dialog.dismiss();
            }
        });
    }
}
