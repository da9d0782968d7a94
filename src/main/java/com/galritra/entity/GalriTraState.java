package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "state" object of a server reply: {"code": 0, "errorMsg": ""}. Code 0 is success.
 */
public class GalriTraState implements Serializable {

	private static final long serialVersionUID = 1464354621235L;
	public int code;
	public String errorMsg = "";

	public GalriTraState() {
	}

	/**
	 * A missing key keeps its default (code 0, empty errorMsg).
	 */
	public GalriTraState(JSONObject json) {
		try {
			if (!json.isNull("code"))
				code = json.getInt("code");
			if (!json.isNull("errorMsg"))
				errorMsg = json.getString("errorMsg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
