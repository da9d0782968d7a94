package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galritra.AppTestRunner;
import com.galritra.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J01: the launcher checks maintenance, finds the host, then shows the intro on a first run. */
@RunWith(AppTestRunner.class)
public class StartJobTest {

	@Test
	public void firstRunShowsTheIntroThenLogin() {
		backend();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent intro = nextStarted(welcome);
		assertEquals(SplashActivity.class.getName(), intro.getComponent().getClassName());
		SplashActivity splash = open(intro);
		splash.findViewById(com.galritra.R.id.skip_txt).performClick();
		assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}
}
