/*
 * Collects operation entries as a JSON array of objects with "Code" and "Time" keys.
 * setCodeAndTime builds one entry and appends it, and getOperation turns the whole array into
 * text.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationRecord implements Serializable {
	
	private JSONArray operations;
	
	private void setOperation(JSONObject operationJson) {
		if (this.operations == null) {
			this.operations = new JSONArray();
		}
		this.operations.put(operationJson);
	}
	
	/**
	 * Throws NullPointerException until setCodeAndTime or setOperations has run, because
	 * operations starts null.
	 */
	public String getOperation() {
		return this.operations.toString();
	}
	public void setOperations(JSONArray operations) {
		this.operations = operations;
	}
	
	public void setCodeAndTime(String code, String startTime) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("Code", code);
			obj.put("Time", startTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setOperation(obj);
	}
}
