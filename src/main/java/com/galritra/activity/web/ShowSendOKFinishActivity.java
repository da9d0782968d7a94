/*
 * Confirmation screen shown after sending. Its image fills the screen width with a 579:374 aspect
 * ratio, and the right button closes it.
 */
package com.galritra.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galritra.OChatBaseActivity;
import com.galritra.R;

public class ShowSendOKFinishActivity extends OChatBaseActivity {
	private AlertDialog dialog;
	private Context context = this;
	private ImageView send_ok_img;
	private int item_width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_ok_finish_layout);
		setNavBackBtnVisibility(View.GONE);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavigationTitle(R.string.send_business_chance);
		setNavRightBtnText(getResources().getString(R.string.send_ok_ok));
		initView();
	}

	private void initView() {
		item_width = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams rParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
			// The height keeps the image's 579:374 ratio to the full display width; e.g. at 1080
			// pixels, the scale is 1080/579 ≈ 1.865, giving a height of (int)(374 × 1.865) = 697.
			// The 20-pixel margins are not subtracted.
			double scale = item_width / 579.0;
			rParams.height = (int) (374 * scale);
			rParams.setMargins(20, 20, 20, 20);
		
		send_ok_img = (ImageView) findViewById(R.id.send_ok_img);
		send_ok_img.setLayoutParams(rParams);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	protected void onNavRightBtnClick() {
		finish();
	}
}
