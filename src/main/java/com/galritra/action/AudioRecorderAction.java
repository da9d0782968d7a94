package com.galritra.action;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

/**
 * Records the microphone to an AMR file (the format of the chat's voice messages).
 */
public class AudioRecorderAction {
	private static final String TAG = "AudioRecorderAction";

	private Context context;
	private MediaRecorder recorder;
	private File file;

	public AudioRecorderAction(Context context) {
		this.context = context;
	}

	/**
	 * Starts recording into the given file. Returns false when the recorder cannot start.
	 */
	public boolean start(File output) {
		stop();
		try {
			File dir = output.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(output.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			file = output;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "start recording failed", e);
			release();
			file = null;
			return false;
		}
	}

	/**
	 * Stops recording and returns the file, or null when nothing was recorded.
	 */
	public File stop() {
		if (recorder == null)
			return null;
		File result = file;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// stop() throws when no valid audio was captured.
			Log.e(TAG, "stop recording failed", e);
			if (result != null)
				result.delete();
			result = null;
		}
		release();
		file = null;
		return result;
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
	}
}
