/*
 * Wallet page variant that sets timeout to 200000 before the base setup runs and closes directly
 * on back.
 */
package com.galritra.activity.web;

import android.os.Bundle;

public class ShowByWalletWebViewActivity extends ShowByGetUrlAndNameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		timeout=200000;
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onNavBackBtnClick() {
		finish();
	}

}
