package com.galritra.download;

import com.galritra.download.dbcontrol.bean.SQLDownLoadInfo;

/**
 * Progress of a download task. DownLoadManager calls these on the main thread.
 */
public interface DownLoadListener {

	void onStart(SQLDownLoadInfo sqlDownLoadInfo);

	void onProgress(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

	void onStop(SQLDownLoadInfo sqlDownLoadInfo, boolean isSupportBreakpoint);

	void onError(String message, SQLDownLoadInfo sqlDownLoadInfo);

	void onSuccess(SQLDownLoadInfo sqlDownLoadInfo);
}
