package com.galritra.entity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An order of the order-detail lookup. orderCreatedTime is a Unix time in seconds; orderStatus
 * is one of the status names the order filter sends (Unpaid, Approving, Approved, Processing,
 * Dispatched, Canceled).
 */
public class Order {
	public String orderNo;
	public String orderStatus;
	public String orderCreatedTime;
	public String deliveryWay;
	public String congisee;
	public String congiseeAddr;
	public String contctNum;
	public String deliveryFee;
	public String shopsTotalAmount;
	public String orderTotalAmount;
	public List<Commodity> mCommodityList = new ArrayList<Commodity>();

	public Order(JSONObject json) {
		try {
			if (!json.isNull("orderNo"))
				orderNo = json.getString("orderNo");
			if (!json.isNull("orderStatus"))
				orderStatus = json.getString("orderStatus");
			if (!json.isNull("orderCreatedTime"))
				orderCreatedTime = json.getString("orderCreatedTime");
			if (!json.isNull("deliveryWay"))
				deliveryWay = json.getString("deliveryWay");
			if (!json.isNull("congisee"))
				congisee = json.getString("congisee");
			if (!json.isNull("congiseeAddr"))
				congiseeAddr = json.getString("congiseeAddr");
			if (!json.isNull("contctNum"))
				contctNum = json.getString("contctNum");
			if (!json.isNull("deliveryFee"))
				deliveryFee = json.getString("deliveryFee");
			if (!json.isNull("shopsTotalAmount"))
				shopsTotalAmount = json.getString("shopsTotalAmount");
			if (!json.isNull("orderTotalAmount"))
				orderTotalAmount = json.getString("orderTotalAmount");
			if (!json.isNull("commodityList")) {
				JSONArray array = json.getJSONArray("commodityList");
				for (int i = 0; i < array.length(); i++) {
					mCommodityList.add(new Commodity(array.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text shown for a status: the status name as the server sends it, "" for none.
	 */
	public static String getOrderStatusText(Context context, String status) {
		return status == null ? "" : status;
	}
}
