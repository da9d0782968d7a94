/*
 * Shows an incoming translator invitation full screen, turning the screen on over the lock screen
 * and ringing until the user answers or one minute passes. The inviter's face, name and a line of
 * text come from the NotifiyVo passed in the intent. Accepting sends notice 92 and closes only
 * once the send succeeds. Rejecting opens a bottom sheet that sends notice 94 with reason "1"
 * (busy) or "2" (other), and the screen closes at once. onDestroy stops the ring and releases the
 * wake lock for every way the screen closes.
 */
package com.galritra;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.audio.RingUtil;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.widget.CircleImageView;

public class TranslatorAcceptActivity extends OChatBaseActivity implements View.OnClickListener {
	private View submit_btn;
	private View reject_btn;
	private CircleImageView head_img;
	private TextView username_text;
	private TextView text_1;
	private TextView text_2;
	private Context context;
	private NotifiyVo notifiyVo;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	/**
	 * Main-thread handler used only for the one-minute timeout posted in onCreate.
	 */
	Handler handler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_translator_accept);
		setNavigationTitle(R.string.invite_translator);
		context = this;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken. It is acquired with no
		// timeout and held until onDestroy releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				, "GalriTra");
		wakeLock.acquire();


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        RingUtil.getInstance().start(StringsApp.getInstance());

		// Stop ringing and close the invitation after one minute
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RingUtil.getInstance().close();
				finish();
			}
		},60*1000);
		// The invitation may be absent. initViews then leaves the layout's default texts, but the
		// accept and reject sends read its user.
		notifiyVo = (NotifiyVo) getIntent().getSerializableExtra("translator_receve_quest");
		initViews();
	}

	@Override
	protected void onDestroy() {
        RingUtil.getInstance().close();
		super.onDestroy();
		wakeLock.release();
	}

	private void initViews() {
		this.submit_btn = findViewById(R.id.trans_accept_submit);
		this.reject_btn = findViewById(R.id.trans_accept_reject);
		this.head_img = (CircleImageView) findViewById(R.id.trans_accept_header);
		this.username_text = (TextView) findViewById(R.id.trans_accept_username);
		this.text_1 = (TextView) findViewById(R.id.trans_accept_text_1);
		this.text_2 = (TextView) findViewById(R.id.trans_accept_text_2);
		// Each field is applied only when present. Type 91 shows the content as is, type 93 puts
		// it into the chat_with_who format, and other types keep the layout's text.
		if(notifiyVo != null && notifiyVo.getUser() != null){
			if(!StringHelper.isNullOrEmpty(notifiyVo.getUser().userFace)){
				head_img.setRemoteImageURL(notifiyVo.getUser().userFace);
			}
			if(!StringHelper.isNullOrEmpty(notifiyVo.getUser().userName)){
				username_text.setText(notifiyVo.getUser().userName);
			}
			if(!StringHelper.isNullOrEmpty(notifiyVo.getContent()) && notifiyVo.getType() == 91){
				text_2.setText(notifiyVo.getContent());
			}
			if(!StringHelper.isNullOrEmpty(notifiyVo.getContent()) && notifiyVo.getType() == 93){
				text_2.setText(String.format(getString(R.string.chat_with_who),notifiyVo.getContent()));
			}
		}
		this.submit_btn.setOnClickListener(this);
		this.reject_btn.setOnClickListener(this);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.trans_accept_submit:{//接受
				// The notice is sent off the main thread. onPostExecute runs on the main thread
				// and either shows a toast or closes the screen.
				new AsyncTask<Object, Object, GalriTraState>(){
					@Override
					protected GalriTraState doInBackground(Object... params) {
						GalriTraState state = null;
						try {
							// Acceptance is notice 92 with empty content. notifiyVo and its user
							// must be non-null here. The screen stays open for another try if
							// sending fails, and state is null on failure.
							state = GalriTraCommon.getGalriTraInfo().sendNotice(notifiyVo.getUser().uid, "", 92);
						} catch (GalriTraException e) {
							e.printStackTrace();
						}
						return state;
					}

					@Override
					protected void onPostExecute(GalriTraState galriTraState) {
						if (galriTraState == null) {
							showToast(R.string.network_error);
							return;
						}
						finish();
					}
				}.execute();
				break;
			}
			case R.id.trans_accept_reject:{//否
				// Rejecting needs a reason, so it opens the choice sheet and sends nothing yet.
				showCancleDialog(context);
				break;
			}
		}
	}
	/**
	 * Reuses the long-click sheet layout. btn1 is made invisible but keeps its space, btn5 is
	 * removed, and btn2 to btn4 become busy, other reason and cancel.
	 */
	private void showCancleDialog(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.chat_detail_longclick_dialog, null);
		// A very large minimum width makes the sheet stretch to the full window width.
		layout.setMinimumWidth(10000);
		TextView prmopt = (TextView) layout.findViewById(R.id.prmopt);
		prmopt.setText(getString(R.string.is_sure_to_forward));
		View btn1 = layout.findViewById(R.id.btn1);
		Button btn2 = (Button) layout.findViewById(R.id.btn2);
		Button btn3 = (Button) layout.findViewById(R.id.btn3);
		Button btn4 = (Button) layout.findViewById(R.id.btn4);
		Button btn5 = (Button) layout.findViewById(R.id.btn5);
		btn2.setText(getString(R.string.busy_now));
		btn3.setText(getString(R.string.other_reson));
		btn4.setText(getString(R.string.cancel));
		btn1.setVisibility(View.INVISIBLE);
		btn2.setVisibility(View.VISIBLE);
		btn3.setVisibility(View.VISIBLE);
		btn4.setVisibility(View.VISIBLE);
		btn5.setVisibility(View.GONE);
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<Object, Object, GalriTraState>(){
					@Override
					protected GalriTraState doInBackground(Object... params) {
						GalriTraState state = null;
						try {
							// Reason "1" goes with the busy choice and "2" with the other-reason
							// choice, both under notice type 94.
							state = GalriTraCommon.getGalriTraInfo().sendNotice(notifiyVo.getUser().uid, "1", 94);
						} catch (GalriTraException e) {
							e.printStackTrace();
						}
						return state;
					}

					@Override
					protected void onPostExecute(GalriTraState galriTraState) {
						finish();
					}
				}.execute();
				// The screen closes at once without waiting for the send. The result is ignored,
				// so a failed rejection shows nothing to the user.
				dlg.dismiss();
				finish();
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AsyncTask<Object, Object, GalriTraState>(){
					@Override
					protected GalriTraState doInBackground(Object... params) {
						GalriTraState state = null;
						try {
							state = GalriTraCommon.getGalriTraInfo().sendNotice(notifiyVo.getUser().uid, "2", 94);
						} catch (GalriTraException e) {
							e.printStackTrace();
						}
						return state;
					}

					@Override
					protected void onPostExecute(GalriTraState galriTraState) {
						finish();
					}
				}.execute();
				dlg.dismiss();
				finish();
			}
		});
		// Cancel only closes the sheet, leaving the invitation, ring and timeout running.
		btn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		// Gravity BOTTOM with x 0 pins the sheet to the bottom edge. The negative y offset is
		// applied relative to that gravity.
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();

	}
}
