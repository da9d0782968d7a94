package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reply of the user calls (login, find user ...): "state" into mState, "data" into mLogin.
 */
public class LoginResult implements Serializable {

	private static final long serialVersionUID = 1346457541L;
	public Login mLogin;
	public GalriTraState mState;

	public LoginResult() {
	}

	/**
	 * Each field stays null when its key is missing or JSON null.
	 */
	public LoginResult(String reString) {
		try {
			JSONObject json = new JSONObject(reString);
			if (!json.isNull("state")) {
				mState = new GalriTraState(json.getJSONObject("state"));
			}
			if (!json.isNull("data")) {
				mLogin = new Login(json.getJSONObject("data"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
