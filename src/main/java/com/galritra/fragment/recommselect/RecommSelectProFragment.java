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

/**
 * Product tab of the search results, shown as a two-column wall. Searches by the text, country,
 * category and shop type set by the screen; a product tapped opens its detail.
 */
public class RecommSelectProFragment extends RecommSelectBaseFragment<Product, RecyclerView, PullToRefreshRecycleView> {
    private final int column = 2;

    @Override
    protected void initData() {
        adapter = new SearchProAdapter(dataList);
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        RecyclerView waterfall_container = pullToRefreshView.getRefreshableView();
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
        return search(RestAPI.getInstance().galriTraService().searchProduct(seletText, country, cid,
                shopTypeData(), null, page + "", "10"), isClean);
    }

    /** The shop type to search in; -1 for any. */
    public void setFilteItems(int shopType) {
        this.shopType = shopType;
    }

    @Override
    protected int tab() {
        return 0;
    }
}
