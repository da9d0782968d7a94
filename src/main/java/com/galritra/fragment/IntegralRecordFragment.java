/*
 * Pages through record entries for the logged-in user, filtered by a money type. getDataHttp
 * fetches one page, parserData turns the response text into entities, and the adapter from
 * getAdapter binds each row. The moneyType value is sent with every page request, so it has to be
 * set before loading starts to affect the first page.
 */
package com.galritra.fragment;

import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.RecordEntry;
import com.galritra.fragment.basefragment.GalritraBasePullRefreshListFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

public class IntegralRecordFragment extends
		GalritraBasePullRefreshListFragment<RecordEntry, ListView, PullToRefreshListView> {
	private String moneyType;
	@Override
	protected VelocityBaseAdapter getAdapter() {
		return new VelocityQuickAdapter(getActivity(), R.layout.record_detail_item_layout, dataList) {

			@Override
			public void convert(VelocityBaseAdapter.ViewHolder helper, Object obj, int position) {
				RecordEntry item = (RecordEntry) obj;
				helper.setText(R.id.name, item.getName());
				helper.setText(R.id.time, item.getCreateTime());
				TextView money = (TextView) helper.findViewById(R.id.money);
				// The amount is the sign followed by the number, so type "+" and number 20 show
				// "+20". Only "+" rows get the first color; every other type gets the green one.
				money.setText(item.getType() + item.getNumber());
				if (item.getType().equals("+")) {
					money.setTextColor(context.getResources().getColor(R.color.ff9594));
				} else {
					money.setTextColor(context.getResources().getColor(
							R.color.translator_accept_green));
				}
			}
		};
	}

	@Override
	protected String getDataHttp() throws GalriTraException {
		// Asks for ten rows per page, with the page number and the row count both sent as strings.
		return GalriTraCommon.getGalriTraInfo().GetIntegralDetail(getLoginInfo().userID, "" + page,
				"10", moneyType);
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	@Override
	protected OstateEntityList parserData(String result) {
		// The RecordEntry instance tells the parser which entity type to build for each item.
		return OstateEntityList.getOstateEntityList(result,
				new RecordEntry());
	}

	@Override
	protected int mainLayout() {
		return R.layout.record_detail_fragment_layout;
	}
}
