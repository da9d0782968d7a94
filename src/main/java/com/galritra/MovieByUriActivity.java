/*
 * Builds a black frame in code with a centred VideoView, hands it the URI from the intent and
 * starts playback at once. A missing or empty uriPath closes the screen before any view exists,
 * which is why the lifecycle methods check mVideoView for null. A playback error shows a toast and
 * closes the screen.
 */
package com.galritra;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the extra "uriPath" (a web page's video link or a local file) with the
 * standard play/pause/seek controls; closes when it cannot be played.
 */
public class MovieByUriActivity extends OChatBaseActivity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsTitleCool(false);
		super.onCreate(savedInstanceState);
		String uriPath = getIntent().getStringExtra("uriPath");
		if (uriPath == null || uriPath.length() == 0) {
			finish();
			return;
		}
		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		mVideoView = new VideoView(this);
		root.addView(mVideoView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		setContentView(root);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToast(R.string.operate_failed);
				finish();
				// Returning true marks the error as handled, so VideoView does not show its own
				// error dialog on top of the toast.
				return true;
			}
		});
		mVideoView.setVideoURI(Uri.parse(uriPath));
		mVideoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops the sound while the screen is hidden; stopPlayback in onDestroy ends
		// playback for good.
		if (mVideoView != null)
			mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		if (mVideoView != null)
			mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
}
