/*
 * Parses a {state, data} reply without typing the data. code comes from state.code, data keeps the
 * raw "data" object for codes 0 and -100, and message takes errorMsg for other codes. Success
 * refreshes the user token; -200 broadcasts the other-login action.
 */
package com.galritra.entity;

import android.content.Intent;
import android.text.TextUtils;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;

import org.json.JSONObject;

public class OstateNomalEntity {
	
	public OstateNomalEntity(String jsonString){
		try {
			if(!TextUtils.isEmpty(jsonString)){
				JSONObject resultObject = new JSONObject(jsonString);
				JSONObject stateObject = resultObject.optJSONObject("state");
				code = stateObject.optInt("code");
				if(code== 0 || code== -100){
					data = resultObject.optJSONObject("data");
					if (GalriTraCommon.getLoginResult(StringsApp.getInstance()) != null) {
						GalritraCenter.getInstance().helper.putUserToken(resultObject, GalriTraCommon.getLoginResult(
								StringsApp.getInstance()).userID);
					}
				}else if(code == -200){
					
					//发送其他端登录的消息,重新登录
					StringsApp.getInstance().sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_action_other_login"));
					// Code -200 leaves message empty instead of the server's errorMsg.
					message = "";
				}else{
					message = stateObject.optString("errorMsg");
				}
			}
		} catch (Exception e) {
			// Any exception is only printed; if the state object is missing, code stays -1.
			e.printStackTrace();
		}
	}

	/**
	 * Field initializers run before the constructor body despite being placed after it, so -1
	 * survives only for empty input or a failure before code is read.
	 */
	public int code = -1;
	public JSONObject data;
	public String	message;

}
