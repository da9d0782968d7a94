/*
 * Parses a help question from raw JSON text rather than a JSONObject; code and content keep 0 and
 * null when their keys are missing or null.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A help question: {"code": 0, "content": "..."}; code 0 is the greeting.
 */
public class HelpQuestion implements Serializable {

	private static final long serialVersionUID = 1464356475465L;
	public int code;
	public String content;

	public HelpQuestion(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (!object.isNull("code"))
				code = object.getInt("code");
			if (!object.isNull("content"))
				content = object.getString("content");
		} catch (JSONException e) {
			// Malformed text is only printed, so the question keeps its defaults.
			e.printStackTrace();
		}
	}
}
