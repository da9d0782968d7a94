/*
 * Summary of one order, parsed by valueOf from a JSON object: ID, image URL, code, price, status
 * and time.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONObject;

import java.math.BigDecimal;

import org.json.JSONException;

public class NewOrder {
	public String orderId;
	public String productImgUrl;
	public String orderCode;
	public BigDecimal orderPrice;
	public String orderStatus;
	public String orderTime;
	
	/**
	 * Returns null for a null input; otherwise each field is read in turn and any JSONException
	 * propagates. The price is read as a double and converted with BigDecimal.valueOf, so 12.5
	 * stays 12.5 rather than its binary expansion.
	 */
	public static NewOrder valueOf(WeakJSONObject theJson) throws JSONException {
		NewOrder item = new NewOrder();
		
		if (theJson == null) 
			item = null;
		
		else {
			item.orderId = theJson.getString("order_id");
			item.productImgUrl = theJson.getString("product_img_url");
			item.orderCode = theJson.getString("order_code");
			item.orderPrice = BigDecimal.valueOf(theJson.getDouble("price"));
			item.orderStatus = theJson.getString("appOrderStatus");
			item.orderTime = theJson.getString("time");
		}
		
		return item;
	}
}
