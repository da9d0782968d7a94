/*
 * Lists one supplier's products in a two-column staggered grid with pull-to-refresh paging. The
 * supplier id is read from the "id" extra in initData. The overrides provide the steps of the
 * inherited pull-refresh flow. getDataHttp fetches ten items for the current page, parserData
 * turns the reply into product entities, and setData pushes the shared dataList into the adapter.
 * showNotMore adds an end-of-list footer.
 */
package com.galritra.activity.product;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBasePullRefreshActivity;
import com.galritra.adapter.ProductWallAdapter;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.ProductBaseEntity;
import com.galritra.global.GalriTraCommon;

public class ProductWallBaseActivity extends GalritraBasePullRefreshActivity<ProductBaseEntity, RecyclerView, PullToRefreshRecycleView> {

    /**
     * Used by both the layout manager and the adapter, so the grid span and the adapter's layout
     * agree.
     */
    private int column = 2;
    private RecyclerView waterfall_container;
    private ProductWallAdapter adapter;
    protected String id;

    @Override
    protected void initView() {
        super.initView();
        setNavigationTitle(R.string.product_list);
        waterfall_container = pullToRefreshView.getRefreshableView();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        waterfall_container.setLayoutManager(mLayoutManager);
        adapter = new ProductWallAdapter(dataList, column);
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The size check ignores taps on positions outside the current list, such as
                // footer rows.
                if (dataList != null && dataList.size() > position) {
                    Intent intent = new Intent(ProductWallBaseActivity.this, ProductDetailActivity.class);
                    intent.putExtra("productID", dataList.get(position).getProductID());
                    startActivity(intent);
                }
            }
        });
        waterfall_container.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected int mainLayout() {
        return R.layout.product_wall_base_main;
    }


    @Override
    protected String getDataHttp() throws Exception {
        // Requests the current page with a page size of "10" and an empty second filter argument.
        return GalriTraCommon.getGalriTraInfo().GetUserProductListBySupplier(id, "", page + "", "10");
    }

    @Override
    protected OstateEntityList parserData(String data) {
        return OstateEntityList.getOstateEntityList(data, new ProductBaseEntity());
    }

    @Override
    protected void setData(boolean isClean) {
        // On a clean reload, any old "all loaded" footer is removed before the new data is shown.
        if (isClean) {
            adapter.removeAllFooterView();
        }
        adapter.setNewData(dataList);
        waterfall_container.scrollBy(0, 20);
    }

    @Override
    protected void showNotMore() {
        // Existing footers are cleared first, so calling this repeatedly still leaves only one end
        // footer.
        adapter.removeAllFooterView();
        View view = View.inflate(this, R.layout.view_load_all_bottom, null);
        adapter.addFooterView(view);
    }

}
