/*
 * Dashboard snapshot for an agency: wallet amounts, order counts by status, details of the latest
 * order and the agency's identity. fromQYJSON fills all of it in one pass from a single JSON
 * object.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONObject;

import java.io.Serializable;

import org.json.JSONException;

public class Overview implements Serializable{

	public double walletBalance; //余额
	public double walletFrozen; //冻结
	public double walletWithdrawal;//提现
	public int totalOrderCount;//总订单量
	public int dispatchedOrderCount;//已发货
	public int unpaidOrderCount;//未支付
	public int canceledOrderCount;//已取消
	public int recentOrderId;//最新订单ID
	public String recentOrderNumber;//最新订单号
	public String recentOrderProduct;
	public String recentOrderStatus;
	public String recentOrderPaymentStatus;
	public String agencyAvatar; //代理头像
	public int agencyId; //代理ID
	public String agencyName; ////代理名称
	public String agencyUserName;//代理昵称
	public int processingOrderCount;//处理中
	
	
	public Overview() {
		
	}
	
	/**
	 * Reads every field in a fixed order and lets any JSONException propagate, so a failure yields
	 * no object. Money values arrive as strings; commas are stripped before parsing, so "1,234.50"
	 * becomes 1234.5, and a value that is still not numeric throws NumberFormatException.
	 */
	public static Overview fromQYJSON(WeakJSONObject json) throws JSONException {
		Overview obj = new Overview();
		
		obj.walletBalance = Double.parseDouble(json.getString("wallet").replace(",", ""));  //余额
		obj.walletFrozen = Double.parseDouble(json.getString("frozen").replace(",", ""));   //冻结
		obj.walletWithdrawal = Double.parseDouble(json.getString("withdrawal").replace(",", ""));//提现
		obj.totalOrderCount = json.getInt("all_count");//总订单量
		obj.dispatchedOrderCount  = json.getInt("dispatched_count");//已发货
		obj.unpaidOrderCount = json.getInt("unpaid_count");//未支付
		obj.canceledOrderCount  = json.getInt("cancelled_count");//已取消

		obj.recentOrderId = json.getInt("last_order_id");//最新订单ID
		obj.recentOrderNumber = json.getString("last_order_code").toUpperCase();//最新订单号,改为大写
		obj.recentOrderProduct = json.getString("last_order_product");
		// The latest order status is read from the appOrderStatus key, the same key NewOrder uses
		// for its status.
		obj.recentOrderStatus = json.getString("appOrderStatus");
		obj.agencyAvatar = json.getString("agency_portrait_url");//代理头像
		obj.agencyId = json.getInt("agency_id");//代理ID
		obj.agencyName = json.getString("real_name"); ////代理名称
		obj.recentOrderPaymentStatus = json.getString("last_order_payment_status");
		obj.agencyUserName = json.getString("agency_name");//代理昵称
		obj.processingOrderCount = json.getInt("processing_count");//处理中
		return obj;
	}
}
