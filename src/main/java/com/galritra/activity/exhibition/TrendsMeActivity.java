/*
 * Shows a paged, pull-to-refresh list of activity entries about the signed-in user. The base class
 * holds page, dataList and the refresh views. This class builds a one-column list over dataList
 * and asks the server for one page. It hands the reply, along with the request's isClean flag, to
 * the base's success and error callbacks, which lead back to setData or showNotMore.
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
import com.galritra.adapter.TrendsMeAdapter;
import com.galritra.entity.TrendsMe;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.view.MultiStateView;
import com.galritra.view.swiperecyclerview.PullToRefreshSwipeRecycleView;
import com.galritra.view.swiperecyclerview.SwipeMenuRecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TrendsMeActivity extends RxBasePullRefreshActivity<TrendsMe, SwipeMenuRecyclerView, PullToRefreshSwipeRecycleView> {
    private TrendsMeAdapter adapter;
    private String did = "";
    private Context context;
    private RecyclerView recyclerView;


    protected void initData() {
        super.initData();
        // getStringExtra gives null when the launching intent has no "did" extra, so the empty
        // default is replaced even then.
        did = getIntent().getStringExtra("did");
        context = this;

    }

    protected void initView() {
        super.initView();
        multiStateView = (MultiStateView) this.getView(R.id.multistateview);
        pullToRefreshView = (PullToRefreshSwipeRecycleView) getView(R.id.pull_list);
        pullToRefreshView.setMode(refreshMode());
        recyclerView = pullToRefreshView.getRefreshableView();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with a single span lays the items out as one vertical column.
        final StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TrendsMeAdapter(dataList, context);
        recyclerView.setAdapter(adapter);
        setNavigationTitle(R.string.tread_love_me_me);
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {

        // Asks for page number `page`, with 10 entries per page, for the stored user id. The call
        // runs on an IO thread and its result arrives on the main thread, where the adapter and
        // views may be touched.
        return RestAPI.getInstance().galriTraService().GetDynamicInfoAboutMe(GalriTraCommon.getUserId(context), page + "", "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    protected void setData(boolean isClean) {
        // Drops any "all loaded" footer before the new list is shown, so a refresh after reaching
        // the end does not keep it.
        adapter.removeAllFooterView();
        adapter.setNewData(dataList);
        recyclerView.scrollBy(0, 20);
    }

    @Override
    public void showNotMore() {
        // Old footers are cleared first, so repeated end-of-list calls leave exactly one footer.
        adapter.removeAllFooterView();
        View view = View.inflate(context, R.layout.view_load_all_bottom, null);
        view.setBackgroundResource(R.color.selling_text_bg);
        adapter.addFooterView(view);
    }

    @Override
    protected int mainLayout() {
        return R.layout.trend_fragment;
    }
}
