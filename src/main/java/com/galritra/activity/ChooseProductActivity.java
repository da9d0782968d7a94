/*
 * Shows a paged two-column staggered grid of products and lets the user pick one. The "type" extra
 * selects the mode. In mode 0 the current user's products are listed and a tap sends the product
 * as a chat message. In mode 1 the products of "toUserId" are listed and a tap opens the product's
 * detail page. The pull-refresh base class drives paging through getDataHttp, parserData and
 * setData. A search box sets a keyword and starts a fresh load.
 */
package com.galritra.activity;

import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;
import com.galritra.R;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.baseactivity.GalritraBasePullRefreshActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.ChooseProductAdapter;
import com.galritra.adapter.SolidRVBaseAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.ProductNew;
import com.galritra.global.GalriTraCommon;

public class ChooseProductActivity extends
		GalritraBasePullRefreshActivity<ProductNew, RecyclerView, PullToRefreshRecycleView> {
	private ChooseProductAdapter adapter;
	private SendMsgHelper sendMsgHelper;
	/**
	 * The grid layout manager and the adapter share this column count, so both lay out two
	 * columns.
	 */
	private int column = 2;
	private int type = 0; // 0：为发送消息进行选择 1：进行产品管理
	private String toId;
	private String keyword;
	private RecyclerView waterfall_container;


	private View noProductView;
	/**
	 * isRoom is read from the intent with a default of 0. It is passed with the sent message and
	 * picks which operation code the item click records.
	 */
	private int isRoom;
	/**
	 * toUserId stays empty unless the intent's type is 1.
	 */
	private  String toUserId="";
	@Override
	protected void initData() {
		getIntentParams();
		sendMsgHelper = new SendMsgHelper(this);
	}

	@Override
	protected void initView() {
		super.initView();

		setNavigationTitle(getString(R.string.choose_product));
		waterfall_container = pullToRefreshView.getRefreshableView();
		noProductView = findViewById(R.id.activity_choose_no_product);
		waterfall_container.setItemAnimator(new DefaultItemAnimator());
		StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(
				column, StaggeredGridLayoutManager.VERTICAL);
		waterfall_container.setLayoutManager(mLayoutManager);
		adapter = new ChooseProductAdapter(this, dataList, column);
		adapter.setmListener(new SolidRVBaseAdapter.OnItemClickListener() {

			@Override
			public void ItemClickListener(int postion) {
				// The bounds check ignores taps on positions the list no longer holds, for example
				// after a reload has shrunk it.
				if (dataList != null && dataList.size() > postion) {
					if (isRoom == 0) {
						center.helper.putOperationToSp("300401");
					} else {
						center.helper.putOperationToSp("400301");
					}
					ProductNew product = dataList.get(postion);
					switch (type) {
					// Type 0 sends the product as a message to toId, tells the chat to refresh and
					// closes. Type 1 opens its detail page.
					case 0:
						sendMsgHelper.sendNewProductMsg(
								toId, isRoom,
								product);
						sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
						finish();
						break;
					case 1:
						Intent intent = new Intent(ChooseProductActivity.this,
								ProductDetailActivity.class);
						intent.putExtra("productID", product.getProductID());
						startActivity(intent);
						break;
					}

				}
			}
		});
		waterfall_container.setAdapter(adapter);
		initsearch();
		
	}
	private void getIntentParams() {
		Intent i = getIntent();
		toId = i.getStringExtra("toId");
		isRoom = i.getIntExtra("isRoom", 0);
		type = i.getIntExtra("type", 0);
		if(type == 1){
			toUserId = i.getStringExtra("toUserId");
		}
	}

	@Override
	protected void onNavBackBtnClick() {
		finish();
	}

	/**
	 * The request asks for 10 items at the base class's current page. The keyword is null until a
	 * search has run and empty after the clear icon is used.
	 */
	@Override
	protected String getDataHttp() throws Exception {
		if(type == 0){
			return GalriTraCommon.getGalriTraInfo().GetMyProductPageListNew(GalriTraCommon.getUserId(ChooseProductActivity.this), keyword, page, 10);
		}else{
			return GalriTraCommon.getGalriTraInfo().GetMyProductPageListNew(toUserId, keyword, page, 10);
		}
	}

	@Override
	protected OstateEntityList parserData(String result) {
		return OstateEntityList.getOstateEntityList(result, new ProductNew());
	}

	@Override
	protected void setData(boolean clean) {
		// The empty view replaces the grid only when a fresh load returns nothing. For example, a
		// clean search with no matches shows it, but an empty extra page leaves the grid visible.
		if(clean && dataList.size() == 0){
			noProductView.setVisibility(View.VISIBLE);
			pullToRefreshView.setVisibility(View.GONE);
		}else{
			noProductView.setVisibility(View.GONE);
			pullToRefreshView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();

	}

	@Override
	protected int mainLayout() {
		return R.layout.choose_product_activity;
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	/**
	 * The title is set only when the navigation title view exists, so a layout without one does
	 * not break.
	 */
	@Override
	protected void setNavigationTitle(String title) {
		if (mNavTitleTextView != null)
		{
			mNavTitleTextView.setText(title);
		}
	}
	private View no_search, have_search, clean_icn;
	private EditText search_editText ;
	private  void  initsearch(){
		 no_search = findViewById(R.id.group_no_search);
		 have_search = findViewById(R.id.group_have_search);
		 search_editText = (EditText)findViewById(R.id.group_search_edit);
		 clean_icn = findViewById(R.id.group_clean_icon);
		no_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//搜索商品按
				no_search.setVisibility(View.GONE);
				have_search.setVisibility(View.VISIBLE);
				search_editText.setFocusable(true);
				search_editText.setFocusableInTouchMode(true);
				search_editText.findFocus();
				search_editText.requestFocus();
				showSoftInput();

			}
		});
		
		search_editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
			  
	        @Override  
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
	        	// Only the keyboard's search action runs the search. Returning false lets the
	        	// default editor-action handling continue as well.
	        	if(actionId == EditorInfo.IME_ACTION_SEARCH) {  
	        		keyword = search_editText.getText().toString();
                    setGetDataTask(true);
                    hideSoftInput();
	        	}  
				return false;  
	        }  
	    });  
		
		clean_icn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyword is reset to empty, not null, and the list reloads unfiltered.
				search_editText.setText("");
				keyword = "";
                setGetDataTask(true);
                hideSoftInput();
			}
		});
	}
}
