/*
 * Parses a server reply string into a delivery payload and a state object, and maps delivery
 * status codes to localized text. The constructor reads the top-level "data" and "state" objects
 * separately, so each field stays null when its key is absent or null, or when parsing stops
 * before reaching it.
 */
package com.galritra.entity;

import android.content.Context;

import com.galritra.R;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class DeliveryInfo implements Serializable{

	private static final long serialVersionUID = -14564545455L;
	public static final String STATUS_ORDER_APPROVED = "Order_Approved"; // 已批货
	public static final String STATUS_PRODUCT_RECEIPT = "Product_Receipt"; // 已收货
	public static final String STATUS_QUALITY_INSPECTED = "Quality_Inspected"; // 已质检
	public static final String STATUS_PACKAGED = "Packaged"; // 已打包
	public static final String STATUS_STOCKED_UP = "Stocked_Up"; //已备货
	public static final String STATUS_SHIPPED = "Shipped"; //已发货
	public Delivery mDelivery;
	public GalriTraState mState;
	public DeliveryInfo(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("data")) {
				mDelivery = new Delivery(json.getJSONObject("data"));
			}
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
		} catch (JSONException e) {
			// A malformed reply is only logged: the object is still built, and any field set
			// before the failure is kept.
			e.printStackTrace();
		}
	}
	
	/**
	 * Compares the status, ignoring case, against the six status constants in order and returns
	 * the matching string resource; for example "shipped" yields the shipped text. An unmatched or
	 * null status returns null, so callers must handle a null label.
	 */
	public static String getDeliveryStatusText(Context context, String status) {
		String statusText = null;
		if (STATUS_ORDER_APPROVED.equalsIgnoreCase(status)) {
			statusText = context.getString(R.string.delivery_status_approved);
		} else if (STATUS_PRODUCT_RECEIPT.equalsIgnoreCase(status)) {
			statusText = context.getString(R.string.delivery_status_product_receipt);
		} else if (STATUS_QUALITY_INSPECTED.equalsIgnoreCase(status)) {
			statusText = context.getString(R.string.delivery_status_quality_inspected);
		} else if (STATUS_PACKAGED.equalsIgnoreCase(status)) {
			statusText = context.getString(R.string.delivery_status_packaged);
		} else if (STATUS_STOCKED_UP.equalsIgnoreCase(status)) {
			statusText = context.getString(R.string.delivery_status_stocked_up);
		} else if (STATUS_SHIPPED.equalsIgnoreCase(status)) {
			statusText = context.getString(R.string.delivery_status_shipped);
		}
		return statusText;
	}
}
