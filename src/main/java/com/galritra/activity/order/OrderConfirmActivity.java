/*
 * Builds the order confirmation screen from products grouped under integer keys, creating one
 * OrderConfirmDataItem per group. Each time onNewIntent delivers an updated item, it replaces the
 * group with the same hallID and checks whether every group now has a usable address. If so, it
 * appends a grand-total footer and enables the confirm button. Confirming sends either a
 * single-product createOrder, when the first product has no cart id, or a createOrders call
 * carrying JSON for all groups, and then opens OrdersMineActivity.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.collect.ArrayListMultimap;
import com.google.gson.GsonBuilder;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.OrderConfirmAdapter;
import com.galritra.order.OrderConfirmDataItem;
import com.galritra.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class OrderConfirmActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private ListView lv_orders_confirm;
    private Button btn_confirm_order;
    private TextView mFooter;
    private OrderConfirmAdapter mAdapter;

    /**
     * Shared with the adapter, so replacing an element here shows on screen after
     * notifyDataSetChanged.
     */
    private List<OrderConfirmDataItem> items;

    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.confirm_order);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_confirm;
    }



    @Override
    public void onNewIntent(Intent it){
        super.onNewIntent(it);
        // Replaces the group whose hallID matches the incoming item; if none matches, the list is
        // left as it was.
        OrderConfirmDataItem newItem = (OrderConfirmDataItem) it.getSerializableExtra("order_confirm_data_item");
        int index = 0;
        for (OrderConfirmDataItem item : items) {
            if (item.hallID == newItem.hallID) {
                items.set(index, newItem);
                break;
            }
            index++;
        }
        mAdapter.notifyDataSetChanged();
        boolean complete = true;
        for (OrderConfirmDataItem item : items) {
            // A group is complete only if it has a delivery address or a hall address.
            if (item.address == null && item.hallAddress == null) {
                complete = false;
                break;
            }
            // A delivery address must also be in the same country as the group's first product; a
            // mismatched countryCode keeps the order incomplete.
            if (item.address != null && !TextUtils.equals(item.address.countryCode, item.products.get(0).countryCode)) {
                complete = false;
                break;
            }
        }
        if (complete) {
            // Drops the footer from an earlier update so repeated updates do not stack several
            // total lines.
            if (mFooter != null) {
                lv_orders_confirm.removeFooterView(mFooter);
            }
            mFooter = new TextView(lv_orders_confirm.getContext());
            mFooter.setTextColor(ResourcesCompat.getColor(lv_orders_confirm.getResources(), R.color.text_color_dark_gray, lv_orders_confirm.getContext().getTheme()));
            mFooter.setTextSize(16.0f);
            int paddingH = ScreenUtils.dp2px(16), paddingV = ScreenUtils.dp2px(8);
            mFooter.setPadding(paddingH, paddingV, paddingH, paddingV);
            mFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            // Sums getPrice(count) times count for every product in every group. For example, a
            // product with count 3 and getPrice(3) of 5.0 adds 15.0.
            double summaryAllPrice = 0;
            for (OrderConfirmDataItem item : items) {
                for (Product product : item.products) {
                    summaryAllPrice += product.getPrice(product.count) * product.count;
                }
            }
            // The currency comes from the first product of the first group and is applied to the
            // whole total.
            mFooter.setText(getString(R.string.summary_all_price, items.get(0).products.get(0).currency, summaryAllPrice));
            lv_orders_confirm.addFooterView(mFooter);
            btn_confirm_order.setEnabled(true);
            btn_confirm_order.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.head_red, getTheme()));
        } else {
            btn_confirm_order.setEnabled(false);
            btn_confirm_order.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.head_gray_color, getTheme()));
        }
    }

    @Override
    protected void initData() {
        // keySet order decides the order of the groups on screen.
        ArrayListMultimap<Integer, Product> products = (ArrayListMultimap<Integer, Product>) getIntent().getSerializableExtra("data");
        items = new ArrayList<>();
        for (Integer integer : products.keySet()) {
            OrderConfirmDataItem item = new OrderConfirmDataItem();
            // Copies the group into its own list so the item can be changed without touching the
            // multimap.
            item.products = new ArrayList<>(products.get(integer));
            // Every multimap key has at least one value, so get(0) exists; the group takes its
            // hallID from its first product.
            item.hallID = item.products.get(0).hallID;
            items.add(item);
        }
    }

    @Override
    protected void initView() {
        lv_orders_confirm = (ListView) findViewById(R.id.lv_orders_confirm);
        btn_confirm_order = (Button) findViewById(R.id.btn_confirm_order);
    }

    @Override
    protected void initVoid() {
        mAdapter = new OrderConfirmAdapter(items);
        lv_orders_confirm.setAdapter(mAdapter);
        btn_confirm_order.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm_order:
                showProgressDialog(getString(R.string.footer_loading_text));
                // defer builds the ids and JSON when the request is subscribed, which subscribeOn
                // moves onto the io thread.
                mSubscription = Observable.defer(new Func0<Observable<ResponseData<Object>>>() {
                    @Override
                    public Observable<ResponseData<Object>> call() {
                        Observable<ResponseData<Object>> observable;
                        // An empty carID on the first product selects the single-product purchase,
                        // which sends only the first product of the first group.
                        if (TextUtils.isEmpty(items.get(0).products.get(0).carID)) {
                            OrderConfirmDataItem item = items.get(0);
                            // A hall address id of 0 and a delivery address id of null mark the
                            // kind of address that was not chosen.
                            item.hallAddressID = item.hallAddress == null ? 0 : item.hallAddress.hallID;
                            item.addressID = item.address == null ? null : item.address.addressId;
                            observable = RestAPI.getInstance().galriTraService().createOrder(GalriTraCommon.getUserId(OrderConfirmActivity.this),
                                    item.products.get(0).id, item.products.get(0).count, item.products.get(0).storeID,
                                    item.deliveryMode, item.payMode, item.addressID, item.hallAddressID, item.remark);
                        } else {
                            for (OrderConfirmDataItem item : items) {
                                item.hallAddressID = item.hallAddress == null ? 0 : item.hallAddress.hallID;
                                item.addressID = item.address == null ? null : item.address.addressId;
                                // Cart ids are rebuilt on every confirm from the group's current
                                // products.
                                item.carIDs = new ArrayList<>();
                                for (Product product : item.products) {
                                    item.carIDs.add(product.carID);
                                }
                            }
                            // Only fields marked with @Expose go into the JSON sent for the whole
                            // list of groups.
                            observable = RestAPI.getInstance().galriTraService().createOrders(GalriTraCommon.getUserId(OrderConfirmActivity.this),
                                    new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(items));
                        }
                        return observable;
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Object>>() {
                            @Override
                            public void call(ResponseData<Object> objectResponseData) {
                                hideProgressDialog();
                                // A non-zero code shows the server's message and keeps this
                                // screen; code 0 opens the user's orders and closes it.
                                if (objectResponseData.state.code != 0) {
                                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                                } else {
                                    startActivity(new Intent(OrderConfirmActivity.this, OrdersMineActivity.class));
                                    finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                hideProgressDialog();
                                // Falls back to toString when the throwable has no message, so the
                                // toast is never empty.
                                StringsApp.getInstance().showToast(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                            }
                        });
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a pending order request from calling back into a destroyed activity.
        if (mSubscription != null)
            mSubscription.unsubscribe();
        super.onDestroy();
    }
}
