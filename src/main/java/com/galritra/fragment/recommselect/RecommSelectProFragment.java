package com.galritra.fragment.recommselect;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.product.SearchProAdapter;
import com.galritra.entity.home.Product;
import com.galritra.net.RestAPI;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Product tab of the search results, shown as a two-column wall. Searches by the text, country,
 * category and shop type set by the screen; a product tapped opens its detail.
 */
public class RecommSelectProFragment extends RecommSelectBaseFragment<Product, RecyclerView, PullToRefreshRecycleView> {
    private final int column = 2;
    private RecyclerView waterfall_container;

    @Override
    protected void initData() {
        adapter = new SearchProAdapter(dataList);
    }

    @Override
    protected void initView(View layoutview) {
        super.initView(layoutview);
        waterfall_container = pullToRefreshView.getRefreshableView();
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        waterfall_container.setLayoutManager(new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL));
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A footer row has no product behind it.
                if (position < dataList.size()) {
                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                    intent.putExtra("productID", "" + dataList.get(position).id);
                    startActivity(intent);
                }
            }
        });
        waterfall_container.setAdapter(adapter);
        showFirstOrLoad();
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        return RestAPI.getInstance().galriTraService().searchProduct(seletText, country, cid,
                shopTypeData(), null, page + "", "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    /** The shop type to search in; -1 for any. */
    public void setFilteItems(int shopType) {
        this.shopType = shopType;
    }

    @Override
    protected void setTabSelection() {
        // 0 is the index of the product tab.
        if (tabSelectionListener != null)
            tabSelectionListener.tabselection(0);
    }

    @Override
    protected void onIwishClick() {
        // "0" is the inner type sent for products.
        IWish("0", seletText, country, shopType, cid);
    }
}
