/*
 * A screen that adds nothing to its base activity except that it can be opened without a login.
 */
package com.galritra.activity;

import android.os.Bundle;

import com.galritra.OChatBaseActivity;

public class BrowseImageActivity extends OChatBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
}
