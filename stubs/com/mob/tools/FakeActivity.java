/*
 * Stand-in for MobTools (com.mob.tools), the helper library of ShareSDK/SMSSDK, not served by any
 * registry. Working code: a page that runs inside a host Activity (MobUIShell, which show() starts; the
 * base of ShareSDK's share pages, which the project's PlatformPage pages extend); it sets the host's
 * orientation and content and closes it.
 */
package com.mob.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

public class FakeActivity {

	protected Activity activity;

	/** The Activity that shows this page. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Context getContext() {
		return activity;
	}

	/** Shows this page: starts its host, MobUIShell, with the intent's extras (i may be null). */
	public void show(Context context, Intent i) {
		Intent intent = i == null ? new Intent() : new Intent(i);
		intent.setClass(context, MobUIShell.class);
		intent.putExtra(MobUIShell.EXTRA_PAGE, MobUIShell.keep(this));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Called when the host Activity is created; pages build their views here. */
	public void onCreate() {
	}

	public void requestLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void requestPortraitOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setContentView(View view) {
		activity.setContentView(view);
	}

	public View findViewById(int id) {
		return activity.findViewById(id);
	}

	public void finish() {
		if (activity != null) {
			activity.finish();
		}
	}
}
