package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galritra.OChatBaseActivity;

/**
 * The main screen as the start chain and the "back to home" links open it. Callers name the tab
 * with OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB ("home" or a TabButton name); the host of the tabs, GalritraMainActivity, reads the tab index from the
 * extra "page".
 */
public class GalritraLaunchMainActivity extends GalritraMainActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mapActiveTab(getIntent());
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onNewIntent(Intent it) {
		mapActiveTab(it);
		super.onNewIntent(it);
	}

	private static void mapActiveTab(Intent intent) {
		if (intent == null)
			return;
		String tab = intent.getStringExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB);
		if (tab == null)
			return;
		int page = tabIndex(tab);
		if (page >= 0)
			intent.putExtra("page", page);
		intent.removeExtra(OChatBaseActivity.INTENT_EXTRA_ACTIVE_TAB);
	}

	static int tabIndex(String tab) {
		String name = tab.trim().toUpperCase(java.util.Locale.US);
		if ("HOME".equals(name))
			return TabButton.POST.ordinal();
		for (TabButton b : TabButton.values()) {
			if (b.name().equals(name))
				return b.ordinal();
		}
		return -1;
	}
}
