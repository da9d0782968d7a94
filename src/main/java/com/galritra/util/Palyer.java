/*
 * Wraps one MediaPlayer that streams a sound from an address. playUrl prepares it in the
 * background and onPrepared starts it. stop releases it, and errors are routed to stop.
 */
package com.galritra.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a sound from an address: playUrl starts it (when prepared), pause / play pause and
 * resume it, stop ends it and frees the player.
 */
public class Palyer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = "Palyer";

	private MediaPlayer mediaPlayer;

	public Palyer() {
	}

	public void playUrl(String url) {
		// Releases any earlier player first, so only one sound plays at a time.
		stop();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		try {
			mediaPlayer.setDataSource(url);
			// Preparation runs in the background, so playback starts in onPrepared rather than
			// here.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "cannot play " + url, e);
			stop();
		} catch (IllegalStateException e) {
			Log.e(TAG, "cannot play " + url, e);
			stop();
		}
	}

	public void play() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				// stop throws IllegalStateException when the player was never prepared; catching
				// it lets release still run.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				Log.w(TAG, "stop before prepared", e);
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.e(TAG, "playback error " + what + "/" + extra);
		stop();
		// Returning true marks the error as handled, so no completion callback follows.
		return true;
	}
}
