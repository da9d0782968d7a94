/*
 * Parses the country list reply into mState and mCountryList, handing the "data" array to
 * Country.constructList.
 */
package com.galritra.entity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the country list: "state" and "data" = array of countries.
 */
public class CountryList {
	public GalriTraState mState;
	public List<Country> mCountryList;

	public CountryList(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				// mCountryList stays null when "data" is missing or null.
				mCountryList = Country.constructList(json.getJSONArray("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
