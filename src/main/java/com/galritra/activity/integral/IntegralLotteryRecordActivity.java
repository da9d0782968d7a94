/*
 * Shows the logged-in user's lottery history as a pull-to-refresh list, where each row gives a
 * record's creation time and name. The base list activity drives loading. It calls getDataHttp for
 * the current page, turns the response into LotteryRecord items with parserData, and shows them
 * through the adapter from getAdapter, which binds the shared dataList.
 */
package com.galritra.activity.integral;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBasePullRefreshListActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.LotteryRecord;
import com.galritra.entity.OstateEntityList;
import com.galritra.global.GalriTraCommon;

public class IntegralLotteryRecordActivity extends GalritraBasePullRefreshListActivity<LotteryRecord, ListView, PullToRefreshListView> {

    @Override
    protected VelocityBaseAdapter getAdapter() {
        return new VelocityQuickAdapter(this, R.layout.lottery_record_item, dataList) {
            @Override
            public void convert(VelocityBaseAdapter.ViewHolder helper, Object item, int position) {
                LotteryRecord lr = (LotteryRecord) item;
                helper.setText(R.id.lottery_record_time, lr.getCreateTime());
                helper.setText(R.id.lottery_record_name, lr.getName());
            }
        };
    }

    @Override
    protected String getDataHttp() throws Exception {
        // Asks for the page held in the inherited page field, with 10 records per page.
        return GalriTraCommon.getGalriTraInfo().getMyLotteryDetail(getLoginInfo().userID, page, 10);
    }

    @Override
    protected OstateEntityList parserData(String json) {
        return OstateEntityList.getOstateEntityList(json, new LotteryRecord());
    }

    @Override
    protected int mainLayout() {
        return R.layout.intergral_present_record;
    }

    @Override
    protected void initView() {
        super.initView();
        setNavigationTitle(R.string.intergral_lottery_record);
    }

}
