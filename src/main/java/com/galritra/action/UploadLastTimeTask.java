/*
 * Runs on the app's own AsyncTask base. It first asks the service to change the cache time for the
 * current uid. It then uploads the send time of the latest received message when that time is not
 * older than the time last saved for this uid.
 */
package com.galritra.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.entity.MessageInfo;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.io.UnsupportedEncodingException;

public class UploadLastTimeTask extends AsyncTask<Object, Object, Object> {

	@Override
	protected Object doInBackground(Object... arg0)
			throws UnsupportedEncodingException {
		// 更新缓存时间
		try {
			// A failure here is only printed, so the last-time upload below still runs.
			GalriTraCommon.getGalriTraInfo().ChangeCacheTime(GalriTraCommon.getUid(StringsApp.getInstance()));
		} catch (Exception e){
			e.printStackTrace();
		}

		SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance())
				.getWritableDatabase();
		MessageTable messageTable = new MessageTable(db);
		MessageInfo info = messageTable.queryLastReceve();
		if (info != null) {
			Long time = info.getSendTime();

			SharedPreferences perferrence = StringsApp.getInstance()
					.getSharedPreferences("the_last_msg_time_to_upload",
							Context.MODE_PRIVATE);
			Long last_time = perferrence.getLong(
					GalriTraCommon.getUid(StringsApp.getInstance()), 0L);
			// Equal times pass too: a stored 0 with a message time of 1000 saves 1000 and uploads
			// "1000", and the same message on the next run uploads again.
			if (last_time <= time) {
				SharedPreferences.Editor editor = perferrence.edit();
				editor.putLong(GalriTraCommon.getUid(StringsApp.getInstance()), time);
				editor.apply();
				try {
					GalriTraCommon.getGalriTraInfo()
							.UpdateOrAddLastTime(
									GalriTraCommon.getUserId(StringsApp.getInstance()),
									String.valueOf(time));
				} catch (GalriTraException e) {
					e.printStackTrace();
				}

			}
		}

		return null;
	}


}
