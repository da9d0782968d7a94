/*
 * Shows the signed-in user's invitation records as a paged pull-to-refresh list, under a header
 * with total revenue and revenue not yet credited. Paging goes through the base class's
 * getDataHttp and setData hooks, using its page counter and dataList. The header totals come from
 * a separate request made once in initView. That request's subscription is kept so onDestroy can
 * cancel it.
 */
package com.galritra.activity;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.RxBasePullRefreshActivity;
import com.galritra.adapter.MyInvitationRecordAdapter;
import com.galritra.entity.InviteMoneyEntity;
import com.galritra.entity.InviteMoneyState;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyInvitationRecordActivity extends RxBasePullRefreshActivity<InviteMoneyState,RecyclerView,PullToRefreshRecycleView> {

    private Context context=this;
    private MyInvitationRecordAdapter adapter;
    private TextView invitation_record_money,invitation_record_money_no;
    private Subscription mSubscription;
    private RecyclerView waterfall_container;
    @Override
    protected void initView() {
        // The title is set before super.initView(), and pullToRefreshView, a base-class field, is
        // read only after super.initView() has run.
        setNavigationTitle(R.string.my_invitation_how);
        super.initView();
        waterfall_container =pullToRefreshView. getRefreshableView();
        waterfall_container.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        waterfall_container.setLayoutManager(layoutManager);
        invitation_record_money= (TextView) findViewById(R.id.invitation_record_money);
        invitation_record_money_no= (TextView) findViewById(R.id.invitation_record_money_no);
        // The header totals are fetched only here; pulls and page loads do not repeat this
        // request.
        getData();
    }

    @Override
    protected void initData() {
        context=this;
    }

    @Override
    protected int mainLayout() {
        return R.layout.my_invitation_record_main;
    }

    @Override
    protected Subscription getDataHttp(final boolean isClean) {
        // Asks for page number page with a fixed page size of "10", both sent as strings. The work
        // runs on the io scheduler, and results come back on the main thread to setAction(isClean)
        // or setThrowable.
        return RestAPI.getInstance().galriTraService().GetInviteList(getLoginInfo().userID,""+page, "10")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setAction(isClean), setThrowable());
    }
    @Override
    protected void setData(boolean isClean) {
        // A new adapter over dataList is set on a clean load; further pages refresh the existing one.
        if (adapter == null || isClean) {
            adapter=new MyInvitationRecordAdapter(this,dataList);
            waterfall_container.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void getData() {
        showProgressDialog(this.getString(R.string.footer_loading_text));
        // Cancelling any earlier request first stops two replies from racing to fill the header.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription=RestAPI.getInstance().galriTraService().GetInviteMoney(getLoginInfo().userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<InviteMoneyEntity>>() {
                    @Override
                    public void call(ResponseData<InviteMoneyEntity> objectResponseData) {
                        hideProgressDialog();
                        // Code 0 fills the header: TotalAmount as plain text, and NotAccount
                        // through the total_revenue_no format string, shown as HTML. Any other
                        // code shows the server message as a toast.
                        if(objectResponseData.state.code==0){
                            invitation_record_money.setText(""+objectResponseData.data.TotalAmount);
                            String no=String.format(MyInvitationRecordActivity.this.getString(R.string.total_revenue_no),objectResponseData.data.NotAccount);
                            invitation_record_money_no.setText(Html.fromHtml(no));
                        }else{
                            StringsApp.getInstance().showToast(objectResponseData.state.message);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request only closes the dialog and leaves the header as it was.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing stops a late reply from touching the views of a destroyed activity.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
