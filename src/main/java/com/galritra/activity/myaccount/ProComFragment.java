/*
 * Shows the signed-in user's collected products in a two-column staggered grid with
 * pull-to-refresh, ten per request. initView captures the RecyclerView, and initVoid then sets up
 * the grid, the ProComAdapter and tap handling, so the two must run in that order. The base class
 * calls getDataHttp, and setData then pushes dataList into the adapter. Tapping a product with
 * status 1 opens its detail screen, and any other status opens a fixed web page instead.
 */
package com.galritra.activity.myaccount;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.product.ProComAdapter;
import com.galritra.entity.home.Product;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.net.RestAPI;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ProComFragment extends RxBasePullRefreshFragment<Product, RecyclerView, PullToRefreshRecycleView> {
    private RecyclerView waterfall_container;

    /**
     * Number of grid columns given to StaggeredGridLayoutManager.
     */
    private int column = 2;

    private ProComAdapter mAdapter;

    @Override
    protected void initView(View layoutview) {
        super.initView(layoutview);
        // Only captures the view here. The layout manager and adapter are set later in initVoid,
        // which relies on this field.
        waterfall_container = pullToRefreshView.getRefreshableView();
    }

    @Override
    protected void initMultiStateView() {
        EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        // Replaces the empty-state text with the productmsg string.
        emptyView.getEmptyText().setText(getResources().getString(R.string.productmsg));
    }

    @Override
    protected void setData(boolean isClean) {
        // Clears any end-of-list footer before the new list is shown.
        mAdapter.removeAllFooterView();
        mAdapter.setNewData(dataList);
        waterfall_container.scrollBy(0, 20);
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid lets cards of different heights pack into two vertical columns without
        // lining up rows.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        waterfall_container.setLayoutManager(mLayoutManager);
        mAdapter = new ProComAdapter(dataList);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Ignores the tap when dataList is null or the position is past its end.
                if (dataList != null && dataList.size() > position) {
                    // Status 1 opens the product detail. Every other status goes to the web page.
                    if (dataList.get(position).status == 1) {
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        // The id is sent as a string under the key productID.
                        intent.putExtra("productID", "" + dataList.get(position).id);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ShowByGetUrlAndNameActivity.class);
                        intent.putExtra("url", "http://oc.store.example/Product/Productinvalid");
                        startActivity(intent);
                    }
                }
            }
        });
        waterfall_container.setAdapter(mAdapter);
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        // Fetches the current page of collected products, ten per request, with the page number
        // sent as a string.
        return RestAPI.getInstance().galriTraService().getMyCollectProduct(getLoginInfo().userID,"" + page,"10").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    public void showNotMore() {
        // Keeps a single footer by removing the old one before adding the end-of-list view.
        mAdapter.removeAllFooterView();
        View view = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        mAdapter.addFooterView(view);
    }

    @Override
    protected int mainLayout() {
        return R.layout.pro_com_layout;
    }
}
