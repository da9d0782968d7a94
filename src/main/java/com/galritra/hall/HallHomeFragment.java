/*
 * Shows one hall's selected products in a two-column grid under a header, loaded page by page
 * through the inherited pull-to-refresh flow, with an optional shopping-cart button. newInstance
 * puts the hall id and cart flag into the arguments, and onCreate reads them back. initView finds
 * the views, and initVoid attaches the adapter over the inherited dataList. getDataHttp runs the
 * request off the main thread and passes its results to the base class callbacks. setData then
 * pushes the shared dataList into the adapter, and showNotMore appends an end-of-list footer.
 */
package com.galritra.hall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.activity.order.ShopCarActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.home.Product;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.net.RestAPI;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HallHomeFragment extends RxBasePullRefreshFragment<Product, RecyclerView, PullToRefreshRecycleView> implements View.OnClickListener {

    private long mHallId;
    private RecyclerView rv_selected_products;
    private ImageButton btn_shopping_cart;
    private boolean mShoppingCartVisible;

    private SelectedProductAdapter mAdapter;

    public HallHomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory instead of the constructor. The values go into the arguments, so they come
     * back when the system recreates the fragment through the empty constructor.
     */
    public static HallHomeFragment newInstance(long hallId, boolean shoppingCartVisible) {
        HallHomeFragment fragment = new HallHomeFragment();
        Bundle args = new Bundle();
        args.putLong("hall_id", hallId);
        args.putBoolean("shopping_cart_visible", shoppingCartVisible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Missing keys fall back to hall id 0 and a hidden cart. With no arguments at all, the
            // fields keep the same Java defaults.
            mHallId = getArguments().getLong("hall_id", 0L);
            mShoppingCartVisible = getArguments().getBoolean("shopping_cart_visible", false);
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.fragment_hall_home;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // pullToRefreshView is an inherited field, read right after super.initView. The grid used
        // below is its inner RecyclerView.
        rv_selected_products = pullToRefreshView.getRefreshableView();
        btn_shopping_cart = (ImageButton) view.findViewById(R.id.btn_shopping_cart);
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        // INVISIBLE rather than GONE keeps the button's layout space when the cart is hidden.
        btn_shopping_cart.setVisibility(mShoppingCartVisible ? View.VISIBLE : View.INVISIBLE);
        btn_shopping_cart.setOnClickListener(this);

        rv_selected_products.setId(R.id.recyclerView);
        rv_selected_products.setHasFixedSize(true);
        rv_selected_products.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // The adapter wraps the inherited dataList, which is the same list the click handler and
        // setData read.
        mAdapter = new SelectedProductAdapter(dataList);
        View header = View.inflate(getActivity(), R.layout.hall_selected_products_header, null);
        mAdapter.addHeaderView(header);
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The product id is sent as a string extra, and the click position is used
                // directly as an index into dataList.
                startActivity(new Intent(v.getContext(), ProductDetailActivity.class)
                        .putExtra("productID", String.valueOf(dataList.get(position).id)));
            }
        });
        rv_selected_products.setAdapter(mAdapter);
        pullToRefreshView.onRefreshComplete();
    }

    @Override
    public void showNotMore() {
        // Footers are cleared first, so repeated calls still leave only one end-of-list footer.
        mAdapter.removeAllFooterView();
        View footer = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        mAdapter.addFooterView(footer);
    }

    @Override
    protected void initMultiStateView() {
        EmptyDataView emptyDataView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        emptyDataView.getEmptyText().setText(getResources().getString(R.string.no_product_msg));
        emptyDataView.getEmptyImg().setImageResource(R.drawable.icon_no_data);
    }

    @Override
    protected void setData(boolean isClean) {
        // Any end-of-list footer is dropped before the refreshed list is shown. isClean is not
        // used here, and the grid is then scrolled 20 pixels down.
        mAdapter.removeAllFooterView();
        mAdapter.setNewData(dataList);
        rv_selected_products.scrollBy(0, 20);
    }

    @Override
    protected Subscription getDataHttp(boolean isClean) {
        // The request is subscribed on the IO scheduler and observed on the main thread, so the
        // handler from setAction runs where views can be touched. The Subscription is returned to
        // the base class. The last argument is 1 here and 0 in HallProductsFragment.
        return RestAPI.getInstance().galriTraService().getHallAllProduct(mHallId, page, 20, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    public void onClick(View v) {
        // Only the cart button has a case, so clicks from any other id do nothing.
        switch (v.getId()) {
            case R.id.btn_shopping_cart:
                startActivity(new Intent(getActivity(), ShopCarActivity.class));
                break;
        }
    }
}
