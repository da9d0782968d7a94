/*
 * Plays the audio file stored as a clicked view's tag and drives that view's frame-animation
 * background. The VoicePlay subclass forwards its start and stop callbacks to AudioPlayStatus.
 * AudioPlayStatus starts the current button's animation and resets it to frame 0 on stop. When a
 * newly clicked animated button starts, it also halts the previous button's animation.
 */
package com.galritra.action;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import java.io.File;

/**
 * 播放语音
 */
public class VoicePlayListener implements View.OnClickListener {

	private Context context;
	private VoicePlay voicePlay;
	private AudioPlayStatus playStatus;

	public VoicePlayListener(Context context) {
		this.context = context;
		playStatus = new AudioPlayStatus();
		voicePlay = new VoicePlay(this.context) {
			@Override
			protected void onPlayStart() {
				super.onPlayStart();
				playStatus.playing();
			}

			@Override
			protected void onPlayStop() {
				super.onPlayStop();
				playStatus.pause();
			}
		};
	}

	@Override
	public void onClick(View v) {
		try {
			// A tag that is null or not a File ends in the catch below without playing.
			File f = (File) v.getTag();
			playStatus.setBtn(v);
			play(f);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void play(File f) {
		voicePlay.play(f.getPath());
	}

	public void stop() {
		voicePlay.stop();
	}

	public void ondestory() {
		voicePlay.onDestory();
	}

	class AudioPlayStatus {
		private AnimationDrawable animBtnPlay, tempAnimBtnPlay;
		private View btn;

		public AudioPlayStatus() {
		}

		public void setBtn(View btn) {
			this.btn = btn;
			initParam();
		}

		private void initParam() {
			// The old button's drawable is kept so playing() can halt it. A background that is not
			// an AnimationDrawable leaves animation off for this button.
			tempAnimBtnPlay = animBtnPlay;
			animBtnPlay = btn.getBackground() instanceof AnimationDrawable
					? (AnimationDrawable) btn.getBackground() : null;
			pause();
		}

		public void pause() {
			if (btn == null || animBtnPlay == null)
				return;
			animBtnPlay.stop();
			animBtnPlay.selectDrawable(0);
		}

		public void playing() {

			if (btn == null || animBtnPlay == null)
				return;

			if (tempAnimBtnPlay != null
					&& tempAnimBtnPlay.isRunning()) {
				tempAnimBtnPlay.stop();
				tempAnimBtnPlay.selectDrawable(0);
			}
			animBtnPlay.start();
		}
	}

}
