/*
 * List version of the {state, data} reply parser. It copies code and errorMsg and, for codes 0 and
 * -100, maps the data array into a List of the sample object's class through
 * JSONHelper.parseArray. Success also refreshes the stored user token when a login result exists,
 * and code -200 sends a sticky broadcast asking for a new login. Empty input and invalid JSON both
 * give null.
 */
package com.galritra.entity;

import android.content.Intent;
import android.text.TextUtils;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.JSONHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OstateEntityList<T> {
    public int code;
    public String message;
    public T obj;
    public  List<T> objs;
    
    public OstateEntityList(T o){
        this.obj = o;
    }
    
    
    public static <T>OstateEntityList getOstateEntityList(String jsonString,T o){
        
        // Null or empty text returns null before any parsing or broadcast.
        if(TextUtils.isEmpty(jsonString)) return null;
        
        OstateEntityList stateEntity = new OstateEntityList<T>(o);
        
        try {
            JSONObject resultObject = new JSONObject(jsonString);
            JSONObject stateObject = resultObject.optJSONObject("state");
            
            stateEntity.code = stateObject.optInt("code");
            stateEntity.message = stateObject.optString("errorMsg");
            
            // For codes other than 0 and -100, objs stays null and obj keeps the sample object;
            // the single-object parser clears obj instead.
            if(stateEntity.code== 0|| stateEntity.code ==-100){
                JSONArray dataList = resultObject.optJSONArray("data");
                // Arrays.asList returns a fixed-size list backed by the parsed array, so callers
                // can replace items but cannot add or remove them.
                stateEntity.objs = Arrays.asList(JSONHelper.parseArray(dataList,stateEntity.obj.getClass()));

				if (GalriTraCommon.getLoginResult(StringsApp.getInstance()) != null) {
					GalritraCenter.getInstance().helper.putUserToken(resultObject, GalriTraCommon.getLoginResult(
							StringsApp.getInstance()).userID);
				}
            }else if (stateEntity.code == -200) {
            	//发送其他端登录的消息,重新登录
				StringsApp.getInstance().sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_action_other_login"));
			}
            
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        
        return stateEntity;
    }
    
    
}
