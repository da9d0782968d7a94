package com.galritra.fragment.recommselect;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.galritra.R;
import com.galritra.activity.RecommSelectActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.dynamic.AddCatAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.basefragment.RxBasePullRefreshFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;
import com.galritra.view.dynamicloadingview.DynamicOnItemClickListener;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class RecommSelectBaseFragment<T, V extends View, P extends PullToRefreshBase<V>>
        extends RxBasePullRefreshFragment<T, V, P> {
    /**
     * Search box owned by the host; tapping a category label writes into it.
     */
    protected EditText ocon_select_et;
    protected String seletText;
    protected String country = "";
    protected String cid = "";
    protected boolean isFirst = false;    //是否是首次加载，使用前一页传过来的数据
    protected boolean isPush = false;
    /**
     * May stay null; setTabSelection then does nothing.
     */
    protected TabSelectionListener tabSelectionListener;
    protected List<String> categroyList;
    /**
     * Second copy of the list given through setDataList or setComInfos; the code here only fills
     * it.
     */
    protected List<T> oriList = new ArrayList<>();
    /**
     * -1 means no shop-type filter; shopTypeData() then gives null.
     */
    protected int shopType = -1;
    /**
     * The list's adapter, made by the subclass in initData over dataList.
     */
    protected BaseQuickAdapter<T> adapter;

    public void setTabSelectionListener(TabSelectionListener tabSelectionListener) {
        this.tabSelectionListener = tabSelectionListener;
    }

    public interface TabSelectionListener {
        public void tabselection(int lable);
    }

    public void setEditText(EditText select_et) {
        this.ocon_select_et = select_et;
    }

    public void setcategroyList(List<String> cList) {
        this.categroyList = cList;
    }

    public void setSelectText(String value) {
        this.seletText = value;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setPush(boolean isPush) {
        this.isPush = isPush;
    }


    /**
     * Clears before adding, so each call replaces both lists rather than appending; both receive
     * the same element references.
     */
    public void setDataList(List<T> dataLis) {
        dataList.clear();
        dataList.addAll(dataLis);
        oriList.clear();
        oriList.addAll(dataLis);
    }

    /** shopType as the searches send it: null when there is no filter. */
    protected String shopTypeData() {
        return shopType == -1 ? null : String.valueOf(shopType);
    }

    /** Runs a search off the main thread and hands its answer to the list on it. */
    protected Subscription search(Observable<ResponseData<List<T>>> request, boolean isClean) {
        return request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }

    /**
     * With isFirst set, the list given by the host is shown as is, pull-to-refresh is turned off
     * and no request is made; isFirst is then cleared, so any later call loads from the server.
     */
    protected void showFirstOrLoad() {
        if (isFirst) {
            isFirst = false;
            multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else
            setGetDataTask(true);
    }

    @Override
    protected void setData(boolean isClean) {
        // The subclass's adapter is built over dataList itself, so a notify is enough to show the
        // list's current contents.
        adapter.removeAllFooterView();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int mainLayout() {
        return R.layout.recomm_select_fave_com_layout;
    }

    @Override
    public void showNotMore() {
        // A detached fragment has no context to inflate the footer with, so the call does nothing
        // then.
        if (getActivity() == null) {
            return;
        }
        adapter.removeAllFooterView();
        View view = View.inflate(getActivity(), R.layout.view_load_all_bottom, null);
        adapter.addFooterView(view);
    }

    @Override
    protected void initMultiStateView() {
        EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        emptyView.getEmptyText().setText(getResources().getString(R.string.recomm_select_msg));
        emptyView.getEmptyImg().setImageDrawable(getResources().getDrawable(R.drawable.icon_no_data));
        emptyView.getEmptyText().setText(getResources().getString(R.string.no_data));
        emptyView.getEmptyBtnText().setText(getResources().getString(R.string.i_wish));
        emptyView.getEmptyBtn().setBackgroundResource(R.drawable.white_bg_red_line_round);
        emptyView.getEmptyBtnText().setTextColor(getResources().getColor(R.color.text_red_color));
        emptyView.getEmptyBtn().setVisibility(View.VISIBLE);
        emptyView.getEmptyBtnImg().setVisibility(View.GONE);
        emptyView.getEmptyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onIwishClick();
            }
        });
        emptyView.getEmptyView().findViewById(R.id.every_select_lay).setVisibility(View.GONE);
        DynamicLoadingLayout empty_labelclass = (DynamicLoadingLayout) emptyView.getEmptyView().findViewById(R.id.empty_labelclass_layout);
        // Each label is drawn as small grey text on a rounded, bordered background, with its
        // delete mark hidden.
        AddCatAdapter<String> categroyAdapter = new AddCatAdapter<String>(getActivity(), categroyList) {
            @Override
            public <T> void convert(ViewHolder holder, T item, int position) {
                holder.tv.setTextColor(getResources().getColor(R.color.order_item_hint_color));
                holder.tv.setBackgroundResource(R.drawable.white_border_gray_bg_round);
                holder.tv.setTextSize(12);
                holder.tv.setText(item.toString());
                holder.delet.setVisibility(View.GONE);
            }
        };
        // dipToPx turns 10 dp and 20 dp into pixels for the gaps between the labels.
        empty_labelclass.setDividerWidth(RecommSelectActivity.dipToPx(getActivity(), 10));
        empty_labelclass.setDividerHeight(RecommSelectActivity.dipToPx(getActivity(), 20));
        empty_labelclass.setAdapter(categroyAdapter);
        empty_labelclass.setOnItemClickListener(new DynamicOnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label replaces the search text and the cursor moves to its end: a label of
                // five characters puts the selection at 5.
                ocon_select_et.setText(categroyList.get(position));
                ocon_select_et.setSelection(categroyList.get(position).length());
                setTabSelection();
            }
        }); //加载标签
    }

    protected void IWish(String innerType, String keyword, String country, int shopType, String categroryID) {
        String shopTypeData = null;
        // Same mapping as shopTypeData, but for the shopType passed in: -1 sends null, and 3 sends
        // "3".
        if (shopType != -1) {
            shopTypeData = String.valueOf(shopType);
        }
        //定位
        String longitude = GalritraCenter.getInstance().sharedHelper.getString("location", "longitude");    //地址的经度
        // Both coordinates come from the stored "location" values and are sent as strings.
        String latitude = GalritraCenter.getInstance().sharedHelper.getString("location", "latitude");
        // Kept with the list's requests, so a reply after the page is left does not show the dialog.
        compositeSubscription.add(RestAPI.getInstance().galriTraService().SaveIwishInfo(GalriTraCommon.getUserId(getActivity()), innerType, keyword, country, shopTypeData, categroryID, longitude, latitude, "android").subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Object>>() {
                    // A confirmation dialog is shown as soon as a reply arrives; an error shows
                    // nothing.
                    @Override
                    public void call(ResponseData<Object> objectResponseData) {
                        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
                        dialog.show();
                        AlertDialogUtil.setNoButNoTitleAndTextAlert(dialog, getString(R.string.i_wish_record));
                        dialog.setCancelable(true);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }));
    }

    /** The tab this fragment is: 0 products, 1 companies (halls). */
    protected abstract int tab();

    protected void onIwishClick() {
        // The tab's index is the inner type the wish sends ("0" products, "1" companies).
        IWish(String.valueOf(tab()), seletText, country, shopType, cid);
    }

    /**
     * Tells the listener, if one is set, which tab this fragment is, using tab().
     */
    protected void setTabSelection() {
        if (tabSelectionListener != null)
            tabSelectionListener.tabselection(tab());
    }
}
