/*
 * Shows a paged, pull-to-refresh list of the logged-in user's orders, with a header that holds
 * per-status order counts and quick-filter rows. The first load and each pull fetch the counts and
 * page one together through loadOverviewAndOrderList. Quick filters, the filter screen's result
 * and scrolling to the end go through reload, refind and loadData, which fetch list pages only.
 * All requests share mActiveApi, and callbacks from a request that is no longer mActiveApi leave
 * the list and loading flags alone. mIsDataLoading and mIsLastPage gate paging, and tapping a row
 * opens that order's detail screen.
 */
package com.galritra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.entity.NewOrder;
import com.galritra.entity.Order;
import com.galritra.entity.OrderFilter;
import com.galritra.entity.Overview;
import com.galritra.entity.OverviewAndOrderList;
import com.galritra.util.LogHelper;
import com.galritra.webapi.OrderListAPI;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;
import com.galritra.widget.AsyncImageView;

import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class OrderActivity extends OChatBaseActivity  {
	
	/**
	 * Used for both the filter screen and the order detail screen, so onActivityResult treats any
	 * RESULT_OK with this code as a filter result.
	 */
	private static final int REQ_CODE_FILTER = 1;
	
	/**
	 * Intent key for a serialized Overview whose counts fill the header before the first network
	 * load finishes.
	 */
	public static final String INTENT_EXTRA_SUMMARY_DATA = OrderActivity.class.getName() + ".INTENT_EXTRA_SUMMARY_DATA";
	
	private PullToRefreshListView mDataList;
	private List<NewOrder> mData;
	private OrdersAdapter adapter;
	/**
	 * Page last requested, starting at 1; loadNextPageData increments it before requesting, and a
	 * failed later page decrements it back.
	 */
	private int mCurrentPage = 1;
	/**
	 * A response shorter than this marks the last page; for example, 7 rows after asking for 10
	 * sets mIsLastPage.
	 */
	private final int mPageSize = 10;
	private View mFilterAllOrderView;
	private View mFilterUnpaidView;
	private View mFilterDispatchedView;
	private View mFilterProcessingView;
	private View mFilterCanceledView;
	private ViewGroup mFooterLoadingView;
	private TextView mEmptyView;
	private LayoutInflater mLayoutInflater;
	private TextView mAllOrderCountView;
	private TextView mDispatchedOrderCountView;
	private TextView mUnpaidOrderCountView;
	private TextView mCancelOrderCountView;
	private TextView mProcessingOrderCountView;
	/**
	 * mFromDate, mToDate and mOrderStatus hold the query last sent, and refind compares new values
	 * against them.
	 */
	private String mFromDate = "";
	private String mToDate = "";
	/**
	 * Starts as "0" rather than empty, so the first refind("", "", "") still counts as a change
	 * and loads.
	 */
	private String mOrderStatus = "0";
	/**
	 * Null means no filter, which is the state the All row selects.
	 */
	private OrderFilter mFilter;
	/**
	 * Set when a request executes and cleared in its callback; while set, later-page loads are
	 * skipped.
	 */
	private boolean mIsDataLoading = false;
	private boolean mIsLastPage = false;
	/**
	 * Newest request; callbacks compare their own request against it to drop stale responses.
	 */
	private OrderListAPI mActiveApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.order_activity);

		mDataList = (PullToRefreshListView) findViewById(R.id.data_container);
		setNavigationTitle(R.string.orders_nav_title);
		initNavRightBtn();

		mData = new LinkedList<NewOrder>();
		adapter = new OrdersAdapter();
		ListView mListView = mDataList.getRefreshableView();
		mListView.setAdapter(adapter);
		
		// add list view header
		View header = mLayoutInflater.inflate(R.layout.order_list_header, null);
		
		// get views for order count summary
		mAllOrderCountView = (TextView)header.findViewById(R.id.order_list_header_all_order_count);
		mDispatchedOrderCountView = (TextView)header.findViewById(R.id.overview_order_dispatched);
		mUnpaidOrderCountView = (TextView)header.findViewById(R.id.overview_order_unpaid);
		mCancelOrderCountView = (TextView)header.findViewById(R.id.overview_order_canceled);
		mProcessingOrderCountView = (TextView)header.findViewById(R.id.order_list_order_processing);
		
		// get account summary data
		Overview theOverview = (Overview)this.getIntent().getSerializableExtra(INTENT_EXTRA_SUMMARY_DATA);
		// and fill it into UI
		fillOrderSummaryToUI(theOverview);

		// get views for quick filter
		mFilterAllOrderView = header.findViewById(R.id.order_list_filter_row_all_order);
		mFilterProcessingView = header.findViewById(R.id.order_list_filter_row_processing);
		mFilterDispatchedView = header.findViewById(R.id.order_list_filter_row_dispatched);
		mFilterUnpaidView = header.findViewById(R.id.order_list_filter_row_unpaid);
		mFilterCanceledView = header.findViewById(R.id.order_list_filter_row_canceled);
		initQuickFilterViewListener();
		
		mListView.addHeaderView(header);

		// add list view footer
		View footer = mLayoutInflater.inflate(R.layout.global_loading, null);
		mEmptyView = (TextView)footer.findViewById(R.id.global_loading_empty_view);
		mEmptyView.setText(R.string.order_list_none);
		mFooterLoadingView = (ViewGroup)footer.findViewById(R.id.global_loading_loading_view);
		mListView.addFooterView(footer);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 maps to index 0, and other positions have two subtracted: position 3
				// gives index 1. Position 1 gives -1, for which getItem returns null, so nothing
				// opens.
				int index = 0;
				
				if(position > 0){
					index = position - 2; // list header is included
				}
				LogHelper.d("OrderDetailActivity", "click index:"+String.valueOf(index));
				NewOrder order = (NewOrder)adapter.getItem(index);
				if(order != null){
					Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
					intent.putExtra("order_id", order.orderId);
					// The detail screen shares REQ_CODE_FILTER, so its RESULT_OK also reaches the
					// filter branch of onActivityResult.
					OrderActivity.this.startActivityForResult(intent, REQ_CODE_FILTER);
				}
			}
		});

		mDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull resets to page one and also refetches the header counts.
				refreshLoadData();
			}

		});

		mDataList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// loadNextPageData ignores this while a load runs, after the last page, or when
				// the list is empty.
				loadNextPageData();
			}

		});

		// Initial load: the counts and page one with an empty query.
		refreshLoadData();
	}
	
	private void initQuickFilterViewListener(){
		mFilterAllOrderView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row sets mFilter to a filter with only that row's status (null for All) and
				// reloads; refind sends nothing if the resulting query matches the current one.
				mFilter = toggleQuickFilter(mFilterAllOrderView.getId());
				reload();
			}
		});
		
		mFilterProcessingView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter = toggleQuickFilter(mFilterProcessingView.getId());
				reload();
			}
		});
		
		mFilterDispatchedView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter = toggleQuickFilter(mFilterDispatchedView.getId());
				reload();
			}
		});
		
		mFilterUnpaidView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter = toggleQuickFilter(mFilterUnpaidView.getId());
				reload();
			}
		});
		
		mFilterCanceledView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mFilter = toggleQuickFilter(mFilterCanceledView.getId());
				reload();
			}
		});
		
	}

	/**
	 * Highlights the row with the given id and clears the other four, returning a new filter with
	 * only that row's status flag set, or null for All. Any other id, such as the 0 from
	 * onActivityResult, clears every highlight and returns null.
	 */
	private OrderFilter toggleQuickFilter(int activeFilterViewId){
		OrderFilter filter = null;
		if(R.id.order_list_filter_row_all_order == activeFilterViewId){
			mFilterAllOrderView.setBackgroundResource(R.color.list_item_bg_color_hl);
			mFilterProcessingView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterDispatchedView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterUnpaidView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterCanceledView.setBackgroundResource(R.drawable.transparent_item_bg_state);
		} else if(R.id.order_list_filter_row_processing == activeFilterViewId){
			mFilterAllOrderView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterProcessingView.setBackgroundResource(R.color.list_item_bg_color_hl);
			mFilterDispatchedView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterUnpaidView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterCanceledView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			filter = new OrderFilter();
			filter.isProcessing = true;
		} else if(R.id.order_list_filter_row_dispatched == activeFilterViewId){
			mFilterAllOrderView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterProcessingView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterDispatchedView.setBackgroundResource(R.color.list_item_bg_color_hl);
			mFilterUnpaidView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterCanceledView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			filter = new OrderFilter();
			filter.isDispatched = true;
		} else if(R.id.order_list_filter_row_unpaid == activeFilterViewId){
			mFilterAllOrderView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterProcessingView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterDispatchedView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterUnpaidView.setBackgroundResource(R.color.list_item_bg_color_hl);
			mFilterCanceledView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			filter = new OrderFilter();
			filter.isUnpaid = true;
			
		} else if(R.id.order_list_filter_row_canceled == activeFilterViewId){
			mFilterAllOrderView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterProcessingView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterDispatchedView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterUnpaidView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterCanceledView.setBackgroundResource(R.color.list_item_bg_color_hl);
			filter = new OrderFilter();
			filter.isCanceled = true;
		} else {
			mFilterAllOrderView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterProcessingView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterDispatchedView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterUnpaidView.setBackgroundResource(R.drawable.transparent_item_bg_state);
			mFilterCanceledView.setBackgroundResource(R.drawable.transparent_item_bg_state);
		}
		
		return filter;
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	private void initNavRightBtn(){
		this.setNavRightBtnImageRes(R.drawable.filter_icon);
		this.setNavRightBtnVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onNavRightBtnClick(){
		Intent intent = new Intent(this, OrderFilterActivity.class);
		if(mFilter != null){
			// Passes the current filter so the filter screen can start from it; with no filter, no
			// extra is sent.
			intent.putExtra(OrderFilterActivity.INTENT_EXTRA_ORDER_FILTER, mFilter);
		}
		OrderActivity.this.startActivityForResult(intent, REQ_CODE_FILTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == REQ_CODE_FILTER && resultCode == Activity.RESULT_OK){
			mFilter = (OrderFilter)data.getSerializableExtra(OrderFilterActivity.INTENT_EXTRA_ORDER_FILTER);
			// A custom filter may match none of the quick rows, so every highlight is cleared.
			toggleQuickFilter(0);
			this.reload();
		}
	}

	/**
	 * Turns mFilter into refind's string query: dates as yyyy-MM-dd, or empty when unset, and
	 * statuses as comma-joined names.
	 */
	private void reload(){
		if(mFilter != null){
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String fFromDate = "";
			if(mFilter.fromDate != null){
				fFromDate = dateFormat.format(mFilter.fromDate);
			}
			String fToDate = "";
			if(mFilter.toDate != null){
				fToDate = dateFormat.format(mFilter.toDate);
			}
			String orderStatus = "";
			// True unless all six flags are set, in which case the status stays empty, the same
			// value sent with no filter. Example: with processing and dispatched set, the string
			// becomes ",Processing,Dispatched", and substring(1) drops the leading comma.
			if(!mFilter.isUnpaid || !mFilter.isApproving || !mFilter.isApproved || !mFilter.isProcessing || !mFilter.isDispatched || !mFilter.isCanceled){
				if(mFilter.isUnpaid){
					orderStatus = orderStatus + ",Unpaid";
				}
				if(mFilter.isApproving){
					orderStatus = orderStatus + ",Approving";
				}
				if(mFilter.isApproved){
					orderStatus = orderStatus + ",Approved";
				}
				if(mFilter.isProcessing){
					orderStatus = orderStatus + ",Processing";
				}
				if(mFilter.isDispatched){
					orderStatus = orderStatus + ",Dispatched";
				}
				if(mFilter.isCanceled){
					orderStatus = orderStatus + ",Canceled";
				}

				if(orderStatus.length() > 0){
					orderStatus = orderStatus.substring(1);
				}

			}
			this.refind(fFromDate, fToDate, orderStatus);
		} else {
			// With no filter, the query has no dates and no status.
			this.refind("", "", "");
		}
	}
	
	/**
	 * Resets paging and clears the rows before the deferred request, so the list shows empty until
	 * it returns. The stored query is kept, since the mFromDate, mToDate and mOrderStatus fields
	 * are not touched here.
	 */
	private void refreshLoadData() {
		mCurrentPage = 1;
		mIsLastPage = false;
		mData.clear();
		adapter.notifyDataSetChanged();
		loadOverviewAndOrderList();
	}

	private void loadNextPageData() {
		// The non-empty check stops end-of-list events on an empty list from requesting page two.
		if (!mIsLastPage && !mIsDataLoading && !mData.isEmpty()) {
			mCurrentPage += 1;
			loadData();
		}
	}

	/**
	 * Stores each changed value and restarts from page one only if at least one value differs;
	 * tapping the already active quick filter sends no request.
	 */
	private void refind(String fromDate, String toDate, String orderStatus){
		boolean isRefind = false;
		if(!fromDate.equals(mFromDate)){
			mFromDate = fromDate;
			isRefind = true;
		}
		if(!toDate.equals(mToDate)){
			mToDate = toDate;
			isRefind = true;
		}
		if(!orderStatus.equals(mOrderStatus)){
			mOrderStatus = orderStatus;
			isRefind = true;
		}
		if(isRefind){
			mCurrentPage = 1;
			mIsLastPage = false;
			mData.clear();
			adapter.notifyDataSetChanged();
			loadData();
		}
	}

	
	/**
	 * Builds a list-only request for mCurrentPage using the stored query.
	 */
	private void loadData(){
		OrderListAPI api = new OrderListAPI();
		api.setUserId(getLoginInfo().userID);
		api.setLanguage(Locale.getDefault().getLanguage());
		api.setCurrentPage(mCurrentPage);
		api.setPageSize(mPageSize);
		api.setFromDate(mFromDate);
		api.setToDate(mToDate);
		api.setOrderStatus(mOrderStatus);
		api.setGetOverviewAndList(false);
		api.setCallback(new WebAPITask.WebAPICallback() {

			@Override
			public void onSuccess(WebAPIResult result) {
				// A replaced request's response is ignored, leaving the loading flags to the newer
				// request.
				if (api != mActiveApi) return;

				mFooterLoadingView.setVisibility(View.GONE);
				mDataList.onRefreshComplete();
				mIsDataLoading = false;

				LinkedList<NewOrder> data = (LinkedList<NewOrder>) result.data;
				if (data != null && data.size() > 0) {
					mEmptyView.setVisibility(View.GONE);
					// Page one replaces any rows present, and later pages append.
					if (mCurrentPage == 1) {
						mData.clear();
					}
					mData.addAll(data);
					adapter.notifyDataSetChanged();
					if (data.size() < mPageSize) {
						mIsLastPage = true;
					}
				} else {
					// A null or empty page ends paging; only on page one is the empty view shown,
					// so an empty later page keeps the rows already loaded.
					mIsLastPage = true;
					if (mCurrentPage == 1) {
						mData.clear();
						adapter.notifyDataSetChanged();
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onFailure(WebAPIResult result) {
				if (api != mActiveApi) return;
				mFooterLoadingView.setVisibility(View.GONE);
				mDataList.onRefreshComplete();
				mIsDataLoading = false;

				if (mCurrentPage == 1) {
					mData.clear();
					adapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.VISIBLE);
				} else {
					// Rolls the page back, so the next end-of-list event asks for the same page
					// again.
					mCurrentPage -= 1;
				}
				// Code 400 shows the server's message; any other failure shows the generic load
				// error.
				if(result.code == 400){
					showToast(result.message);
				} else {
					showToast(R.string.load_error);
				}
			}
		});
		// The first page is deferred by 500 ms and is sent only if no newer request has replaced it
		// during the delay; it replaces any load still in flight. Later pages start at once and show
		// the footer spinner instead of the pull indicator.
		if (!mIsDataLoading || mCurrentPage == 1) {
			if (mCurrentPage == 1) {
				mActiveApi = api;
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (mActiveApi == api) {
							mIsDataLoading = true;
							mFooterLoadingView.setVisibility(View.GONE);
							mDataList.setRefreshing(true);
							api.execute();
						}
					}
				}, 500);
			} else{
				mFooterLoadingView.setVisibility(View.VISIBLE);
				mIsDataLoading = true;
				mActiveApi = api;
				api.execute();
			}
		}
	}

	/**
	 * Sends the same query as loadData but asks for counts and list together, always deferred by
	 * 500 ms and always for the current page.
	 */
	private void loadOverviewAndOrderList(){
		OrderListAPI api = new OrderListAPI();
		api.setUserId(getLoginInfo().userID);
		api.setLanguage(Locale.getDefault().getLanguage());
		api.setCurrentPage(mCurrentPage);
		api.setPageSize(mPageSize);
		api.setFromDate(mFromDate);
		api.setToDate(mToDate);
		api.setOrderStatus(mOrderStatus);
		api.setGetOverviewAndList(true);
		
		api.setCallback(new WebAPITask.WebAPICallback() {
			
			@Override
			public void onSuccess(WebAPIResult result) {
				
				// A stale response still refreshes the header counts and shows the container, but
				// leaves the list and loading flags alone.
				if (api != mActiveApi) {
					OrderActivity.this.showDataContainer();
					if (result.data != null) {
						fillOrderSummaryToUI(((OverviewAndOrderList)result.data).overviewObj);
					}
					return;
				}
				// stop refreshing animation
				mDataList.onRefreshComplete();
				mIsDataLoading = false;
				
				OverviewAndOrderList data = (OverviewAndOrderList)result.data;
				// show data container
				OrderActivity.this.showDataContainer();
				if(data != null){
					// update account summary view
					if(data.overviewObj != null){
						com.galritra.entity.Overview overview = data.overviewObj;
						fillOrderSummaryToUI(overview);
					}
					// update order list
					if(data.orderList != null && data.orderList.size() > 0){
						mEmptyView.setVisibility(View.GONE);
						if (mCurrentPage == 1) {
							mData.clear();
						}
						mData.addAll(data.orderList);
						adapter.notifyDataSetChanged();
						if (data.orderList.size() < mPageSize) {
							mIsLastPage = true;
						}
					} else {
						mIsLastPage = true;
						if (mCurrentPage == 1) {
							mData.clear();
							adapter.notifyDataSetChanged();
							mEmptyView.setVisibility(View.VISIBLE);
						}
					}
					
				} else {
					// A null payload is handled like an empty list.
					mIsLastPage = true;
					if (mCurrentPage == 1) {
						mData.clear();
						adapter.notifyDataSetChanged();
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
				
			}

			@Override
			public void onFailure(WebAPIResult result) {
				// Unlike loadData's failure path, this keeps mCurrentPage as it is.
				if (api != mActiveApi) return;
				mDataList.onRefreshComplete();
				if (mCurrentPage == 1) {
					mData.clear();
					adapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.VISIBLE);
				}
				mIsDataLoading = false;
				
				if(result.code == 400){
					showToast(result.message);
				} else {
					showToast(R.string.load_error);
				}
			}
		});

		// This request runs if it is still the newest one, or if no other load is in flight when
		// the delay ends.
		mActiveApi = api;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (mActiveApi == api || !mIsDataLoading) {
					mIsDataLoading = true;
					mFooterLoadingView.setVisibility(View.GONE);
					mDataList.setRefreshing(true);
					api.execute();
				}
			}
		}, 500);
		
		
	}

	/**
	 * Writes the five counts into the header; a null overview leaves the current text unchanged.
	 */
	private void fillOrderSummaryToUI(com.galritra.entity.Overview overview){
		// update account summary view
		if(overview != null){
			mAllOrderCountView.setText(String.valueOf(overview.totalOrderCount));
			mDispatchedOrderCountView.setText(String.valueOf(overview.dispatchedOrderCount));
			mUnpaidOrderCountView.setText(String.valueOf(overview.unpaidOrderCount));
			mCancelOrderCountView.setText(String.valueOf(overview.canceledOrderCount));
			mProcessingOrderCountView.setText(String.valueOf(overview.processingOrderCount));
		}
	}


	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		AsyncImageView imageView;
		TextView orderNumberTextView;
		TextView amountTextView;
		TextView statusTextView;
		TextView dateTextView;
	}

	class OrdersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count comes straight from mData; the header and footer are added by the
			// ListView, not counted here.
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int index) {
			// An out-of-range index returns null instead of throwing, which the click handler
			// relies on for positions with no order.
			Object item = null;
			if(mData != null){
				try {
					item = mData.get(index);
				} catch (Exception e){

				}
			}
			return item;
		}

		@Override
		public long getItemId(int index) {
			// Ids are simply the position in mData.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View v = null;

			// A new row is inflated only when no recycled view is offered; otherwise its holder is
			// taken from the tag.
			if (convertView == null) {
				v = mLayoutInflater.inflate(R.layout.order_list_item, null);
				holder = new ViewHolder();
				holder.imageView = (AsyncImageView) v
						.findViewById(R.id.order_list_item_image);
				holder.orderNumberTextView = (TextView) v
						.findViewById(R.id.order_list_item_number);
				holder.amountTextView = (TextView) v
						.findViewById(R.id.order_list_item_amount);
				holder.statusTextView = (TextView) v
						.findViewById(R.id.order_list_item_status);
				holder.dateTextView = (TextView) v
						.findViewById(R.id.order_list_item_date);
				v.setTag(holder);
			} else {
				v = convertView;
				holder = (ViewHolder) v.getTag();
			}

			// Position here counts data rows only, with no header offset.
			NewOrder order = mData.get(position);

			holder.orderNumberTextView.setText(order.orderCode);
			holder.statusTextView.setText(Order
					.getOrderStatusText(OrderActivity.this, order.orderStatus));
			holder.dateTextView.setText(order.orderTime);
			// The price is shown with a dollar sign and a USD suffix whatever the device locale.
			holder.amountTextView.setText("$" + order.orderPrice + " USD");

			return v;
		}
	}
}
