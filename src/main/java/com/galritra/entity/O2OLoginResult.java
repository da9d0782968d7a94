/*
 * Parses a login reply string: its "data" object becomes o2OLogin and its "state" object becomes
 * mState. Each stays null when its key is missing or JSON null, or when the text fails to parse.
 */
package com.galritra.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class O2OLoginResult implements Serializable{

	private static final long serialVersionUID = 113454353454L;
	public O2OLogin o2OLogin;
	public GalriTraState mState;
	
	public O2OLoginResult(){
		
	}
	
	public O2OLoginResult(String reString) {
		try {
			JSONObject object = new JSONObject(reString);
			if(!object.isNull("data")){
				o2OLogin = new O2OLogin(object.getJSONObject("data"));
			}
			if(!object.isNull("state")){
				mState = new GalriTraState(object.getJSONObject("state"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
