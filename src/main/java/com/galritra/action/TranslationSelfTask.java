/*
 * Runs on a background thread. It sends the message text to the translation service and reads the
 * state code from the JSON reply. When the code is 0, it joins every translatedText with line
 * breaks into content_trans and stores it with translation flag 1. A missing message or content,
 * or any exception, stores flag 3 instead, while a non-zero code returns the state without
 * touching the flag. Whatever the outcome, onPostExecute broadcasts the chat refresh.
 */
package com.galritra.action;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.MessageInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 聊天文字消息自定义翻译: translates a text message the user sent into the language of the other
 * side of the chat, and stores the translation with the message.
 */
public class TranslationSelfTask extends AsyncTask<Object, Object, GalriTraState> {

	MessageInfo info;
	/**目标语言*/
	String lan;

	public TranslationSelfTask(MessageInfo info, String lan) {
		this.info = info;
		this.lan = lan;
	}

	@Override
	protected GalriTraState doInBackground(Object... params) {
		SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
		MessageTable table = new MessageTable(db);
		if (info != null && !StringHelper.isNullOrEmpty(info.content)) {
			try {
				String jsonString = GalriTraCommon.getGalriTraInfo()
						.translation(info.content, lan);
				JSONObject json = new JSONObject(jsonString);
				GalriTraState state = new GalriTraState();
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
					JSONArray arr = json.getJSONObject("data").getJSONArray("translations");
					// Several translations are joined in order with line breaks, e.g. two entries
					// become "first" newline "second".
					StringBuilder trans = new StringBuilder();
					for (int i = 0; i < arr.length(); i++) {
						if (i > 0)
							trans.append("\n");
						trans.append(arr.getJSONObject(i).getString("translatedText"));
					}
					info.content_trans = trans.toString().replace("emoji_", "[emoji_");
					info.setIstranslat(1);
					// The text and the flag are written by two separate updates to the message
					// table.
					table.updataContent_translat(info);
					table.updataIstranslat(info);
				}
				return state;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached only when info or its content is missing, or when the request or parsing threw;
		// flag 3 is stored and null is returned.
		if (info != null) {
			info.setIstranslat(3);
			table.updataIstranslat(info);
		}
		return null;
	}

	@Override
	protected void onPostExecute(GalriTraState result) {
		//刷新聊天页面消息
		Intent intent = new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter");
		StringsApp.getInstance().sendBroadcast(intent);
	}
}
