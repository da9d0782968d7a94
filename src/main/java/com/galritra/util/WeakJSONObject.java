/*
 * Wraps an org.json JSONObject so fields are read through PrimitiveTypeHelper and StringHelper
 * conversions rather than strict JSONObject typing. Nested values come back as WeakJSONObject or
 * WeakJSONArray. Reading an absent name through get throws JSONException, so callers check has
 * first when a field is optional.
 */
package com.galritra.util;

import org.json.JSONException;
import org.json.JSONObject;

public class WeakJSONObject {
	private final JSONObject mInner;
	
	public WeakJSONObject(String json) throws JSONException {
		mInner = new JSONObject(json);
	}
	
	public WeakJSONObject(JSONObject aJsonObject) {
		mInner = aJsonObject;
	}
	
	public boolean has(String name) {
		return mInner.has(name);
	}
	
	public boolean getBoolean(String name) throws JSONException {
		return PrimitiveTypeHelper.parseBoolean(mInner.get(name));
	}
	
	public double getDouble(String name) throws JSONException {
		return PrimitiveTypeHelper.parseDouble(mInner.get(name));
	}
	
	public int getInt(String name) throws JSONException {
		return PrimitiveTypeHelper.parseInteger(mInner.get(name));
	}
	
	public int getInt(String name, int defaultValue) throws JSONException {
		return PrimitiveTypeHelper.parseInteger(mInner.get(name), defaultValue);
	}
	
	public WeakJSONArray getWeakJSONArray(String name) throws JSONException {
		// isNull is true for a missing name as well as for a JSON null, so both return null
		// without throwing.
		return (mInner.isNull(name)) ? null : new WeakJSONArray(
				mInner.getJSONArray(name));
	}
	
	public WeakJSONObject getWeakJSONObject(String name) throws JSONException {
		return (mInner.isNull(name)) ? null : new WeakJSONObject(
                mInner.getJSONObject(name));
	}
	
	public long getLong(String name) throws JSONException {
		return PrimitiveTypeHelper.parseLong(mInner.get(name));
	}
	
	public String getString(String name) throws JSONException {

		// A JSON null becomes the text "null" here. Any casing of "null", including a stored
		// string "NULL", returns "".
		String value = String.valueOf(mInner.get(name));
		String defaultStr = "";
		if (StringHelper.isNullOrEmpty(value) || "null".equalsIgnoreCase(value))
			return defaultStr;

		return StringHelper.toString(mInner.get(name));
	}
	
    public String toString()
    {
		return mInner.toString();
    }

	public Object get(String name) throws JSONException{
		return mInner.get(name);
	}
}
