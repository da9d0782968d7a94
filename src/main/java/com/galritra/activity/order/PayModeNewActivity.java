/*
 * Picks a payment method for an OrderConfirmDataItem passed in the intent and returns it to
 * OrderConfirmActivity. Checking a radio button writes payMode, 1 for transfer and 2 for cash.
 * Transfer is checked at start, and the cash option is hidden when deliveryMode is 1. Confirm
 * starts OrderConfirmActivity with FLAG_ACTIVITY_CLEAR_TOP and the updated item.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.order.OrderConfirmDataItem;

/**
 * 支付方式
 */
public class PayModeNewActivity extends GalritraBaseSwipeActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private RadioGroup rg_pay_mode;
    private Button btn_confirm;
    private OrderConfirmDataItem mOrderConfirmDataItem;
    private RadioButton rg_pay_mode_cash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.pay_mode);
    }

    @Override
    protected void initData() {
        mOrderConfirmDataItem = (OrderConfirmDataItem) getIntent().getSerializableExtra("order_confirm_data_item");
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_pay_mode_new;
    }

    @Override
    protected void initView() {
        rg_pay_mode = (RadioGroup) findViewById(R.id.rg_pay_mode);
        rg_pay_mode_cash = (RadioButton) findViewById(R.id.rg_pay_mode_cash);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
    }

    @Override
    protected void initVoid() {
        rg_pay_mode.setOnCheckedChangeListener(this);
        btn_confirm.setOnClickListener(this);
        // The listener is registered first, so this check fires it and sets payMode to 1 even if
        // the user never touches the group.
        rg_pay_mode.check(R.id.rg_pay_mode_transfer);
        // With deliveryMode 1 only transfer stays visible, and payMode keeps the value 1 set just
        // above.
        if (mOrderConfirmDataItem.deliveryMode == 1) {
            rg_pay_mode_cash.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rg_pay_mode_transfer:
                mOrderConfirmDataItem.payMode = 1;
                break;
            case R.id.rg_pay_mode_cash:
                mOrderConfirmDataItem.payMode = 2;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // CLEAR_TOP removes any activities above an existing OrderConfirmActivity in the
                // task, including this one, and hands it the item with the chosen payMode.
                startActivity(new Intent(this, OrderConfirmActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("order_confirm_data_item", mOrderConfirmDataItem));
                break;
        }
    }
}
