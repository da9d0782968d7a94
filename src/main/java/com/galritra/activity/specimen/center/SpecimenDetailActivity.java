/*
 * Shows one sample fetched from the server by the "SampleId" extra and lets the user apply for it,
 * open the profiles of listed users or the supplier, and share it. initData reads the extras and
 * creates the lists, initView binds adapters to those same list objects, and initVoid runs the
 * first GetDataTask and wires pull-down refresh to it. Each successful reply replaces
 * sampleDetail, and fillData refills both lists in place and notifies their adapters. Applying
 * either goes straight to the input screen or, for authstatus 2, first loads company info in
 * GetComInfoTask and opens the choose-way screen.
 */
package com.galritra.activity.specimen.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.R;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.GalritraMainAdapter;
import com.galritra.adapter.sample.SampleDetailImgAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ComInfo;
import com.galritra.entity.Login;
import com.galritra.entity.NewComInfo;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.entity.sample.SampleDetailImgFragMent;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.view.NoScrollViewPager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 样品详情
 */
public class SpecimenDetailActivity extends GalritraBaseSwipeActivity implements View.OnClickListener
        , AdapterView.OnItemClickListener {

    /**
     * Holds this activity. initView casts it to FragmentActivity to reach the support fragment
     * manager for the image pager.
     */
    private Activity context;

    private String id;//样品id

    /**
     * The same list object is held by imgAdapter, so fillData clears and refills it rather than
     * replacing it.
     */
    private List<GalritraBaseFragment> fragMents;//图片fragMants
    private GalritraMainAdapter imgAdapter;

    /**
     * Shared with headAdapter, and onItemClick indexes it by grid position, so the grid and this
     * list must keep the same order.
     */
    private List<SampleDetail.UserInfoEntity> infors;
    private SampleDetailImgAdapter headAdapter;

    private PullToRefreshScrollView scrollView;

    /**
     * 获取网络数据
     */
    private GalriTraService galriTraService;
    /**
     * The request in flight. It is unsubscribed before each new request and in onDestroy, so an
     * older or late reply never reaches fillData.
     */
    private Subscription mSubscription;

    /**
     * Stays null until the first reply with state code 0, which is why the supplier click and the
     * share button test it before use.
     */
    private SampleDetail sampleDetail;

    private String ReceviedID = "";

    @Override
    protected int mainLayout() {
        return R.layout.activity_sample_detail;
    }

    @Override
    protected void initData() {
        context = this;
        id = getIntent().getStringExtra("SampleId");
        // Only overwritten when the extra is present, so the field keeps its "" start value and is
        // never null when sent with the request.
        if (getIntent().getStringExtra("ReceviedID") != null)
            ReceviedID = getIntent().getStringExtra("ReceviedID");
        fragMents = new ArrayList<>();
        infors = new ArrayList<>();
        galriTraService = RestAPI.getInstance().galriTraService();
    }

    protected void initHeader() {
        setNavigationTitle(getString(R.string.sample_detail));
        setNavRightBtnImageRes(R.drawable.icon_ti_share);
        setNavRightBtnVisibility(View.VISIBLE);
    }

    @Override
    protected void initView() {
        initHeader();
        scrollView = (PullToRefreshScrollView) findViewById(
                R.id.activity_sample_detail_scroll);
        // Only pulling from the top refreshes, which is why onPullUpToRefresh in initVoid is
        // empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        NoScrollViewPager viewPager = (NoScrollViewPager) findViewById(R.id.activity_sample_detail_view_pager);
        // Needs initData to have run first, since fragMents and context are both set there.
        imgAdapter = new GalritraMainAdapter(((FragmentActivity) context).getSupportFragmentManager(), fragMents);
        viewPager.setAdapter(imgAdapter);
        // fragMents is still empty at this point, so the value passed is 0, and fillData does not
        // set the limit again.
        viewPager.setOffscreenPageLimit(fragMents.size());

        GridView gridView = (GridView) findViewById(R.id.activity_sample_detail_grid);
        headAdapter = new SampleDetailImgAdapter(context, infors);
        gridView.setAdapter(headAdapter);
        gridView.setOnItemClickListener(this);

        findViewById(R.id.activity_sample_detail_area_1).setOnClickListener(this);
        findViewById(R.id.activity_sample_detail_area_2).setOnClickListener(this);
        // Starts with layout_1 shown and layout_2 hidden; clicks on area_1 and area_2 in onClick
        // swap the two.
        findViewById(R.id.activity_sample_detail_area_layout_1).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_sample_detail_area_layout_2).setVisibility(View.GONE);

        findViewById(R.id.activity_sample_detail_to_supplie).setOnClickListener(this);
        findViewById(R.id.activity_sample_detail_rule).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SampleDetail.UserInfoEntity info = infors.get(position);
        Intent intent;
        // UserID is compared as text with the logged-in userID: the user's own entry opens their
        // own profile, any other opens CompInfoActivity with that id.
        if (String.valueOf(info.UserID).equals(getLoginInfo().userID)) {
            intent = new Intent(context, O2OProfileActivity.class);
            context.startActivity(intent);
        } else {
            intent = new Intent(context, CompInfoActivity.class);
            intent.putExtra("userid", String.valueOf(info.UserID));
            context.startActivity(intent);
        }
    }

    /**
     * Shows the loading dialog and cancels any earlier request, so only the newest reply is
     * handled. The call runs on the io scheduler and its result is delivered on the main thread.
     * On state code 0 the reply's data becomes sampleDetail and fillData redraws the page;
     * otherwise the server message is toasted if it is not empty.
     */
    private void GetDataTask() {
        showProgressDialog(getString(R.string.footer_loading_text));
        if (mSubscription != null)
            mSubscription.unsubscribe();
        mSubscription = galriTraService
                .GetSampleDetail(id, getLoginInfo().userID, ReceviedID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<SampleDetail>>() {
                    @Override
                    public void call(ResponseData<SampleDetail> responseData) {
                        hideProgressDialog();
                        if (responseData.state.code == 0) {
                            sampleDetail = responseData.data;
                            fillData();
                        } else {
                            if (!TextUtils.isEmpty(responseData.state.message))
                                showToast(responseData.state.message);
                        }
                        // Ends the pull-to-refresh animation on both the success and the
                        // error-state path, so the scroll view never stays stuck refreshing.
                        scrollView.onRefreshComplete();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network or parsing failure only ends the refresh, hides the dialog and
                        // prints the trace; the user gets no message.
                        scrollView.onRefreshComplete();
                        hideProgressDialog();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * imgsrcs, AreaList and UserInfo are iterated without null checks, so the reply has to carry
     * all three, though they may be empty. A new image fragment is made for each image source.
     */
    private void fillData() {
        fragMents.clear();
        for (String s : sampleDetail.imgsrcs) {
            SampleDetailImgFragMent f = new SampleDetailImgFragMent();
            f.setData(s);
            fragMents.add(f);
        }
        imgAdapter.notifyDataSetChanged();

        //标题
        TextView t1 = (TextView) findViewById(R.id.activity_sample_detail_text_1);
        t1.setText(sampleDetail.SampleName);

        //价格
        TextView t2 = (TextView) findViewById(R.id.activity_sample_detail_text_2);
        // setFlags replaces all paint flags instead of adding one, which drops anti-aliasing; the
        // next line turns it back on.
        t2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
        t2.getPaint().setAntiAlias(true);   //抗锯齿
        // Always two decimals and at least one integer digit: Currency "$" with BasePrice 12.5
        // gives "$12.50", and 0.5 gives "$0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String p = sampleDetail.Currency + decimalFormat.format(sampleDetail.BasePrice);
        t2.setText(p);

        //样品库存
        TextView t3 = (TextView) findViewById(R.id.activity_sample_detail_text_3);
        String s = String.format(context.getString(R.string.sample_list), sampleDetail.SampleCount);
        // Html.fromHtml renders any markup the formatted resource string holds rather than showing
        // its tags.
        t3.setText(Html.fromHtml(s));

        //包邮
        TextView t4 = (TextView) findViewById(R.id.activity_sample_detail_text_4);

        //包邮区域
        TextView t5 = (TextView) findViewById(R.id.activity_sample_detail_text_5);
        String areas = "";
        for (String area : sampleDetail.AreaList) {
            areas += area + ",";
        }
        // Trims the trailing comma: ["A","B"] builds "A,B," and becomes "A,B". An empty list
        // leaves "" and the check skips substring, which would otherwise be asked for index -1.
        if (areas.length() > 0)
            areas = areas.substring(0, areas.length() - 1);
        t4.setText(getString(R.string.sample_ares) + areas);
        t5.setText(areas);

        //申请记录与头像
        infors.clear();
        infors.addAll(sampleDetail.UserInfo);
        headAdapter.notifyDataSetChanged();
        findViewById(R.id.activity_sample_detail_head_more)
                .setVisibility(infors.size() > 5 ? View.VISIBLE : View.GONE);

        //控件
        TextView t6 = (TextView) findViewById(R.id.activity_sample_detail_text_6);
        t6.setText(getString(R.string.sample_company) + sampleDetail.SupplierName);

        TextView t7 = (TextView) findViewById(R.id.activity_sample_detail_text_7);
        t7.setText(sampleDetail.SampleDesc);

        findViewById(R.id.activity_sample_detail_text_8)
                .setVisibility((sampleDetail.Isreceive == 0 || sampleDetail.Isreceive == 3) ? View.VISIBLE : View.GONE);
        findViewById(R.id.activity_sample_detail_text_9)
                .setVisibility((sampleDetail.Isreceive == 0 || sampleDetail.Isreceive == 3) ? View.GONE : View.VISIBLE);
        String statusText = "";
        // 1 gives sample_applied, 2 and 4 both give sample_record_3, and any other value besides 0
        // and 3 leaves text_9 visible with empty text.
        switch (sampleDetail.Isreceive) {
            case 0:
            case 3:
                break;
            case 1:
                statusText = getString(R.string.sample_applied);
                break;
            case 2:
                statusText = getString(R.string.sample_record_3);
                break;
            case 4:
                statusText = getString(R.string.sample_record_3);
                break;
        }
        ((TextView) findViewById(R.id.activity_sample_detail_text_9)).setText(statusText);
        // Set here rather than in initView, so text_8 only answers clicks once sampleDetail has
        // been loaded for the intents in onClick.
        findViewById(R.id.activity_sample_detail_text_8).setOnClickListener(this);
    }

    @Override
    protected void initVoid() {
        GetDataTask();

        // Pull-down reruns the same GetDataTask, which cancels the previous request first.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                GetDataTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_sample_detail_text_8:
                Login login = getLoginInfo();
                // authstatus 2 first fetches company info in GetComInfoTask, which opens the
                // choose-way screen; any other status goes straight to SpecimenInputInfoActivity.
                if (login.authstatus == 2) {
                    new GetComInfoTask().execute();
                    return;
                }
                Intent intent = new Intent(context, SpecimenInputInfoActivity.class);
                intent.putExtra("SampleId", id);
                intent.putExtra("SampleDetail", sampleDetail);
                startActivity(intent);
                break;
            case R.id.activity_sample_detail_area_1:
                findViewById(R.id.activity_sample_detail_area_layout_1).setVisibility(View.GONE);
                findViewById(R.id.activity_sample_detail_area_layout_2).setVisibility(View.VISIBLE);
                break;
            case R.id.activity_sample_detail_area_2:
                findViewById(R.id.activity_sample_detail_area_layout_1).setVisibility(View.VISIBLE);
                findViewById(R.id.activity_sample_detail_area_layout_2).setVisibility(View.GONE);
                break;
            case R.id.activity_sample_detail_to_supplie:
                // Called before the null check, so it runs on every tap, even before the detail
                // has loaded.
                GalritraCenter.getInstance().helper.setAppflyer("galritra_sample_application");
                if (sampleDetail == null)
                    break;
                // Same rule as onItemClick: the user's own supplier id opens their own profile
                // instead of CompInfoActivity.
                if (String.valueOf(sampleDetail.SupplierID).equals(getLoginInfo().userID)) {
                    intent = new Intent(context, O2OProfileActivity.class);
                    context.startActivity(intent);
                    return;
                }
                intent = new Intent(context, CompInfoActivity.class);
                intent.putExtra("userid", String.valueOf(sampleDetail.SupplierID));
                context.startActivity(intent);
                break;
            case R.id.activity_sample_detail_rule:
                intent = new Intent(context, ShowByGetUrlAndNameActivity.class);
                // The rules page address carries the current language as its lang parameter.
                intent.putExtra("url", "http://oc.sampledesk.example/Explain/Apply?lang=" + GalriTraCommon.getLanguage());
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops a late reply from calling fillData or the dialog methods after
        // the activity is destroyed.
        if (mSubscription != null)
            mSubscription.unsubscribe();
        super.onDestroy();
    }

    /**
     * nav 右按钮点击事件，分享
     */
    @Override
    protected void onNavRightBtnClick() {
        String url = "http://oc.sampledesk.example/Sample/SampleDetail?SID=" + id + "&lang=" + GalriTraCommon.getLanguage();
        // 无图片或数据未加载时不带图片分享
        boolean hasImage = sampleDetail != null && sampleDetail.imgsrcs != null
                && sampleDetail.imgsrcs.length > 0 && !TextUtils.isEmpty(sampleDetail.imgsrcs[0]);
        // The share text is the sample_share string, then "  ," and the link; the image argument
        // is the first image source, or "" as the existing check decides.
        GalritraCenter.getInstance().helper.shareinfo(
                url, getString(R.string.sample_share) + "  ," + url,
                hasImage ? sampleDetail.imgsrcs[0] : "");
    }

    /**
     * Loads the logged-in user's company info off the main thread; any exception is printed and
     * becomes a null result. onPostExecute copies five of its fields into a new ComInfo and opens
     * SpecimenGetChooseWayActivity with it, the sample id and sampleDetail. On null it only hides
     * the dialog, so nothing opens and nothing is shown.
     */
    private class GetComInfoTask extends AsyncTask<Object, Object, NewComInfo> {

        @Override
        protected NewComInfo doInBackground(Object... params) {
            NewComInfo newComInfo = null;
            try {
                newComInfo = GalriTraCommon.getGalriTraInfo().getNewComInfo(getLoginInfo().userID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return newComInfo;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.chat_group_loading));
        }

        @Override
        protected void onPostExecute(NewComInfo nc) {
            hideProgressDialog();
            ComInfo c_ = new ComInfo("");
            if (nc != null) {
                c_.setCompanyName(nc.getSupname());
                c_.setCompanyProof(nc.getCountry());
                c_.setCompanyAddress(nc.getAddress());
                c_.setCompanyPhone(nc.getPhone());
                c_.setBusinessCard(nc.getComfirimage());

                Intent intent = new Intent(context, SpecimenGetChooseWayActivity.class);
                intent.putExtra("SampleID", id);
                intent.putExtra("comInfo", c_);
                intent.putExtra("SampleDetail", sampleDetail);
                startActivity(intent);
            }
        }
    }
}
