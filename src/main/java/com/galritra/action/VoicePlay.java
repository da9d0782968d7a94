/*
 * Keeps at most one MediaPlayer and the path it is playing. play first notes whether the path is
 * the one already playing, then stops the current player, so a second play of the same path works
 * as a toggle. stop calls onDestory and then onPlayStop. Subclasses override onPlayStop and
 * onPlayStart to follow playback.
 */
package com.galritra.action;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays a voice file from a local path. Playing the file that is playing stops it; playing
 * another one stops the one before. onDestory releases the player.
 */
public class VoicePlay {
	private static final String TAG = "VoicePlay";

	private Context context;
	private MediaPlayer mediaPlayer;
	private String playingPath;

	public VoicePlay(Context context) {
		this.context = context;
	}

	public void play(String path) {
		// This is compared before stop runs, because stop clears playingPath.
		boolean same = path != null && path.equals(playingPath);
		stop();
		if (same || path == null)
			return;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// At the end of playback the player is released and onPlayStop fires, just as
					// for a manual stop.
					stop();
				}
			});
			mediaPlayer.prepare();
			mediaPlayer.start();
			playingPath = path;
			onPlayStart();
		} catch (Exception e) {
			Log.e(TAG, "play failed: " + path, e);
			// A failed start releases the player without calling onPlayStop.
			onDestory();
		}
	}

	public void stop() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying())
					mediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			onDestory();
			onPlayStop();
		}
	}

	public void onDestory() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		playingPath = null;
	}

	protected void onPlayStart() {
	}

	protected void onPlayStop() {
	}
}
