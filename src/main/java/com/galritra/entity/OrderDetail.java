/*
 * Parses the order-detail reply, putting the state into mState and the data object into an Order,
 * which also reads its commodity lines; missing keys leave the fields null.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the order-detail lookup: "state" and "data" = the order.
 */
public class OrderDetail {
	public GalriTraState mState;
	public Order mOrder;

	public OrderDetail(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				mOrder = new Order(json.getJSONObject("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
