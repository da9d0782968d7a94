package com.galritra.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent the country table
 */
public class Country implements Serializable {
	
	private static final long serialVersionUID = -146445435454L;
	/**
	 * Country id
	 */
	public String countryID;
	
	/**
	 * Country name
	 */
	public String country;
	
	public Country() {
	}
	
	/**
	 * Create country instances using the json
	 * 
	 * @param jobj
	 */
	public Country(JSONObject jobj) {
		// If countryID is missing, both fields stay null. If only country is missing, countryID is
		// kept.
		try {
			this.countryID = jobj.getString("countryID");
			this.country = jobj.getString("country");
		} catch (JSONException je) {
			je.printStackTrace();
		}
	}
	
	/**
	 * Create list which contain all country elements
	 * 
	 * @param jarr
	 * @return List instance if success or null if error occurs
	 */
	public static List<Country> constructList(JSONArray jarr) {
		// An empty array gives an empty list. If any element is not an object, the result is null
		// rather than a partial list.
		List<Country> countries = null;
		try {
			countries = new ArrayList<Country>();
			for (int i = 0, size = jarr.length(); i < size; i++) {
				JSONObject jobj = jarr.getJSONObject(i);
				countries.add(new Country(jobj));
			}
		} catch (JSONException je) {
			je.printStackTrace();
			countries = null;
		}
		
		return countries;
	}
}
