/*
 * Shows one page after another of products for the id passed in the launching intent, as a
 * two-column staggered grid; tapping a cell opens ProductDetailActivity for that product. The
 * methods here are hooks of GalritraBasePullRefreshActivity: getDataHttp fetches a page of 10 for
 * the inherited page number, parserData turns the raw response into ReccommedProduct entries, and
 * setData refreshes the adapter. The adapter is built on the inherited dataList, so it sees
 * whatever that list holds.
 */
package com.galritra.activity.oconnect;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBasePullRefreshActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.OconnectReccommodAdapter;
import com.galritra.adapter.SolidRVBaseAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.ReccommedProduct;
import com.galritra.global.GalriTraCommon;

/**
 * 展会内发布商品列表页
 */
public class OconnectReccommod extends GalritraBasePullRefreshActivity<ReccommedProduct,
        RecyclerView, PullToRefreshRecycleView> {

    private String id;
    private RecyclerView waterfall_container;
    private OconnectReccommodAdapter adapter;
    /**
     * Shared by the adapter and the layout manager; both must use the same column count.
     */
    private int column = 2;

    @Override
    protected int mainLayout() {
        return R.layout.product_wall_base_main;
    }

    @Override
    protected void initData() {
        // If the intent has no "id" extra this stays null and is sent as-is in the request.
        id = getIntent().getStringExtra("id");
    }

    @Override
    protected void initView() {
        // Runs before pullToRefreshView is read on the next line.
        super.initView();
        setNavigationTitle(R.string.listofgoods);
        waterfall_container = pullToRefreshView.getRefreshableView();
        adapter = new OconnectReccommodAdapter(this, dataList, column);
        //设置Item增加、移除动画
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        //创建纵向的瀑布流LayoutManager
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        waterfall_container.setLayoutManager(mLayoutManager);
        adapter.setmListener(new SolidRVBaseAdapter.OnItemClickListener() {
            @Override
            public void ItemClickListener(int postion) {
                // Ignores a tap whose position is no longer inside dataList, for example after the
                // list shrank on refresh.
                if (null == dataList || dataList.size() <= postion) {
                    return;
                }
                Intent i = new Intent(OconnectReccommod.this, ProductDetailActivity.class);
                // String concatenation turns the product ID into text whatever its type.
                i.putExtra("productID", "" + dataList.get(postion).getProductID());
                startActivity(i);
            }
        });
        waterfall_container.setAdapter(adapter);
    }

    @Override
    protected String getDataHttp() throws Exception {
        // Page size is fixed at "10"; the page number comes from the base class and is sent as
        // text.
        return GalriTraCommon.getGalriTraInfo().GetProductInfoList(id, "" + page, "10");
    }

    @Override
    protected OstateEntityList<ReccommedProduct> parserData(String result) {
        return OstateEntityList.getOstateEntityList(result, new ReccommedProduct());
    }

    @Override
    protected void setData(boolean isClear) {
        // isClear is not used here; the adapter shares dataList, so a notify is enough to show the
        // new contents.
        adapter.notifyDataSetChanged();
    }


}
