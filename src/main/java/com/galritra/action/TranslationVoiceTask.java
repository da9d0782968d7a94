/*
 * Translates a voice message from its own language info.lan and stores the outcome on its message
 * row, with no target language passed to the service. doInBackground sends the audio location held
 * in info.content. Code 0 stores the translated audio URL in content_trans, the recognized text in
 * voice_text and the translated text in voice_text_trans, then marks 4. Code 600010 is stored as
 * the status value itself, while other codes, exceptions and empty content mark 3. Unlike
 * TranslationVoiceSelfTask, no status 2 is written first. onPostExecute broadcasts the chat
 * refresh only when a state came back.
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

import org.json.JSONObject;

/**
 * 聊天语音消息
 */
public class TranslationVoiceTask extends AsyncTask<Object, Object, GalriTraState> {

	MessageInfo info;

	public TranslationVoiceTask(MessageInfo info) {
		this.info = info;
	}

	@Override
	protected GalriTraState doInBackground(Object[] params) {

		// A missing source language short-circuits with code -1 and status 3. Because the returned
		// state is non-null, onPostExecute still refreshes the list.
		if (StringHelper.isNullOrEmpty(info.lan)) {
			GalriTraState state = new GalriTraState();
			state.code = -1;
			info.setIstranslat(3);
			SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance())
					.getWritableDatabase();
			MessageTable table = new MessageTable(db);

			table.updataIstranslat(info);
			return state;
		}

		// Empty content skips the request and reaches the failure path below, which returns null
		// and so triggers no broadcast.
		if (!StringHelper.isNullOrEmpty(info.content)) {
			try {
				String url = info.content;

				String jsonString = GalriTraCommon.getGalriTraInfo()
						.translation_voice(url, info.lan);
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

					JSONObject jsontemp = json.getJSONObject("data");
					String TargetAudioFileURL = jsontemp
							.getString("TargetAudioFileURL");
					String OriginalContent = jsontemp
							.getString("OriginalContent");
					String TargetContent = jsontemp.getString("TargetContent");
					// Only the recognized source text loses its line breaks; TargetContent is
					// stored unchanged.
					OriginalContent = OriginalContent.replace("\n", "");
					info.content_trans = TargetAudioFileURL;
					info.voice_text = OriginalContent;
					info.voice_text_trans = TargetContent;
					info.setIstranslat(4);

					SQLiteDatabase db = DBHelper.getInstance(
							StringsApp.getInstance()).getWritableDatabase();
					MessageTable table = new MessageTable(db);
					table.updataVoice_trans(info);
					table.updataIstranslat(info);

				}else if (state.code == 600010) {

					info.setIstranslat(600010);
					SQLiteDatabase db = DBHelper.getInstance(
							StringsApp.getInstance()).getWritableDatabase();
					MessageTable table = new MessageTable(
							db);

					table.updataIstranslat(info);
				} else {
					info.setIstranslat(3);
					new MessageTable(DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase())
							.updataIstranslat(info);
				}
				// Any other non-zero code is stored as failed status 3.
				return state;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		info.setIstranslat(3);
		SQLiteDatabase db = DBHelper
				.getInstance(StringsApp.getInstance()).getWritableDatabase();
		MessageTable table = new MessageTable(
				db);
		table.updataIstranslat(info);
		return null;

	}

	@Override
	protected void onPostExecute(GalriTraState result) {
		// A null result comes only from the exception or empty-content path, and it leaves the
		// chat list unrefreshed.
		if (result != null) {
			if (result.code == 0) {
				//刷新聊天页面消息
				Intent intent = new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter");
				StringsApp.getInstance().sendBroadcast(intent);
			}else {
				//刷新聊天页面消息
				Intent intent = new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter");
				StringsApp.getInstance().sendBroadcast(intent);
				if (!StringHelper.isNullOrEmpty(result.errorMsg)) {
				}
			}
		}

	}
}
