/*
 * Shows the user's shopping cart as one flat list, lets them select rows and then check out,
 * delete or move the selection to their collection, and keeps the running totals in step.
 * getDataHttp loads the cart, groups normal products by hallID under one header row per hall, and
 * adds the invalid products after them under a single header. The adapter reports quantity
 * changes, check changes and clear requests back through changeCount, selectEvent and cleanDialog.
 * Every selection change ends in checkAll or setData, which recompute the totals through
 * updateCount and redraw the list. Each server action reloads the cart when it fails, and the
 * delete and collect actions reload it after they finish as well.
 */
package com.galritra.fragment.osellmain;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.collect.ArrayListMultimap;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galritra.R;
import com.galritra.activity.EnterpriseProductsListActivity;
import com.galritra.activity.GalritraMainActivity;
import com.galritra.activity.order.OrderConfirmActivity;
import com.galritra.adapter.ShopingCarAdapter;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.home.ShopingCarEntity;
import com.galritra.entity.home.ShopingCarItem;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;
import com.galritra.view.swiperecyclerview.Closeable;
import com.galritra.view.swiperecyclerview.OnSwipeMenuItemClickListener;
import com.galritra.view.swiperecyclerview.PullToRefreshSwipeRecycleView;
import com.galritra.view.swiperecyclerview.SwipeMenu;
import com.galritra.view.swiperecyclerview.SwipeMenuCreator;
import com.galritra.view.swiperecyclerview.SwipeMenuItem;
import com.galritra.view.swiperecyclerview.SwipeMenuRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener for the header edit button and the three bottom buttons; the
 * select-all box and its surrounding row have their own listeners.
 */
public class ShoppingCarFragment extends RxBasePullRefreshFragment<Product, SwipeMenuRecyclerView, PullToRefreshSwipeRecycleView> implements View.OnClickListener {
    protected MultiStateView multiStateView;
    protected PullToRefreshSwipeRecycleView pullToRefreshView;
    private SwipeMenuRecyclerView recyclerView;
    private ShopingCarAdapter adapter;
    /**
     * Maps hallID to the product rows of that hall, in server order; selectEvent reads it to tell
     * whether a whole hall is checked.
     */
    private SparseArray<List<ShopingCarItem>> productList = new SparseArray<>();
    /**
     * The hallIDs in the order they first appear, which fixes the order of the hall groups in
     * items.
     */
    private List<Integer> hallIds = new ArrayList<>();
    /**
     * The flat list the adapter draws, handed to it at construction; the fragment empties and
     * refills this same list and never replaces it.
     */
    private List<ShopingCarItem> items = new ArrayList<>();
    /**
     * Maps hallID to that hall's header row, so selectEvent can set the header when a product row
     * changes.
     */
    private SparseArray<ShopingCarItem> hallItems = new SparseArray<>();
    private CheckBox checkBox;
    /**
     * Edit mode: true shows the collect and delete buttons, false shows the checkout button and
     * the total.
     */
    private boolean isDelete = false;
    private TextView textMoney;
    private TextView textSet;
    private TextView textCollection;
    private TextView textDelete;
    private ImageView rightImg;
    private TextView rightText;
    private View countLayout;

    @Override
    protected int mainLayout() {
        return R.layout.shopping_car_layout;
    }

