/*
 * Fetches the current user's business-zone status from the server, saves two flags in shared
 * preferences and re-sends the result as a sticky broadcast. doInBackground copies fields from the
 * JSON "state" and "data" objects into the extras of an Intent. onPostExecute turns
 * NewSharingCount and IsNew into booleans, commits them, refreshes the found tab and replaces any
 * earlier sticky broadcast with the new Intent.
 */
package com.galritra.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.galritra.StringsApp;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 判断是否要显示去过朋友圈....
 */
public class GetBusinessZoneTask extends AsyncTask<Object,Object,Intent> {

    private String uid;
    private Context context;
    public GetBusinessZoneTask(Context context,String userid){
        this.uid = userid;
        this.context = context;
    }


    protected Intent doInBackground(Object... arg0) {
        Intent intent = new Intent();
        // With no network an empty Intent comes back, so both flags are saved as false and the
        // broadcast is still sent.
        if(GalriTraCommon.verifyNetwork(context)) {
            try {
                String json = GalriTraCommon.getGalriTraInfo().updateShangquan(GalriTraCommon.getUserId(context));
                if (json != null&&!json.isEmpty()) {
                    JSONObject jsonobj=new JSONObject(json);
                    JSONObject data=jsonobj.getJSONObject("data");
                    JSONObject errorMsg=jsonobj.getJSONObject("state");
                    intent.putExtra("errorMsg", errorMsg.getString("errorMsg"));
                    intent.putExtra("code",errorMsg.getInt("code"));
                    intent.putExtra("IsNew",data.getBoolean("IsNew"));
                    intent.putExtra("NewSharingCount",data.getInt("NewSharingCount"));
                    intent.putExtra("UserImage",data.getString("UserImage"));
                }
            } catch (GalriTraException e) {
                // A server error leaves only errorMsg on the Intent, so both flags also become
                // false.
                intent.putExtra("errorMsg", e.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing key returns null, and onPostExecute then skips the
                // saving and the broadcast.
                return null;
            }
        }
        return intent;
    }

    @Override
    protected void onPostExecute(Intent intent) {
        if (intent == null) {
            return;
        }
        SharedPreferences foundtab = StringsApp.getInstance().getSharedPreferences("FOUNDTAB_ACTIVITY_SHAREPREFRENCE",
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = foundtab.edit();
        // Any positive count sets the flag, so 3 gives true and 0 or a missing extra gives false.
        if (intent.getIntExtra("NewSharingCount", 0) > 0) {
            ed.putBoolean("NewSharingCount", true);
        }else {
            ed.putBoolean("NewSharingCount", false);
        }
        if(intent.getBooleanExtra("IsNew", false) ){
            ed.putBoolean("IsNew",true);
        }else{
            ed.putBoolean("IsNew",false);
        }
        ed.commit();
        // The action is set here because the Intent built in the background had none.
        intent.setAction("O2OFOUNDTAB_ACTIVITY_REFRESH");
        StringsApp.getInstance().updateFoundTab();
        // Removing the old sticky Intent first means receivers that register later get only the
        // newest one.
        context.removeStickyBroadcast(intent);
        context.sendStickyBroadcast(intent);
    }

}
