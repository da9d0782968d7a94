/*
 * Rebuilds a new APK in the background by applying a patch file to the installed package's source
 * APK, then checks that the new APK's signature matches the installed one. doInBackground returns
 * one of four result codes. onPostExecute forwards the outcome to the handler as an empty message:
 * SUCCESS (10) on success, and FAIL_GET_SOURCE (-3) for each of the three failure codes. The patch
 * file and output APK both live under StringConstants.APKDOWNPATH.
 */
package com.galritra.o2o;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.galritra.constant.StringConstants;
import com.galritra.global.AsyncTask;

import java.io.File;
import java.io.IOException;

public class UpdateApkTask  extends AsyncTask<String, Void, Integer> {
	private Context context;
	private Handler handler;
	private static final int SUCCESS=10;
	
	private static final int FAIL_SING=-1;
	private static final int FAIL_ERROR=-2;
	private static final int FAIL_GET_SOURCE=-3;
	/**
	 * PATH ends with a separator, so the two file names below are appended directly.
	 */
	public static final String PATH=StringConstants.APKDOWNPATH+File.separator;
	public static final String NEW_APK_PATH=PATH+"GalriTra_new.apk";
	public static final String PATCH_PATH=PATH+"GalriTra.patch";
	
	public UpdateApkTask(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		String oldApkSource=Utils.getSourceApkPath(context,context.getPackageName());
		
		// An empty or null path means no source APK is available to patch, so the task stops
		// before touching any file.
		if(TextUtils.isEmpty(oldApkSource)){
			/**获取不到用户安装的旧版本的Apk*/
			return FAIL_GET_SOURCE;
		}else{
			/**合并apk*/
			int patchResult=-1;
			// patchResult stays -1 if an IOException is thrown, which leads to FAIL_ERROR; only 0
			// counts as success.
			try {
				patchResult = BatchUtils.applyPatchToOwn(context, NEW_APK_PATH, PATCH_PATH);
				Log.e("inred", "patchResult"+patchResult);
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(patchResult==0){
				/**合并成功,判读签名是否一致*/
				String signatureNew=Utils.getUnInstalledApkSignature(NEW_APK_PATH);
				String signatureSource=Utils.getInstalledApkSignature(context,context.getPackageName());
				// Both signatures must be non-empty and equal, so a missing signature on either
				// side yields FAIL_SING.
				if(!TextUtils.isEmpty(signatureNew)&&!TextUtils.isEmpty(signatureSource)&&signatureNew.equals(signatureSource)){
					return SUCCESS;
				}else{
					return FAIL_SING;
				}
			}else{
				return FAIL_ERROR;
			}
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		// Only the four codes from doInBackground reach a case; any other value sends no message.
		switch (result) {
		case FAIL_GET_SOURCE:
			handler.sendEmptyMessage(FAIL_GET_SOURCE);
			break;
		case FAIL_ERROR:
			handler.sendEmptyMessage(FAIL_GET_SOURCE);
			break;
		case FAIL_SING:
			handler.sendEmptyMessage(FAIL_GET_SOURCE);
			break;
		case SUCCESS:
			handler.sendEmptyMessage(SUCCESS);
			break;

		default:
			break;
		}
	}
}
