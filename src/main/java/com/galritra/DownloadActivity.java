/*
 * Shows one chat file and either downloads it or opens it. onCreate settles on localFile,
 * preferring the copy in the chat folder and falling back to the sender's path, and the button
 * then opens the file if it exists or starts a download through DownLoadManager. Whether the file
 * exists, together with the downloading flag, decides what showState displays. Each listener
 * callback that ends a download clears the flag and calls showState again, and onDestroy deletes
 * the task only while the flag is still set.
 */
package com.galritra;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.download.DownLoadListener;
import com.galritra.download.DownLoadManager;
import com.galritra.download.dbcontrol.bean.SQLDownLoadInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.File;
import java.util.Locale;

/**
 * A file sent in a chat. Extras: "filename" (the local name), "url" (its address on the server),
 * "loaclepath" (where the sender keeps it, may be empty) and "size" (as shown in the chat). The
 * file is downloaded into GalritraChatFile on external storage, where the chat looks for it; once
 * there (or on the sender's own device) the button opens it with an app that shows its type.
 */
public class DownloadActivity extends SwipeBackActivity {

	private TextView fileNameText;
	private TextView fileSizeText;
	private TextView stateText;
	private ProgressBar progressBar;
	private Button actionBtn;

	private String fileName;
	private String url;
	/**
	 * Starts as the chat-folder path and is replaced by the sender's path only when that one
	 * exists and the chat copy does not. A download starts only while localFile is missing, which
	 * normally means it still points into the chat folder.
	 */
	private File localFile;
	private DownLoadManager manager;
	/**
	 * MD5 of the url, so the same address always maps to the same task id; onDestroy uses it to
	 * delete the task.
	 */
	private String taskId;
	/**
	 * True from the start of a task until onStop, onError or onSuccess. It keeps a second tap from
	 * adding the task again and selects the progress view in showState.
	 */
	private boolean downloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file_layout);
		fileName = getIntent().getStringExtra("filename");
		url = getIntent().getStringExtra("url");
		String senderPath = getIntent().getStringExtra("loaclepath");
		String size = getIntent().getStringExtra("size");

		setNavigationTitle(fileName);
		fileNameText = (TextView) findViewById(R.id.file_name);
		fileSizeText = (TextView) findViewById(R.id.file_size);
		stateText = (TextView) findViewById(R.id.state_text);
		progressBar = (ProgressBar) findViewById(R.id.download_progress);
		actionBtn = (Button) findViewById(R.id.download_btn);
		fileNameText.setText(fileName);
		fileSizeText.setText(StringHelper.isNullOrEmpty(size) ? "" : size);

		// The received file keeps its chat name inside this folder.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/GalritraChatFile");
		localFile = new File(dir, fileName);
		// The sender's own copy needs no download.
		if (!localFile.exists() && !StringHelper.isNullOrEmpty(senderPath) && new File(senderPath).exists())
			localFile = new File(senderPath);

		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Existence is checked on every tap rather than cached, so a file that has
				// finished downloading, or was deleted meanwhile, is handled as it is now.
				if (localFile.exists())
					openFile();
				else if (!downloading)
					download();
			}
		});
		showState();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	/**
	 * The checks run in this order, so a file on disk wins over the downloading flag and the
	 * button reads View once the file is there.
	 */
	private void showState() {
		if (localFile.exists()) {
			stateText.setText(R.string.download_finished);
			progressBar.setVisibility(View.GONE);
			actionBtn.setText(R.string.view);
			actionBtn.setEnabled(true);
		} else if (downloading) {
			stateText.setText(R.string.download_ing);
			progressBar.setVisibility(View.VISIBLE);
			// Only the button's enabled state changes here; its text stays as it was while
			// loading.
			actionBtn.setEnabled(false);
		} else {
			stateText.setText(R.string.do_not_download);
			progressBar.setVisibility(View.GONE);
			actionBtn.setText(R.string.download_file);
			actionBtn.setEnabled(true);
		}
	}

	private void download() {
		if (!GalriTraCommon.verifyNetwork(this)) {
			showToast(R.string.network_error);
			return;
		}
		// Created on the first download and reused for any retry.
		if (manager == null)
			manager = new DownLoadManager();
		taskId = StringHelper.getMd5(url);
		// The file name and folder come from localFile, so the download lands exactly where
		// showState and openFile look for it.
		manager.addTask(taskId, url, localFile.getName(), localFile.getParent());
		manager.setSingleTaskListener(taskId, new DownLoadListener() {
			@Override
			public void onStart(SQLDownLoadInfo info) {
				showProgress(info);
			}

			@Override
			public void onProgress(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
				showProgress(info);
			}

			@Override
			public void onStop(SQLDownLoadInfo info, boolean isSupportBreakpoint) {
				downloading = false;
				showState();
			}

			@Override
			public void onError(String message, SQLDownLoadInfo info) {
				downloading = false;
				showState();
				showToast(R.string.network_error);
			}

			@Override
			public void onSuccess(SQLDownLoadInfo info) {
				downloading = false;
				showState();
			}
		});
		// Set before startTask so that showState shows the bar before the first callback. The bar
		// is first reset to 0, clearing any earlier attempt.
		downloading = true;
		progressBar.setProgress(0);
		showState();
		manager.startTask(taskId);
	}

	private void showProgress(SQLDownLoadInfo info) {
		// Shows the percent of bytes received, e.g. 512 of 2048 gives 512*100/2048 = 25. A size of
		// 0 or less means the total is not known yet, so the bar spins instead.
		if (info.getFileSize() > 0) {
			progressBar.setIndeterminate(false);
			progressBar.setMax(100);
			progressBar.setProgress((int) (info.getDownloadSize() * 100 / info.getFileSize()));
		} else {
			progressBar.setIndeterminate(true);
		}
	}

	private void openFile() {
		String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(localFile).toString());
		String type = ext == null ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(localFile), type == null ? "*/*" : type);
		// Lets the receiving app read the file behind the URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (RuntimeException e) {
			// No app shows this type (or the file may not be handed out).
			showToast(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		// A download still running is dropped with its partial file.
		if (manager != null && taskId != null && downloading)
			manager.deleteTask(taskId);
		super.onDestroy();
	}
}
