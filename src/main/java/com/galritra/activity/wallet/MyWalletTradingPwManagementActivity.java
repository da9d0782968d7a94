/*
 * Menu screen with two rows: one opens MyWalletChangePasswordActivity and the other opens
 * MyWalletResetPasswordActivity. Both rows share one click listener that dispatches on the view
 * id. The help icon in the navigation bar opens PayLimitActivity.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;

/**
 * 支付密码管理
 */
public class MyWalletTradingPwManagementActivity extends SwipeBackActivity {
	private Context mcontext = this;
	private RelativeLayout wallet_capitalsubsidiary, wallet_withdrawal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet_trapwment_lay);
		setNavigationTitle(R.string.tradepassword);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.new_help);
		initView();
	}

	private void initView() {
		wallet_capitalsubsidiary = (RelativeLayout) findViewById(R.id.wallet_capitalsubsidiary);
		wallet_capitalsubsidiary.setOnClickListener(onClickListener);
		wallet_withdrawal = (RelativeLayout) findViewById(R.id.wallet_withdrawal);
		wallet_withdrawal.setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id of the clicked row picks the target screen; any other id is ignored.
			switch (v.getId()) {
			case R.id.wallet_capitalsubsidiary:
				Intent intent = new Intent(mcontext,
						MyWalletChangePasswordActivity.class);
				startActivity(intent);
				break;
			case R.id.wallet_withdrawal:
				Intent intentReset = new Intent(mcontext,
						MyWalletResetPasswordActivity.class);
				startActivity(intentReset);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected boolean isLoginRequired() {
		// Tells SwipeBackActivity that this screen needs no login.
		return false;
	}
	
	@Override
	protected void onNavRightBtnClick() {
		// The help icon set in onCreate opens PayLimitActivity.
		startActivity(new Intent(mcontext, PayLimitActivity.class));
	}

}
