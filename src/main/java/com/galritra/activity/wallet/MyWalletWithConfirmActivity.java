/*
 * Shows the destination bank details of a withdrawal, taken from the launching intent, for a final
 * check before PIN authentication. The cardholder, bank name and card number are copied straight
 * into text views. The SWIFT row appears only when the "SWIFTIDP" extra is non-empty. Submitting
 * closes this screen and forwards CurrencyType, BankInfoID and money to
 * MyWalletWithPasswordAuthActivity, so the caller must supply those extras.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.util.StringHelper;

/**
 * 提现二次确认
 */
public class MyWalletWithConfirmActivity extends SwipeBackActivity {
	// 需要提现的银行id
	private int BankInfoID;
	private TextView wallet_name, wallet_bankname, wallet_bankcard,
			wallet_swift_tv, wallet_swift;
	private Button wallet_submit;
private Context mContext=this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.walletwithconfirm_main);
		setNavigationTitle(R.string.walletbankqr);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.new_help);
		initView();
	}

	private void initView() {

		// Defaults to 0 when the extra is absent, and is passed on unchanged at submit.
		BankInfoID = getIntent().getIntExtra("BankInfoID", 0);

		wallet_name = (TextView) findViewById(R.id.wallet_name);
		wallet_name.setText(getIntent().getStringExtra("CardholderName"));

		wallet_bankname = (TextView) findViewById(R.id.wallet_bankname);
		wallet_bankname.setText(getIntent().getStringExtra("BankName"));

		wallet_bankcard = (TextView) findViewById(R.id.wallet_bankcard);
		wallet_bankcard.setText(getIntent().getStringExtra("BankCard"));

		wallet_swift_tv = (TextView) findViewById(R.id.wallet_swift_tv);
		wallet_swift = (TextView) findViewById(R.id.wallet_swift);
		// Label and value are hidden together, so no empty SWIFT row is shown.
		if (StringHelper.isNullOrEmpty(getIntent().getStringExtra("SWIFTIDP"))) {
			wallet_swift_tv.setVisibility(View.GONE);
			wallet_swift.setVisibility(View.GONE);
		} else {
			wallet_swift_tv.setVisibility(View.VISIBLE);
			wallet_swift.setVisibility(View.VISIBLE);
			wallet_swift.setText(getIntent().getStringExtra("SWIFTIDP"));
		}

		wallet_submit = (Button) findViewById(R.id.wallet_submit);
		wallet_submit.setOnClickListener(onClickListener);
		
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.wallet_submit) {
				// Calling finish() first keeps this confirmation off the back stack; the new
				// screen still starts because it is launched in the same call.
				finish();
				Intent intent = new Intent(mContext,
						MyWalletWithPasswordAuthActivity.class);
				intent.putExtra("CurrencyType",
						getIntent().getStringExtra("CurrencyType"));
				intent.putExtra("BankInfoID", BankInfoID);
				intent.putExtra("money", getIntent().getStringExtra("money"));
				startActivity(intent);
			}
		}
	};

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	@Override
	protected void onNavRightBtnClick() {
		// The help icon set in onCreate opens PayLimitActivity.
		startActivity(new Intent(mContext, PayLimitActivity.class));
	}
	

}
