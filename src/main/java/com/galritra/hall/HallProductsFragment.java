/*
 * Lists all products of one hall in a two-column staggered grid, loaded page by page through the
 * inherited pull-to-refresh flow. newInstance stores the hall id and onCreate reads it back.
 * initView takes the grid from the inherited pull-to-refresh view, and initVoid adds 4dp spacing
 * and attaches the adapter over the shared dataList. Each request's results reach the base class
 * callbacks, after which setData refreshes the adapter and showNotMore appends an end-of-list
 * footer.
 */
package com.galritra.hall;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.home.Product;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.net.RestAPI;
import com.galritra.util.ScreenUtils;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HallProductsFragment extends RxBasePullRefreshFragment<Product, RecyclerView, PullToRefreshRecycleView> {

    private RecyclerView rv_products;

    private long mHallId;

    private HallProductAdapter mAdapter;

    public static HallProductsFragment newInstance(long hallId) {
        HallProductsFragment fragment = new HallProductsFragment();
        Bundle args = new Bundle();
        args.putLong("hall_id", hallId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key leaves the hall id at 0.
            mHallId = getArguments().getLong("hall_id", 0L);
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.fragment_hall_products;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // pullToRefreshView is inherited and read only after super.initView has run.
        rv_products = pullToRefreshView.getRefreshableView();
    }

    @Override
    protected void initMultiStateView() {
        EmptyDataView emptyDataView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        emptyDataView.getEmptyText().setText(getResources().getString(R.string.no_product_msg));
        emptyDataView.getEmptyImg().setImageResource(R.drawable.icon_no_data);
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        rv_products.setId(R.id.recyclerView);
        rv_products.setHasFixedSize(true);
        // A staggered layout lets cells of different heights pack into two columns without lining
        // up rows.
        rv_products.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv_products.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Every side of every cell gets 4dp, so neighbouring cells end up 8dp apart while
                // the grid's outer edges get 4dp.
                int padding = ScreenUtils.dp2px(4);
                outRect.set(padding, padding, padding, padding);
            }
        });
        mAdapter = new HallProductAdapter(dataList);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Opens the product detail for the tapped cell, passing its id as a string extra.
                startActivity(new Intent(v.getContext(), ProductDetailActivity.class)
                        .putExtra("productID", String.valueOf(dataList.get(position).id)));
            }
        });
        rv_products.setAdapter(mAdapter);
        pullToRefreshView.onRefreshComplete();

    }

    @Override
    public void showNotMore() {
        // Footers are removed first, so repeated calls still leave a single end-of-list footer.
        mAdapter.removeAllFooterView();
        View footer = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        mAdapter.addFooterView(footer);
    }

    @Override
    protected void setData(boolean isClean) {
        // The end-of-list footer is dropped before the new list is shown, and isClean is ignored.
        // The grid is then scrolled 20 pixels down.
        mAdapter.removeAllFooterView();
        mAdapter.setNewData(dataList);
        rv_products.scrollBy(0, 20);
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        // The request matches HallHomeFragment's except for the last argument, which is 0 here.
        // The work runs on the IO scheduler, and results are handled on the main thread.
        return RestAPI.getInstance().galriTraService().getHallAllProduct(mHallId, page, 20, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

}
