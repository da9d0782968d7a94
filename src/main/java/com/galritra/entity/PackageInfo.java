/*
 * Serializable description of one package, copied field by field from a JSON object by fromQYJSON.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONObject;

import java.io.Serializable;

import org.json.JSONException;

public class PackageInfo implements Serializable {

	public String package_no;
	public String tracking_no;
	public int product_count;
	public String order_number;
	public String order_id;
	public String delivery_name;
	
	public PackageInfo() {
		
	}
	
	/**
	 * Only product_count is read as an int; order_id is kept as a string. Any JSONException from
	 * the accessors propagates, and no object is returned.
	 */
	public static PackageInfo fromQYJSON(WeakJSONObject json) throws JSONException {
		PackageInfo obj = new PackageInfo();
		obj.package_no = json.getString("package_no");
		obj.tracking_no = json.getString("tracking_no");
		obj.product_count = json.getInt("product_count");
		obj.order_number = json.getString("order_number");
		obj.order_id = json.getString("order_id");
		obj.delivery_name = json.getString("delivery_name");
		return obj;
	}
}
