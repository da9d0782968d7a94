/*
 * Shows halls in a paged pull-to-refresh list in one of two modes. Without a "productID" extra it
 * loads halls for the shop type passed as "type", the location stored in shared preferences and
 * the logged-in user. With one, it loads them through the product hall call for that product. The
 * inherited refresh base calls getDataHttp for each page and setData to show the inherited
 * dataList, which ChooseStoreTopAdapter shares together with the launching intent.
 */
package com.galritra.activity.join;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.baseactivity.RxBasePullRefreshActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.ChooseStoreTopAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ChooseHall;
import com.galritra.net.RestAPI;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChooseStoreTopActivity extends RxBasePullRefreshActivity<ChooseHall,RecyclerView,PullToRefreshRecycleView> {
    private ChooseStoreTopAdapter adapter;
    private RecyclerView waterfall_container;
    /**
     * productId selects the mode, while longitude and latitude are read once from the stored
     * location and sent as strings.
     */
    private String productId,longitude,latitude;
    @Override
    protected void initData() {
        super.initData();
        // A null or empty productID selects the hall-listing mode in every method below.
        productId=getIntent().getStringExtra("productID");
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.top_choose_store);
        super.initView();
        waterfall_container=pullToRefreshView.getRefreshableView();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        waterfall_container.setLayoutManager(layoutManager);
        longitude=GalritraCenter.getInstance().sharedHelper.getString("location", "longitude");
        latitude=GalritraCenter.getInstance().sharedHelper.getString("location", "latitude");
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        // The adapter shares dataList with the base class and receives the launching intent; in
        // product mode it also gets the product id.
        adapter=new ChooseStoreTopAdapter(this,dataList,this.getIntent());
        waterfall_container.setAdapter(adapter);
        if (!TextUtils.isEmpty(productId)){
            adapter.setProductId(productId);
        }
    }

    @Override
    protected Subscription getDataHttp(boolean clean) {
        // Both calls ask for the inherited current page with page size "10", and the results go to
        // the base class's action and error handlers.
        if (TextUtils.isEmpty(productId)){
            return RestAPI.getInstance().galriTraService().GetHallListInfo(getIntent().getStringExtra("type"),longitude,latitude,
                    getLoginInfo().userID,page+"","10").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(setAction(clean), setThrowable());
        }else {
            return RestAPI.getInstance().galriTraService().getMyShopProductHall(productId,page+"","10").subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(setAction(clean), setThrowable());
        }
    }

    @Override
    protected void initMultiStateView() {
        // Product mode keeps the base empty view but swaps its text and image for the no-on-sale
        // message and icon.
        if (TextUtils.isEmpty(productId)){
            super.initMultiStateView();
        }else {
            if (multiStateView != null) {
                EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
                emptyView.getEmptyText().setText(getResources().getString(R.string.no_on_sell));
                emptyView.getEmptyImg().setImageResource(R.drawable.product_delete_icon);
            }
        }
    }

    @Override
    protected void setData(boolean clean) {
        if (!TextUtils.isEmpty(productId)){
            // In product mode a single hall is skipped: product detail opens directly with that
            // hall's id, and this list closes.
            if (dataList.size()==1){
                Intent intent=new Intent(this,ProductDetailActivity.class);
                intent.putExtra("productID",productId);
                intent.putExtra("hallID", dataList.get(0).HallID + "");//展会id
                startActivity(intent);
                finish();
            }else {
                adapter.removeAllFooterView();
                adapter.setNewData(dataList);
                waterfall_container.scrollBy(0,20);
            }
        }else {
            // The footer is cleared first so an earlier end-of-list footer doesn't stay under new
            // data; showNotMore adds it back when no pages remain.
            adapter.removeAllFooterView();
            adapter.setNewData(dataList);
            waterfall_container.scrollBy(0,20);
        }
    }

    @Override
    protected void showNotMore() {
        adapter.removeAllFooterView();
        View view =View.inflate(this,R.layout.view_load_all_bottom,null);
        adapter.addFooterView(view);
    }
    @Override
    protected int mainLayout() {
        return R.layout.choose_store_top_layout;
    }
}
