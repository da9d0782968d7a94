package com.galritra.activity.cominfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.Login;

/**
 * Invites the user to certify the company and shows where the certification stands, from the
 * status kept in the stored login (0 or 3 not certified, 1 under review, 2 certified). The button
 * opens the certification form (CertificationNewActivity); the status is read again on return,
 * as the form saves the server's status into the login.
 */
public class CertificationADActivity extends SwipeBackActivity {

	private TextView certi_new_title_state;
	private TextView certi_new_title_msg;
	private Button confirmbtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.certification_ad_layout);
		setNavigationTitle(R.string.certi_title);
		certi_new_title_state = (TextView) findViewById(R.id.certi_new_title_state);
		certi_new_title_msg = (TextView) findViewById(R.id.certi_new_title_msg);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CertificationADActivity.this, CertificationNewActivity.class));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Login login = getNewLoginInfo();
		showStatus(login == null ? 0 : login.approvestatus);
	}

	private void showStatus(int status) {
		certi_new_title_state.setVisibility(View.VISIBLE);
		if (status == 1) {
			certi_new_title_state.setText(R.string.verifying);
			certi_new_title_msg.setText(R.string.certi_title_msg_rzz);
			confirmbtn.setText(R.string.verifying);
		} else if (status == 2) {
			certi_new_title_state.setText(R.string.authentication_succeeds);
			certi_new_title_msg.setText(R.string.certi_title_msg_rzcg);
			confirmbtn.setText(R.string.again_cer);
		} else {
			certi_new_title_state.setText(R.string.no_cer);
			certi_new_title_msg.setText(R.string.certi_title_msg);
			confirmbtn.setText(R.string.to_cer);
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
}
