/*
 * Asks the server in the background to make the given uid a friend, then sends a sticky broadcast
 * that refreshes the contacts tab.
 */
package com.galritra.action;

import android.content.Intent;
import android.os.AsyncTask;

import com.galritra.StringsApp;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class BeFriendTask extends AsyncTask<Object, Object, Object> {

    String uid = "";

    public BeFriendTask(String uid){
        this.uid = uid;
    }

    @Override
    protected Object doInBackground(Object... arg0) {
        // A null or empty uid skips the server call but returns null, which still counts as
        // success below.
        if(!StringHelper.isNullOrEmpty(uid)){
            try {
                GalriTraCommon.getGalriTraInfo().beFriend(uid);
            } catch (GalriTraException e) {
                e.printStackTrace();
                // Returning the exception lets onPostExecute, on the main thread, tell failure
                // apart from success.
                return e;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object state) {
        if (!(state instanceof GalriTraException)) {
            Intent intent = new Intent("ContactsTab_refresh_and_update");
            StringsApp.getInstance().sendStickyBroadcast(intent);
        }
        super.onPostExecute(state);
    }
}
