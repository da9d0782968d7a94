/*
 * Shows a paged list of money-detail records for the logged-in user and one moneyType, asking for
 * ten records per request. Pull-down reloads page 1, and pull-up asks for the next page. Each
 * request runs on a new worker thread, which stores the parsed response in ostateNomalEntity and
 * then signals handler with GET_SUSS or GET_FAILD. The handler adds the InfoList records to
 * moneyDetails, the list the adapter shows, or replaces the list with the moneyChange layout when
 * page 1 yields nothing. Tapping a row opens the wallet detail screen with that record's fields.
 */
package com.galritra.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.wallet.MyWalletWithMessageActivity;
import com.galritra.adapter.MoneyDetailAdapter;
import com.galritra.entity.MoneyDetail;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.fragment.basefragment.OChatBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class YuanFragment extends OChatBaseFragment {
	private PullToRefreshListView pullToRefreshListView;
	
	private MoneyDetailAdapter adapter;
	
	private View layoutView;
	
	/**
	 * Layout shown in place of the list when page 1 fails or the list ends up empty; nothing in
	 * this class sets it back to hidden.
	 */
	LinearLayout moneyChange;
	
	/**
	 * The worker thread writes this before it sends GET_SUSS, and the handler reads it when that
	 * message is handled.
	 */
	OstateNomalEntity ostateNomalEntity;
	
	//页数
	private int pageIndex = 1;
	
	private String moneyType;
	
	private List<MoneyDetail> moneyDetails = new ArrayList<MoneyDetail>();
	
	private final int GET_SUSS =  1;
	private final int GET_FAILD =  2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		showProgressDialog(getActivity().getString(R.string.footer_loading_text));
		layoutView = inflater.inflate(R.layout.money_detail_fragment_layout,
				null);
		pullToRefreshListView = (PullToRefreshListView) layoutView.findViewById(R.id.money_detail_list);
		adapter = new MoneyDetailAdapter(getActivity(),moneyDetails);
		pullToRefreshListView.setAdapter(adapter);
		moneyChange = (LinearLayout) layoutView.findViewById(R.id.money_change);
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
				 {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Going back to page 1 makes the success branch clear moneyDetails before it adds
				// the new records.
				pageIndex = 1;
				getMoneyDetail();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is advanced before the request; GET_FAILD on a page above 1 rolls it
				// back, so a failed pull-up from page 3 to 4 returns to 3.
				pageIndex++;
				getMoneyDetail();
			}
		});	
		getMoneyDetail();
		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),MyWalletWithMessageActivity.class);
				// Positions are taken as one ahead of moneyDetails indices, so the row at position
				// 1 maps to entry 0.
				intent.putExtra("DealsType", moneyDetails.get(position - 1).getDealsType());
				intent.putExtra("Dealsid", moneyDetails.get(position - 1).ID);
				intent.putExtra("DealsMoney", moneyDetails.get(position - 1).getDealsNumber());
				intent.putExtra("OutorIn", moneyDetails.get(position - 1).getOutorIn());
				startActivity(intent);
			}
		});
		return layoutView;
	}

	@SuppressWarnings("unchecked")
	private void getMoneyDetail() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The page number and page size are sent as strings; "10" fixes ten records
					// per page.
					String data = GalriTraCommon.getGalriTraInfo().getMoneyDtail(getLoginInfo().userID,""+pageIndex,"10",moneyType);
					if (!StringHelper.isNullOrEmpty(data)) {
						ostateNomalEntity = new OstateNomalEntity(data);
						// Only code 0 counts as success. On page 1, any other code, or an empty
						// response, shows the moneyChange layout instead of the list.
						if (ostateNomalEntity.code == 0){
							handler.sendEmptyMessage(GET_SUSS);
						}else{
							handler.sendEmptyMessage(GET_FAILD);
						}
					}else {
						handler.sendEmptyMessage(GET_FAILD);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(GET_FAILD);
				}
			}
		}.start();
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_SUSS:
				hideProgressDialog();
				try {
					if (pageIndex==1) {
						// Only page 1 replaces the list; later pages append to it.
						moneyDetails.clear();
					}
					JSONArray infoList = ostateNomalEntity.data.getJSONArray("InfoList");
					moneyDetails.addAll(Arrays.asList(JSONHelper.parseArray(infoList, MoneyDetail.class)));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				adapter.notifyDataSetChanged();
				// A success can still leave the list empty, for example when page 1 returns no
				// records, and then the list gives way to moneyChange.
				if (moneyDetails.size()==0) {
					moneyChange.setVisibility(View.VISIBLE);
					pullToRefreshListView.setVisibility(View.GONE);
				}
				pullToRefreshListView.onRefreshComplete();
				break;
			case GET_FAILD:
				hideProgressDialog();
				pullToRefreshListView.onRefreshComplete(); 
				// A failed later page keeps the current list and only undoes the page advance;
				// only a failed page 1 hides the list.
				if (pageIndex > 1) {
					pageIndex--;
					break;
				}
				moneyChange.setVisibility(View.VISIBLE);
				pullToRefreshListView.setVisibility(View.GONE);
				break;
			}
		}
	};
	
	/**
	 * Every request reads moneyType, so call this before onCreateView issues the first one.
	 */
	public void setmoneyType(String moneyType){
		this.moneyType = moneyType;
	}
}
