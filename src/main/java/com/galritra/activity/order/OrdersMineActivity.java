/*
 * Shows the user's orders as tabs built from order summaries fetched over REST. The intent's order
 * type picks the title, buy for 0 and sell otherwise, and is sent with the request. refresh runs
 * the request on an IO thread, rebuilds the pager on the main thread and keeps the selected tab.
 * It runs at creation and again whenever the event bus delivers "orderList". Other bus events show
 * and hide the progress dialog. The right nav button opens the search screen with the same order
 * type, and both subscriptions are released in onDestroy.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.OrderPagerAdapter;
import com.galritra.order.OrderSummary;
import com.galritra.util.RxBus;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 我的订单页
 */
public class OrdersMineActivity extends GalritraBaseSwipeActivity {

    private PagerSlidingTabStrip vpi_order;
    private ViewPager vp_order;
    /**
     * Holds the in-flight summary request so that a later refresh can cancel it.
     */
    private Subscription mSubscription;
    /**
     * Holds the bus subscriber and the bus connection so onDestroy can release both together.
     */
    private CompositeSubscription mSubscriptions;
    private OrderPagerAdapter mPagerAdapter;
    private int mOrderType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOrderType = getIntent().getIntExtra("order_type", 0);
        if (mOrderType == 0) {
            setNavigationTitle(R.string.my_order_buy_in);
        } else {
            setNavigationTitle(R.string.my_order_sell_out);
        }
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.search_icon1);
        refresh();
        mSubscriptions = new CompositeSubscription();
        // publish gives a ConnectableObservable. The subscriber is attached first and connect
        // below starts the flow, so no event is lost between the two steps.
        ConnectableObservable<Object> eventEmitter = RxBus.getDefault().toObservable().publish();
        mSubscriptions.add(eventEmitter.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if ("showProgressDialog".equals(o)) {
                    showProgressDialog(getString(R.string.footer_loading_text));
                } else if ("hideProgressDialog".equals(o)) {
                    hideProgressDialog();
                } else if ("orderList".equals(o)) {
                    refresh();
                }
            }
        }));
        // The Subscription returned by connect is kept, so unsubscribing in onDestroy also
        // disconnects from the bus.
        mSubscriptions.add(eventEmitter.connect());
    }

    private void refresh() {
        // Cancelling the earlier request stops two responses from racing to rebuild the pager.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        showProgressDialog(getString(R.string.footer_loading_text));
        mSubscription = RestAPI.getInstance().galriTraService().getOrderSummary(GalriTraCommon.getUserId(this), mOrderType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<OrderSummary>>>() {
                    @Override
                    public void call(ResponseData<List<OrderSummary>> listResponseData) {
                        // Code 0 means success. Any other code shows the server's message and
                        // leaves the current tabs in place.
                        if (listResponseData.state.code == 0) {
                            // The current tab is saved before the adapter is replaced and restored
                            // afterwards. If the user was on the third tab, position 2 is selected
                            // again; ViewPager clamps the index if the new data has fewer tabs.
                            int position = vp_order.getCurrentItem();
                            mPagerAdapter = new OrderPagerAdapter(getSupportFragmentManager(), listResponseData.data, mOrderType);
                            vp_order.setAdapter(mPagerAdapter);
                            // The tab strip is bound again so it reads the titles from the new
                            // adapter.
                            vpi_order.setViewPager(vp_order);
                            vp_order.setCurrentItem(position);
                        } else {
                            StringsApp.getInstance().showToast(listResponseData.state.message);
                        }
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request only closes the dialog and shows no message.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected void onNavRightBtnClick() {
        startActivity(new Intent(this, OrderSearchActivity.class).putExtra("order_type", mOrderType));
        super.onNavRightBtnClick();
    }

    @Override
    protected void initView() {
        vpi_order = (PagerSlidingTabStrip) findViewById(R.id.vpi_order);
        vp_order = (ViewPager) findViewById(R.id.vp_order);
    }

    @Override
    protected void initVoid() {
        vpi_order.setAllCaps(false);
        vpi_order.setIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.back_red, getTheme()));
        // Converts 1 dp to pixels for the indicator line under the selected tab.
        vpi_order.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_orders_mine;
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are released before super.onDestroy, so no callback touches views
        // after the activity is torn down.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mSubscriptions != null) {
            mSubscriptions.unsubscribe();
        }
        super.onDestroy();
    }
}
