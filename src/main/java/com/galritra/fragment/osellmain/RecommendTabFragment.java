/*
 * Shows recommended halls in a two-column grid with pull-to-refresh and paging. Each top-level
 * hall (parentHallId 0) fills a full row, and its child halls follow in half-width cells.
 * loadHalls subscribes to whichever Observable is in mObservable: loadCache builds one that reads
 * the stored first page, and createNewObservable builds one that runs the REST request. The result
 * is flattened into mHalls, which the adapter shares, and mPageNumber and the refresh mode advance
 * from it. On a first view the cached page shows at once, and a network refresh starts after two
 * seconds; updateShangquan separately reports screen size, OS release and network type for the
 * user until a report succeeds.
 */
package com.galritra.fragment.osellmain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galritra.CaptureActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Hall;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.GalriTraException;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.ScreenUtils;
import com.galritra.view.EmptyDataView;
import com.galritra.view.GifView;
import com.galritra.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class RecommendTabFragment extends GalritraBaseFragment {
    /**
     * Holds the running list load. loadHalls cancels it before subscribing again, so only the
     * latest source delivers into mHalls, and onDestroyView releases it.
     */
    private Subscription mSubscription;
    /**
     * Two-second timer that starts the first refresh; it is cancelled in onDestroyView so it
     * cannot fire against a destroyed view.
     */
    private Subscription mDelaySubscription;
    private RelativeLayout rl_recommend_search_header;
    private GifView btn_to_scan;
    private MultiStateView msv_recommend;
    private PullToRefreshRecycleView rv_recommend;
    /**
     * Next page to request, starting at 1. Pull-down and loadCache reset it to 1, and loadHalls
     * increments it only when more top-level halls remain to fetch.
     */
    private int mPageNumber;
    /**
     * Network label sent with the first-login report; it stays "WIFI" when the active network is
     * neither Wi-Fi nor mobile, or when the lookup throws.
     */
    private String type = "WIFI";
    /**
     * Flat list backing the adapter: each top-level hall is followed directly by its child halls.
     * It is created in onCreate, so it outlives view recreation.
     */
    private List<Hall> mHalls;
    private String userId;
    private RecommendAdapter mAdapter;
    /**
     * 42dp header at the top of the list. It is hidden while a pull-down runs and shown again when
     * a load finishes or fails.
     */
    private View v_place_holder;
    /**
     * Source that loadHalls subscribes to: either the deferred cache read or the network request.
     * The network form ends with cache(), so a later subscription replays the same response
     * instead of sending the request again.
     */
    private Observable<ResponseData<List<Hall>>> mObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHalls = new ArrayList<>();
        // userId goes into both the recommendation request and the key of the cached first page.
        userId = GalriTraCommon.getUserId(getActivity());
    }

    @Override
    protected int mainLayout() {
        return R.layout.fragment_recommend_tab;
    }

    @Override
    protected void initView(View view) {
        rl_recommend_search_header = (RelativeLayout) view.findViewById(R.id.rl_recommend_search_header);
        btn_to_scan = (GifView) view.findViewById(R.id.btn_to_scan);
        msv_recommend = (MultiStateView) view.findViewById(R.id.msv_recommend);
        rv_recommend = (PullToRefreshRecycleView) view.findViewById(R.id.rv_recommend);
        // Built in code rather than from the layout. Its 42dp height matches the upward scroll
        // applied in onPullDownToRefresh when it is hidden.
        v_place_holder = new View(getActivity());
        v_place_holder.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.dp2px(42)));
    }

    @Override
    protected void initVoid() {
        EmptyDataView emptyDataView = new EmptyDataView(msv_recommend.getView(MultiStateView.ViewState.EMPTY));
        emptyDataView.getEmptyText().setText(R.string.order_list_none);
        btn_to_scan.play();
        btn_to_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(v.getContext(), CaptureActivity.class));
            }
        });

        // The adapter shares the mHalls list, so loadHalls changes the list in place and then
        // notifies.
        mAdapter = new RecommendAdapter(mHalls);
        mAdapter.addHeaderView(v_place_holder);
        rv_recommend.getRefreshableView().setAdapter(mAdapter);
        rv_recommend.getRefreshableView().setHasFixedSize(true);

        // Two spans: a child hall takes one span, so two sit side by side; any other view type
        // takes the full row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getItemViewType(position) == RecommendAdapter.TYPE_CHILD_HALL ? 1 : 2;
            }
        });
        // 1px divider lines to the right of and below child hall grid cells
        rv_recommend.getRefreshableView().addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets reserve room for the grey lines drawn in onDraw. A left-column child
                // cell gets a 1px right gap. A child cell gets a 1px bottom gap when it ends its
                // block: either the next item is not a child, or it is the left cell and the item
                // after its right neighbour is not a child. With hall H, children C1 C2, then hall
                // H2: C1 (span 0) sees C2 as a child and H2 as not, and C2 is followed by H2, so
                // both get a bottom line.
                int childPosition = parent.getChildAdapterPosition(view);
                if (parent.getAdapter().getItemViewType(childPosition) == RecommendAdapter.TYPE_CHILD_HALL) {
                    int left = 0, top = 0, right = 0, bottom = 0;

                    // The span count passed here must match the 2 given to the GridLayoutManager,
                    // or the span index would not match the real column.
                    if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(childPosition, 2) == 0) {
                        right = 1;
                    }
                    if (childPosition + 1 <= parent.getAdapter().getItemCount() && parent.getAdapter().getItemViewType(childPosition + 1) != RecommendAdapter.TYPE_CHILD_HALL) {
                        bottom = 1;
                    }
                    if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(childPosition, 2) == 0) {
                        if (childPosition + 2 <= parent.getAdapter().getItemCount() && parent.getAdapter().getItemViewType(childPosition + 1) == RecommendAdapter.TYPE_CHILD_HALL) {
                            if (parent.getAdapter().getItemViewType(childPosition + 2) != RecommendAdapter.TYPE_CHILD_HALL) {
                                bottom = 1;
                            }
                        }
                    }
                    outRect.set(left, top, right, bottom);
                } else {
                    // Views other than child halls get the default zero offsets.
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Lines are clipped to the padded area, so they never paint over the list's top or
                // bottom padding.
                int top = parent.getPaddingTop();
                int bottom = parent.getHeight() - parent.getPaddingBottom();
                int childCount = parent.getChildCount();

                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);
                    int childPosition = parent.getChildAdapterPosition(child);

                    // This repeats the rules in getItemOffsets, so each line lands in the gap
                    // reserved there; change both together.
                    boolean hasRight = false;
                    boolean hasBottom = false;
                    if (parent.getAdapter().getItemViewType(childPosition) == RecommendAdapter.TYPE_CHILD_HALL) {
                        if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(childPosition, 2) == 0) {
                            hasRight = true;
                        }
                        if (childPosition + 1 <= parent.getAdapter().getItemCount() && parent.getAdapter().getItemViewType(childPosition + 1) != RecommendAdapter.TYPE_CHILD_HALL) {
                            hasBottom = true;
                        }
                        if (((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanIndex(childPosition, 2) == 0) {
                            if (childPosition + 2 <= parent.getAdapter().getItemCount() && parent.getAdapter().getItemViewType(childPosition + 1) == RecommendAdapter.TYPE_CHILD_HALL) {
                                if (parent.getAdapter().getItemViewType(childPosition + 2) != RecommendAdapter.TYPE_CHILD_HALL) {
                                    hasBottom = true;
                                }
                            }
                        }
                    }

                    // Vertical line: a 1px-wide column just past the cell's right margin, clipped
                    // to the cell's height and filled by drawColor inside the clip.
                    if (hasRight) {
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                        int left = child.getRight() + layoutParams.rightMargin;
                        int right = left + 1;
                        int childTop = Math.max(top, child.getTop() - layoutParams.topMargin);
                        int childBottom = Math.min(bottom, child.getBottom() + layoutParams.bottomMargin);
                        c.save();
                        c.clipRect(left, childTop, right, childBottom);
                        c.drawColor(0XFFBBBBBB);
                        c.restore();
                    }
                    // Horizontal line: 1px tall, directly under the cell, spanning the cell's
                    // width including its side margins.
                    if (hasBottom) {
                        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
                        int left = child.getLeft() - layoutParams.leftMargin;
                        int right = child.getRight() + layoutParams.rightMargin;
                        int childTop = Math.max(top, child.getBottom() + layoutParams.bottomMargin);
                        int childBottom = Math.min(bottom, childTop + 1);
                        c.save();
                        c.clipRect(left, childTop, right, childBottom);
                        c.drawColor(0XFFBBBBBB);
                        c.restore();
                    }
                }
            }
        });
        rv_recommend.getRefreshableView().setLayoutManager(layoutManager);
        // BOTH enables pull-down refresh and pull-up paging; loadHalls switches to PULL_FROM_START
        // once every top-level hall is loaded.
        rv_recommend.setMode(PullToRefreshBase.Mode.BOTH);
        rv_recommend.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Hiding the placeholder removes 42dp from the top, so the list is scrolled back
                // by the same amount to keep the content in place.
                v_place_holder.setVisibility(View.GONE);
                rv_recommend.scrollBy(0, - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getActivity().getResources().getDisplayMetrics()));
                // The page must be reset before createNewObservable, because it reads mPageNumber
                // and adds the cache-writing step only for page 1.
                mPageNumber = 1;
                createNewObservable();
                loadHalls();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // mPageNumber was already advanced by the previous successful load, so this asks
                // for the next page.
                createNewObservable();
                loadHalls();
            }
        });

        // A null source means a first view: after two seconds the list is put into its refreshing
        // state programmatically. Otherwise the view was recreated, and it subscribes again to the
        // existing source.
        if (mObservable == null) {
            mDelaySubscription = Observable.just(true).delay(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            rv_recommend.setRefreshing();
                        }
                    });
        } else {
            loadHalls();
        }

        // loadCache replaces mObservable and, through loadHalls, cancels whatever subscription was
        // just started. The cache read has no scheduler, so the stored page is delivered during
        // that call.
        loadCache();
        updateShangquan();
    }

    private void createNewObservable() {
        // Coordinates are stored as strings and parsed here; a non-numeric stored value makes
        // Double.parseDouble throw before any request is built. Pages hold 4 top-level halls.
        mObservable = RestAPI.getInstance()
                .galriTraService()
                .getRecommendHalls(userId,
                        Double.parseDouble(GalritraCenter.getInstance().sharedHelper.getString("location", "longitude")),
                        Double.parseDouble(GalritraCenter.getInstance().sharedHelper.getString("location", "latitude")),
                        mPageNumber, 4);

        // Only the first page is cached, under a per-user key, so loadCache restores exactly one
        // page. This step sits before subscribeOn, so the JSON write runs on the io thread.
        if (mPageNumber == 1) {
            mObservable = mObservable.doOnNext(new Action1<ResponseData<List<Hall>>>() {
                @Override
                public void call(ResponseData<List<Hall>> listResponseData) {
                    center.sharedHelper.putString("http_cache",
                            userId + "_get_recommend_suppliers", new Gson().toJson(listResponseData));
                }
            });
        }

        // The request and the cache write run on the io scheduler, and results reach loadHalls on
        // the main thread. cache() runs the request at most once for this Observable.
        mObservable = mObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache();
    }

    private void loadCache() {
        // The page restarts at 1, so once the cached page is applied, loadHalls can advance it to
        // 2 for the next pull-up.
        mPageNumber = 1;
        // defer postpones reading and parsing the stored JSON until loadHalls subscribes, so each
        // subscription reads the current stored value.
        mObservable = Observable.defer(new Func0<Observable<ResponseData<List<Hall>>>>() {
            @Override
            public Observable<ResponseData<List<Hall>>> call() {
                ResponseData<List<Hall>> responseData = new Gson().fromJson(center.sharedHelper.getString(
                        "http_cache", userId + "_get_recommend_suppliers"),
                        new TypeToken<ResponseData<List<Hall>>>() {
                        }.getType());
                return Observable.just(responseData);
            }
        });
        loadHalls();
    }

    private void loadHalls() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = mObservable.subscribe(new Action1<ResponseData<List<Hall>>>() {
                    @Override
                    public void call(ResponseData<List<Hall>> listResponseData) {
                // Page 1, whether from the cache or the network, replaces the list; later pages
                // append.
                if (listResponseData.pageInfo.pageNumber == 1) {
                    mHalls.clear();
                }
                // Each hall is followed by its children, matching the adapter's rule that
                // parentHallId 0 means a full-row hall.
                for (Hall hall : listResponseData.data) {
                    mHalls.add(hall);
                    if (hall.childHalls != null && !hall.childHalls.isEmpty()) {
                        mHalls.addAll(hall.childHalls);
                    }
                }
                v_place_holder.setVisibility(View.VISIBLE);
                // The footer is removed before every rebuild, so the "all loaded" footer added
                // below appears at most once.
                mAdapter.removeAllFooterView();
                mAdapter.notifyDataSetChanged();
                rv_recommend.onRefreshComplete();
                if (mHalls.isEmpty()) {
                    msv_recommend.setViewState(MultiStateView.ViewState.EMPTY);
                } else {
                    msv_recommend.setViewState(MultiStateView.ViewState.CONTENT);
                }

                // Only top-level halls are counted against totalCount; child halls are excluded.
                // With totalCount 10 and 4 per page, sums of 4 and 8 advance the page to 2 and
                // then 3. After page 3 the sum is 10, which adds the footer and disables pull-up.
                int sum = 0;
                for (Hall hall : mHalls) {
                    if (hall.parentHallId == 0) {
                        sum++;
                    }
                }
                if (sum < listResponseData.pageInfo.totalCount) {
                    mPageNumber++;
                    rv_recommend.setMode(PullToRefreshBase.Mode.BOTH);
                    rv_recommend.getRefreshableView().scrollBy(0, 20);
                } else {
                    // The loaded-all footer is shown without its side lines, and paging stops by
                    // allowing only pull-down.
                    View view = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
                    view.findViewById(R.id.left_line).setVisibility(View.GONE);
                    view.findViewById(R.id.right_line).setVisibility(View.GONE);
                    mAdapter.addFooterView(view);
                    rv_recommend.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On failure the list, page number and mode stay unchanged, so the same pull can
                // be retried.
                v_place_holder.setVisibility(View.VISIBLE);
                rv_recommend.onRefreshComplete();
            }
        });
    }

    @Override
    public void onDestroyView() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        if (mDelaySubscription != null) {
            mDelaySubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    /**
     * Static, so it holds no reference to the fragment. It chooses between two layouts by the
     * item's parentHallId.
     */
    private static class RecommendAdapter extends BaseQuickAdapter<Hall> {
        private static final int TYPE_HALL = 0;
        private static final int TYPE_CHILD_HALL = 1;
        private SparseIntArray mLayouts = new SparseIntArray();
        /**
         * Child-cell images show the default background while empty, loading or failed, use
         * RGB_565 to halve per-pixel memory, and are cached in memory and on disk.
         */
        private DisplayImageOptions mChildHallOptions;


        private RecommendAdapter(List<Hall> data) {
            super(data);
            mLayouts.put(TYPE_HALL, R.layout.recommend_hall_item);
            mLayouts.put(TYPE_CHILD_HALL, R.layout.recommend_child_hall_item);
            mChildHallOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.recommend_hall_default_bg)
                    .showImageOnLoading(R.drawable.recommend_hall_default_bg)
                    .showImageOnFail(R.drawable.recommend_hall_default_bg)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisk(true)
                    .build();
        }

        @Override
        protected int getDefItemViewType(int position) {
            // Position here is an index into the adapter's data list; a hall with parentHallId 0
            // is TYPE_HALL, and any other value is a child.
            return getData().get(position).parentHallId == 0 ? TYPE_HALL : TYPE_CHILD_HALL;
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return createBaseViewHolder(parent, mLayouts.get(viewType));
        }

        @Override
        protected void convert(final BaseViewHolder holder, final Hall item) {
            // The holder's view type picks the binder; any other type binds nothing.
            switch (holder.getItemViewType()) {
                case TYPE_HALL:
                    bindHall(holder, item);
                    break;
                case TYPE_CHILD_HALL:
                    bindChildHall(holder, item);
                    break;
            }
        }

        private void bindHall(BaseViewHolder holder, final Hall item) {
            LinearLayout ll_hall_item = holder.getView(R.id.ll_hall_item);
            View v_divider = holder.getView(R.id.v_divider);
            ImageView iv_hall_image = holder.getView(R.id.iv_hall_image);
            ImageView iv_hall_role_o_sell = holder.getView(R.id.iv_hall_role_o_sell);
            ImageView iv_hall_role_o_connect = holder.getView(R.id.iv_hall_role_o_connect);
            TextView tv_hall_name = holder.getView(R.id.tv_hall_name);
            LinearLayout ll_hall_address = holder.getView(R.id.ll_hall_address);
            TextView tv_hall_address = holder.getView(R.id.tv_hall_address);
            TextView tv_hall_distance = holder.getView(R.id.tv_hall_distance);
            LinearLayout ll_hall_county = holder.getView(R.id.ll_hall_county);
            ImageView iv_hall_county = holder.getView(R.id.iv_hall_county);

            ImageLoader.getInstance().displayImage(item.backgroundImg, iv_hall_image,
                    ImageOptionsBuilder.getInstance().getRecommendOptions());

            ll_hall_county.setVisibility(View.VISIBLE);
            // The county code is mapped through the helper to a country name and then to an image
            // resource.
            iv_hall_county.setImageResource(GalritraCenter.getInstance().helper.getImage(GalritraCenter.getInstance().helper.getCountryName(item.countyCode)));

            // The first entry of the data list hides its top divider; indexOf scans the list by
            // equals on every bind.
            if (getData().indexOf(item) == 0) {
                v_divider.setVisibility(View.GONE);
            } else {
                v_divider.setVisibility(View.VISIBLE);
            }

            // Both badges are reset first because holders are recycled. Role 1 shows the sell
            // badge, 2 shows the connect badge, 3 shows both, and any other value shows none.
            iv_hall_role_o_sell.setVisibility(View.GONE);
            iv_hall_role_o_connect.setVisibility(View.GONE);
            if(item.role == 1){
                iv_hall_role_o_sell.setVisibility(View.VISIBLE);
            } else if (item.role == 2) {
                iv_hall_role_o_connect.setVisibility(View.VISIBLE);
            } else if (item.role == 3) {
                iv_hall_role_o_sell.setVisibility(View.VISIBLE);
                iv_hall_role_o_connect.setVisibility(View.VISIBLE);
            }

            // One listener serves both views: tapping the card opens the hall detail for item.id,
            // and tapping the address starts navigation to the hall.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.ll_hall_item:
                            v.getContext().startActivity(new Intent(v.getContext(), HallDetailActivity.class)
                                    .putExtra("hall_id", item.id));
                            break;
                        case R.id.tv_hall_address:
                            GalritraCenter.getInstance().helper.navigate(v.getContext(), item);
                            break;
                    }
                }
            };

            tv_hall_name.setText(item.name == null ? "" : item.name.trim());
            tv_hall_address.setText(item.address == null ? "" : item.address.trim());
            // A distance of exactly -1.0f switches the card to name only; any other value hides
            // the name and shows the address and distance.
            if (item.distance == -1.0f) {
                tv_hall_name.setVisibility(View.VISIBLE);
                ll_hall_address.setVisibility(View.GONE);
                tv_hall_distance.setVisibility(View.GONE);
            } else {
                tv_hall_name.setVisibility(View.GONE);
                ll_hall_address.setVisibility(View.VISIBLE);
                tv_hall_distance.setVisibility(View.VISIBLE);
                // The number uses the default locale's decimal mark. For 3.456 this gives
                // "3.46km": characters 0 to 4 ("3.46") are drawn at 16dp and the last two ("km")
                // at 12dp.
                String d = String.format(Locale.getDefault(), "%.2fkm", item.distance);
                SpannableString spannableString = new SpannableString(d);
                spannableString.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, ll_hall_item.getResources().getDisplayMetrics())),
                        0, d.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, ll_hall_item.getResources().getDisplayMetrics())),
                        d.length() - 2, d.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_hall_distance.setText(spannableString);
            }

            tv_hall_address.setOnClickListener(onClickListener);
            ll_hall_item.setOnClickListener(onClickListener);
        }

        private void bindChildHall(BaseViewHolder holder, final Hall item) {
            LinearLayout ll_hall_item = holder.getView(R.id.ll_hall_item);
            ImageView iv_hall_image = holder.getView(R.id.iv_hall_image);
            TextView tv_hall_name = holder.getView(R.id.tv_hall_name);

            // The background image is loaded through the helper with the child options built in
            // the constructor.
            GalritraCenter.getInstance().helper.setOconnectDefaultImage(item.backgroundImg, iv_hall_image, ImageLoader.getInstance(), mChildHallOptions);
            tv_hall_name.setText(item.name);

            // The whole child cell opens the hall detail with the hall's id.
            ll_hall_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(new Intent(v.getContext(), HallDetailActivity.class)
                            .putExtra("hall_id", item.id));
                }
            });
        }
    }

    private void updateShangquan() {
        // The first-login flag is stored per user ID. Any exception while reading it, such as a
        // failing getLoginInfo, is treated as a first login.
        SharedPreferences sharePre = StringsApp.getInstance().getSharedPreferences(
                "fist_login_share_prefrences",
                Context.MODE_MULTI_PROCESS);
        boolean isfirst = true;
        try {
            isfirst = sharePre.getBoolean(this.getLoginInfo().userID, true);
        } catch (Exception e) {
            isfirst = true;
            e.printStackTrace();
        }


        // Screen size in pixels, sent as width*height, for example "1080*1920".
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int x = point.x;
        int y = point.y;
        final String fen = x + "*" + y;

        if (isfirst) {
            // The active network's type sets the label. If the lookup throws, the label keeps its
            // previous value.
            try {
                ConnectivityManager connManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo mWifi = connManager
                        .getActiveNetworkInfo();

                if (mWifi.getType() == ConnectivityManager.TYPE_WIFI) {
                    type = "WIFI";
                } else if (mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                    type = "GPRS";
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // The report runs on its own thread. The flag is cleared only when the call completes
            // without an GalriTraException, so a failed report is retried on the next visit.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        GalriTraCommon
                                .getGalriTraInfo()
                                .FirstLoginUpdataInfo(
                                        getLoginInfo().userID,
                                        fen, Build.VERSION.RELEASE,
                                        type);
                        // The preferences are fetched again inside the thread; apply writes the
                        // false flag asynchronously.
                        SharedPreferences sharePre = StringsApp
                                .getInstance()
                                .getSharedPreferences(
                                        "fist_login_share_prefrences",
                                        Context.MODE_MULTI_PROCESS);
                        SharedPreferences.Editor ed_ = sharePre.edit();
                        ed_.putBoolean(getLoginInfo().userID,
                                false);
                        ed_.apply();
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
        // The install flag is set on every call where it is still false, independently of the
        // login report.
        if (!center.sharedHelper.getBoolean("galritra", "firstinstall"))
            center.sharedHelper.putBoolean("galritra", "firstinstall", true);
    }
}
