/*
 * Collects a payment PIN twice and submits it to the server. Completing the first
 * SecurityPasswordEditText stores its digits in oldpassword and unlocks the second field.
 * Completing the second field compares its digits with that value and enables submit only on a
 * match. Deleting from the first field relocks and clears the second, so a confirmation never
 * outlives the entry it was checked against. Submitting runs the service call on a worker thread,
 * which stores the result in galriTraState and signals handler. The handler then picks the next
 * screen from the "type", "TXtag" and "payment" extras.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.view.SecurityPasswordEditText;

/**
 * 设置支付密码
 */
public class MyWalletSetPasswordActivity extends SwipeBackActivity {
	private Context mcontext = this;
	private Button wallet_submit;
	private TextView password_wj_new_conf;
	private SecurityPasswordEditText PasswordEditTextnewconf,
			PasswordEditTextold;
	/**
	 * Written by the worker thread in ChangeSetTradePassword and read by handler once message 0
	 * arrives; null means the call threw.
	 */
	private GalriTraState galriTraState;
	/**
	 * oldpassword holds the digits of the first field once it completes, and it is the value that
	 * gets submitted.
	 */
	private String oldpassword, newpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletsetpw_main_lay);
		setNavigationTitle(R.string.walletsetpw);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.new_help);
		initView();
	}

	private void initView() {
		wallet_submit = (Button) findViewById(R.id.wallet_submit);
		// Stays disabled until the confirmation field completes with digits equal to the first
		// entry.
		wallet_submit.setEnabled(false);
		// When type is true this screen is a step toward withdrawal, so the button reads next step
		// and a success continues to a withdrawal screen.
		if (getIntent().getBooleanExtra("type", false)) {
			wallet_submit.setText(getResources().getString(R.string.next_step));
		} else {
			wallet_submit.setText(getResources().getString(R.string.save));
		}
		wallet_submit.setOnClickListener(onClickListener);
		password_wj_new_conf = (TextView) findViewById(R.id.password_wj_new_conf);
		PasswordEditTextold = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextold);
		PasswordEditTextnewconf = (SecurityPasswordEditText) findViewById(R.id.PasswordEditTextnewconf);
		PasswordEditTextold
				.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
					@Override
					public void onNumCompleted(String num) {
						// 输入结束
						PasswordEditTextnewconf.getSecurityEdit()
								.setEnabled(true);
						PasswordEditTextnewconf.setBG(true);
						oldpassword = num;
					}
				});
		PasswordEditTextold
				.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {
					@Override
					public void onDeleteCompleted() {
						// 删除
						PasswordEditTextnewconf.getSecurityEdit().setEnabled(
								false);
						PasswordEditTextnewconf.setBG(false);
						PasswordEditTextnewconf.clearSecurityEdit();
						wallet_submit.setEnabled(false);
					}
				});
		// The confirmation field starts locked, and only the first field's completion callback
		// unlocks it.
		PasswordEditTextnewconf.getSecurityEdit().setEnabled(false);
		PasswordEditTextnewconf.setBG(false);
		PasswordEditTextnewconf
				.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
					@Override
					public void onNumCompleted(String num) {
						// 输入结束
						if (num.equals(oldpassword)) {
							password_wj_new_conf.setVisibility(View.INVISIBLE);
							wallet_submit.setEnabled(true);
						} else {
							password_wj_new_conf.setVisibility(View.VISIBLE);
							wallet_submit.setEnabled(false);
						}
					}
				});
		PasswordEditTextnewconf
				.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {
					@Override
					public void onDeleteCompleted() {
						// 删除
						password_wj_new_conf.setVisibility(View.VISIBLE);
						wallet_submit.setEnabled(false);
					}
				});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if (v.getId() == R.id.wallet_submit) {
				// The dialog stays up until handler gets message 0. The entered PIN is sent as
				// NewPassword, with an empty old password, change type "2", and empty phone, code
				// and zone.
				showProgressDialog(getString(R.string.footer_loading_text));
				// 下一步
				ChangeSetTradePassword("", oldpassword, "2", "", "", "");
			}
		}
	};


	/**
	 * 设置设置或更改支付密码接口
	 * 
	 * @Desc ChangeSetTradePassword
	 */
	private void ChangeSetTradePassword(final String OldPassword,
			final String NewPassword, final String changeType,
			final String Phone, final String ValCode, final String Zone) {
		// The service call runs off the main thread, and its result reaches the UI only through
		// handler.
		new Thread() {
			public void run() {
				try {
					galriTraState = GalriTraCommon.getGalriTraInfo()
							.ChangeSetTradePassword(getLoginInfo().userID,
									OldPassword, NewPassword, changeType,
									Phone, ValCode, Zone);
				} catch (Exception e) {
					galriTraState = null;
					e.printStackTrace();
				}
				// Sent whether the call returned or threw, so the progress dialog is hidden in
				// both cases.
				handler.sendEmptyMessage(0);
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				hideProgressDialog();
				// With no state returned, the dialog is hidden and a failure toast is shown.
				if (galriTraState != null) {
					// A code of 0 counts as success; any other code shows the generic failure
					// toast.
					if (galriTraState.code == 0) {
						showToast(getResources().getString(R.string.walletszcg));
						if(getIntent().getBooleanExtra("type", false))
						{
							// TXtag picks between the two withdrawal screens, and both receive the
							// USD and CNY extras passed through unchanged.
							if(getIntent().getBooleanExtra("TXtag", false))
							{
								finish();
								Intent intent = new Intent(mcontext, MyWalletWithOhterActivity.class);
								intent.putExtra("USD", getIntent().getStringExtra("USD"));
								intent.putExtra("CNY", getIntent().getStringExtra("CNY"));
								startActivity(intent);
							}else
							{
								finish();
								Intent intent = new Intent(mcontext, MyWalletWithdrawalActivity.class);
								intent.putExtra("USD", getIntent().getStringExtra("USD"));
								intent.putExtra("CNY", getIntent().getStringExtra("CNY"));
								startActivity(intent);
							}
						}else
						{
							// When opened for a payment, the flow goes on to PIN authentication
							// with payId and payCode forwarded; otherwise it opens PIN management.
							if ("pay".equals(getIntent().getStringExtra("payment"))) {
								Intent intent = new Intent(mcontext,
										MyWalletWithPasswordAuthActivity.class);
								intent.putExtra("payment", "pay");
								intent.putExtra("payId", getIntent()
										.getStringExtra("payId"));
								intent.putExtra("payCode", getIntent()
										.getStringExtra("payCode"));
								startActivity(intent);
							} else {
								Intent intent = new Intent(mcontext,
										MyWalletTradingPwManagementActivity.class);
								startActivity(intent);
							}
							finish();
						}
					} else {
						showToast(getResources().getString(
								R.string.operate_failed));
					}
				} else {
					showToast(getResources().getString(
							R.string.operate_failed));
				}
			}
		}
	};

	@Override
	protected boolean isLoginRequired() {
		// Tells SwipeBackActivity that this screen does not require login.
		return false;
	}
	
	@Override
	protected void onNavRightBtnClick() {
		// The help icon set in onCreate opens PayLimitActivity.
		startActivity(new Intent(mcontext, PayLimitActivity.class));
	}
	

}
