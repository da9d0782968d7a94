/*
 * Shows one shipment package: a header with its package, tracking and order numbers, and a
 * pull-to-refresh list of the products in it. onCreate builds the list, header and footer. It then
 * calls refreshLoadData, which clears the rows and calls the loader. The loader reads the numbers
 * from the intent and, after a short delay, runs the package request. Success fills the header and
 * starts the product-list request, whose result replaces the rows in mData, which the callbacks
 * and PackagesAdapter share. Tapping a product opens its page in the in-app web view, and tapping
 * a header row opens delivery or order details.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.galritra.entity.PackageInfo;
import com.galritra.entity.PackageProductInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.global.GalriTraSKUEncoder;
import com.galritra.util.LogHelper;
import com.galritra.webapi.GetPackageInfoAPI;
import com.galritra.webapi.GetPackageProductInfoList;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;
import com.galritra.webview.ShoppingWebViewActivity;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

//运单详情页面
public class PackageDetailActivity extends OChatBaseActivity {
	private static final String TAG = PackageDetailActivity.class.getSimpleName();
	
	/**
	 * Extra keys are prefixed with the class name. The loader passes whichever of the two is
	 * present to the package lookup, and either may be absent.
	 */
	public static final String INTENT_EXTRA_TRACKING_NO = PackageDetailActivity.class.getName() + ".INTENT_EXTRA_TRACKING_NO";
	public static final String INTENT_EXTRA_PACKAGE_NO = PackageDetailActivity.class.getName() + ".INTENT_EXTRA_PACKAGE_NO";
	
	private PullToRefreshListView mDataList;
    private List<PackageProductInfo> mData;
    private PackagesAdapter adapter;
    private TextView mEmptyView;
    private LayoutInflater mLayoutInflater;
    private ViewGroup mFooterLoadingView;
    private TextView mOrderNo;		
	private TextView mTrakingNo;	
	private TextView mPackageNo;	
	private View mTrackingNoInfo;
	private View mOrderNoInfo;
	/**
	 * True from the moment the delayed task starts the package request until the chain ends in a
	 * failure, an empty package result or the product callback. While it is set, the delayed task
	 * skips starting another request.
	 */
	private boolean mIsDataLoading = false;
	private int flag_refresh = 0;//加载标记(1刷新 0不刷新)
	
	/**
	 * Last package returned by the server. It stays null until the first successful lookup, so
	 * header clicks do nothing before then.
	 */
	PackageInfo packageInfo;
	List<PackageProductInfo> packageProductInfoList; 
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.package_detail_activity);
        setNavigationTitle(R.string.package_title);
        
        mLayoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mDataList = (PullToRefreshListView) findViewById(R.id.data_container_package);
        mData = new ArrayList<>();
        adapter = new PackagesAdapter();
        
        // Rows, the header and the footer all go through the inner ListView held by the
        // pull-to-refresh wrapper.
        ListView mListView = mDataList.getRefreshableView();
        mListView.setAdapter(adapter);
        
        View header = mLayoutInflater.inflate(R.layout.package_detail_list_header, null);
        mPackageNo = (TextView) header.findViewById(R.id.package_no);	
		mTrakingNo = (TextView) header.findViewById(R.id.tracking_no);
		mOrderNo =  (TextView) header.findViewById(R.id.order_no);
		mTrackingNoInfo = header.findViewById(R.id.tracking_no_info);
		mOrderNoInfo = header.findViewById(R.id.order_no_info);
		initViewListener();
		
		mListView.addHeaderView(header);
		
	    View footer = mLayoutInflater.inflate(R.layout.package_detail_global_loding, null);
	    mEmptyView = (TextView) footer.findViewById(R.id.global_loading_empty_view);	
	    mEmptyView.setText(R.string.package_list_none);//运单没有结果
        mFooterLoadingView = (ViewGroup) footer.findViewById(R.id.global_loading_loading_view);
        mListView.addFooterView(footer);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Positions above zero are shifted down by two, so position 2 maps to row 0 and
		    	// position 1 maps to -1. For -1, or a footer position past the last row, getItem
		    	// returns null and no page opens.
		    	int index = 0;
		    	if(position>0){
		    		index = position-2;
		    	}
		    	LogHelper.d(TAG, "click index:" + String.valueOf(index));
		    	PackageProductInfo productInfo = (PackageProductInfo)adapter.getItem(index);
		    	if(productInfo!=null){
		    		String sku = productInfo.sku12;
		    		String url = buildProcuctInfoUrl(sku);
					Intent it = new Intent(PackageDetailActivity.this,ShoppingWebViewActivity.class);
		    		it.putExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL, url);
		    		it.putExtra(INTENT_EXTRA_ACTIVE_TAB, "shopping");
		    		PackageDetailActivity.this.startActivity(it);
		    	}		    	
		    }
		});
        
        mDataList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            	// flag_refresh is 1 only after the intent carried extras, so a pull reloads.
            	// Otherwise there is nothing to query, and the indicator is closed at once with
            	// the empty message.
            	if(flag_refresh==1){
            		refreshLoadData();	
            	}else{
            		flag_refresh = 0;
                	showToast(R.string.package_list_none);//运单没有结果
        			mDataList.onRefreshComplete();
        			mEmptyView.setVisibility(View.VISIBLE);
            	}
            }

			
        });
        
        // The first load is triggered here, but the request itself still waits for the delayed
        // task in the loader.
        refreshLoadData();
	}
	
	/**
	 * Builds the mobile-site product path from the SKU. An SKU of 14 or more characters keeps its
	 * first 14 as they are; for example, a 16-character SKU keeps characters 0 to 13. A shorter
	 * SKU has its first 10 characters passed through GalriTraSKUEncoder.encode instead.
	 */
	protected String buildProcuctInfoUrl(String sku){
    	//拼接Url
    	String url = "";
		if (sku.length() >= 14) {
			url = GalriTraCommon.buildMobileSiteUrl(PackageDetailActivity.this, String.format("/Product/Detail/%s", sku.substring(0, 14)));                    	
		} else {
			url = GalriTraCommon.buildMobileSiteUrl(PackageDetailActivity.this, String.format("/Product/Detail/%s", GalriTraSKUEncoder.encode(sku.substring(0, 10))));
		}
		Log.i(TAG, "sku => url");
		Log.i(TAG, url);
    	return url;
    }
	
	/**
	 * Header rows open follow-up screens from the loaded package. The tracking row sends order id,
	 * order number and tracking number; the order row sends only the order id, under the plain key
	 * "order_id".
	 */
	protected void initViewListener(){
		mTrackingNoInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(packageInfo!=null){
					Intent it = new Intent(PackageDetailActivity.this,OrderDeliveryInfoActivity.class);
					it.putExtra(OrderDeliveryInfoActivity.INTENT_EXTRA_ORDER_ID, packageInfo.order_id);
					it.putExtra(OrderDeliveryInfoActivity.INTENT_EXTRA_ORDER_NO, packageInfo.order_number);
					it.putExtra(OrderDeliveryInfoActivity.INTENT_EXTRA_TRACKING_NO, packageInfo.tracking_no);
				    PackageDetailActivity.this.startActivity(it);
				}
			}
		});
		
		mOrderNoInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(packageInfo!=null){
					Intent it = new Intent(PackageDetailActivity.this,OrderDetailActivity.class);
					it.putExtra("order_id", packageInfo.order_id);
				    PackageDetailActivity.this.startActivity(it);
				}
			}
		});
	}

    private void refreshLoadData() {
		// The list is cleared before the reload. The adapter is notified now and again when the
		// product callback replaces or clears the rows.
		mData.clear();		
		adapter.notifyDataSetChanged();
		loadPackageInfoAndPackageProductInfoList();
  	}
    
    /**
     * Chains two requests: the package lookup by tracking or package number, then, on its success,
     * the product list. The product list is fetched with the package number the server returned,
     * not the one from the intent, and both requests use the device's default locale language.
     */
    private void loadPackageInfoAndPackageProductInfoList(){
    	final GetPackageInfoAPI api_package = new GetPackageInfoAPI();
    	final GetPackageProductInfoList api_package_product_list = new GetPackageProductInfoList();
    	final String mLanguage = Locale.getDefault().getLanguage();
    	api_package.setLanguage(mLanguage);
    	Bundle bundle = getIntent().getExtras();
		if(bundle!=null){						
			String mTracking_No = bundle.getString(INTENT_EXTRA_TRACKING_NO);
			String mPackage_No = bundle.getString(INTENT_EXTRA_PACKAGE_NO);
			if(mTracking_No!=null){
				api_package.setTracking_No(mTracking_No);
			}
			if(mPackage_No!=null){
				api_package.setPackage_No(mPackage_No);
			}
			// Set even when both extras are null, since only the presence of the bundle is
			// checked.
			flag_refresh = 1;
			api_package.setCallback(new WebAPITask.WebAPICallback() {
				@Override
				public void onSuccess(WebAPIResult result) {
		            packageInfo = (PackageInfo) result.data;
					showDataContainer();
					if(packageInfo!=null){
						fillpackageInfoToUI(packageInfo);											
						api_package_product_list.setLanguage(mLanguage);
						api_package_product_list.setPackage_No(packageInfo.package_no);
						api_package_product_list.execute();
					}else{
						// A successful call with no package ends the refresh here, because the
						// product request is never started.
						mDataList.onRefreshComplete();
		    			mIsDataLoading = false;
		    			mEmptyView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(WebAPIResult result) {
					mDataList.onRefreshComplete();
	    			mIsDataLoading = false;
	    			mEmptyView.setVisibility(View.VISIBLE);
					// A 400 result carries a message from the server, which is shown as is; any
					// other code shows the generic load error.
					int code = result.code;
					if(code==400){
						showToast(result.message);
					}else{
						showToast(R.string.load_error);
					}
				}
			});	
			
			api_package_product_list.setCallback(new WebAPITask.WebAPICallback() {
				@Override
				public void onSuccess(WebAPIResult result) {
					// The chain ends here, so the indicator and loading flag are reset before the
					// rows are updated.
					mDataList.onRefreshComplete();
	    			mIsDataLoading = false;	
		            packageProductInfoList = (List<PackageProductInfo>) result.data;
		            showDataContainer();
		            if(packageProductInfoList!=null){
						// A non-empty list replaces all rows and hides the empty message. An empty
						// or null list clears the rows and shows the message.
						if (packageProductInfoList != null	&& packageProductInfoList.size() > 0) {
							mEmptyView.setVisibility(View.GONE);																
			    			mData.clear();
			    			mData.addAll(packageProductInfoList);
			    			adapter.notifyDataSetChanged();							
						}else{
		            		mData.clear();
		        			adapter.notifyDataSetChanged();	
							mEmptyView.setVisibility(View.VISIBLE);							
						}
					}else{
						mData.clear();
	        			adapter.notifyDataSetChanged();	
						mEmptyView.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void onFailure(WebAPIResult result) {
					mDataList.onRefreshComplete();
	    			mIsDataLoading = false;
	    			// Clears the rows and shows the empty message, then reports the error the same
	    			// way as the package request does.
	    			mData.clear();
	    			adapter.notifyDataSetChanged();	
	    			mEmptyView.setVisibility(View.VISIBLE);
					int code = result.code;
					if(code==400){
						showToast(result.message);
					}else{
						showToast(R.string.load_error);
					}
				}
			});
			
			// The package request starts 500 ms later, on the thread that created this Handler. If
			// a request chain is still running then, this one is dropped, and the running chain's
			// callbacks close the refresh.
			new Handler().postDelayed(new Runnable(){
				@Override
				public void run() {		
					if (!mIsDataLoading) {
						mIsDataLoading = true;
		    			mDataList.setRefreshing(true);
						api_package.execute();
		        	}
				}					
		    }, 500);			
			
		}else{
			// Without extras there is no number to look up. Setting flag_refresh to 0 makes later
			// pulls show the same message.
			flag_refresh = 0;
	    	showToast(R.string.package_list_none);//运单没有结果
			mDataList.onRefreshComplete();
			mEmptyView.setVisibility(View.VISIBLE);
		}
    }
    
    /**
     * Fills the header's three numbers. String.valueOf turns a null field into the text "null".
     */
    protected void fillpackageInfoToUI(PackageInfo packageInfo){
		if(packageInfo!= null){
			mPackageNo.setText(String.valueOf(packageInfo.package_no));
			mTrakingNo.setText(String.valueOf(packageInfo.tracking_no));
			mOrderNo.setText(String.valueOf(packageInfo.order_number));			
		}
    }
    
    /**
     * Holds a row's views. It is stored as the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    static class ViewHolder {
        AsyncImageView imageView;
        TextView nameTextView;
        TextView skuTextView;
        TextView qtyTextView;
    }
    
    class PackagesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData == null ? 0 : mData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing for any position out of range, including negative
			// ones; the item click listener relies on this.
			Object result = null;
			if (mData != null) {
				try {
					result = mData.get(position);
				} catch (Exception e) {
					// mute
				}
			}
			return result;
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder; 
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.package_detail_list_item, null);
				holder = new ViewHolder();
	            holder.imageView = (AsyncImageView) convertView.findViewById(R.id.package_detail_list_item_image);
	            holder.nameTextView = (TextView)convertView.findViewById(R.id.package_detail_list_item_name);
	            holder.skuTextView = (TextView)convertView.findViewById(R.id.package_detail_list_item_sku);
	            holder.qtyTextView = (TextView)convertView.findViewById(R.id.package_detail_list_item_qty);
	            convertView.setTag(holder);				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Unlike getItem, this reads the row directly; here position is always within
			// getCount.
			PackageProductInfo packageDetail = mData.get(position);
			holder.imageView.setRemoteImageURL(packageDetail.photo_url);
			holder.nameTextView.setText(packageDetail.name);
			holder.skuTextView.setText(packageDetail.sku12);
			// Quantity is shown after a fixed "Qty:" prefix; for example, qty 3 gives "Qty:3".
			holder.qtyTextView.setText("Qty:"+packageDetail.qty);
						
			return convertView;
		}
    }

	@Override
	protected boolean isLoginRequired() {
		// This screen always reports that it needs a signed-in user.
		return true;
	}
}
