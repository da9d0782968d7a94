package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * The "data" of a delivery lookup: the order number and the carrier's tracking number.
 */
public class Delivery implements Serializable {

	private static final long serialVersionUID = -14564545456L;
	public String orderNO;
	public String deliveryNO;

	public Delivery(JSONObject json) {
		try {
			if (!json.isNull("orderNO"))
				orderNO = json.getString("orderNO");
			if (!json.isNull("deliveryNO"))
				deliveryNO = json.getString("deliveryNO");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
