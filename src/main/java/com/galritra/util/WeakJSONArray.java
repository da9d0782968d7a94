/*
 * Wraps an org.json JSONArray and hands each element to PrimitiveTypeHelper or StringHelper for
 * conversion, so callers get typed values from loosely typed JSON. Nested arrays and objects come
 * back wrapped in the same lenient classes.
 */
package com.galritra.util;

import org.json.JSONArray;
import org.json.JSONException;

public class WeakJSONArray {
	private final JSONArray mInner;
	
	public WeakJSONArray(String json) throws JSONException {
		mInner = new JSONArray(json);
	}
	
	public WeakJSONArray(JSONArray aJsonArray) {
		mInner = aJsonArray;
	}
	
	public int length() {
		return mInner.length();
	}
	
	public boolean getBoolean(int index) throws JSONException {
		return PrimitiveTypeHelper.parseBoolean(mInner.get(index));
	}
	
	public double getDouble(int index) throws JSONException {
		return PrimitiveTypeHelper.parseDouble(mInner.get(index));
	}
	
	public int getInt(int index) throws JSONException {
		return PrimitiveTypeHelper.parseInteger(mInner.get(index));
	}
	
	public WeakJSONArray getWeakJSONArray(int index) throws JSONException {
		// isNull is true both for a JSON null and for an index outside the array, so either case
		// gives null instead of an exception.
		return (mInner.isNull(index)) ? null : new WeakJSONArray(
				mInner.getJSONArray(index));
	}
	
	public WeakJSONObject getWeakJSONObject(int index) throws JSONException {
		return (mInner.isNull(index)) ? null : new WeakJSONObject(
                mInner.getJSONObject(index));
	}
	
	public long getLong(int index) throws JSONException {
		return PrimitiveTypeHelper.parseLong(mInner.get(index));
	}
	
	public String getString(int index) throws JSONException {
		// A JSON null element arrives as JSONObject.NULL, whose toString is "null".
		// WeakJSONObject.getString returns "" in that case instead.
		return StringHelper.toString(mInner.get(index));
	}

	public String toString() {
		return mInner.toString();
	}
}
