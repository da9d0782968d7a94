/*
 * Chat product that converts both ways between JSON text and fields. The string constructor reads
 * the keys named by the PRODUCT_* constants, and getJsonString writes the values back under the
 * same keys. All values, including count and id, are kept as strings.
 */
package com.galritra.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatProduct {

	/**
	 * These constants are the only source of the JSON keys for both parsing and serialising, so
	 * renaming one changes the format in both directions.
	 */
	public static final String PRODUCT_NAME="name";
	public static final String PRODUCT_IMG="image";
	public static final String PRODUCT_PRISE="prise";
	public static final String PRODUCT_COUNT="count";
	public static final String PRODUCT_ID="id";
	
	private String name ="";
	private String image ="";
	private String prise ="";
	private String count ="";
	private String Id ="";
	
	
	/**
	 * Fields start as empty strings, so a missing or JSON-null key stays empty. A malformed string
	 * is printed, and the remaining fields stay empty.
	 */
	public ChatProduct(String json){
		
		try {
			JSONObject jsonObject = new JSONObject(json);
			
			if(!jsonObject.isNull(PRODUCT_NAME)){
				name = jsonObject.getString(PRODUCT_NAME);
			}
			if(!jsonObject.isNull(PRODUCT_IMG)){
				image = jsonObject.getString(PRODUCT_IMG);
			}
			if(!jsonObject.isNull(PRODUCT_PRISE)){
				prise = jsonObject.getString(PRODUCT_PRISE);
			}
			if(!jsonObject.isNull(PRODUCT_COUNT)){
				count = jsonObject.getString(PRODUCT_COUNT);
			}
			if(!jsonObject.isNull(PRODUCT_ID)){
				Id = jsonObject.getString(PRODUCT_ID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * This constructor stores its arguments as given, so fields can be null. getJsonString then
	 * drops those keys, except a null id, which String.valueOf writes as the text "null".
	 */
	public ChatProduct(String name, String image, String prise, String count,
			String id) {
		super();
		this.name = name;
		this.image = image;
		this.prise = prise;
		this.count = count;
		Id = id;
	}
	

	/**
	 * Returns null only if a put throws JSONException, which is printed.
	 */
	public String getJsonString(){
		
		String jsonStr = null;
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put(PRODUCT_NAME, name);
			jsonObject.put(PRODUCT_IMG, image);
			jsonObject.put(PRODUCT_PRISE, prise);
			jsonObject.put(PRODUCT_COUNT,count);
			jsonObject.put(PRODUCT_ID,String.valueOf(Id));
			jsonStr = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonStr;
	}

	
	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getPrise() {
		return prise;
	}

	public String getCount() {
		return count;
	}

	public String getId() {
		return Id;
	}
	
	
}
