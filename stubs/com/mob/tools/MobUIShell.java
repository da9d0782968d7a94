/*
 * Stand-in for MobTools (com.mob.tools), the helper library of ShareSDK/SMSSDK, not served by any
 * registry. Working code: the Activity that hosts a FakeActivity page (FakeActivity.show starts it with
 * the page's key); the app's manifest declares it as ShareSDK requires.
 */
package com.mob.tools;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MobUIShell extends Activity {

	static final String EXTRA_PAGE = "launch_time";

	/** The pages shown and not yet hosted, by key. */
	private static final Map<String, FakeActivity> pages = new HashMap<String, FakeActivity>();
	private static int next;

	static synchronized String keep(FakeActivity page) {
		String key = System.currentTimeMillis() + "-" + (++next);
		pages.put(key, page);
		return key;
	}

	private static synchronized FakeActivity take(String key) {
		return pages.remove(key);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FakeActivity page = take(getIntent().getStringExtra(EXTRA_PAGE));
		if (page == null) {
			finish();
			return;
		}
		page.setActivity(this);
		page.onCreate();
	}
}
