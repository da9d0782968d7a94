/*
 * Swipe-to-close base with a fixed startup order. initData runs first, then the layout from
 * mainLayout() is set and the parent onCreate runs. If nodatafinish was set in initData, the
 * screen finishes; otherwise initView and then initVoid run. Login is required.
 */
package com.galritra.activity.baseactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.app.GalritraCenter;

/**
 * 滑动关闭基类
 *
 */
public abstract class GalritraBaseSwipeActivity extends SwipeBackActivity {
	private Context mContext;
	protected GalritraCenter center = GalritraCenter.getInstance();
	protected boolean nodatafinish = false;

	/**
	 * Short view lookup. The return type is inferred from what the caller assigns it to, so no
	 * cast is written at the call site.
	 */
	protected <T extends View> T $(int id) {
		return super.findViewById(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mContext = this;
		initData();
		setContentView(mainLayout());
		super.onCreate(savedInstanceState);
		if (nodatafinish) {
			finish();
		} else {
			initView();
			initVoid();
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
