package com.galritra;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.galritra.activity.chat.ChatTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The start command (see README): starts the backend stand-in, launches the manifest's launcher under Robolectric
 * and walks the first run as a new user would (intro, login as -Dstart.user / -Dstart.password, main screen),
 * printing each screen's activity and visible texts. It does the system's part for the services the app starts
 * (the chat service, with the chat server stand-in), so the main screen shows the chat connected. Not part of the test run (no "Test" in its name).
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		System.out.println("backend stand-in at " + backend().baseUrl());
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		main.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
		Activity screen = show(open(main));
		screen = show(open(nextStarted(screen)));
		if (screen.findViewById(R.id.skip_txt) != null) {
			screen.findViewById(R.id.skip_txt).performClick();
			screen = show(open(nextStarted(screen)));
		}
		if (screen.findViewById(R.id.loginButton) != null) {
			((EditText) screen.findViewById(R.id.username)).setText(System.getProperty("start.user", "alice"));
			((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("start.password", "alice123"));
			screen.findViewById(R.id.loginButton).performClick();
			screen = open(nextStarted(screen));
		}
		// the system's part: the services the app started (the chat service after the sign-in) run
		ChatTestSupport.chatService();
		show(screen);
	}

	private static Activity show(Activity screen) {
		// let the screen's first requests to the stand-in come back before printing it
		final long until = System.currentTimeMillis() + 1500;
		waitFor("the screen to settle", new java.util.concurrent.Callable<Boolean>() {
			@Override
			public Boolean call() {
				return System.currentTimeMillis() > until;
			}
		});
		System.out.println("== " + screen.getClass().getName());
		for (String text : visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("   " + text);
		}
		return screen;
	}
}
