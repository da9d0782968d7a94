/*
 * Hosts one orders fragment under a search result title. The fragment is filtered by the keywords,
 * order status and order type taken from the launching intent.
 */
package com.galritra.activity.order;

import android.os.Bundle;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.order.OrdersFragment;

public class OrderSearchResultActivity extends GalritraBaseSwipeActivity {

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_search_result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.search_result);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initVoid() {
        // Replace leaves one fragment in the container. The search screen passes only keywords and
        // order_type, so order_status falls back to 0 when launched from there.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_orders_fragment, OrdersFragment.newInstance(getIntent().getStringExtra("keywords"), getIntent().getIntExtra("order_status", 0), getIntent().getIntExtra("order_type", 0)), "OrdersFragment").commit();
    }
}