    /**
     * Wires the header, the bottom bar and the list, then builds the adapter and starts the first
     * load.
     */
    @Override
    protected void initView(View v) {
        super.initView(v);

        View mNavBackBtn = v.findViewById(R.id.nav_header_back_btn);
        TextView titleview = (TextView) v.findViewById(R.id.nav_header_title);
        mNavBackBtn.setVisibility(View.VISIBLE);
        mNavBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        titleview.setText(R.string.shopping_car_list);

        // The right header button switches edit mode through onClick.
        v.findViewById(R.id.nav_header_right_btn).setVisibility(View.VISIBLE);
        v.findViewById(R.id.nav_header_right_btn).setOnClickListener(this);
        rightImg = (ImageView) v.findViewById(R.id.nav_header_right_btn_image);
        rightImg.setImageResource(R.drawable.icon_edit);
        rightText = (TextView) v.findViewById(R.id.right_btn_text);
        rightText.setText(R.string.order_status_completed);

        textMoney = (TextView) v.findViewById(R.id.shop_car_text_money);
        textSet = (TextView) v.findViewById(R.id.shop_car_btn_1);
        textCollection = (TextView) v.findViewById(R.id.shop_car_btn_2);
        textDelete = (TextView) v.findViewById(R.id.shop_car_btn_3);
        countLayout = v.findViewById(R.id.shop_car_layout_count);

        checkBox = (CheckBox) v.findViewById(R.id.car_shop_checbox);
        textCollection.setText(R.string.shop_car_to_collection);
        textSet.setOnClickListener(this);
        textCollection.setOnClickListener(this);
        textDelete.setOnClickListener(this);
        // Runs before the adapter exists, which is why setDeleteView checks the adapter for null.
        setDeleteView();
        // A tap on the box itself sets every row to its new state; setting it from code does not.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAll(checkBox.isChecked());
            }
        });
        v.findViewById(R.id.shop_car_layout_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips the box through checkAll.
                checkAll(!checkBox.isChecked());
            }
        });

        pullToRefreshView = (PullToRefreshSwipeRecycleView) getView(R.id.pull_list);
        pullToRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        recyclerView = pullToRefreshView.getRefreshableView();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        multiStateView = (MultiStateView) getView(R.id.multistateview);
        // items is still empty here, so the total shows "$  0", both button counts show zero and
        // both buttons are disabled.
        updateCount();
        initMultiStateView();

        // The adapter's callbacks send quantity edits to changeCount, the clear-invalid request to
        // cleanDialog and check changes to selectEvent.
        adapter = new ShopingCarAdapter(items, getActivity()) {
            @Override
            protected void onNumberChange(int num, Product p) {
                changeCount(num, p);
            }

            @Override
            protected void clearInvalable() {
                cleanDialog();
            }

            @Override
            protected void onCheckedChang(ShopingCarItem p) {
                selectEvent(p);
            }
        };
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setSwipeMenuItemClickListener(menuItemClickListener);
        recyclerView.setAdapter(adapter);
        setGetDataTask(false);
    }

    /**
     * Once the first load has happened, as isFirstLoad reports, every return to the screen reloads
     * the cart, so changes made elsewhere show up.
     */
    @Override
    protected void onVisible() {
        if (!isFirstLoad) {
            if (multiStateView != null) {
                setGetDataTask(false);
            }
        }
        super.onVisible();
    }

    /**
     * Builds the empty-cart state with two buttons: one opens the main activity with page 0, the
     * other opens the enterprise product list. The select-all layout is hidden there.
     */
    @Override
    protected void initMultiStateView() {
        EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        emptyView.getEmptyText().setText(getResources().getString(R.string.shop_car_no_data));
        emptyView.getEmptyImg().setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
        emptyView.getEmptyBtnText().setText(getResources().getString(R.string.go_and_buy));
        emptyView.getEmptyBtn().setBackgroundResource(R.drawable.white_bg_red_line_round);
        emptyView.getEmptyBtnText().setTextColor(getResources().getColor(R.color.text_red_color));
        emptyView.getEmptyBtn().setVisibility(View.VISIBLE);
        emptyView.getEmptyBtnImg().setVisibility(View.GONE);
        emptyView.getEmptyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GalritraMainActivity.class);
                intent.putExtra("page", 0);
                startActivity(intent);
            }
        });

        emptyView.getEmptyView().findViewById(R.id.empty_btn_1).setVisibility(View.VISIBLE);
        emptyView.getEmptyView().findViewById(R.id.empty_btn_1).setBackgroundResource(R.drawable.white_bg_red_line_round);
        ((TextView)emptyView.getEmptyView().findViewById(R.id.empty_btn_text_1)).setText(R.string.my_collection);
        ((TextView)emptyView.getEmptyView().findViewById(R.id.empty_btn_text_1)).setTextColor(getResources().getColor(R.color.text_red_color));
        emptyView.getEmptyView().findViewById(R.id.empty_btn_img_1).setVisibility(View.GONE);

        emptyView.getEmptyView().findViewById(R.id.empty_btn_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), EnterpriseProductsListActivity.class);
                startActivity(intent);
            }
        });
        emptyView.getEmptyView().findViewById(R.id.every_select_lay).setVisibility(View.GONE);
    }

    /**
     * Every redraw recomputes the totals first, so the money text and the button counts match the
     * checks the adapter shows.
     */
    @Override
    protected void setData(boolean isRefresh) {
        updateCount();
        adapter.notifyDataSetChanged();
    }


    /**
     * Only rows of view type 1 get a swipe menu, a single red delete item on the right side, as
     * wide as the item_height dimension and as tall as the row.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            int width = getResources().getDimensionPixelSize(R.dimen.item_height);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            switch (viewType) {
                case 1:
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity())
                            .setBackgroundDrawable(R.drawable.selector_red)
                            .setImage(R.drawable.ic_action_delete)
                            .setText(getString(R.string.delete))
                            .setTextColor(Color.WHITE)
                            .setWidth(width)
                            .setHeight(height);
                    swipeRightMenu.addMenuItem(deleteItem);
                    break;
            }
        }
    };

    /**
     * A tap on the swipe delete item closes the menu and asks for confirmation before anything is
     * sent.
     */
    private OnSwipeMenuItemClickListener menuItemClickListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onItemClick(Closeable closeable, final int adapterPosition, int menuPosition, int direction) {
            closeable.smoothCloseMenu();
            final AlertDialog deldialog = new AlertDialog.Builder(getActivity()).create();
            deldialog.show();
            AlertDialogUtil.setTwoButNoTitleAndTextAlert(deldialog, getString(R.string.shop_car_delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deldialog.dismiss();
                    // The row is looked up by adapterPosition only when the user confirms, so it
                    // reads whatever row holds that position in items at that moment.
                    deleteProduct(items.get(adapterPosition).product);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deldialog.dismiss();
                }
            });
        }
    };

    /**
     * Loads the cart on the io scheduler and rebuilds the whole list on the main thread; failures
     * go to the base class's setThrowable handler.
     */
    @Override
    protected Subscription getDataHttp(final boolean isRefresh) {
        return RestAPI.getInstance().galriTraService().GetTrolleyList(getLoginInfo().userID + "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<ShopingCarEntity>>() {
            @Override
            public void call(ResponseData<ShopingCarEntity> shopingCarEntityResponseData) {
                pullToRefreshView.onRefreshComplete();
                hideProgressDialog();
                // All three structures are cleared before they are rebuilt, so a reload never
                // leaves rows from the previous cart behind.
                productList.clear();
                hallIds.clear();
                items.clear();
                // productCount is the number of normal products in this load, and selectEvent
                // compares the checked count against it.
                productCount = shopingCarEntityResponseData.data.normalProductList.size();
                // Example: normal products A in hall 5, B in hall 7 and C in hall 5 give hallIds
                // [5, 7] and productList {5: [A, C], 7: [B]}.
                for (Product p : shopingCarEntityResponseData.data.normalProductList) {
                    ShopingCarItem sci = new ShopingCarItem(p, 1);
                    if (!hallIds.contains(p.hallID)) {
                        hallIds.add(p.hallID);
                    }
                    if (productList.get(p.hallID) != null) {
                        productList.get(p.hallID).add(sci);
                    } else {
                        List<ShopingCarItem> pl = new ArrayList<>();
                        pl.add(sci);
                        productList.append(p.hallID, pl);
                    }
                }

                // Each hall gets a header row built from its first product, with type 0, followed
                // by its product rows; the example gives items = [H5, A, C, H7, B].
                for (int hid : hallIds) {
                    ShopingCarItem p = productList.get(hid).get(0);
                    ShopingCarItem hallitem = new ShopingCarItem(p.product, 0);
                    items.add(hallitem);
                    hallItems.append(p.product.hallID, hallitem);
                    for (ShopingCarItem p1 : productList.get(hid)) {
                        items.add(p1);
                    }
                }
                hallIds.add(-1);

                // The invalid products follow under one header with a null product, which
                // selectEvent, checkAll and the selection loops all skip.
                if (shopingCarEntityResponseData.data.invalidProductList.size() > 0) {
                    items.add(new ShopingCarItem(null, 0));
                }
                for (Product p : shopingCarEntityResponseData.data.invalidProductList) {
                    items.add(new ShopingCarItem(p, 1));
                }

                // An empty cart shows the empty state, hides the edit button and turns edit mode
                // off, and the setDeleteView call below then redraws the bar for that mode.
                if (items.size() > 0) {
                    if (multiStateView != null) {
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                        layoutView.findViewById(R.id.nav_header_right_btn).setVisibility(View.VISIBLE);
                    }
                } else {
                    if (multiStateView != null) {
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                        layoutView.findViewById(R.id.nav_header_right_btn).setVisibility(View.GONE);
                        isDelete = false;
                    }
                }

                // Redraws the bar, clears every check (the server data carries none) and redraws
                // the list, all while pull-to-refresh is enabled.
                if (pullToRefreshView.getMode() != PullToRefreshBase.Mode.DISABLED) {
                    if (loadMoreListener != null) {
                        loadMoreListener.loadMoreSuccess();
                    }
                    setDeleteView();
                    checkAll(false);
                    setData(false);
                }

            }
        }, setThrowable());
    }

    /**
     * Set by each load and compared in selectEvent to decide when select-all turns on.
     */
    private int productCount;

    /**
     * Stores the new quantity on the product and recomputes the totals at once, before the server
     * answers. If the server reports a non-zero code or the call fails, the cart reloads, which
     * puts back the server's quantity.
     */
    private void changeCount(int count, Product p) {
        p.count = count;
        updateCount();
        RestAPI.getInstance().galriTraService().EditTrolleyCount(getLoginInfo().userID + "", p.carID, count + "").
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> objectResponseData) {
                        if (objectResponseData.state.code != 0) {
                            getDataHttp(true);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getDataHttp(true);
                    }
                });
    }

    /**
     * Asks the user to confirm before clearInvalid empties the invalid products through clearIn.
     */
    private void cleanDialog() {
        final AlertDialog deldialog = new AlertDialog.Builder(getActivity()).create();
        deldialog.show();
        AlertDialogUtil.setTwoButNoTitleAndTextAlert(deldialog, getString(R.string.shop_car_clean_notice), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deldialog.dismiss();
                clearIn();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deldialog.dismiss();
            }
        });
    }

    /**
     * On success it drops every row whose product has a status other than 1 and redraws; on a
     * non-zero code it reloads and shows the server's message, and on an error it reloads.
     */
    private void clearIn() {
        RestAPI.getInstance().galriTraService().ClearTrolley(getLoginInfo().userID + "")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code == 0) {
                    // Removal goes through a separate list because removing from items while
                    // iterating it would throw a ConcurrentModificationException.
                    List<ShopingCarItem> tempList = new ArrayList<>();
                    for (ShopingCarItem en : items) {
                        if (en.product != null && en.product.status != 1) {
                            tempList.add(en);
                        }
                    }
                    items.removeAll(tempList);
                    setData(true);//刷新
                } else {
                    getDataHttp(true);
                    showToast(objectResponseData.state.message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                getDataHttp(true);
            }
        });
    }

    /**
     * Keeps hall headers and the select-all box consistent after the adapter reports a row's new
     * check state.
     */
    private void selectEvent(ShopingCarItem item) {
        int i = 0;
        // When a product row is checked, its hall header is checked only if every row of that hall
        // is checked. When a product row is unchecked, the header is unchecked at once. A header
        // that carries a product pushes its state down to every row of its hall. The invalid
        // header, with a null product, and an off-shelf row, which is under no hall header,
        // change nothing here.
        if (item.getItemType() == 1 && item.product.status == 1 && item.isCheck) {
            boolean isAll = true;
            // Example: hall 5 holds A and C; checking C while A is already checked sets H5, but
            // checking C alone leaves H5 unchecked.
            for (ShopingCarItem sci : productList.get(item.product.hallID)) {
                if (!sci.isCheck) {
                    isAll = false;
                }
            }
            if (isAll) {
                hallItems.get(item.product.hallID).isCheck = true;
            }
        } else if (item.getItemType() == 1 && item.product.status == 1 && !item.isCheck) {
            hallItems.get(item.product.hallID).isCheck = false;
        } else if (item.getItemType() == 0 && item.product != null) {
            for (ShopingCarItem sci : productList.get(item.product.hallID)) {
                sci.isCheck = item.isCheck;
            }
        }
        // This counts checked product rows on sale (status 1) across the whole list. Reaching
        // productCount, the number of normal products from the last load, turns the select-all box
        // on if there is one. Zero turns it off, and anything in between turns the box off alone
        // and redraws.
        for (ShopingCarItem it : items) {
            if (it.getItemType() == 1 && it.isCheck && it.product.status == 1) {
                i++;
            }
        }
        // Example: with productCount 3 and the rows A, B and C checked, i is 3 and checkAll(true)
        // also sets both headers.
        if (productCount > 0 && i >= productCount) {
            checkAll(true);
        } else if (i == 0) {
            checkAll(false);
        } else {
            checkBox.setChecked(false);
            setData(false);
        }
    }


    /**
     * Sets the select-all box and every row whose product has status 1 to the same state, then
     * redraws.
     */
    private void checkAll(boolean is) {
        // A tap on the box has already flipped it, so the guard leaves it as it is.
        if ( checkBox.isChecked() != is ) {
            checkBox.setChecked(is);
        }
        // Headers are included because they carry their hall's first product, so they follow that
        // product's status.
        for (ShopingCarItem it : items) {
            if (it.product != null && it.product.status == 1) {
                it.isCheck = is;
            }
        }
        setData(false);
    }

    /**
     * Shows the controls for the current mode and passes the mode to the adapter once it exists.
     */
    private void setDeleteView() {
        if (isDelete) {
            rightImg.setVisibility(View.GONE);
            rightText.setVisibility(View.VISIBLE);
            textSet.setVisibility(View.GONE);
            textCollection.setVisibility(View.VISIBLE);
            textDelete.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the space of the total, so the bar layout does not
            // shift between modes.
            countLayout.setVisibility(View.INVISIBLE);
        } else {
            rightImg.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.GONE);
            textSet.setVisibility(View.VISIBLE);
            textCollection.setVisibility(View.GONE);
            textDelete.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
        }

        if (adapter != null) {
            adapter.setDelete(isDelete);
        }
    }

    /**
     * Sums the checked, status 1 product rows per currency, using the price getPrice gives for the
     * row's own count times that count.
     */
    private void updateCount() {
        Map<String, Double> map = new HashMap<>();
        int i = 0;
        DecimalFormat df = new DecimalFormat("0.00");
        for (ShopingCarItem it : items) {
            if (it.getItemType() == 1 && it.isCheck && it.product.status == 1) {
                double total;
                // Example: USD rows at 2.50 by 3 and 1.00 by 2 give USD 9.50; a row in another
                // currency gets its own total.
                if (map.containsKey(it.product.currency)) {
                    total = map.get(it.product.currency) + it.product.getPrice(it.product.count) * it.product.count;
                } else {
                    total = it.product.getPrice(it.product.count) * it.product.count;
                }
                map.put(it.product.currency, total);
                i++;
            }
        }
        // One line per currency, written as the currency, two spaces and the amount with two
        // decimals; HashMap order decides the order of the lines.
        String s = "";
        for (String currcy : map.keySet()) {
            if (!s.equals("")) {
                s = s + "\n";
            }
            s = s + currcy + "  " + df.format(map.get(currcy));
        }
        // With nothing checked the text falls back to "$  0".
        if (s.equals("")) {
            s = "$  0";
        }
        textMoney.setText(s);

        textDelete.setText(getString(R.string.delete) + "(" + i + ")");
        textSet.setText(getString(R.string.shop_car_do) + "(" + i + ")");

        // The checkout and delete buttons show the number of checked rows and are disabled when it
        // is zero.
        if (i == 0) {
            textDelete.setEnabled(false);
            textSet.setEnabled(false);
        } else {
            textDelete.setEnabled(true);
            textSet.setEnabled(true);
        }
    }

    /**
     * Groups the checked, status 1 product rows by hallID, keeping their order inside each hall,
     * for checkout.
     */
    private ArrayListMultimap<Integer, Product> getSelectList() {
        ArrayListMultimap<Integer, Product> products = ArrayListMultimap.create();
        for (ShopingCarItem en : items) {
            if (en.isCheck && en.product != null && en.getItemType() == 1 && en.product.status == 1) {
                products.put(en.product.hallID, en.product);
            }
        }
        return products;
    }

    /**
     * Sends the checked rows' carIDs joined by commas, for example "12,34", then reloads the cart
     * whatever the result, showing the server's message or the success notice.
     */
    private void collection() {
        String s = "";
        for (ShopingCarItem en : items) {
            if (en.isCheck && en.product != null && en.getItemType() == 1 && en.product.status == 1) {
                s += en.product.carID + ",";
            }
        }
        // Strips the trailing comma left by the loop; with nothing checked the string stays empty.
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        RestAPI.getInstance().galriTraService().SetCollectProductList(getLoginInfo().userID + "", s).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code != 0) {
                    showToast(objectResponseData.state.message);
                } else {
                    showToast(R.string.shop_car_to_collection_notice);
                }
                setGetDataTask(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                setGetDataTask(true);
            }
        });
    }

    /**
     * Deletes the single product chosen from a swipe menu and reloads the cart whether the call
     * succeeds or fails.
     */
    private void deleteProduct(Product p) {
        RestAPI.getInstance().galriTraService().DeleteTrolleyList(getLoginInfo().userID + "", p.carID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code != 0) {
                    showToast(objectResponseData.state.message);
                }
                setGetDataTask(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                setGetDataTask(true);
            }
        });
    }

    /**
     * Deletes every checked, status 1 product row, using the same comma-joined carID string as
     * collection, then reloads in every case.
     */
    private void deleteProduct() {
        String s = "";
        for (ShopingCarItem en : items) {
            if (en.isCheck && en.product != null && en.getItemType() == 1 && en.product.status == 1) {
                s += en.product.carID + ",";
            }
        }
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        RestAPI.getInstance().galriTraService().DeleteTrolleyList(getLoginInfo().userID + "", s).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code != 0) {
                    showToast(objectResponseData.state.message);
                }
                setGetDataTask(true);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                setGetDataTask(true);
            }
        });


    }

    /**
     * Returns without a request when nothing is selected. It sends every selected carID for
     * settlement checking, and on code 0 it opens order confirmation with the grouped products.
     */
    private void toDealOrder(final ArrayListMultimap<Integer, Product> pl) {
        if (pl  .size() == 0) {
            return;
        }
        String s = "";
        // The IDs are joined hall by hall in the multimap's key order.
        for (int i : pl.keySet()) {
            List<Product> tempList = pl.get(i);
            for (Product p : tempList) {
                s += p.carID + ",";
            }
        }
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }

        RestAPI.getInstance().galriTraService().SettlementVerification(getLoginInfo().userID + "", s).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
            @Override
            public void call(ResponseData<Object> objectResponseData) {
                if (objectResponseData.state.code == 0) {
                    Intent it = new Intent(getActivity(), OrderConfirmActivity.class);
                    // ArrayListMultimap is Serializable, so the whole per-hall grouping travels to
                    // the next screen as the "data" extra.
                    it.putExtra("data",pl);
                    getActivity().startActivity(it);
                } else {
                    showToast(objectResponseData.state.message);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    /**
     * Handles the header edit toggle and the three bottom buttons.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Flips edit mode; the checks stay as they were, so the same selection can be
            // collected or deleted.
            case R.id.nav_header_right_btn:
                isDelete = !isDelete;
                setDeleteView();
                break;
            // Checkout, from the button labelled with the checked count.
            case R.id.shop_car_btn_1:
                ArrayListMultimap<Integer, Product> pl = getSelectList();
                toDealOrder(pl);
                break;
            case R.id.shop_car_btn_2:
                collection();
                break;
            // Batch delete asks for confirmation first, using the same message as the swipe
            // delete.
            case R.id.shop_car_btn_3:
                final AlertDialog deldialog = new AlertDialog.Builder(getActivity()).create();
                deldialog.show();
                AlertDialogUtil.setTwoButNoTitleAndTextAlert(deldialog, getString(R.string.shop_car_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                        deleteProduct();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                    }
                });
                break;
        }
    }
}
