/*
 * Plays a voice message when its view is clicked and animates the message's speaker icon while the
 * audio plays. The constructor fixes whether the translated or the original audio URL is played.
 * An anonymous AudioPlay subclass forwards its start and stop callbacks to the inner
 * AudioPlayStatus, which starts or resets the frame animation of the current icon. onClick has to
 * hand the icon to setBtn before calling play, so that those callbacks animate the right drawable.
 * When the one-argument constructor's player reports a missing file, the clicked message is saved
 * with send state 4 in the background.
 */
package com.galritra.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.galritra.R;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.entity.MessageInfo;
import com.galritra.global.AsyncTask;

import java.io.UnsupportedEncodingException;

public class AudioPlayListener implements View.OnClickListener {
	private Context context;
	private MessageInfo msg;
	private String url;
	private AudioPlay mAudioPlay;
	private AudioPlayStatus playStatus;
	/**
	 * True plays content_trans and false plays content; for translated messages it also picks
	 * which of the two voice icons is animated.
	 */
	private Boolean isTrans;

	/**
	 * @param context
	 * @param istrans
	 *            是否播放翻译后的语音
	 */
	public AudioPlayListener(Context context, Boolean istrans) {
		this.context = context;
		isTrans = istrans;
		this.playStatus = new AudioPlayStatus();
		mAudioPlay = new AudioPlay(this.context) {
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

			@Override
			public void onFileNotExists() {
				// Only the base behaviour runs here; unlike the other constructor, the message is
				// not marked when the file is missing.
				super.onFileNotExists();
			}
		};

	}

	public AudioPlayListener(Context context) {
		this.context = context;
		isTrans=false;
		this.playStatus = new AudioPlayStatus();
		mAudioPlay = new AudioPlay(this.context) {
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

			@Override
			public void onFileNotExists() {
				super.onFileNotExists();
				// msg is the field set by the latest onClick, so it is null until the first click.
				if (msg != null) {
					// 4 is the same state onClick checks to send a message to down instead of
					// play.
					msg.setSendState(4);
					new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) throws UnsupportedEncodingException {
							try {
								MessageTable mt = new MessageTable(DBHelper.getInstance(context).getWritableDatabase());
								mt.updataSendStatus(msg);
								// The broadcast goes out after the database write so that
								// listeners reload the updated send state.
								context.sendBroadcast(new Intent("com.galritra.o2o.com_galritra_chat_refresh_adapter"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					}.execute();
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// The view's tag must be a MessageInfo, and a null tag does nothing.
		MessageInfo msg = (MessageInfo) v.getTag();
		this.msg = msg;
		if (msg != null) {
			int sendStatus = msg.getSendState();
			if (4 == sendStatus) {
				down(msg);
			} else {
				ImageView view = null;
				try {
					// The cast works when the clicked view is the icon itself. Otherwise the
					// ClassCastException leads to a lookup inside v: id msg_voice when istranslat
					// is 0, else the untrans or trans icon depending on isTrans.
					view = (ImageView) v;
				} catch (Exception e) {
					if (msg.istranslat==0){
						view = (ImageView) v.findViewById(R.id.chat_talk_msg_info_msg_voice);
					}else{
						if (!isTrans){
							view = (ImageView) v.findViewById(R.id.chat_talk_msg_info_msg_voice_untrans);
						}else {
							view = (ImageView) v.findViewById(R.id.chat_talk_msg_info_msg_voice_trans);
						}
					}
				}
				// The icon is set before play so that onPlayStart animates this icon and not the
				// previously clicked one.
				playStatus.setBtn(view);
				play(msg);
			}
		}
	}

	public void play(MessageInfo msg) {
		if (isTrans){url = msg.getContent_trans();}else{url = msg.getContent();}
		mAudioPlay.play(url);
	}

	public void stop() {
		mAudioPlay.stop();
	}

	public void down(MessageInfo msg) {
	}
	
	class AudioPlayStatus {
		public AudioPlayStatus() {
		}

		private ImageView btn;
		private AnimationDrawable animBtnPlay;// 播放帧动画
		private AnimationDrawable tempAnimBtnPlay;// 播放帧动画

		public void setBtn(ImageView btn) {
			this.btn = btn;
			initParam();
		}

		private void initParam() {
			if (animBtnPlay != null) {
				// The previous icon's animation is kept so that playing() can stop it when another
				// icon starts.
				tempAnimBtnPlay = animBtnPlay;
			}
			// Requires a non-null btn whose drawable is an AnimationDrawable; any other drawable
			// throws ClassCastException.
			animBtnPlay = (AnimationDrawable) btn.getDrawable();
			pause();
		}

		public void pause() {
			if (btn != null && animBtnPlay != null) {
				animBtnPlay.stop();	
				// Going back to frame 0 leaves the icon on its resting image.
				animBtnPlay.selectDrawable(0);
			}

		}

		public void playing() {
			if (btn != null && animBtnPlay != null) {
				// Stops the previous icon if it is still running, so only the current icon is
				// animated.
				if (tempAnimBtnPlay != null) {
					if (tempAnimBtnPlay.isRunning()) {
						tempAnimBtnPlay.stop();
						tempAnimBtnPlay.selectDrawable(0);
					}
				}
				animBtnPlay.start();
			}
		}
	}
}
