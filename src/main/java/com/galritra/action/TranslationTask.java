/*
 * Translates a chat text message in the background and records the outcome on its message row.
 * doInBackground sends info.content to the translation service and parses the JSON reply. On code
 * 0 it joins every translatedText into content_trans and marks istranslat 1. Any other code, a
 * parse or network exception, or empty content marks it 3. onPostExecute then broadcasts the chat
 * refresh action whatever the result, so the list rereads the stored status.
 */
package com.galritra.action;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天文字消息
 */
public class TranslationTask extends AsyncTask<Object, Object, GalriTraState> {

	MessageInfo info;

	public TranslationTask(MessageInfo info) {
		this.info = info;
	}

	@Override
	protected GalriTraState doInBackground(Object[] params) {

		if (!StringHelper.isNullOrEmpty(info.content)) {

			try {

				String jsonString = GalriTraCommon.getGalriTraInfo()
						.translation(info.content);
				String str_trans = "";
				JSONObject json = new JSONObject(jsonString);
				GalriTraState state = new GalriTraState();
				// Without a state object, or without a code inside it, state.code keeps the value
				// GalriTraState starts with.
				if (!json.isNull("state")) {
					JSONObject sp = json.getJSONObject("state");
					if (!sp.isNull("code")) {
						state.code = sp.getInt("code");
					}
					if (!sp.isNull("errorMsg")) {
						state.errorMsg = sp.getString("errorMsg");
					}
				}
				if (state.code == 0) {
					JSONArray arr = json.getJSONObject("data").getJSONArray(
							"translations");
					for (int i = 0; i < arr.length(); i++) {
						JSONObject a = arr.getJSONObject(i);
						// Each translation goes on its own line: for ["a","b"] this builds
						// "a\nb\n", and the trim below leaves "a\nb".
						str_trans += a.getString("translatedText") + "\n";
					}
					if (str_trans.length() > 0) {
						str_trans = str_trans.substring(0,
								str_trans.length() - 1);
					}
					str_trans = str_trans.replace("emoji_", "[emoji_");
					info.content_trans = str_trans;
					info.setIstranslat(1);
					SQLiteDatabase db = DBHelper.getInstance(
							StringsApp.getInstance()).getWritableDatabase();
					MessageTable table = new MessageTable(db);
					table.updataContent_translat(info);
					table.updataIstranslat(info);

				} else {
					info.setIstranslat(3);
					new MessageTable(DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase())
							.updataIstranslat(info);
				}
				// A non-zero code returns here with failed status 3 stored.
				return state;

			} catch (Exception e) {
				// Exceptions, including a missing data or translations key, fall through to the
				// failure path below, which stores 3 and returns null.
				e.printStackTrace();
			}
		}
		info.setIstranslat(3);
		SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance())
				.getWritableDatabase();
		MessageTable table = new MessageTable(db);
		table.updataIstranslat(info);
		return null;

	}

	@Override
	protected void onPostExecute(GalriTraState result) {
		// 消息列表
		Intent intent = new Intent(
				"com.galritra.o2o.com_galritra_chat_refresh_adapter");
		StringsApp.getInstance().sendBroadcast(intent);
	}

}
