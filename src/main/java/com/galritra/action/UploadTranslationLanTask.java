/*
 * Sends the uid to the service's changeAppChatLang call off the main thread. Errors are only
 * printed, the result is always null, and onPostExecute does nothing with it.
 */
package com.galritra.action;

import android.os.AsyncTask;

import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;

/**
 * 上传默认的翻译语言. 即改变默认翻译语言
 */
public class UploadTranslationLanTask extends AsyncTask<Object, Object, GalriTraState> {

	String uid;

	public UploadTranslationLanTask(String uid) {
		this.uid = uid;
	}

	@Override
	protected GalriTraState doInBackground(Object[] params) {
		try {
			GalriTraCommon.getGalriTraInfo().changeAppChatLang(uid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(GalriTraState result) {
	}

}
