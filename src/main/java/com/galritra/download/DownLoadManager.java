package com.galritra.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galritra.download.dbcontrol.bean.SQLDownLoadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads files in the background, one thread per task. A task writes into a temporary file
 * beside its target and moves it into place when complete. With breakpoint support on, a task
 * that was stopped continues from the bytes it already has (HTTP Range). Listener calls are
 * posted to the main thread.
 */
public class DownLoadManager {
	private static final String TAG = "DownLoadManager";
	/** The message onError reports when the finished file cannot be moved into place. */
	public static final String ERROR_MOVE_FILE = "转移文件失败";
	private static final String TEMP_SUFFIX = ".download";

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Task> tasks = new HashMap<String, Task>();
	private String userID = "";
	private boolean supportBreakpoint = false;

	/** Later tasks belong to this user. */
	public synchronized void changeUser(String userID) {
		this.userID = userID;
	}

	public synchronized void setSupportBreakpoint(boolean supportBreakpoint) {
		this.supportBreakpoint = supportBreakpoint;
	}

	/**
	 * Adds a task that downloads url to filePath/fileName. A task with the same id is replaced
	 * unless it is running.
	 */
	public synchronized void addTask(String taskID, String url, String fileName, String filePath) {
		Task old = tasks.get(taskID);
		if (old != null && old.running)
			return;
		SQLDownLoadInfo info = new SQLDownLoadInfo();
		info.setTaskID(taskID);
		info.setUserID(userID);
		info.setUrl(url);
		info.setFileName(fileName);
		info.setFilePath(filePath);
		tasks.put(taskID, new Task(info, old != null ? old.listener : null));
	}

	public synchronized void setSingleTaskListener(String taskID, DownLoadListener listener) {
		Task task = tasks.get(taskID);
		if (task != null)
			task.listener = listener;
	}

	public synchronized void startTask(String taskID) {
		Task task = tasks.get(taskID);
		if (task == null || task.running)
			return;
		task.running = true;
		task.stopped = false;
		new Thread(task, "download-" + taskID).start();
	}

	/** Stops the task and removes it with its partial file. */
	public synchronized void deleteTask(String taskID) {
		Task task = tasks.remove(taskID);
		if (task != null) {
			task.stopped = true;
			task.tempFile().delete();
		}
	}

	/** Stops every task (the service is going away). */
	public synchronized void stopAllTask() {
		for (Task task : tasks.values())
			task.stopped = true;
	}

	private class Task implements Runnable {
		final SQLDownLoadInfo info;
		volatile DownLoadListener listener;
		volatile boolean running = false;
		volatile boolean stopped = false;

		Task(SQLDownLoadInfo info, DownLoadListener listener) {
			this.info = info;
			this.listener = listener;
		}

		File tempFile() {
			return new File(info.getFilePath(), info.getFileName() + TEMP_SUFFIX);
		}

		@Override
		public void run() {
			boolean breakpoint;
			synchronized (DownLoadManager.this) {
				breakpoint = supportBreakpoint;
			}
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				File dir = new File(info.getFilePath());
				if (!dir.exists() && !dir.mkdirs())
					throw new IOException("cannot create " + dir);
				File temp = tempFile();
				long done = breakpoint && temp.exists() ? temp.length() : 0;
				conn = (HttpURLConnection) new URL(info.getUrl()).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				if (done > 0)
					conn.setRequestProperty("Range", "bytes=" + done + "-");
				int code = conn.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
					throw new IOException("HTTP " + code);
				if (code == HttpURLConnection.HTTP_OK)
					done = 0;
				long length = conn.getContentLength();
				info.setDownloadSize(done);
				info.setFileSize(length >= 0 ? done + length : 0);
				post(0, null);
				in = conn.getInputStream();
				out = new FileOutputStream(temp, done > 0);
				byte[] buffer = new byte[8192];
				int n;
				long lastPost = 0;
				while ((n = in.read(buffer)) != -1) {
					if (stopped) {
						out.close();
						out = null;
						post(2, null);
						return;
					}
					out.write(buffer, 0, n);
					done += n;
					info.setDownloadSize(done);
					long now = System.currentTimeMillis();
					if (now - lastPost > 200) {
						lastPost = now;
						post(1, null);
					}
				}
				out.close();
				out = null;
				if (info.getFileSize() == 0)
					info.setFileSize(done);
				post(1, null);
				File target = new File(dir, info.getFileName());
				if (target.exists())
					target.delete();
				if (!temp.renameTo(target)) {
					post(3, ERROR_MOVE_FILE);
					return;
				}
				post(4, null);
			} catch (Exception e) {
				Log.e(TAG, "download failed: " + info.getUrl(), e);
				post(3, e.getMessage() != null ? e.getMessage() : e.toString());
			} finally {
				running = false;
				try {
					if (in != null)
						in.close();
					if (out != null)
						out.close();
				} catch (IOException e) {
				}
				if (conn != null)
					conn.disconnect();
			}
		}

		/** 0 start, 1 progress, 2 stop, 3 error, 4 success */
		private void post(final int what, final String message) {
			final boolean breakpoint;
			synchronized (DownLoadManager.this) {
				breakpoint = supportBreakpoint;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					DownLoadListener l = listener;
					if (l == null)
						return;
					switch (what) {
					case 0:
						l.onStart(info);
						break;
					case 1:
						l.onProgress(info, breakpoint);
						break;
					case 2:
						l.onStop(info, breakpoint);
						break;
					case 3:
						l.onError(message, info);
						break;
					case 4:
						l.onSuccess(info);
						break;
					}
				}
			});
		}
	}
}
