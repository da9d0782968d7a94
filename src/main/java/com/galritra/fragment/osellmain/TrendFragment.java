/*
 * Shows a paged feed of Trends entries in a single-column list, with a header label for about-me
 * activity, an edit button in the nav bar and a tip bar for new entries. Each page load through
 * getDataHttp also refreshes the header count via initMeView. The edit button's visibility comes
 * from one request that initView starts. A broadcast receiver registered in initView and removed
 * in onDestroyView updates the tip bar and the header label from counts sent by other components.
 * Results from other screens come back through onActivityResult, which either reloads the feed or
 * patches or removes one entry in place.
 */
package com.galritra.fragment.osellmain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.exhibition.TrendsEditActivity;
import com.galritra.activity.exhibition.TrendsMeActivity;
import com.galritra.adapter.TrendsAdapter;
import com.galritra.entity.Trends;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.view.MultiStateView;
import com.galritra.view.swiperecyclerview.PullToRefreshSwipeRecycleView;
import com.galritra.view.swiperecyclerview.SwipeMenuRecyclerView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TrendFragment extends RxBasePullRefreshFragment<Trends, SwipeMenuRecyclerView, PullToRefreshSwipeRecycleView> {
    /**
     * Request code for the edit screen; a RESULT_OK reply under it reloads the feed.
     */
    private static final int EDIT_REQUEST_CODE = 1754;

    /**
     * Adapter over the base class's dataList with a header view added in front, so
     * notifyItemChanged uses i + 1 for list index i to step over it.
     */
    private TrendsAdapter adapter;
    private Context context;
    private RecyclerView recyclerView;
    private TextView meText;
    private View rightView;
    private TextView tipText;
    private View tipLayout;

    @Override
    protected int mainLayout() {
        return R.layout.trend_fragment;
    }


    @Override
    protected void initData() {
        context = getActivity();
    }

    @Override
    protected void initView(View layoutview) {
        super.initView(layoutview);
        multiStateView = (MultiStateView) getView(R.id.multistateview);
        pullToRefreshView = getView(R.id.pull_list);

        pullToRefreshView.setMode(refreshMode());
        recyclerView = pullToRefreshView.getRefreshableView();

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // A staggered grid with one span lays the items out as a plain vertical list.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new TrendsAdapter(dataList, context);
        adapter.setFragment(this);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and handed to the adapter, which places it above
        // the entries.
        View view = inflater.inflate(R.layout.trend_fragment_header, null);
        meText = (TextView) view.findViewById(R.id.trend_frament_me);
        adapter.addHeaderView(view);
        recyclerView.setAdapter(adapter);
        // Opening the about-me screen hides the label at once; it shows again only when initMeView
        // or a broadcast reports a non-zero count.
        meText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, TrendsMeActivity.class));
                meText.setVisibility(View.GONE);
            }
        });
        View mNavBackBtn = layoutView.findViewById(R.id.nav_header_back_btn);
        TextView titleview = (TextView) layoutView.findViewById(R.id.nav_header_title);
        // The nav header's back button is hidden; only the title and the right edit button are set
        // up here.
        mNavBackBtn.setVisibility(View.GONE);
        titleview.setText(R.string.tread_love);
        rightView = layoutView.findViewById(R.id.nav_header_right_btn);
        // Tapping the edit button opens the edit screen for a result; whether the button is
        // visible is decided by initEdit.
        layoutView.findViewById(R.id.nav_header_right_btn).setOnClickListener(rightListener);
        ImageView rightImg = (ImageView) layoutView.findViewById(R.id.nav_header_right_btn_image);
        rightImg.setImageResource(R.drawable.icon_edit);
        rightImg.setVisibility(View.VISIBLE);
        initEdit();

        // The tip bar starts hidden and is shown only by the new-trends broadcast with a non-zero
        // count.
        tipLayout = layoutview.findViewById(R.id.activity_trends_tip_layout);
        tipLayout.setVisibility(View.GONE);
        tipText = (TextView) layoutview.findViewById(R.id.activity_trends_tip_text);
        // Tapping the tip bar hides it and asks for a reload with isClean true, so the new entries
        // are fetched.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tipLayout.setVisibility(View.GONE);
                setGetDataTask(true);
            }
        });
        // Registered here and unregistered in onDestroyView, so each created view holds one
        // registration.
        initFilter();
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        initMeView();
        return RestAPI.getInstance().galriTraService().GetHistorySigel(page + "",
                "10").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    protected void setData(boolean isClean) {
        adapter.removeAllFooterView();
        adapter.setNewData(dataList);
        recyclerView.scrollBy(0, 20);
    }

    @Override
    public void showNotMore() {
        adapter.removeAllFooterView();
        View view = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        view.setBackgroundResource(R.color.selling_text_bg);
        adapter.addFooterView(view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Under code 1753 a RESULT_OK reply carries an edited "trends" entry to copy into the
        // matching item, and RESULT_FIRST_USER carries one to remove; entries are matched by
        // getDynamicID.
        switch (requestCode) {
            case EDIT_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    setGetDataTask(true);
                }

                break;
            case 1753:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Trends trends = (Trends) data.getSerializableExtra("trends");
                        trends.isDetail = false;
                        for (int i = 0; i < dataList.size(); i++) {
                            Trends t = dataList.get(i);
                            // Only the first entry with the same id is updated; if none matches,
                            // nothing changes.
                            if (t.getDynamicID() == trends.getDynamicID()) {
                                t.copyData(trends);
                                // The + 1 steps over the header: a match at list index 2 refreshes
                                // adapter position 3.
                                adapter.notifyItemChanged(i + 1);
                                break;
                            }
                        }
                        break;
                    case Activity.RESULT_FIRST_USER:
                        trends = (Trends) data.getSerializableExtra("trends");
                        trends.isDetail = false;
                        for (int i = 0; i < dataList.size(); i++) {
                            Trends t = dataList.get(i);
                            if (t.getDynamicID() == trends.getDynamicID()) {
                                // Removes the first matching entry through the adapter; the
                                // entries after it keep their order.
                                adapter.remove(i);
                                break;
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The header label shows the count only when the reply's state code is 0 and the count is
     * non-zero; any other reply, or an error, hides it.
     */
    private void initMeView() {
        compositeSubscription.add(
                RestAPI.getInstance().galriTraService().GetDynamicInfoAboutMeCount(GalriTraCommon.getUserId(context))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Integer>>() {
                                       @Override
                                       public void call(ResponseData<Integer> objectResponseData) {
                                           if (objectResponseData.state.code == 0 && objectResponseData.data.intValue() != 0) {
                                               meText.setVisibility(View.VISIBLE);
                                               meText.setText(String.format(context.getString(R.string.tread_love_me), objectResponseData.data));
                                           } else {
                                               meText.setVisibility(View.GONE);
                                           }
                                       }
                                   },
                                new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        meText.setVisibility(View.GONE);
                                    }
                                }));
    }

    private void initFilter() {
        // Listens for two broadcast actions, one driving the tip bar and one driving the header
        // label, each carrying its number as a "count" string extra.
        IntentFilter filter = new IntentFilter();
        filter.addAction("traNEW_TRENDS_safdsacxfvxAGE");
        filter.addAction("traNEW_TRdsfNEW_MEdf_TRdsffENDSxAGE");
        context.registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initFilter; without it the receiver would stay attached
        // to the context after the view is gone.
        context.unregisterReceiver(mReceiver);
    }

    View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, TrendsEditActivity.class);
            startActivityForResult(intent, EDIT_REQUEST_CODE);
        }
    };

    /**
     * The edit button is shown only when the check answers state code 0 and true; otherwise, and
     * on error, it is made INVISIBLE, which keeps its space in the nav bar.
     */
    private void initEdit() {
        compositeSubscription.add(RestAPI.getInstance().galriTraService().GetUserIspush(GalriTraCommon.getUserId(context)).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ResponseData<Boolean>>() {
                    @Override
                    public void call(ResponseData<Boolean> booleanResponseData) {
                        if (booleanResponseData.state.code == 0 && booleanResponseData.data) {
                            rightView.setVisibility(View.VISIBLE);
                        } else {
                            rightView.setVisibility(View.INVISIBLE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        rightView.setVisibility(View.INVISIBLE);
                    }
                }));
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "traNEW_TRENDS_safdsacxfvxAGE":
                    // The count arrives as a string; a missing or non-numeric value makes
                    // Integer.valueOf throw, which is caught and printed, leaving the tip bar as
                    // it was.
                    String count = intent.getStringExtra("count");
                    try {
                        int c = Integer.valueOf(count);
                        // A count of 0 hides the bar; a count of 3, for example, shows it with 3
                        // formatted into trends_notce_count.
                        if (c == 0) {
                            tipLayout.setVisibility(View.GONE);
                        } else {
                            tipLayout.setVisibility(View.VISIBLE);
                            tipText.setText(String.format(getString(R.string.trends_notce_count), c));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "traNEW_TRdsfNEW_MEdf_TRdsffENDSxAGE":
                    count = intent.getStringExtra("count");
                    // Parsed the same way as above; the header label is hidden for 0 and otherwise
                    // shows the count, as initMeView does with the server's count.
                    try {
                        int c = Integer.valueOf(count);
                        if (c == 0) {
                            meText.setVisibility(View.GONE);
                        } else {
                            meText.setVisibility(View.VISIBLE);
                            meText.setText(String.format(context.getString(R.string.tread_love_me), c));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
}
