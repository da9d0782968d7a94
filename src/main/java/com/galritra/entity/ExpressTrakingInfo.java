/*
 * Holds shipment tracking data, built from a JSON reply by fromQYJSON: a package status, a ship
 * date and a list of tracking events. Each event copies its index, date text and description from
 * one element of the "events" array.
 */
package com.galritra.entity;

import com.galritra.util.WeakJSONArray;
import com.galritra.util.WeakJSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ExpressTrakingInfo implements Serializable {

/**
  {"package_status":"S","ship_date":"2014-11-07",
  "events":[
  {"index":0,"date":"2014-12-03 22:38:25","desc":"[斯洛文尼亚]离开目的地"},
  {"index":1,"date":"2014-12-03 22:06:01","desc":"[卢森堡]配送中心分拣完成，货已出库"},
  {"index":2,"date":"2014-12-03 03:09:22","desc":"[北京]货已从 分拨中心发出，下一站 [卢森堡]"},
  {"index":3,"date":"2014-12-02 18:17:07","desc":"[北京]货到达[同城转运中心]"},
  {"index":4,"date":"2014-12-02 16:18:55","desc":"[北京]货到达[XX集货中心]"},
  {"index":5,"date":"2014-12-02 13:49:28","desc":"[湖南]货已从 分拨中心发出，下一站 [北京]"},
  ]
  */ 

	public  List<event> eventsArray;
	public  String package_status;
	public  String ship_date;
	
	public static class event {
		public  int index;
		public  String date;
		public  String desc;
	}
	
	public ExpressTrakingInfo() {
		
	}
	
	/**
	 * Reads the two top-level strings first, then walks "events" by position, so the list keeps
	 * the array's order. Any JSONException from the accessors propagates, and no partial object is
	 * returned.
	 */
	public static ExpressTrakingInfo fromQYJSON(WeakJSONObject json) throws JSONException {
		ExpressTrakingInfo obj = new ExpressTrakingInfo();
		// The list is created before parsing, so an empty events array yields an empty list, not
		// null.
		obj.eventsArray = new ArrayList<event>();
		obj.package_status = json.getString("package_status");
		obj.ship_date = json.getString("ship_date");
		
		WeakJSONArray json_array = json.getWeakJSONArray("events");
		int length = json_array.length();
		for (int index = 0; index < length; index++) {
			event event = new event();
			WeakJSONObject json_single = json_array.getWeakJSONObject(index);
			event.index = json_single.getInt("index");
			event.date = json_single.getString("date");
			event.desc = json_single.getString("desc");
			obj.eventsArray.add(event);
		}
		
		return obj;
	}
}
