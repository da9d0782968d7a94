/*
 * Shows the signed-in user's wallet: a list header with balance, frozen and withdrawal amounts,
 * and a paged list of transactions fetched through TransactionListAPI. The first load and each
 * pull-to-refresh use loadOverviewAndTransactionData, which asks for the overview and page 1
 * together. Filter changes and later pages use loadData, which asks for the list only. The shared
 * fields mCurrentPage, mIsLastPage, mIsDataLoading and mLoadGeneration coordinate these loads, and
 * callbacks from an older generation drop their rows. Filters chosen in WalletFilterActivity come
 * back through onActivityResult, are turned into query strings and passed to refind, which reloads
 * only if a value changed.
 */
package com.galritra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.entity.Overview;
import com.galritra.entity.OverviewAndTransaction;
import com.galritra.entity.TransactionSummary;
import com.galritra.entity.WalletTransactionFilter;
import com.galritra.util.StringHelper;
import com.galritra.webapi.TransactionListAPI;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class WalletActivity extends OChatBaseActivity
{
	private TextView mBalanceAmountView;
	private TextView mBalanceUnitView;
	private TextView mFrozenAmountView;
	private TextView mFrozenUnitView;
	private TextView mWithdrawalAmountView;
	private TextView mWithdrawalUnitView;
	private PullToRefreshListView mDataList;
	private LayoutInflater mLayoutInflater;
	private WalletAdapter adapter;
	private List<TransactionSummary> mData;
	/**
	 * One-based page number of the request in flight or last made; a failed later page in loadData
	 * steps it back.
	 */
	private int mCurrentPage = 1;
	private final int mPageSize = 10;
	private String mFromDate = "";
	private String mToDate = "";
	/**
	 * Both bounds start at zero and are compared with compareTo in refind, so values that differ
	 * only in scale, such as 5.0 and 5.00, count as unchanged.
	 */
	private BigDecimal mMinAmout = BigDecimal.ZERO;
	private BigDecimal mMaxAmout = BigDecimal.ZERO;
	private String mOrderNumber = "";
	/**
	 * "0" selects all types and all statuses; onActivityResult builds other values as
	 * comma-separated codes such as "1,3".
	 */
	private String mType = "0";
	private String mTransStatus = "0";
	private ViewGroup mFooterLoadingView;
	private TextView mEmptyView;
	/**
	 * Set once a page comes back shorter than mPageSize or empty; it stops loadNextPageData until
	 * a refresh or refind clears it.
	 */
	private boolean mIsLastPage = false;
	/**
	 * True from the moment a request is scheduled until its current-generation callback runs; it
	 * guards both paging and refresh.
	 */
	private boolean mIsDataLoading = false;
	/**
	 * Bumped by refind; each request captures it, and a callback whose captured value differs
	 * ignores its list data.
	 */
	private int mLoadGeneration = 0;
	private DateFormat mDateFormat;
	private DateFormat mTimeFormat;
	private static final int REQ_CODE_FILTER = 1;
	/**
	 * Last filter returned by the filter screen, sent back to that screen so it reopens with the
	 * same choices.
	 */
	WalletTransactionFilter mFilter = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mLayoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
		this.setContentView(R.layout.wallet_activity);
		mDataList=(PullToRefreshListView)this.findViewById(R.id.data_container);
		
		this.setNavigationTitle(R.string.wallet_nav_title);
		this.initNavRightBtn();

		
		mData = new LinkedList<TransactionSummary>();
		adapter = new WalletAdapter();
		// The header and footer are added before setAdapter, which older ListView versions
		// require.
		ListView mListView = mDataList.getRefreshableView();
		View header = mLayoutInflater.inflate(R.layout.wallet_list_header, null);
		mBalanceAmountView = (TextView) header.findViewById(R.id.wallet_list_header_banlance_amount);
		mBalanceUnitView =  (TextView) header.findViewById(R.id.wallet_list_header_blance_unit);
		mFrozenAmountView =  (TextView) header.findViewById(R.id.wallet_list_header_frozen_amount);
		mFrozenUnitView =  (TextView) header.findViewById(R.id.wallet_list_header_frozen_unit);
		mWithdrawalAmountView = (TextView) header.findViewById(R.id.wallet_list_header_widthdrawal_amount);
		mWithdrawalUnitView =  (TextView) header.findViewById(R.id.wallet_list_header_widthdrawal_unit);
		mListView.addHeaderView(header);
		
		// The footer holds both the empty-list text and the loading spinner; the load callbacks
		// toggle their visibility.
		View footer = mLayoutInflater.inflate(R.layout.global_loading, null);
		mEmptyView = (TextView) footer.findViewById(R.id.global_loading_empty_view);
		mEmptyView.setText(R.string.wallet_transaction_list_none);
		
		mFooterLoadingView = (ViewGroup)footer.findViewById(R.id.global_loading_loading_view);
		mListView.addFooterView(footer);
		mListView.setAdapter(adapter);

		mDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
				{
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView)
					{
						refreshLoadData();
					}
				});
		
        mDataList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            	loadNextPageData();
            }
        });  
        
        showDataContainer();
        
        mDateFormat = android.text.format.DateFormat.getLongDateFormat(this);
        mTimeFormat = android.text.format.DateFormat.getTimeFormat(this);
        
        // The first load goes through the same path as pull-to-refresh, so the header is filled as
        // well.
        refreshLoadData();
	}

	@Override
	protected boolean isLoginRequired()
	{
		return true;
	}
	
	private void initNavRightBtn()
	{
		this.setNavRightBtnImageRes(R.drawable.filter_icon);
		this.setNavRightBtnVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onNavRightBtnClick()
	{
		Intent it = new Intent(this, WalletFilterActivity.class);
		if (mFilter != null) {
			it.putExtra(WalletFilterActivity.INTENT_EXTRA_WALLET_FILTER, mFilter);
		}
		this.startActivityForResult(it, REQ_CODE_FILTER);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQ_CODE_FILTER && resultCode == RESULT_OK) {
			mFilter = (WalletTransactionFilter) data.getSerializableExtra(WalletFilterActivity.INTENT_EXTRA_WALLET_FILTER);
			if (mFilter != null) {
				// A null date is sent as an empty string, the same as the initial mFromDate and
				// mToDate, so clearing a date compares equal to the start state in refind.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String fFromDate = "";
				if (mFilter.fromDate != null) {
					fFromDate = dateFormat.format(mFilter.fromDate);
				}
				String fToDate = "";
				if (mFilter.toDate != null) {
					fToDate = dateFormat.format(mFilter.toDate);
				}
				
				// BigDecimal.valueOf takes the double's string form, so 10.1 becomes exactly 10.1
				// rather than its binary expansion.
				BigDecimal fMinAmount = BigDecimal.valueOf(mFilter.minAmount);
				BigDecimal fMaxAmount = BigDecimal.valueOf(mFilter.maxAmount);
				// "0" means all types; otherwise a comma-separated list of selected type codes
				String type = "0";
	        	// Example: with only recharge and frozen ticked, type grows to "0,1,3", and the
	        	// leading "0," is cut off to give "1,3". With all five ticked it stays "0". With
	        	// none ticked nothing is appended, the length stays 1, and the value stays "0".
	        	if (!mFilter.isRecharge || !mFilter.isOrder || !mFilter.isFrozen || !mFilter.isWithdrawal || !mFilter.isRefund) {
	        		
	        		if (mFilter.isRecharge) {
	        			type += ",1";
	        		}
	        		if (mFilter.isOrder) {
	        			type += ",2";
	        		}
	        		if (mFilter.isFrozen) {
	        			type += ",3";
	        		}
	        		if (mFilter.isWithdrawal) {
	        			type += ",4";
	        		}
	        		if (mFilter.isRefund) {
	        			type += ",5";
	        		}
	        		
	        		if (type.length() > 2) {
	        			type = type.substring(2);
	        		}
	        	}
	        	
	        	String status = "0";
	        	// Same scheme for status: completed only gives "0,1" and then "1", pending only
	        	// gives "2", and both or neither leave "0".
	        	if (!(mFilter.isCompleted && mFilter.isPending)) {
	        		if (mFilter.isCompleted) {
	        			status += ",1";
	        		}
	        		if (mFilter.isPending) {
	        			status += ",2";
	        		}
	        		
	        		if (status.length() > 2) {
	        			status = status.substring(2);
	        		}
	        	}
	        	
	        	// No order number is taken from the filter, so an empty string is always passed.
	        	this.refind(fFromDate, fToDate, fMinAmount, fMaxAmount, "", type, status);

			}
		}
	}
	
	private void refreshLoadData() {
		// Pull-to-refresh and the first load restart from page 1 and allow paging again; a pull
		// while a page loads is dropped.
		if (mIsDataLoading) return;
		mCurrentPage = 1;
		mIsLastPage = false;
		// Goes through the overview request, so a refresh also updates the balance header.
		this.loadOverviewAndTransactionData();
    }
	
	private void loadNextPageData() {
		// Does nothing once a short or empty page has been received, or while a page loads.
		if (!mIsLastPage && !mIsDataLoading) {
			// The page number is raised before the request; loadData's failure path lowers it
			// again, so the next scroll to the bottom retries the same page.
			mCurrentPage++;
			loadData();
		}
    }
	
	/**
	 * Copies each argument that differs from its field and reloads from page 1 only if at least
	 * one changed, so returning from the filter screen with the same choices makes no request.
	 */
	private void refind(String fromDate, String toDate, BigDecimal minAmout, BigDecimal maxAmout, String orderNumber, String type, String transStatus) {
    	boolean isRefind = false;
    	if (!fromDate.equals(mFromDate)) {
    		mFromDate = fromDate;
    		isRefind = true;
    	}
    	if (!toDate.equals(mToDate)) {
    		mToDate = toDate;
    		isRefind = true;
    	}
    	if (minAmout.compareTo(mMinAmout) != 0) {
    		mMinAmout = minAmout;
    		isRefind = true;
    	}
    	if (maxAmout.compareTo(mMaxAmout) != 0) {
    		mMaxAmout = maxAmout;
    		isRefind = true;
    	}
    	if (!orderNumber.equals(mOrderNumber)) {
    		mOrderNumber = orderNumber;
    		isRefind = true;
    	}
    	if (!type.equals(mType)) {
    		mType = type;
    		isRefind = true;
    	}
    	if (!transStatus.equals(mTransStatus)) {
    		mTransStatus = transStatus;
    		isRefind = true;
    	}
    	if (isRefind) {
    		// The new generation makes callbacks still in flight ignore their list data. Clearing
    		// mIsDataLoading lets loadData's guard start the new request even while an older one
    		// is pending.
    		mLoadGeneration++;
    		mIsDataLoading = false;
    		mCurrentPage = 1;
    		mIsLastPage = false;
    		loadData();
    	}
    }
    private void loadData() {
    	// Captured before the request so the callbacks can tell whether a later refind has
    	// replaced this load.
    	final int generation = mLoadGeneration;
    	TransactionListAPI api = new TransactionListAPI();
		api.setUserId(this.getLoginInfo().userID);
		api.setLanguage(Locale.getDefault().getLanguage());
		api.setCurrentPage(mCurrentPage);
		api.setPageSize(mPageSize);
		api.setFromDate(mFromDate);
		api.setToDate(mToDate);
		api.setMaxAmout(mMaxAmout);
		api.setMinAmout(mMinAmout);
		api.setOrderNumber(mOrderNumber);
		api.setType(mType);
		api.setTransStatus(mTransStatus);
		api.setGetOverviewAndList(false);
		api.setCallback(new WebAPITask.WebAPICallback()
		{
			@SuppressWarnings("unchecked")
			public void onSuccess(WebAPIResult result)
			{
				if (generation != mLoadGeneration) return;

				mFooterLoadingView.setVisibility(View.GONE);
				mDataList.onRefreshComplete();
				mIsDataLoading = false;
					// result.data must be a LinkedList or null here; anything else fails the cast.
					List<TransactionSummary> data = (LinkedList<TransactionSummary>)result.data;
					if (data != null && data.size() > 0) {
						mEmptyView.setVisibility(View.GONE);
						// Page 1 replaces the rows and later pages append to them. With mPageSize
						// 10, a page of 7 rows is added and then marks the list as finished.
						if (mCurrentPage == 1) {
							mData.clear();
						}
						mData.addAll(data);
						adapter.notifyDataSetChanged();
						if (data.size() < mPageSize) {
							mIsLastPage = true;
						}
					}
					else {
						// An empty or missing page ends paging; only on page 1 does it clear the
						// list and show the empty text.
						mIsLastPage = true;
						if (mCurrentPage == 1) {
							mData.clear();
							adapter.notifyDataSetChanged();
							mEmptyView.setVisibility(View.VISIBLE);
						}
					}

			}

			public void onFailure(WebAPIResult result)
			{
				if (generation != mLoadGeneration) return;
	            mFooterLoadingView.setVisibility(View.GONE);
				mDataList.onRefreshComplete();
				mIsDataLoading = false;
				if (mCurrentPage == 1) {
					mData.clear();
					adapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.VISIBLE);
				}
				else {
					// Only later pages step back, so mCurrentPage again names the last page that
					// loaded.
					mCurrentPage--;
				}
				// A 400 response shows the server's message; every other failure shows the generic
				// load error.
				if (result.code == 400) {
					showToast(result.message);
				}
				else {
			        showToast(R.string.load_error);
				}
			}
		});

		// If a load is already running, the API object is configured but never executed, so this
		// request is dropped.
		if (!mIsDataLoading)
		{
            // The first page starts after a 500 ms delay using the pull-to-refresh spinner, and
            // is marked busy before the delay, so that no other load starts in the meantime.
            // Later pages start at once with the footer spinner.
            if (mCurrentPage == 1) {
                mIsDataLoading = true;
                // The Handler is tied to the calling thread's looper, so the delayed request
                // starts on the UI thread that scheduled it.
                new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						mFooterLoadingView.setVisibility(View.GONE);
						mDataList.setRefreshing(true);
						api.execute();
					}
                		
                }, 500);    
            } else {
            	mFooterLoadingView.setVisibility(View.VISIBLE);
                mIsDataLoading = true;
                api.execute();
            }

		}
    }
	
	
	private void loadOverviewAndTransactionData() {
		final int generation = mLoadGeneration;
    	TransactionListAPI api = new TransactionListAPI();
		api.setUserId(this.getLoginInfo().userID);
		api.setLanguage(Locale.getDefault().getLanguage());
		api.setCurrentPage(mCurrentPage);
		api.setPageSize(mPageSize);
		api.setFromDate(mFromDate);
		api.setToDate(mToDate);
		api.setMaxAmout(mMaxAmout);
		api.setMinAmout(mMinAmout);
		api.setOrderNumber(mOrderNumber);
		api.setType(mType);
		api.setTransStatus(mTransStatus);
		// Asks the server for the overview as well as the list page; the success callback reads an
		// OverviewAndTransaction instead of a list.
		api.setGetOverviewAndList(true);
		api.setCallback(new WebAPITask.WebAPICallback()
		{
			@SuppressWarnings("unchecked")
			public void onSuccess(WebAPIResult result)
			{
				// A load replaced by a new filter still fills the balance header, which the
				// filter does not change; its rows are dropped.
				boolean isCurrent = generation == mLoadGeneration;
				if (isCurrent) {
					mDataList.onRefreshComplete();
					mIsDataLoading = false;
				}
				OverviewAndTransaction data = (OverviewAndTransaction)result.data;

				if (data != null) {
					
					if (data.overviewObj != null) {
						Overview overview = data.overviewObj;
						// The default locale's symbols are used, so 1234.5 shows as "$1,234.50"
						// under a US locale. The currency text is fixed as "$" and "USD" whatever
						// the locale.
						String formatPattern = "###,##0.00";
						DecimalFormat formatter = new DecimalFormat(formatPattern);
						
						String balanceText = formatter.format(overview.walletBalance);
						mBalanceAmountView.setText("$" + balanceText);
						mBalanceUnitView.setText("USD");
						String frozenText = formatter.format(overview.walletFrozen);
						mFrozenAmountView.setText("$" + frozenText);
						mFrozenUnitView.setText("USD");
						String withdrawalText = formatter.format(overview.walletWithdrawal);
						mWithdrawalAmountView.setText("$" + withdrawalText);
						mWithdrawalUnitView.setText("USD");
					}
					if (!isCurrent) return;

					if (data.transactionSummaryList != null && data.transactionSummaryList.size() > 0) {
						mEmptyView.setVisibility(View.GONE);
						if (mCurrentPage == 1) {
							mData.clear();
						}
						mData.addAll(data.transactionSummaryList);
						adapter.notifyDataSetChanged();
						if (data.transactionSummaryList.size() < mPageSize) {
							mIsLastPage = true;
						}
					}
					else {
						mIsLastPage = true;
						if (mCurrentPage == 1) {
							mData.clear();
							adapter.notifyDataSetChanged();
							mEmptyView.setVisibility(View.VISIBLE);
						}
					}
				}
				else if (isCurrent) {
					mIsLastPage = true;
					if (mCurrentPage == 1) {
						mData.clear();
						adapter.notifyDataSetChanged();
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}
				
					
			}

			public void onFailure(WebAPIResult result)
			{
				// Unlike the success path, a stale failure leaves the header and the busy flag as
				// they are.
				if (generation != mLoadGeneration) return;
				mDataList.onRefreshComplete();
				if (mCurrentPage == 1) {
					mData.clear();
					adapter.notifyDataSetChanged();
					mEmptyView.setVisibility(View.VISIBLE);
				}
				// Here paging is not stepped back, because this path only runs for page 1.
				mIsDataLoading = false;
				if (result.code == 400) {
					showToast(result.message);
				}
				else {
			        showToast(R.string.load_error);
				}
			}
		});

		// As in loadData, the load is marked busy before the delay, so that no next page starts
		// in the meantime.
		mIsDataLoading = true;
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				mFooterLoadingView.setVisibility(View.GONE);
				mDataList.setRefreshing(true);
				api.execute();
			}
        		
        	}, 500);
    }
	
	/**
	 * Serves rows straight from mData; the ListView offsets positions past the header view itself,
	 * so index i is a row of mData.
	 */
	class WalletAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int i)
		{
			return mData == null ? null : mData.get(i);
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent)
		{
			// Recycled rows reuse the ViewHolder stored in their tag, so findViewById runs only
			// when a row is first inflated.
			ViewHolder holder = null;
			if (view == null)
			{
				view = mLayoutInflater.inflate(R.layout.wallet_list_item, null);
				holder = new ViewHolder();
				holder.typeTextView = (TextView) view.findViewById(R.id.wallet_list_item_type);
				holder.amountTextView1 = (TextView) view.findViewById(R.id.wallet_list_item_amount_1);
				holder.amountTextView2 = (TextView) view.findViewById(R.id.wallet_list_item_amount_2);
				holder.statusTextView = (TextView) view.findViewById(R.id.wallet_list_item_status);
				holder.dateTextView = (TextView) view.findViewById(R.id.wallet_list_item_date);	

				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			// The amount is formatted with the decimal separator StringHelper splits on (a space
			// groups the digits when that is a comma), then shown as whole part plus "$" in one
			// view and the remaining digits plus " USD" in the other.
			TransactionSummary summary = mData.get(i);
			
			holder.typeTextView.setText(TransactionSummary.getWalletTransactionTypeText(WalletActivity.this, summary.transactionType));
			holder.statusTextView.setText(summary.transactionStatus);
			holder.dateTextView.setText(summary.transactionDate);
			
			String formatPattern = "###,##0.00";
			DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
			// The US symbols serve as a base, and only the decimal separator is replaced with the
			// one StringHelper reports. With ".", 1234.5 formats as "1,234.50"; with ",", it
			// formats as "1 234,50".
			symbols.setDecimalSeparator(StringHelper.getLocaleDecimalSymbol().charAt(0));
			if (symbols.getDecimalSeparator() == ',')
				symbols.setGroupingSeparator(' ');
			DecimalFormat formatter = new DecimalFormat(formatPattern, symbols);
			String amountText = formatter.format(summary.transactionAmount);
			holder.amountTextView1.setText("$" + StringHelper.integerPartOf(amountText));
			holder.amountTextView2.setText(StringHelper.decimalPartOf(amountText) + " USD");
			
			return view;
		}

	}
	/**
	 * Caches a row's child views so they are looked up only once per inflated row.
	 */
	static class ViewHolder
	{
		TextView typeTextView;
		TextView amountTextView1;
		TextView amountTextView2;
		TextView statusTextView;
		TextView dateTextView;
	}
	
}
