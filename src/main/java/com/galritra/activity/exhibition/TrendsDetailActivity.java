/*
 * Shows a single dynamic, chosen by the "did" extra, in a one-column recycler list with pull
 * gestures turned off. getDataHttp requests the entry on an IO thread and wraps the single Trends
 * in a one-element list response marked as detail. That response goes to the base class's
 * setAction and setThrowable callbacks, after which setData hands dataList to the adapter.
 * dataList, multiStateView and pullToRefreshView belong to RxBasePullRefreshActivity.
 */
package com.galritra.activity.exhibition;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galritra.R;
import com.galritra.activity.baseactivity.RxBasePullRefreshActivity;
import com.galritra.adapter.TrendsAdapter;
import com.galritra.entity.Trends;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;
import com.galritra.view.MultiStateView;
import com.galritra.view.swiperecyclerview.PullToRefreshSwipeRecycleView;
import com.galritra.view.swiperecyclerview.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TrendsDetailActivity extends RxBasePullRefreshActivity<Trends,SwipeMenuRecyclerView,PullToRefreshSwipeRecycleView>{
    
    private RecyclerView recyclerView;
    
    private TrendsAdapter adapter;

    private Context context;
    /**
     * Overwritten in initData; getStringExtra yields null when the intent has no "did" extra.
     */
    private String did = "";
    @Override
    protected void initData() {
        super.initData();
        did = getIntent().getStringExtra("did");
        context = this;
    }

    @Override
    protected void initView() {
        super.initView();
        // Assigns the base class's view fields, so the layout must contain both ids.
        multiStateView = (MultiStateView) getView(R.id.multistateview);
        pullToRefreshView = getView(R.id.pull_list);
        // No pull gestures; data arrives only through getDataHttp.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        recyclerView = pullToRefreshView.getRefreshableView();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager layoutManager;
        // A staggered grid with one vertical span behaves as a plain single-column list.
        layoutManager = new StaggeredGridLayoutManager(1,
                StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built on the same dataList that the base class fills.
        adapter = new TrendsAdapter(dataList,context);
        recyclerView.setAdapter(adapter);

        setNavigationTitle(R.string.chat_detail_nav_title);
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        return RestAPI.getInstance().galriTraService().GetDynamicDetailByID(did)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<ResponseData<Trends>, ResponseData<List<Trends>>>() {
                    @Override
                    public ResponseData<List<Trends>> call(
                            ResponseData<Trends> trendsResponseData) {
                        List<Trends> trendList = new ArrayList<Trends>();
                        Trends trends = trendsResponseData.data;
                        trends.isDetail = true;
                        trendList.add(trends);
                        ResponseData<List<Trends>> rd = new ResponseData<>();
                        rd.state = trendsResponseData.state;
                        rd.data = trendList;
                        return rd;
                    }
                })
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    protected void setData(boolean isClean) {
        // Clears any earlier "load all" footer before the new data is shown.
        adapter.removeAllFooterView();
        adapter.setNewData(dataList);
        recyclerView.scrollBy(0,20);
    }

    @Override
    public void showNotMore() {
        // Removing first keeps exactly one footer when this is called more than once.
        adapter.removeAllFooterView();
        View view = View.inflate(context,R.layout.view_load_all_bottom, null);
        view.setBackgroundResource(R.color.selling_text_bg);
        adapter.addFooterView(view);
    }

    @Override
    protected int mainLayout() {
        return R.layout.trend_fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
