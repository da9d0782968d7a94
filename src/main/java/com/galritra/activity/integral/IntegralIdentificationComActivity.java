/*
 * Quick-certification screen of the points flow. Each time it resumes, a worker thread asks for
 * the user's score and posts it to the main-thread handler, which writes it into the score text. A
 * failed request posts MYSCORE_FAILED instead, which hides the dialog and shows a network-error
 * toast. The single button opens the certification screen.
 */
package com.galritra.activity.integral;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.cominfo.CertificationADActivity;
import com.galritra.global.GalriTraCommon;

/**
 * 赚取积分-快速认证
 *
 */
public class IntegralIdentificationComActivity extends GalritraBaseSwipeActivity{

	private Context mContext = IntegralIdentificationComActivity.this;
	private TextView int_invfri_jf;//认证积分
	private Button int_cer_btn;//认证按钮
	/**
	 * The message id the handler expects for the score reply, and the one for a failed request.
	 * Any other id is ignored.
	 */
	private final int MYSCORE = 9000;//获取我的积分
	private final int MYSCORE_FAILED = 9001;

	@Override
	protected int mainLayout() {
		return R.layout.integra_certification_main;
	}

	@Override
	protected void initView() {
		int_invfri_jf	= (TextView) findViewById(R.id.int_invfri_jf);
		int_cer_btn		= (Button)	 findViewById(R.id.int_cer_btn);
		int_cer_btn.setOnClickListener(onClickListener);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume, so the score refreshes every time the screen comes back to
		// the front.
		GetMyScore();
		super.onResume();
	}

	private View.OnClickListener onClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.int_cer_btn) {
				Intent intent = new Intent(mContext, CertificationADActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Built on the main thread as a field, so handleMessage may update int_invfri_jf directly.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MYSCORE:
				hideProgressDialog();
				//获取我的积分
				int_invfri_jf.setText((String)msg.obj);
				break;
			case MYSCORE_FAILED:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;

			default:
				break;
			}
		};
	};
	private void GetMyScore() {
		showProgressDialog(getString(R.string.footer_loading_text));
		// The blocking score request runs off the main thread, and only the handler touches the
		// views.
		new Thread(){
			public void run() {
				try {
					Message message = new Message();
					message.what = MYSCORE;
					message.obj = GalriTraCommon.getGalriTraInfo().GetMyScore(getLoginInfo().userID);
					// The score is only sent if GetMyScore returns. If it throws, MYSCORE_FAILED
					// hides the progress dialog.
					mHandler.sendMessage(message);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(MYSCORE_FAILED);
				}
			};
		}.start();
	}
}
