/*
 * Line item of a package: SKU, name, quantity and photo URL, all kept as strings. fromQYJSON turns
 * a JSON array into a list of these, one per element.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class PackageProductInfo implements Serializable {

	public String sku12;
	public String name;
	public String qty;
	public String photo_url;
	
	/**
	 * Walks the array by index, so the list keeps the array's order. An empty array gives an empty
	 * list, and any JSONException propagates, discarding the entries already parsed.
	 */
	public static List<PackageProductInfo> fromQYJSON(WeakJSONArray json) throws JSONException {
		List<PackageProductInfo> PackageProductInfoList = new ArrayList<PackageProductInfo>();
		
		int length = json.length();
		for (int index = 0; index < length; index++) {
			PackageProductInfo obj = new PackageProductInfo();
			WeakJSONObject json_single = json.getWeakJSONObject(index);
			obj.sku12 = json_single.getString("sku12");
			obj.name = json_single.getString("name");
			obj.qty = json_single.getString("qty");
			obj.photo_url = json_single.getString("photo_url");
			PackageProductInfoList.add(obj);
		}
		return PackageProductInfoList;
	}
}
