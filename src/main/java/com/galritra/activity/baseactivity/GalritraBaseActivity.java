/*
 * Base activity with a fixed startup order: initData runs first, then the layout from mainLayout()
 * is set and the parent onCreate runs. A subclass can set nodatafinish inside initData to close
 * the screen at once; otherwise initView and then initVoid run. Login is required.
 */
package com.galritra.activity.baseactivity;

import android.content.Context;
import android.os.Bundle;

import com.galritra.OChatBaseActivity;
import com.galritra.app.GalritraCenter;

/**
 * Activity基类
 *
 */
public abstract class GalritraBaseActivity extends OChatBaseActivity {
	protected GalritraCenter center = GalritraCenter.getInstance();
	protected boolean nodatafinish = false;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initData();
		setContentView(mainLayout());
		super.onCreate(savedInstanceState);
		if (nodatafinish) {
			finish();
		} else {
			initView();
			initVoid();
			mContext = this;
		}

	}

	protected void initVoid() {
	}

	protected abstract void initView();

	protected void initData() {
	}

	protected abstract int mainLayout();

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

}
