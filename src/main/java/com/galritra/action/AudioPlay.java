package com.galritra.action;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.galritra.control.ReaderImpl;
import com.galritra.global.FeatureFunction;

import java.io.File;

/**
 * Plays the voice of a chat message. A message holds either the URL of the uploaded voice (then
 * the file downloaded for it lies in the audio folder under the name FeatureFunction.generator
 * gives the URL) or the name of a recording in the audio folder that is not uploaded yet.
 * Playing one voice stops the one before; playing the same one again stops it.
 */
public class AudioPlay {
	private static final String TAG = "AudioPlay";

	private Context context;
	private MediaPlayer mediaPlayer;
	private String playingPath;

	public AudioPlay(Context context) {
		this.context = context;
	}

	public void play(String url) {
		File file = getLocalFile(url);
		if (file == null || !file.exists()) {
			onFileNotExists();
			return;
		}
		String path = file.getAbsolutePath();
		boolean same = path.equals(playingPath);
		stop();
		if (same)
			return;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			playingPath = path;
			onPlayStart();
		} catch (Exception e) {
			Log.e(TAG, "play failed: " + path, e);
			release();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			release();
			onPlayStop();
		}
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingPath = null;
	}

	private File getLocalFile(String url) {
		if (url == null || url.length() == 0)
			return null;
		File dir = ReaderImpl.getAudioPath(context);
		if (url.startsWith("http://") || url.startsWith("https://"))
			return new File(dir, FeatureFunction.generator(url));
		File file = new File(url);
		if (file.isAbsolute())
			return file;
		return new File(dir, url);
	}

	protected void onPlayStart() {
	}

	protected void onPlayStop() {
	}

	public void onFileNotExists() {
	}
}
