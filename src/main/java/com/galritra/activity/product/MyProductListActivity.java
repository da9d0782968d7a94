/*
 * Shows the logged-in user's avatar and name above seven order-status rows. Each row opens the
 * order list filtered by a status number from 0 to 6. Every onStart fetches the per-status counts
 * on an IO thread and writes them on the main thread into the count view for that status, turning
 * the text red when the count is not zero. The request is unsubscribed in onStop, so each start
 * and stop pair brackets one fetch, and the counts refresh whenever the screen comes back into
 * view.
 */
package com.galritra.activity.product;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.order.OrderSearchActivity;
import com.galritra.activity.order.OrdersMineActivity;
import com.galritra.entity.Login;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.OrderSummary;
import com.galritra.widget.AsyncImageView;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyProductListActivity extends GalritraBaseSwipeActivity {

    private Context mContext = this;
    private AsyncImageView mHeaderView;
    private Login mUser;
    private TextView my_product_name;
    private RelativeLayout my_product_all;
    private TextView my_product_all_size;
    private RelativeLayout my_product_enquiry;
    private TextView my_product_enquiry_size;
    private RelativeLayout my_product_unpaid;
    private TextView my_product_unpaid_size;
    private RelativeLayout my_product_undelivered;
    private RelativeLayout my_product_unreceived;
    private RelativeLayout my_product_finished;
    private RelativeLayout my_product_close;
    private TextView my_product_undelivered_szie;
    private TextView my_product_unreceived_szie;
    private TextView my_product_finished_szie;
    private TextView my_product_close_size;
    private Subscription mSubscription;
    /**
     * Maps each row id to the status number sent as order_status. These numbers match the
     * orderStatus values handled in onStart, so a row and its count always refer to the same
     * status.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.my_product_all://全部订单
                    toOrderActivity(0);
                    break;
                case R.id.my_product_enquiry://询盘
                    toOrderActivity(1);
                    break;
                case R.id.my_product_unpaid://待付款
                    toOrderActivity(2);
                    break;
                case R.id.my_product_undelivered://待发货
                    toOrderActivity(3);
                    break;
                case R.id.my_product_unreceived://待收货
                    toOrderActivity(4);
                    break;
                case R.id.my_product_finished://已完成
                    toOrderActivity(5);
                    break;
                case R.id.my_product_close://已关闭
                    toOrderActivity(6);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setNavigationTitle(R.string.o2o_setting_tab_order);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.search_icon1);


        mHeaderView = (AsyncImageView) findViewById(R.id.setting_avatar);
        // The default avatar is set first, so it stays when the user has no face URL.
        mHeaderView.setImageResource(R.drawable.avatar_default);
        mUser = GalriTraCommon.getLoginResult(mContext);
        // Only a non-null, non-empty face URL triggers a remote image load.
        if (mUser != null && mUser.userFace != null && !mUser.userFace.equals("")) {
            mHeaderView.setRemoteImageURL(mUser.userFace);
        }
        my_product_name = (TextView) findViewById(R.id.my_product_name);
        center.helper.setNameHelp(my_product_name, getLoginInfo());
        my_product_all = (RelativeLayout) findViewById(R.id.my_product_all);
        my_product_all.setOnClickListener(onClickListener);
        my_product_enquiry = (RelativeLayout) findViewById(R.id.my_product_enquiry);
        my_product_enquiry.setOnClickListener(onClickListener);
        my_product_unpaid = (RelativeLayout) findViewById(R.id.my_product_unpaid);
        my_product_unpaid.setOnClickListener(onClickListener);
        my_product_undelivered = (RelativeLayout) findViewById(R.id.my_product_undelivered);
        my_product_undelivered.setOnClickListener(onClickListener);
        my_product_unreceived = (RelativeLayout) findViewById(R.id.my_product_unreceived);
        my_product_unreceived.setOnClickListener(onClickListener);
        my_product_finished = (RelativeLayout) findViewById(R.id.my_product_finished);
        my_product_finished.setOnClickListener(onClickListener);
        my_product_close = (RelativeLayout) findViewById(R.id.my_product_close);
        my_product_close.setOnClickListener(onClickListener);
        // Count views filled by onStart, one for each orderStatus value from 0 to 6.
        my_product_all_size = (TextView) findViewById(R.id.my_product_all_size);
        my_product_enquiry_size = (TextView) findViewById(R.id.my_product_enquiry_size);
        my_product_unpaid_size = (TextView) findViewById(R.id.my_product_unpaid_size);
        my_product_undelivered_szie = (TextView) findViewById(R.id.my_product_undelivered_szie);
        my_product_unreceived_szie = (TextView) findViewById(R.id.my_product_unreceived_szie);
        my_product_finished_szie = (TextView) findViewById(R.id.my_product_finished_szie);
        my_product_close_size = (TextView) findViewById(R.id.my_product_close_size);
    }

    /**
     * Count 0 uses the neutral number color, and any other value, including negatives, uses red.
     * For example, 3 pending deliveries show in red.
     */
    private void setTextViewColor(TextView tv, int value){
        if(value == 0){
            tv.setTextColor(getResources().getColor(R.color.num));
        }else{
            tv.setTextColor(getResources().getColor(R.color.pro_num_red_color));
        }
    }
    @Override
    protected int mainLayout() {
        return R.layout.my_product_list_main;
    }

    @Override
    protected void onNavRightBtnClick() {
        startActivity(new Intent(this, OrderSearchActivity.class));
        super.onNavRightBtnClick();
    }
    /**
     * Opens the order list and passes the status number for OrdersMineActivity to filter on.
     */
    public void toOrderActivity(int orderStatus){
        Intent intent = new Intent(mContext,OrdersMineActivity.class);
        intent.putExtra("order_status", orderStatus);
        startActivity(intent);
    }

    @Override
    public void onStart() {
        // The dialog is shown on every start and closed in both the success and error callbacks.
        showProgressDialog(getString(R.string.footer_loading_text));
        // The request is keyed by the stored user id, and the call is made with 0 as its second
        // argument.
        mSubscription =RestAPI.getInstance().galriTraService().getOrderSummary(GalriTraCommon.getUserId(this),0)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<OrderSummary>>>() {
                    @Override
                    public void call(ResponseData<List<OrderSummary>> listResponseData) {

                        // Each summary updates at most one view. A status outside 0 to 6 is
                        // ignored, and a status missing from the response keeps whatever text its
                        // view already had.
                        for (OrderSummary orderSummary: listResponseData.data) {
                            if(orderSummary.orderStatus == 0){
                                my_product_all_size.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_all_size,orderSummary.count);
                            }else if(orderSummary.orderStatus == 1){
                                my_product_enquiry_size.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_enquiry_size,orderSummary.count);
                            }else if(orderSummary.orderStatus == 2){
                                my_product_unpaid_size.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_unpaid_size,orderSummary.count);
                            }else if(orderSummary.orderStatus == 3){
                                my_product_undelivered_szie.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_undelivered_szie,orderSummary.count);
                            }else if(orderSummary.orderStatus == 4){
                                my_product_unreceived_szie.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_unreceived_szie,orderSummary.count);
                            }else if(orderSummary.orderStatus == 5){
                                my_product_finished_szie.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_finished_szie,orderSummary.count);
                            }else if(orderSummary.orderStatus == 6){
                                my_product_close_size.setText(String.valueOf(orderSummary.count));
                                setTextViewColor(my_product_close_size,orderSummary.count);
                            }
                        }
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request only closes the dialog, and the counts keep their
                        // previous values.
                        hideProgressDialog();
                    }
                });
        // The request is subscribed before the base onStart runs.
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Cancelling here means a response that arrives after the screen stops is never applied to
        // the views.
        if(mSubscription!=null) mSubscription.unsubscribe();
        super.onStop();
    }
}
