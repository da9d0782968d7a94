/*
 * Lists the user's point-donation history as a pull-to-refresh list, with each row showing a time,
 * a name and a formatted count. The base list activity calls getDataHttp for the current page and
 * parses the reply into IntergarlPresentEntity items with parserData. It then binds dataList
 * through the adapter from getAdapter. The screen uses the same main layout as the lottery record
 * list; only the row layout, the data source and the title differ.
 */
package com.galritra.activity.integral;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBasePullRefreshListActivity;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.IntergarlPresentEntity;
import com.galritra.entity.OstateEntityList;
import com.galritra.global.GalriTraCommon;

public class IntegralPresentRecordActivity extends GalritraBasePullRefreshListActivity<IntergarlPresentEntity, ListView, PullToRefreshListView> {

    private Context context = this;

    @Override
    protected VelocityBaseAdapter getAdapter() {
        return new VelocityQuickAdapter(context, R.layout.intergral_present_record_item, dataList) {
            @Override
            public void convert(VelocityBaseAdapter.ViewHolder helper, Object item, int position) {
                IntergarlPresentEntity en = (IntergarlPresentEntity) item;
                TextView t1 = (TextView) helper.findViewById(R.id.integral_record_t1);
                TextView t2 = (TextView) helper.findViewById(R.id.integral_record_t2);
                TextView t3 = (TextView) helper.findViewById(R.id.integral_record_t3);
                t1.setText(en.getCreateTime());
                t2.setText(en.getName());
                // The count string resource is a format pattern, and the entity's number fills its
                // placeholder.
                t3.setText(String.format(IntegralPresentRecordActivity.this.getString(R.string.intergral_persent_count), en.getNumber()));
            }
        };
    }

    @Override
    protected String getDataHttp() throws Exception {
        // Unlike the lottery list, no page size is passed, only the user id and the page.
        return GalriTraCommon.getGalriTraInfo().GetIntegralDonationDetail(getLoginInfo().userID, page);
    }

    @Override
    protected OstateEntityList parserData(String json) {
        return OstateEntityList.getOstateEntityList(json, new IntergarlPresentEntity());
    }

    @Override
    protected int mainLayout() {
        return R.layout.intergral_present_record;
    }

    @Override
    protected void initView() {
        super.initView();
        setNavigationTitle(R.string.intergral_friend_record);
    }
}
