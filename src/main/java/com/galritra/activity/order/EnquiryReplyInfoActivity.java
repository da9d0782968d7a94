/*
 * Shows the seller's reply to an enquiry as read-only text. onCreate fetches the reply by the
 * intent's order_id and fills the text views once the response arrives on the main thread. A
 * response with code 0 is formatted into the views, while other codes and failures are shown as
 * toasts, and the progress dialog is closed in every case. onDestroy cancels the request if it is
 * still running.
 */
package com.galritra.activity.order;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;
import com.galritra.order.Enquiry;

import java.text.DecimalFormat;
import java.util.Locale;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 卖家回复询价页面
 */
public class EnquiryReplyInfoActivity extends GalritraBaseSwipeActivity {
    private TextView tv_payment_mode;
    private TextView tv_product_transaction_price;
    private TextView tv_package_size;
    private TextView tv_weight;
    private TextView tv_stocking_days;
    private TextView tv_express_name;
    private TextView tv_freight;
    private LinearLayout ll_advance_balance_payment;
    private TextView tv_advance;
    private TextView tv_balance;

    /**
     * Holds the single fetch started in onCreate, so that onDestroy can cancel it.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.reply_to_enquiry);

        showProgressDialog(getString(R.string.footer_loading_text));
        mSubscription = RestAPI.getInstance().orderService()
                .getEnquiry(getIntent().getStringExtra("order_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Enquiry>>() {
                    @Override
                    public void call(ResponseData<Enquiry> enquiryResponseData) {
                        if(enquiryResponseData.state.code == 0){
                            // Mode 1 hides the advance/balance row, and mode 2 shows it with both
                            // amounts. Any other mode leaves the payment label and the row as the
                            // layout defines them.
                            if (enquiryResponseData.data.paymentMode == 1){
                                tv_payment_mode.setText(R.string.full_payment);
                                ll_advance_balance_payment.setVisibility(View.GONE);
                            }else if (enquiryResponseData.data.paymentMode == 2){
                                tv_payment_mode.setText(R.string.advance_balance_payment);
                                ll_advance_balance_payment.setVisibility(View.VISIBLE);
                                // Each money value gets the currency text in front of it and is
                                // formatted with the pattern "0.00", all after a leading space, so
                                // 12.5 becomes "12.50". DecimalFormat uses the default locale's
                                // decimal separator.
                                tv_advance.setText(String.format(Locale.getDefault()," %s%s",enquiryResponseData.data.currency,new DecimalFormat("0.00").format(enquiryResponseData.data.advance)));
                                tv_balance.setText(String.format(Locale.getDefault()," %s%s",enquiryResponseData.data.currency,new DecimalFormat("0.00").format(enquiryResponseData.data.balance)));
                            }
                            tv_product_transaction_price.setText(String.format(Locale.getDefault()," %s%s",enquiryResponseData.data.currency,new DecimalFormat("0.00").format(enquiryResponseData.data.productPrice)));
                            // %d needs length, width and height to be integer types. Values of 30,
                            // 20 and 10 give " 30*20*10(" followed by the centimetre sign and ")".
                            tv_package_size.setText(String.format(Locale.getDefault()," %d*%d*%d(%s)",enquiryResponseData.data.length,enquiryResponseData.data.width,enquiryResponseData.data.height,getString(R.string.centimeter_sign)));
                            // Weight uses String.valueOf rather than the two-decimal pattern, so
                            // it keeps whatever digits its type prints.
                            tv_weight.setText(String.format(Locale.getDefault()," %s%s",String.valueOf(enquiryResponseData.data.weight),getString(R.string.kilogram_sign)));
                            tv_stocking_days.setText(String.format(Locale.getDefault()," %s%s",enquiryResponseData.data.stockingDays,getString(R.string.day_s)));
                            // The courier name is followed by a colon.
                            tv_express_name.setText(String.format(Locale.getDefault()," %s%s",enquiryResponseData.data.express,":"));
                            tv_freight.setText(String.format(Locale.getDefault()," %s%s",enquiryResponseData.data.currency,new DecimalFormat("0.00").format(enquiryResponseData.data.freight)));
                        }else {
                            // A non-zero code leaves the views as the layout defines them and
                            // shows the server's message as a toast.
                            StringsApp.getInstance().showToast(enquiryResponseData.state.message);
                        }

                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                        // Uses the exception message, or toString when the message is null.
                        StringsApp.getInstance().showToast(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops delivery to the callbacks once the screen is gone, so they do not touch destroyed
        // views.
        if (mSubscription != null){
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
        tv_payment_mode = (TextView) findViewById(R.id.tv_payment_mode);
        tv_product_transaction_price = (TextView) findViewById(R.id.tv_product_transaction_price);
        tv_package_size = (TextView) findViewById(R.id.tv_package_size);
        tv_weight = (TextView) findViewById(R.id.tv_weight);
        tv_stocking_days = (TextView) findViewById(R.id.tv_stocking_days);
        tv_express_name = (TextView) findViewById(R.id.tv_express_name);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        ll_advance_balance_payment = (LinearLayout) findViewById(R.id.ll_advance_balance_payment);
        tv_advance = (TextView) findViewById(R.id.tv_advance);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_enquiry_reply_info;
    }
}
