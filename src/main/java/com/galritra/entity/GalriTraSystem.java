/*
 * Describes one system entry by id, name and API URL, and builds lists of these entries from a
 * JSON array. Each field is copied only when its key is present and non-null; otherwise it stays
 * null.
 */
package com.galritra.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 动容系统，一般一个动容系统对应一个域名或一个分站
 *
 */
public class GalriTraSystem implements Serializable {

	private static final long serialVersionUID = 148674354545L;
	public String id;
	public String name;
	public String apiurl;
	public GalriTraSystem() {
	
	}
	public GalriTraSystem(JSONObject json) {
		try {
			if(!json.isNull("id")) {
				id = json.getString("id");
			}
			if(!json.isNull("name")) {
				name = json.getString("name");
			}
			if(!json.isNull("apiurl")) {
				apiurl = json.getString("apiurl");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns the entries in array order, or null if any element is not a JSON object, so callers
	 * never receive a partly filled list; an empty array gives an empty list.
	 */
	public static List<GalriTraSystem> constructSystemList(JSONArray array) {
		List<GalriTraSystem> list = null;
		try {
			list = new ArrayList<GalriTraSystem>();
			GalriTraSystem s = null;
			for (int i = 0, size = array.length(); i < size; i++) {
				s = new GalriTraSystem(array.getJSONObject(i));
				list.add(s);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
			list = null;
		}
		return list;
	}
}
