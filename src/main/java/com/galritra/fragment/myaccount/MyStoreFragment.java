/*
 * Shows a pull-to-refresh list of the current user's halls, filtered by one status code and
 * fetched ten at a time from the REST service. The status passed to newInstance goes through the
 * fragment arguments into hallStatus. hallStatus is then used by the adapter, the request filter
 * and the choice of screen an item tap opens. Loaded rows land in the base class's dataList, which
 * setData hands back to the adapter.
 */
package com.galritra.fragment.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.join.ChooseMyStoreFillActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.hall.MyStoreAdapter;
import com.galritra.entity.home.Hall;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.RestAPI;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MyStoreFragment extends RxBasePullRefreshFragment<Hall, RecyclerView, PullToRefreshRecycleView> {
    /**
     * Status filter for this list. It stays 0 when the fragment has no arguments, and 0 matches
     * none of the click cases.
     */
    private int hallStatus;
    private MyStoreAdapter mAdapter;
    private RecyclerView waterfall_container;

    /**
     * Stores param1 under "hall_status" so the value is kept in the fragment arguments and read
     * back in onCreate.
     */
    public static MyStoreFragment newInstance(int param1) {
        MyStoreFragment fragment = new MyStoreFragment();
        Bundle args = new Bundle();
        args.putInt("hall_status", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hallStatus = getArguments().getInt("hall_status");
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.colloct_hall_layout;
    }

    @Override
    protected void initView(View layoutview) {
        super.initView(layoutview);
        waterfall_container = pullToRefreshView.getRefreshableView();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        waterfall_container.setLayoutManager(layoutManager);
        // The adapter is given the same dataList the base class fills, together with hallStatus.
        mAdapter = new MyStoreAdapter(R.layout.mystore_frg_item, dataList, hallStatus);
        waterfall_container.setAdapter(mAdapter);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Status 1 and 3 open the fill-in screen keyed by the row's joinId, and status 2
                // opens hall details keyed by its id. Any other status ignores the tap.
                switch (hallStatus) {
                    case 1:
                    case 3:
                        startActivity(new Intent(getActivity(), ChooseMyStoreFillActivity.class).putExtra("joinId", dataList.get(position).joinId));
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), HallDetailActivity.class).putExtra("hall_id", dataList.get(position).id));
                        break;
                }
            }
        });
    }

    @Override
    protected Subscription getDataHttp(final boolean isClean) {
        // Requests page number `page` with a page size of 10, both sent as strings. The call runs
        // on the IO scheduler, and the base class's success and error callbacks run on the main
        // thread.
        return RestAPI.getInstance().galriTraService().getMyHallListInfo(getLoginInfo().userID, hallStatus + "", page + "", "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    protected void setData(boolean isClean) {
        // Footers are cleared first so a "loaded all" footer added by showNotMore does not stay
        // after new data is bound.
        mAdapter.removeAllFooterView();
        mAdapter.setNewData(dataList);
        waterfall_container.scrollBy(0, 20);
    }

    @Override
    public void showNotMore() {
        // Removing existing footers before adding keeps a single end-of-list footer even if
        // showNotMore is called more than once.
        mAdapter.removeAllFooterView();
        View view = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        view.setBackgroundResource(R.color.selling_text_bg);
        mAdapter.addFooterView(view);
    }
}
