/*
 * Parses an order summary from a JSON string into public fields. It keeps the raw string so that
 * getJsonString can return it unchanged.
 */
package com.galritra.entity;

import com.galritra.util.StringHelper;

import org.json.JSONObject;

public class ChatOrder {

	public String orderno;
	public String salename;
	public String ordertime;
	public String amt;
	public String image;
	public int procount;
	public String orderId;
	private String jsonString;
	
	/**
	 * When StringHelper.isNullOrEmpty rejects the input, nothing is parsed, jsonString stays null
	 * and procount stays 0. The JSON key orderid is lower-case while the field is orderId. Parse
	 * errors are printed and swallowed.
	 */
	public ChatOrder(String JsonString){
		
		if(!StringHelper.isNullOrEmpty(JsonString)){
			jsonString = JsonString;
			
			try {
				JSONObject object = new JSONObject(JsonString);
				
				if(!object.isNull("orderno")){
					orderno = object.optString("orderno");
				}
				if(!object.isNull("salename")){
					salename = object.optString("salename");
				}
				if(!object.isNull("ordertime")){
					ordertime = object.optString("ordertime");
				}
				if(!object.isNull("amt")){
					amt = object.optString("amt");
				}
				if(!object.isNull("image")){
					image = object.optString("image");
				}
				if(!object.isNull("procount")){
					procount = object.optInt("procount");
				}
				if(!object.isNull("orderid")){
					orderId = object.optString("orderid");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public String getJsonString(){
		return jsonString;
	}
	
}
