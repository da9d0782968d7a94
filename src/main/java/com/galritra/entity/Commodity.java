/*
 * Reads one order line from its JSON object, and Order calls it for each commodityList entry; any
 * missing or null key keeps its default of null text or quantity 0.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product line of an order.
 */
public class Commodity {
	public String productIMG;
	public String productName;
	public String salePrice;
	public int productQuantity;

	public Commodity(JSONObject json) {
		try {
			if (!json.isNull("productIMG"))
				productIMG = json.getString("productIMG");
			if (!json.isNull("productName"))
				productName = json.getString("productName");
			if (!json.isNull("salePrice"))
				salePrice = json.getString("salePrice");
			// getInt also accepts a numeric string; other text throws, and the catch then leaves
			// the quantity at 0.
			if (!json.isNull("productQuantity"))
				productQuantity = json.getInt("productQuantity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
