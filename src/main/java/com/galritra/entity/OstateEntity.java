/*
 * Turns a server reply shaped as {state, data} into a typed result. state.code and state.errorMsg
 * are copied first. Only for codes 0 and -100 is data mapped onto the class of the sample object
 * passed in, and the stored user token refreshed when a login result exists. Code -200 sends a
 * sticky other-login broadcast, and every other code clears obj.
 */
package com.galritra.entity;

import android.content.Intent;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class OstateEntity<T> {
	public int code;
	public String message;
	public T obj;
	public String objJson = "";

	public OstateEntity(T o) {
		this.obj = o;
	}

	/**
	 * The sample o supplies only its runtime class to JSONHelper.parseObject, so it must be
	 * non-null when the code is 0 or -100. Returns null when the text is not valid JSON.
	 */
	public static <T> OstateEntity getOstateEntity(String jsonString,
			T o) {
		OstateEntity stateEntity = new OstateEntity<T>(o);

		try {
			JSONObject resultObject = new JSONObject(jsonString);
			JSONObject stateObject = resultObject.optJSONObject("state");

			stateEntity.code = stateObject.optInt("code");
			stateEntity.message = stateObject.optString("errorMsg");

			if (stateEntity.code == 0 || stateEntity.code == -100) {
				JSONObject dataObject = resultObject.optJSONObject("data");
				// objJson keeps the raw data text next to the parsed object, so callers can read
				// either.
				stateEntity.objJson = dataObject.toString();
				stateEntity.obj = JSONHelper.parseObject( dataObject,
						stateEntity.obj.getClass());
				// putUserToken receives the whole reply, not just data, along with the stored
				// login result's userID.
				if (GalriTraCommon.getLoginResult(StringsApp.getInstance()) != null) {
					GalritraCenter.getInstance().helper.putUserToken(resultObject, GalriTraCommon.getLoginResult(
							StringsApp.getInstance()).userID);
				}
			} else if (stateEntity.code == -200) {
				//发送其他端登录的消息,重新登录
				StringsApp.getInstance().sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_action_other_login"));
				stateEntity.obj = null;

			} else {
				stateEntity.obj = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return stateEntity;
	}
}
