/*
 * Lets the user pick one of their own products for a sample application and returns the choice to
 * the caller through setResult. Pages of the product list are fetched on a plain background
 * thread. That thread stores the parsed result in ostateEntityList and posts SUSCC or FAILD to a
 * main-thread Handler, which updates the list, the empty or content state view and the refresh
 * indicator. Page 1 replaces the list and later pages append to it.
 */
package com.galritra.activity.specimen.center;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.SpecimenChooseAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.SpecimenChoose;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

/**
 * 样品申请 -- 选择商品界面
 */
public class SpecimenChooseActivity extends GalritraBaseSwipeActivity {

    private Context context = this;
    private SpecimenChooseAdapter adapter;
    /**
     * Backs the adapter directly; it is changed only inside the Handler, on the main thread.
     */
    private List<SpecimenChoose> comInfos = new ArrayList<SpecimenChoose>();
    private int page = 1;//当前页
    private final static int pageSize = 10;//每页条数
    /**
     * Written by the worker thread and read by the Handler only after a SUSCC message.
     */
    private OstateEntityList ostateEntityList;
    private PullToRefreshListView spe_choose_listview;
    private MultiStateView multistateview;//列表状态视图

    @Override
    protected void initView() {
        setNavigationTitle(R.string.spc_apple_send_sxyp);
        multistateview = (MultiStateView) findViewById(R.id.multistateview);
        initMultiStateView();

        spe_choose_listview = (PullToRefreshListView) findViewById(R.id.spe_choose_listview);
        spe_choose_listview.setMode(PullToRefreshBase.Mode.BOTH);
        spe_choose_listview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page = 1;
                        getCominfo();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        page++;
                        getCominfo();
                    }

                });
        adapter = new SpecimenChooseAdapter(context, comInfos);
        spe_choose_listview.setAdapter(adapter);
        spe_choose_listview.setOnItemClickListener(onItemClickListener);

        // With no network, nothing is loaded and the list stays empty, with only a toast shown.
        if (GalriTraCommon.verifyNetwork(context)) {
            getCominfo();
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_choose_activity_main;
    }

    private void initMultiStateView() {
        EmptyDataView emptyView = new EmptyDataView(multistateview.
                getView(MultiStateView.ViewState.EMPTY));
        emptyView.getEmptyBtn().setVisibility(View.VISIBLE);
        emptyView.getEmptyText().setText(getResources().getString(R.string.spc_choose_msg_no));
        emptyView.getEmptyBtnImg().setVisibility(View.VISIBLE);
        emptyView.getEmptyBtnText().setText(getResources().getString(R.string.spc_choose_msg_back));
        emptyView.getEmptyBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this picker and opens the sample-center list instead of returning a
                // result.
                finish();
                startActivity(new Intent(context, SpecimenCenterListActivity.class));
            }
        });
    }

    /**
     * 点击条目时，将选择的条目信息回传之前活动
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent intent = new Intent(context, SpecimenApplySendActivity.class);
            // The click position is shifted by one for the pull-to-refresh header, so position 1
            // maps to comInfos index 0. Only the first product image is passed back.
            intent.putExtra("ProductID", String.valueOf(comInfos.get(i - 1).getProductID()));
            intent.putExtra("imgurl", comInfos.get(i - 1).getProductImages()[0]);
            intent.putExtra("proname", comInfos.get(i - 1).getProductName());
            // The price is passed as currency and amount joined by a space, e.g. "USD 12.5".
            intent.putExtra("promoney", comInfos.get(i - 1).getCurrency() + " " + comInfos.get(i - 1).getProductPrice());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * 界面消息处理
     */
    private final int SUSCC = 1, FAILD = 2;
    /**
     * Created during activity construction with no looper argument, so handleMessage runs on the
     * main thread where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUSCC: {//成功
                    hideProgressDialog();
                    // Page 1 clears the list before appending, so a pull-down reload shows only
                    // the first page.
                    if (page == 1)
                        comInfos.clear();
                    comInfos.addAll(ostateEntityList.objs);
                    // An empty result switches to the empty view, whose button leads back to the
                    // sample-center list.
                    if (comInfos.size() > 0) {
                        multistateview.setViewState(MultiStateView.ViewState.CONTENT);
                    } else {
                        multistateview.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                    adapter.notifyDataSetChanged();
                    spe_choose_listview.onRefreshComplete();
                }
                break;
                // On failure, the list and state view are left as they were; only the refresh
                // indicator and progress dialog are cleared.
                case FAILD: {//失败
                    spe_choose_listview.onRefreshComplete();
                    hideProgressDialog();
                }
                break;
            }
        }
    };

    /**
     * 获取商品列表
     */
    private void getCominfo() {
        showProgressDialog(getString(R.string.footer_loading_text));

        new Thread() {
            public void run() {
                super.run();
                try {
                    // A blocking service call, made off the main thread, for the logged-in user's
                    // products at the current page and page size.
                    String str = GalriTraCommon.getGalriTraInfo().GetUserProductListNew(getLoginInfo().userID, page, pageSize);
                    if (!StringHelper.isNullOrEmpty(str)) {
                        ostateEntityList = OstateEntityList.getOstateEntityList(str, new SpecimenChoose());
                        // A non-empty reply still counts as a failure unless its parsed code is 0.
                        if (ostateEntityList.code == 0) {
                            handler.sendEmptyMessage(SUSCC);
                        } else {
                            handler.sendEmptyMessage(FAILD);
                        }
                    } else {
                        handler.sendEmptyMessage(FAILD);
                    }
                } catch (GalriTraException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAILD);
                }
            }
        }.start();
    }
}
