/*
 * Implements the companies tab of the search results over Hall entries. initData builds the
 * adapter over dataList, and initVoid attaches it to a linear list and calls showFirstOrLoad.
 * getDataHttp asks for pages of 10 halls filtered by search text, country, shop type and the
 * stored location.
 */
package com.galritra.fragment.recommselect;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.adapter.CommSelectComAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Hall;
import com.galritra.net.RestAPI;

import java.util.List;

import rx.Subscription;

public class RecommSelectComFragment extends RecommSelectBaseFragment<Hall, RecyclerView, PullToRefreshRecycleView> {
    private RecyclerView waterfall_container;

    @Override
    protected void initData() {
        adapter = new CommSelectComAdapter(getActivity(), dataList);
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
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        waterfall_container.setLayoutManager(mLayoutManager);
        waterfall_container.setAdapter(adapter);
        showFirstOrLoad();
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        // null when setShopType was never called or was given -1.
        String shopTypeData = shopTypeData();
        //定位
        String longitude = GalritraCenter.getInstance().sharedHelper.getString("location", "longitude");    //地址的经度
        String latitude = GalritraCenter.getInstance().sharedHelper.getString("location", "latitude");    //地址的纬度
        return search(RestAPI.getInstance().galriTraService().searchHallList(seletText,
                country, shopTypeData, longitude, latitude, page + "",
                "10"), isClean);
    }


    public void setShopType(int shopType) {
        this.shopType = shopType;
    }

    @Override
    protected int tab() {
        return 1;
    }

    /**
     * Replaces both lists as setDataList does; the null check covers calls made before initData
     * has built the adapter, which is then built over the already filled dataList.
     */
    public void setComInfos(List<Hall> list) {
        dataList.clear();
        dataList.addAll(list);
        oriList.clear();
        oriList.addAll(list);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
