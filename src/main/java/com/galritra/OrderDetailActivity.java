/*
 * Displays one order's details (number, date, status, carrier, consignee, address, phone, amounts
 * and product rows), fetched by an order id taken from an intent extra, with pull-to-refresh to
 * reload. onCreate binds every view and listener, then calls loadData. loadData posts the request
 * after 500 ms, guarded by the isRefreshing flag, and its success callback hands the result to
 * setDataToUI, which builds product rows through setOrderProductItem. The delivery row opens
 * OrderDeliveryInfoActivity with the order id, order number and tracking number from the intent,
 * plus the carrier saved by the last successful load.
 */
package com.galritra;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.galritra.entity.Commodity;
import com.galritra.entity.Order;
import com.galritra.entity.OrderDetail;
import com.galritra.util.DateTimeHelper;
import com.galritra.webapi.OrderDetailAPI;
import com.galritra.webapi.WebAPIResult;
import com.galritra.webapi.WebAPITask;
import com.galritra.widget.AsyncImageView;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class OrderDetailActivity extends OChatBaseActivity {

	/**
	 * Keys carry this class's full name; the delivery row re-packs their values under
	 * OrderDeliveryInfoActivity's own keys, because the two sets of keys differ.
	 */
	public static final String INTENT_EXTRA_ORDER_ID = OrderDetailActivity.class
			.getName() + ".INTENT_EXTRA_ORDER_ID";

	public static final String INTENT_EXTRA_ORDER_NO = OrderDetailActivity.class
			.getName() + ".INTENT_EXTRA_ORDER_NO";

	public static final String INTENT_EXTRA_TRACKING_NO = OrderDetailActivity.class
			.getName() + ".INTENT_EXTRA_TRACKING_NO";

	private String mOrderId;

	private String mOrderNo;

	private String mTrackingNo;

	/**
	 * Not read from the intent: setDataToUI fills it from the order's delivery way. It stays null
	 * until a load succeeds, and in that case the delivery screen hides its carrier row.
	 */
	private String mShipVia;

	private LayoutInflater mLayoutInflater;

	// 主要内容的控件
	private TextView mOrderNumberView;

	private TextView mOrderDateView;

	private TextView mOrderStatusView;

	private TextView mOrderShipViaView;

	private TextView mOrderConsigneeView;

	private TextView mOrderCityView;

	private TextView mOrderCountryView;

	private TextView mOrderAddressView;

	private TextView mOrderTelView;

	private TextView mOrderSubTotalView;

	private TextView mOrderShippingFeeView;

	private TextView mOrderTotalView;

	private ViewGroup mProductContainer;

	private View mShippingInfoSection;

	private View mProductInfoSection;

	private View mDeliveryRow;

	private Handler mHandler;

	private PullToRefreshScrollView mMainContent;

	private View mOrderNumberCopy;

	/**
	 * A boxed Boolean, but it is only ever assigned true or false, so unboxing it in loadData
	 * never meets null.
	 */
	private Boolean isRefreshing = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.order_detail_activity);
		mOrderNumberCopy = findViewById(R.id.order_detail_order_number_copy);
		mOrderNumberView = (TextView) findViewById(R.id.order_detail_order_number);
		mOrderDateView = (TextView) findViewById(R.id.order_detail_order_date);
		mOrderStatusView = (TextView) findViewById(R.id.order_detail_order_status);
		mOrderShipViaView = (TextView) findViewById(R.id.order_detail_order_ship_via);
		mOrderConsigneeView = (TextView) findViewById(R.id.order_detail_order_consignee);
		mOrderCityView = (TextView) findViewById(R.id.order_detail_order_city);
		mOrderCountryView = (TextView) findViewById(R.id.order_detail_order_country);
		mOrderAddressView = (TextView) findViewById(R.id.order_detail_order_address);
		mOrderTelView = (TextView) findViewById(R.id.order_detail_order_tel);
		mOrderSubTotalView = (TextView) findViewById(R.id.order_detail_order_subtotal);
		mOrderShippingFeeView = (TextView) findViewById(R.id.order_detail_order_shipping_fee);
		mOrderTotalView = (TextView) findViewById(R.id.order_detail_order_total);
		mProductContainer = (ViewGroup) findViewById(R.id.order_detail_product_container);
		mShippingInfoSection = findViewById(R.id.order_detail_shipping_section);
		mProductInfoSection = findViewById(R.id.order_detail_product_info_section);
		
		mDeliveryRow = findViewById(R.id.order_detail_delivery_row);
		initDeliveryRowClickListener();

		setNavigationTitle(R.string.order_detail_nav_title);
		// Missing extras leave these null; a null tracking number makes the delivery screen look
		// the number up by order id.
		mOrderId = getIntent().getStringExtra(INTENT_EXTRA_ORDER_ID);
		mOrderNo = getIntent().getStringExtra(INTENT_EXTRA_ORDER_NO);
		mTrackingNo = getIntent().getStringExtra(INTENT_EXTRA_TRACKING_NO);

		mHandler = new Handler();

		mMainContent = (PullToRefreshScrollView) findViewById(R.id.order_detail_main_content);
		mMainContent
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						loadData();
					}
				});

		mOrderNumberCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(mOrderNumberView.getText());
				showToast(R.string.order_detail_number_copy);
			}
		});

		loadData();
	}

	private void initDeliveryRowClickListener() {
		mDeliveryRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the fields at tap time, so mShipVia reflects the most recently loaded
				// order.
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderDeliveryInfoActivity.class);
				intent.putExtra(
						OrderDeliveryInfoActivity.INTENT_EXTRA_ORDER_ID,
						mOrderId);
				intent.putExtra(
						OrderDeliveryInfoActivity.INTENT_EXTRA_ORDER_NO,
						mOrderNo);
				intent.putExtra(
						OrderDeliveryInfoActivity.INTENT_EXTRA_TRACKING_NO,
						mTrackingNo);
				intent.putExtra(
						OrderDeliveryInfoActivity.INTENT_EXTRA_SHIP_VIA,
						mShipVia);
				startActivity(intent);
			}
		});

	}

	private void setDataToUI(OrderDetail orderDetail) {
		// A null result leaves the previous screen content as it was.
		if (orderDetail != null) {
			Order order = orderDetail.mOrder;
			// The check is null-safe and only hides the two sections; nothing here shows them
			// again, so they stay hidden on later refreshes.
			if (order.orderNo != null && order.orderNo.endsWith("-OSZ")) {
				// 订单号以-OSZ结尾时，不显示商品和物流信息
				mProductInfoSection.setVisibility(View.GONE);
				mShippingInfoSection.setVisibility(View.GONE);
			}
			mOrderNumberView.setText(order.orderNo);

			Date orderDate = DateTimeHelper
					.fromCST2LocaleDate(DateTimeHelper
							.fromUnixTimestamp(Long.valueOf(order.orderCreatedTime), true));
			// Both formatters follow the device's locale and its 12/24-hour setting, and their
			// outputs are joined by one space.
			java.text.DateFormat dateFormatter = android.text.format.DateFormat
					.getDateFormat(this);
			java.text.DateFormat timeFormatter = android.text.format.DateFormat
					.getTimeFormat(this);
			mOrderDateView.setText(dateFormatter.format(orderDate) + " "
					+ timeFormatter.format(orderDate));

			mOrderStatusView.setText(Order.getOrderStatusText(this,
					order.orderStatus));

			mOrderShipViaView.setText(order.deliveryWay);
			// Saved so the delivery row can pass it on.
			mShipVia = order.deliveryWay;
			mOrderConsigneeView.setText(order.congisee);

			mOrderAddressView.setText(order.congiseeAddr);

			mOrderTelView.setText(order.contctNum);
			mOrderShippingFeeView.setText(order.deliveryFee);
			mOrderTotalView.setText(order.orderTotalAmount);
			mOrderSubTotalView.setText(order.shopsTotalAmount);

			setOrderProductItem(order.mCommodityList);
		}
	}

	private void setOrderProductItem(List<Commodity> commodityList) {
		// Removes the rows from any earlier load, so a refresh replaces the product list rather
		// than appending to it.
		mProductContainer.removeAllViews();
		// A null or empty list leaves the container empty.
		if (commodityList != null && commodityList.size() > 0) {
			for (Commodity item : commodityList) {
				// Inflated without a parent view; the row is attached by the explicit addView at
				// the end of the loop body.
				View productView = mLayoutInflater.inflate(
						R.layout.order_product_item, null);
				AsyncImageView productImage = (AsyncImageView) productView
						.findViewById(R.id.order_list_product_item_image);
				TextView productTitle = (TextView) productView
						.findViewById(R.id.order_list_product_item_title);
				TextView productPrice = (TextView) productView
						.findViewById(R.id.order_list_product_item_price);

				TextView productHobby = (TextView) productView
						.findViewById(R.id.order_list_product_item_hobby);

				TextView productQty = (TextView) productView
						.findViewById(R.id.order_list_product_item_qty);

				productImage.setRemoteImageURL(item.productIMG);
				productTitle.setText(item.productName);
				productPrice.setText(item.salePrice);
				// String.valueOf turns the quantity into text whatever its type, so setText always
				// receives a CharSequence.
				productQty.setText(String.valueOf(item.productQuantity));

				mProductContainer.addView(productView);
			}
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	private void loadData() {
		// A new request object is built on every call; the final local lets the delayed runnable
		// reach it.
		final OrderDetailAPI api = new OrderDetailAPI();
		api.setOrderDetailId(mOrderId);
		api.setCallback(new WebAPITask.WebAPICallback() {
			@Override
			public void onSuccess(WebAPIResult result) {
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				OrderDetail data = (OrderDetail) result.data;
				setDataToUI(data);
			}

			@Override
			public void onFailure(WebAPIResult result) {
				isRefreshing = false;
				mMainContent.onRefreshComplete();
				// A 400 response shows the server's own message; every other failure shows the
				// generic load error.
				if (result.code == 400) {
					showToast(result.message);
				} else {
					showToast(R.string.load_error);
				}
			}
		});
		// The flag is set before the delayed task is posted, so a second call within the 500 ms
		// wait is skipped.
		if (!isRefreshing) {
			isRefreshing = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isRefreshing = true;
					mMainContent.setRefreshing(true);
					api.execute();
				}
			}, 500);
		}
	}
}
