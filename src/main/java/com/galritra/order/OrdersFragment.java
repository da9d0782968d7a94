/*
 * Shows a paged, pull-to-refresh list of orders for one status and order type, optionally filtered
 * by keywords taken from the fragment arguments. Each pull creates a fresh cached request through
 * createNewObservable, then loadOrders subscribes to it. The response handler clears the list for
 * page 1, appends the page, advances the page number while more orders remain, and switches
 * between the empty and content states. The cached observable, the handled flag and the order list
 * outlive the view, so a recreated view can pick up a pending response or the loaded orders. Both
 * subscriptions are dropped when the view is destroyed.
 */
package com.galritra.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class OrdersFragment extends Fragment {

    /** 显示加载状况、错误信息等 */
    private MultiStateView msv_orders;

    /** 显示订单列表 */
    private PullToRefreshListView lv_orders;

    /** 订单适配器 */
    private OrderAdapter mAdapter;

    /** 数据源 */
    private List<Order> mOrders;

    /** 获取数据用的Observable */
    private Observable<ResponseData<List<Order>>> mObservable;

    /** 获取数据用的Subscription */
    private Subscription mSubscription;

    /**
     * 延迟Subscription，用于延迟一秒后显示刷新指示器
     */
    private Subscription mDelaySubscription;

    /** 页号 */
    private int mPageNumber;

    /** 当前Observable的响应是否已加入列表 */
    private boolean mResponseHandled;

    /** 关键字 */
    private String mKeywords;

    /** 订单状态 */
    private int mOrderStatus;

    /** 订单类型 */
    private int mOrderType;

    /**
     * Values travel in the arguments bundle, so they are restored when the system re-creates the
     * fragment.
     */
    public static OrdersFragment newInstance(int orderStatus, int orderType) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putInt("order_status", orderStatus);
        args.putInt("order_type", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keywords that are empty or null are sent as null when the request is built.
     */
    public static OrdersFragment newInstance(String keywords, int orderStatus, int orderType) {
        OrdersFragment fragment = new OrdersFragment();
        Bundle args = new Bundle();
        args.putString("keywords", keywords);
        args.putInt("order_status", orderStatus);
        args.putInt("order_type", orderType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, status and type stay 0 and keywords stay null.
        if (getArguments() != null) {
            mKeywords = getArguments().getString("keywords");
            mOrderStatus = getArguments().getInt("order_status");
            mOrderType = getArguments().getInt("order_type");
        }

        // Created once per fragment instance rather than per view, so the adapter of a recreated
        // view shows the orders already loaded.
        mOrders = new ArrayList<>();
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        msv_orders = (MultiStateView) view.findViewById(R.id.msv_orders);
        lv_orders = (PullToRefreshListView) view.findViewById(R.id.lv_orders);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        new EmptyDataView(msv_orders.getView(MultiStateView.ViewState.EMPTY)).getEmptyText().setText(R.string.order_list_none);
        mAdapter = new OrderAdapter(mOrders, this, mOrderType);
        lv_orders.onRefreshComplete();
        lv_orders.setAdapter(mAdapter);
        lv_orders.getRefreshableView().setDividerHeight(0);
        lv_orders.getRefreshableView().setSelector(R.drawable.list_item_bg_state);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the page after
        // the last one received.
        lv_orders.setMode(PullToRefreshBase.Mode.BOTH);
        lv_orders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to page 1 makes the request ask for the first page. A response with
                // page number 1 clears the list before adding rows.
                mPageNumber = 1;
                createNewObservable();
                loadOrders();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests mPageNumber as the last response left it. The handler raises it only
                // while fewer orders are loaded than the total.
                createNewObservable();
                loadOrders();
            }
        });
        lv_orders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(parent.getContext(), OrderDetailActivity.class).putExtra("order_id", ((Order) parent.getItemAtPosition(position)).id).putExtra("order_type", mOrderType));
            }
        });
        // With no request yet, the refresh indicator is shown after one second. When the view is
        // recreated before the last response was handled, the cached observable is subscribed
        // again, which replays that response without a new request.
        if (mObservable == null) {
            mDelaySubscription = Observable
                    .just(true)
                    .delay(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            // Runs on the main thread one second after the view is created. It
                            // touches lv_orders, which is why onDestroyView unsubscribes it.
                            lv_orders.setRefreshing();
                        }
                    });
        } else if (!mResponseHandled) {
            loadOrders();
        } else if (mOrders.isEmpty()) {
            // A handled response that left the list empty shows the empty state again on the new
            // view, since the handler will not run again for that response.
            msv_orders.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are passed to the adapter first, together with the current context.
        mAdapter.onActivityResult(requestCode, resultCode, data, getContext());
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void createNewObservable() {
        // The request sends the user id, keywords or null, status, type, page number and a page
        // size of 20. It runs on the IO scheduler and delivers on the main thread. cache() makes
        // every subscription share one request, and a later subscriber gets the same result
        // replayed.
        mObservable = RestAPI.getInstance().galriTraService().getOrders(GalriTraCommon.getUserId(getActivity()), TextUtils.isEmpty(mKeywords) ? null : mKeywords,
                mOrderStatus, mOrderType, mPageNumber, 20)
                .subscribeOn(Schedulers.io())   // 指定在请求时使用IO线程
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
        // Marks the new request as pending, so a view recreated before its response arrives
        // subscribes again in onViewCreated.
        mResponseHandled = false;
    }

    private void loadOrders() {
        if (mSubscription != null) {
            // Drops the previous handler, so at most one handler writes into mOrders and the list
            // view at a time.
            mSubscription.unsubscribe();
        }
        mSubscription = mObservable
                .subscribe(new Action1<ResponseData<List<Order>>>() {
                               @Override
                               public void call(ResponseData<List<Order>> responseData) {
                                   mResponseHandled = true;
                                   // The page number comes from the response, not from
                                   // mPageNumber. Only a first page replaces the list.
                                   if (responseData.pageInfo.pageNumber == 1) {
                                       mOrders.clear();
                                   }
                                   mOrders.addAll(responseData.data);
                                   mAdapter.notifyDataSetChanged();
                                   lv_orders.onRefreshComplete();
                                   // With totalCount 45 and pages of 20, page 1 leaves 20 and
                                   // raises the number to 2. Page 2 leaves 40 and raises it to 3.
                                   // Page 3 leaves 45, which is not below 45, so the number stays
                                   // 3.
                                   if (mOrders.size() < responseData.pageInfo.totalCount) {
                                       mPageNumber++;
                                   }
                                   if (mOrders.isEmpty()) {
                                       msv_orders.setViewState(MultiStateView.ViewState.EMPTY);
                                   } else {
                                       msv_orders.setViewState(MultiStateView.ViewState.CONTENT);
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // An error only stops the indicator. The list, state and page stay
                                // unchanged, and mResponseHandled stays false, so a recreated view
                                // resubscribes and the cached error is replayed.
                                lv_orders.onRefreshComplete();
                            }
                        });
    }

    @Override
    public void onDestroyView() {
        // Both handlers touch views of this layout. The observable itself is kept for a later
        // view.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mDelaySubscription != null) {
            mDelaySubscription.unsubscribe();
        }
        super.onDestroyView();
    }
}
