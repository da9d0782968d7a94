/*
 * Shows the shipping progress of one order: the order number, the carrier, the tracking number and
 * a timeline of tracking events, reloaded by pulling down the scroll view. The starting values
 * come from intent extras. loadData chooses a request path by whether a tracking number is already
 * known. Without one, a delivery-info request by order id fills in the order and tracking numbers
 * and then chains into the tracking request. With one, the tracking request starts directly after
 * a 500 ms delay. All paths share the isRefreshing flag and the pull-to-refresh spinner, and every
 * callback clears both before filling the UI or showing a blocking error dialog.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.entity.DeliveryInfo;
import com.galritra.entity.ExpressTrakingInfo;
import com.galritra.webapi.DeliveryInfoAPI;
import com.galritra.webapi.GetExpressTrackingInfoAPI;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;

import java.util.Locale;

public class OrderDeliveryInfoActivity extends OChatBaseActivity {

	private static final String TAG = OrderDeliveryInfoActivity.class
			.getSimpleName();

	/**
	 * Extra keys are prefixed with the fully qualified class name, so they differ from
	 * OrderDetailActivity's keys of the same short name; callers must use these constants.
	 */
	public static final String INTENT_EXTRA_ORDER_ID = OrderDeliveryInfoActivity.class
			.getName() + ".INTENT_EXTRA_ORDER_ID";

	public static final String INTENT_EXTRA_ORDER_NO = OrderDeliveryInfoActivity.class
			.getName() + ".INTENT_EXTRA_ORDER_NO";

	public static final String INTENT_EXTRA_TRACKING_NO = OrderDeliveryInfoActivity.class
			.getName() + ".INTENT_EXTRA_TRACKING_NO";
	
	/**
	 * Carrier name; when it is absent, fillDataToUI hides the carrier row.
	 */
	public static final String INTENT_EXTRA_SHIP_VIA  = OrderDeliveryInfoActivity.class
			.getName() + ".INTENT_EXTRA_SHIP_VIA";

	private TextView mOrderNumberText;

	private TextView mShipViaText;

	private TextView mTrackingNumberText;

	private View mHistorySectionView;

	private ViewGroup mHistoryContainerView;
	
	private View mOrderNumberCopyBtn;
	
	private View mTrackingNumberCopyBtn;
	
	private View mLLayoutShipVia;

	private PullToRefreshScrollView mMainContent;

	private LayoutInflater mLayoutInflater;

	/**
	 * Needed only when no tracking number was passed in: it is the key used to look that number
	 * up.
	 */
	private String mOrderId = null;

	private String mOrderNo = null;

	/**
	 * Null selects the two-step load; once the first step succeeds it holds the fetched number, so
	 * later refreshes go straight to the tracking request.
	 */
	private String mTrackingNo = null;
	
	private String mShipVia = null;

	/**
	 * Set when a delayed request actually starts and cleared in every callback;
	 * loadData_TrackingNo reads it so that no new request is posted while one is in flight.
	 */
	private boolean isRefreshing = false;

	/**
	 * Holds the delayed request starts so that onDestroy can cancel any that are still pending.
	 */
	private final Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delivery_info_activity);
		setNavigationTitle(R.string.delivery_nav_title);

		// With no extras, all four values stay null: a toast is shown, but loading still goes
		// ahead through the order-id path with a null order id.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mOrderId = bundle.getString(INTENT_EXTRA_ORDER_ID);
			mOrderNo = bundle.getString(INTENT_EXTRA_ORDER_NO);
			mTrackingNo = bundle.getString(INTENT_EXTRA_TRACKING_NO);
			mShipVia = bundle.getString(INTENT_EXTRA_SHIP_VIA);
		} else {
			showToast(R.string.delivery_list_none);
		}

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		loadData();
	}

	@Override
	protected void initViewOutlets() {
		super.initViewOutlets();
		mOrderNumberText = (TextView) findViewById(R.id.delivery_info_order_number);
		mShipViaText = (TextView) findViewById(R.id.delivery_info_order_ship_via);
		mLLayoutShipVia = findViewById(R.id.delivery_info_llyout_ship_via);
		mTrackingNumberText = (TextView) findViewById(R.id.delivery_info_tracking_number);
		mOrderNumberCopyBtn = findViewById(R.id.delivery_info_order_number_copy);
		mTrackingNumberCopyBtn = findViewById(R.id.delivery_info_tracking_number_copy);
		mHistorySectionView = findViewById(R.id.delivery_info_shipping_section);
		mHistoryContainerView = (ViewGroup) findViewById(R.id.delivery_info_history_container);
		mMainContent = (PullToRefreshScrollView) findViewById(R.id.delivery_info_main_content);
		// The listeners are wired after the lookups above because each of them dereferences those
		// fields.
		initMainContentRefreshListener();
		initOrderNumberCopyBtnClickListener();
		initTrackingNumberCopyBtnClickListener();
	}

	private void initMainContentRefreshListener() {
		mMainContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// A pull runs the same path selection as the first load.
						loadData();
					}
				});
	}
	
	private void initOrderNumberCopyBtnClickListener(){
		mOrderNumberCopyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Copies whatever text the view shows at tap time, which is the value fillDataToUI
				// last set, or the layout's text before any load.
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mOrderNumberText.getText());
				showToast(R.string.order_detail_number_copy);
			}
		});
	}
	
	private void initTrackingNumberCopyBtnClickListener(){
		mTrackingNumberCopyBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mTrackingNumberText.getText());
				showToast(R.string.tracking_number_copy);
			}
		});
	}

	/**
	 * Writes the known numbers, then rebuilds the timeline from scratch so that repeated refreshes
	 * do not stack old rows.
	 */
	private void fillDataToUI(ExpressTrakingInfo data) {

		mOrderNumberText.setText(mOrderNo);
		mTrackingNumberText.setText(mTrackingNo);
		// The carrier row is hidden but never made visible again; this holds because mShipVia does
		// not change while the activity lives.
		if(mShipVia!=null)
		{
			mShipViaText.setText(mShipVia);
		}
		else
		{
			mLLayoutShipVia.setVisibility(View.GONE);
		}
		mHistoryContainerView.removeAllViews();
		// A null or empty event list hides the whole history section instead of showing an empty
		// header.
		if (data.eventsArray != null && data.eventsArray.size() > 0) {
			mHistorySectionView.setVisibility(View.VISIBLE);

			// Walks the list backwards so the last event ends up at the top: events [A, B, C] give
			// rows C, B, A.
			for(int i=data.eventsArray.size()-1;i>=0;i--) {
				ExpressTrakingInfo.event event = data.eventsArray.get(i);
				// Inflating with a root attaches the new segment and returns the root rather than
				// the segment, so the segment is fetched as the container's last child.
				mLayoutInflater.inflate(R.layout.time_line_segment,
						mHistoryContainerView);
				View v = mHistoryContainerView
						.getChildAt(mHistoryContainerView.getChildCount() - 1);
				TextView dateText = (TextView) v
						.findViewById(R.id.time_line_segment_date);
				TextView contentText = (TextView) v
						.findViewById(R.id.time_line_segment_content);

				dateText.setText(event.date);
				contentText.setText(event.desc);
			}

		} else {
			mHistorySectionView.setVisibility(View.GONE);
		}
	}

	private void loadData() {
		if (mTrackingNo == null) {
			loadData_TrackingNo();
		} else {
			loadData_Direct();
		}
	}

	/**
	 * 先获取tracking no
	 */
	private void loadData_TrackingNo() {
		// Declared final so that the delayed runnable below can execute it.
		final DeliveryInfoAPI api_get_trackingno = new DeliveryInfoAPI();
		api_get_trackingno.setOrderId(mOrderId);
		api_get_trackingno.setCallback(new WebAPITask.WebAPICallback() {
			@Override
			public void onSuccess(WebAPIResult result) {
				// Both numbers are stored before chaining, so the tracking request, fillDataToUI
				// and later refreshes all use the fetched values.
				mOrderNo = ((DeliveryInfo) result.data).mDelivery.orderNO;
				mTrackingNo = ((DeliveryInfo) result.data).mDelivery.deliveryNO;
				loadData_Others();
			}

			@Override
			public void onFailure(WebAPIResult result) {
				// Clears the busy state first so a later pull can start again, then shows a dialog
				// that cannot be cancelled and whose only button closes the activity.
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				new AlertDialog.Builder(OrderDeliveryInfoActivity.this)
						.setMessage(getString(R.string.load_error))
						.setPositiveButton(R.string.back,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								}).setCancelable(false).create().show();

			}
		});
		if (!isRefreshing) {
			// The Handler is bound to the looper of the thread that created the activity, so the
			// spinner and execute run on that thread after 500 ms.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefreshing = true;
					mMainContent.setRefreshing(true);
					api_get_trackingno.execute();
				}
			}, 500);
		}
	}

	private void loadData_Others() {
		// Second step of the order-id path; it sends at once, without the 500 ms delay, because
		// the spinner and the busy flag are still set from the first step.
		final GetExpressTrackingInfoAPI api_get_others = new GetExpressTrackingInfoAPI();
		// Sends the device's language code, such as en, along with the tracking number.
		api_get_others.setLanguage(Locale.getDefault().getLanguage());
		api_get_others.setTracking_No(mTrackingNo);
		api_get_others.setCallback(new WebAPITask.WebAPICallback() {
			@Override
			public void onSuccess(WebAPIResult result) {
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				fillDataToUI((ExpressTrakingInfo) result.data);
			}

			@Override
			public void onFailure(WebAPIResult result) {
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				new AlertDialog.Builder(OrderDeliveryInfoActivity.this)
						.setMessage(getString(R.string.load_error))
						.setPositiveButton(R.string.back,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								}).setCancelable(false).create().show();
			}
		});
		api_get_others.execute();
	}

	/**
	 * 用订单里面的tracking no直接查运送信息
	 */
	private void loadData_Direct() {
		// Unlike loadData_TrackingNo, this path checks no busy flag, so every call posts its own
		// delayed request.
		final GetExpressTrackingInfoAPI api = new GetExpressTrackingInfoAPI();
		api.setLanguage(Locale.getDefault().getLanguage());
		api.setTracking_No(mTrackingNo);
		api.setCallback(new WebAPITask.WebAPICallback() {
			@Override
			public void onSuccess(WebAPIResult result) {
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				fillDataToUI((ExpressTrakingInfo) result.data);
			}

			@Override
			public void onFailure(WebAPIResult result) {
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				new AlertDialog.Builder(OrderDeliveryInfoActivity.this)
						.setMessage(getString(R.string.load_error))
						.setPositiveButton(R.string.back,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										finish();
									}
								}).setCancelable(false).create().show();
			}
		});
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isRefreshing = true;
				mMainContent.setRefreshing(true);
				api.execute();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// Drops any request start still waiting out its 500 ms delay, so it does not run after the
		// activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
}
