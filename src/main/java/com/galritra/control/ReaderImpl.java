package com.galritra.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.action.AudioRecorderAction;
import com.galritra.constant.StringConstants;

import java.io.File;

/**
 * Records a voice message while the "hold to talk" button is held: showDg starts the recording
 * and shows how long it runs, cancelDg ends it and hands the file to stop(path) — with an empty
 * path when the recording was too short or failed.
 */
public abstract class ReaderImpl {
	/** Recordings shorter than this are dropped. */
	private static final long MIN_RECORD_MILLIS = 1000;

	private final Activity activity;
	private final Handler handler;
	private final AudioRecorderAction recorder;
	private Dialog dialog;
	private TextView timeView;
	private long startTime;
	private float readerTime;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (dialog != null && dialog.isShowing()) {
				long seconds = (System.currentTimeMillis() - startTime) / 1000;
				timeView.setText(activity.getString(R.string.relax_finish_recode) + "\n" + seconds + "''");
				handler.postDelayed(this, 500);
			}
		}
	};

	public ReaderImpl(Activity activity, Handler handler, AudioRecorderAction recorder) {
		this.activity = activity;
		this.handler = handler;
		this.recorder = recorder;
	}

	/**
	 * The folder of the voice files (recordings and downloaded voices).
	 */
	public static File getAudioPath(Context context) {
		File dir = new File(StringConstants.VOICEPATH);
		if (!dir.exists() && !dir.mkdirs()) {
			dir = new File(context.getFilesDir(), "voice");
			dir.mkdirs();
		}
		return dir;
	}

	public void showDg() {
		File file = new File(getAudioPath(activity), System.currentTimeMillis() + ".amr");
		if (!recorder.start(file)) {
			stop("");
			return;
		}
		startTime = System.currentTimeMillis();
		readerTime = 0;
		if (dialog == null) {
			dialog = new Dialog(activity);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			timeView = new TextView(activity);
			timeView.setGravity(Gravity.CENTER);
			timeView.setTextColor(Color.WHITE);
			timeView.setBackgroundColor(0xCC000000);
			timeView.setPadding(60, 40, 60, 40);
			dialog.setContentView(timeView);
			dialog.setCancelable(false);
		}
		timeView.setText(R.string.relax_finish_recode);
		if (!activity.isFinishing())
			dialog.show();
		handler.post(tick);
	}

	public void cancelDg() {
		handler.removeCallbacks(tick);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		long millis = System.currentTimeMillis() - startTime;
		File file = recorder.stop();
		if (file == null || millis < MIN_RECORD_MILLIS) {
			if (file != null)
				file.delete();
			readerTime = 0;
			stop("");
			return;
		}
		readerTime = millis / 1000;
		stop(file.getAbsolutePath());
	}

	/**
	 * The length of the last recording in seconds.
	 */
	public float getReaderTime() {
		return readerTime;
	}

	/**
	 * Called when a recording ends: path of the recorded file, or an empty string.
	 */
	public abstract void stop(String path);
}
