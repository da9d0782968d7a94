/*
 * Finds a working server host. It fetches the host list from the REST service and starts one Task
 * per host. The first host whose probe gives a non-null answer is stored as the current host and
 * passed to onSuccess. The tasks list is shared by the list subscriber and every Task's
 * onPostExecute, and its contents decide both the winner and when onFaild fires. A failed list
 * request calls onFaild directly.
 */
package com.galritra.action;

import android.util.Log;

import com.galritra.entity.Hosts;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public abstract class GetHostTask {
    /**
     * Holds the probes still in play. It is emptied once a winner is found, so any later result
     * finds a list that no longer contains itself.
     */
    List<Task> tasks = new ArrayList<Task>();


    public void execute() {
        RestAPI.getInstance().galriTraService().GetUrlList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<Hosts>>>() {
                    @Override
                    public void call(ResponseData<List<Hosts>> listResponseData) {
                        for (int i = 0; i < listResponseData.data.size(); i++) {
                            Hosts h = listResponseData.data.get(i);
                            // Each probe targets the host with a trailing slash added. For
                            // example, o2oHost "h" becomes "h/", and that same string is what
                            // onSuccess receives.
                            tasks.add(new Task(h.o2oHost + "/"));
                        }
                        for(Task t:tasks){
                            t.execute();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onFaild();
                    }
                });
    }

    public abstract void onSuccess(String ip);

    public abstract void onFaild();

    private class Task extends AsyncTask {
        String ip;

        public Task(String ip) {
            this.ip = ip;
        }

        @Override
        protected Object doInBackground(Object[] params) throws UnsupportedEncodingException {

            String s = null;
            // Any exception from questHostIp is swallowed, so a thrown error and a null answer
            // both count as a failed probe.
            try {
                s = GalriTraCommon.getGalriTraInfo().questHostIp(ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.d("url____0   ip ",ip);
            if (o != null) {
                // the first host that answers wins; later answers are ignored
                if (tasks.contains(this)) {
                    GalriTraCommon.getGalriTraInfo().setHost_ip(ip);
                    Log.d("url____1   ip ",ip);
                    onSuccess(ip);
                }
                tasks.clear();
            } else {
                // A failed probe drops out while others remain, and only the last one left calls
                // onFaild. With three hosts all failing, the size goes from 3 to 2 to 1, and the
                // third failure calls onFaild.
                if (tasks.size() > 1) {
                    tasks.remove(this);
                } else if (tasks.contains(this)) {
                    onFaild();
                }
            }
        }
    }

}
