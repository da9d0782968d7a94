package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A picked map position, sent as the content of a location message (type 4).
 */
public class MapInfo implements Serializable {

	private static final long serialVersionUID = 1464356475464L;
	public double lat;
	public double lng;
	public String address;

	/**
	 * The message content of a location: {"lat": .., "lng": .., "address": ..}.
	 */
	public static String getInfo(MapInfo mapInfo) {
		JSONObject object = new JSONObject();
		try {
			object.put("lat", mapInfo.lat);
			object.put("lng", mapInfo.lng);
			object.put("address", mapInfo.address == null ? "" : mapInfo.address);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
