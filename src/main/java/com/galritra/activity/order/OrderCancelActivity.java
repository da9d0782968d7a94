/*
 * Cancels the order whose id arrives in the "order_id" extra. onCreate fetches the list of
 * cancellation reasons and shows it in a single-choice list. Tapping a reason stores it in
 * mCheckedReason, redraws the list so only that row is checked, and lets validateInput enable OK.
 * OK sends the user id, order id, reason id and remark; on code 0 it posts "orderList" on RxBus
 * and closes, otherwise it shows the server's message.
 */
package com.galritra.activity.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.Reason;
import com.galritra.util.RxBus;
import com.galritra.widget.MyListView;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrderCancelActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private MyListView lv_order_cancel_reasons;
    /**
     * The reason currently chosen, kept as a reference into the adapter's list; null until the
     * first tap.
     */
    private Reason mCheckedReason;
    private EditText et_order_cancel_remark;
    private Button btn_ok;

    /**
     * Only the most recently started request is held here, because the OK click replaces the
     * reasons request's handle.
     */
    private Subscription mSubscription;
    private String mOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.mOrderId = getIntent().getStringExtra("order_id");
        super.onCreate(savedInstanceState);
        showProgressDialog(getString(R.string.footer_loading_text));
        // Loads reasons under the key "CannelOrder" on io; the list appears once the result
        // reaches the main thread.
        mSubscription = RestAPI.getInstance().orderService().getReasons("CannelOrder")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<Reason>>>() {
                    @Override
                    public void call(ResponseData<List<Reason>> listResponseData) {
                        // Null data still gives an empty list, because getCount returns 0 when the
                        // list is null.
                        lv_order_cancel_reasons.setAdapter(new OrderCancelReasonAdapter(listResponseData.data));
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected void initView() {
        lv_order_cancel_reasons = (MyListView) findViewById(R.id.lv_order_cancel_reasons);
        et_order_cancel_remark = (EditText) findViewById(R.id.et_order_cancel_remark);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initVoid() {
        setNavigationTitle(R.string.order_cancellation);
        btn_ok.setOnClickListener(this);
        // OK starts disabled and gray until a reason is picked through validateInput.
        btn_ok.setEnabled(false);
        btn_ok.setBackgroundResource(R.drawable.bg_rectangle_gray);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_cancel;
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null)
            mSubscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                showProgressDialog(getString(R.string.footer_loading_text));
                // mCheckedReason is non-null here because OK can only be enabled by validateInput
                // after a reason is chosen; the remark may be an empty string.
                mSubscription = RestAPI.getInstance().galriTraService().cancelOrder(GalriTraCommon.getUserId(this), mOrderId,
                        mCheckedReason.id, et_order_cancel_remark.getEditableText().toString())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Object>>() {
                            @Override
                            public void call(ResponseData<Object> objectResponseData) {
                                hideProgressDialog();
                                // Code 0 closes the screen after telling order-list listeners to
                                // refresh.
                                if (objectResponseData.state.code == 0) {
                                    StringsApp.getInstance().showToast(R.string.order_successfully_cancelled);
                                    RxBus.getDefault().send("orderList");
                                    finish();
                                } else {
                                    // Any other code shows the server's message and keeps the
                                    // screen open so the user can retry.
                                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                hideProgressDialog();
                            }
                        });

                break;
        }
    }

    /**
     * Keeps the OK button's enabled state and red or gray background in step with whether a reason
     * is selected.
     */
    private void validateInput() {
        if (mCheckedReason != null) {
            btn_ok.setEnabled(true);
            btn_ok.setBackgroundResource(R.drawable.bg_rectangle_red);
        } else {
            btn_ok.setEnabled(false);
            btn_ok.setBackgroundResource(R.drawable.bg_rectangle_gray);
        }
    }

    /**
     * Draws one checkbox per reason and enforces single selection through the shared
     * mCheckedReason field.
     */
    private class OrderCancelReasonAdapter extends BaseAdapter {

        private List<Reason> mReasons;

        private OrderCancelReasonAdapter(List<Reason> reasons) {
            mReasons = reasons;
        }

        @Override
        public int getCount() {
            return mReasons == null ? 0 : mReasons.size();
        }

        @Override
        public Object getItem(int position) {
            return mReasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, so the listener and checked state below are reset on every
            // bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_cancel_reason_item, parent, false);
            }

            CheckBox chk_order_cancel_reason = (CheckBox) convertView.findViewById(R.id.chk_order_cancel_reason);
            chk_order_cancel_reason.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selecting replaces any earlier choice, and tapping the selected row again
                    // keeps it selected. notifyDataSetChanged rebinds every row so the others show
                    // unchecked.
                    mCheckedReason = mReasons.get(position);
                    notifyDataSetChanged();
                    validateInput();
                }
            });

            chk_order_cancel_reason.setText(((Reason) getItem(position)).text);
            // Compares by reference, so only the exact Reason object from this list shows as
            // checked.
            chk_order_cancel_reason.setChecked(mCheckedReason != null && mCheckedReason == mReasons.get(position));
            return convertView;
        }
    }
}
