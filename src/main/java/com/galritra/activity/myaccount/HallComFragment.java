/*
 * Shows the signed-in user's collected halls as a pull-to-refresh vertical list of cards, and lets
 * each card's check box add the hall to the collection or remove it. Requests go out from
 * getDataHttp, and their results reach this class through the base class's setAction and
 * setThrowable. setData then hands dataList to the adapter, and showNotMore replaces the footer
 * with an end-of-list view. initView must run before initVoid, because initVoid attaches the
 * adapter to the RecyclerView that initView captures. Tapping a card opens the hall detail screen
 * for that hall's id.
 */
package com.galritra.activity.myaccount;

import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Hall;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fragment for the collected-halls page, with Hall as the row type and the RecyclerView inside
 * PullToRefreshRecycleView as its list.
 */
public class HallComFragment extends RxBasePullRefreshFragment<Hall, RecyclerView, PullToRefreshRecycleView> {
    private RecyclerView waterfall_container;

    private BaseQuickAdapter<Hall> mAdapter;

    @Override
    protected void initView(View layoutview) {
        super.initView(layoutview);
        // pullToRefreshView is only usable after super.initView has run, so that call has to come
        // first.
        waterfall_container = pullToRefreshView.getRefreshableView();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        // Rows stack in one vertical column, and each row is a CardView from the item layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        waterfall_container.setLayoutManager(layoutManager);
    }

    @Override
    protected void initMultiStateView() {
        // Replaces the empty-state text with the companymsg string, which shows when there are no
        // halls.
        EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        emptyView.getEmptyText().setText(getResources().getString(R.string.companymsg));
    }

    @Override
    protected void initVoid() {
        super.initVoid();
        // convert runs for every bind of a recycled card, so every view property it touches is set
        // again on each pass.
        mAdapter = new BaseQuickAdapter<Hall>(R.layout.colloct_hall_item, dataList) {
            @Override
            protected void convert(final BaseViewHolder helper, final Hall item) {
                CardView wallView = (CardView) helper.getConvertView();
                RecyclerView.LayoutParams LParams = (RecyclerView.LayoutParams) wallView.getLayoutParams();
                // Margins are applied in code: 10dp left and right, 20dp on top and none below,
                // which leaves a 20dp gap between cards.
                LParams.setMargins(dipToPx(10), dipToPx(20), dipToPx(10), 0);
                wallView.setLayoutParams(LParams);
                helper.setText(R.id.hall_name, item.name);

                final ImageView hall_img = (ImageView) helper.getView(R.id.hall_img);
                // With no logo URL, the picture is a drawable chosen by type 0, 1 or 2. Any other
                // type leaves whatever image the recycled view last held.
                if (TextUtils.isEmpty(item.logo)) {
                    if (item.type == 0) {
                        hall_img.setImageResource(R.drawable.ic_ifs_logo);
                    } else if (item.type == 1) {
                        hall_img.setImageResource(R.drawable.ic_poc_logo);
                    } else if (item.type == 2) {
                        hall_img.setImageResource(R.drawable.ic_voc_logo);
                    }
                } else {
                    // A logo URL is loaded asynchronously through the shared helper, using the
                    // product image options.
                    GalritraCenter.getInstance().helper.setOconnectDefaultImage(item.logo
                            , hall_img
                            , ImageLoader.getInstance()
                            , ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
                }
                // Every row here comes from the collected list, so an unset state of 0 is treated
                // as 1 (collected). 2 is the un-collected state that the toggle below sets.
                if (item.collectState == 0) {
                    item.collectState = 1;
                }
                final CheckBox hall_collect = (CheckBox) helper.getView(R.id.hall_colloct_check);
                // A recycled row still holds the listener of the hall it showed before.
                hall_collect.setOnCheckedChangeListener(null);
                // The box follows the stored state rather than its own last value, so a rebind
                // through notifyDataSetChanged resets it to match the item.
                hall_collect.setChecked(item.collectState == 1 ? true : false);
                hall_collect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The box stays disabled while the request runs, which blocks repeated
                        // toggles. Any response or error enables it again.
                        hall_collect.setEnabled(false);
                        // Sends 1 to collect or 0 to remove. The request runs on the io scheduler
                        // and its result is handled on the main thread.
                        RestAPI.getInstance().galriTraService().favouriteHall(getLoginInfo().userID, item.id, isChecked ? 1 : 0).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Action1<ResponseData<Object>>() {
                                    @Override
                                    public void call(ResponseData<Object> objectResponseData) {
                                        // Code 0 means success, and the state flips between 1 and
                                        // 2. For example, unchecking a collected hall moves it
                                        // from 1 to 2 and shows the cancel toast.
                                        if (objectResponseData.state.code == 0) {
                                            item.collectState = item.collectState == 1 ? 2 : 1;
                                            StringsApp.getInstance().showToast(item.collectState == 1 ? R.string.collot_success : R.string.cancel_collot_success);
                                            hall_collect.setEnabled(true);
                                        } else {
                                            // On a non-zero code the state stays as it was, and
                                            // the rebind puts the box back to match it, undoing
                                            // the user's tap on screen.
                                            hall_collect.setEnabled(true);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        // A network or parsing error reverts the box the same way
                                        // a failed code does.
                                        hall_collect.setEnabled(true);
                                        notifyDataSetChanged();
                                    }
                                });
                    }
                });
            }
        };
        // Sends the tapped hall's id under the key hall_id.
        mAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(getActivity(), HallDetailActivity.class)
                        .putExtra("hall_id", dataList.get(position).id));
            }
        });
        waterfall_container.setAdapter(mAdapter);
    }

    @Override
    protected Subscription getDataHttp(final boolean isClean) {
        // Fetches the current page of collected halls, ten per request. The page counter is kept
        // by the base class and sent as a string, and isClean is passed through to setAction.
        return RestAPI.getInstance().galriTraService().getMyCollectHall(getLoginInfo().userID, "" + page, "10").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    @Override
    protected void setData(boolean isClean) {
        // The old footer is dropped first so that an earlier end-of-list view does not sit below
        // newly loaded rows.
        mAdapter.removeAllFooterView();
        mAdapter.setNewData(dataList);
        waterfall_container.scrollBy(0, 20);
    }

    @Override
    public void showNotMore() {
        // Removing before adding keeps at most one footer, even if this is called more than once.
        mAdapter.removeAllFooterView();
        View view = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        // Only this screen gives the end-of-list footer a background color.
        view.setBackgroundResource(R.color.selling_text_bg);
        mAdapter.addFooterView(view);
    }

    @Override
    protected int mainLayout() {
        return R.layout.colloct_hall_layout;
    }
}
