package com.galritra.activity;

import static com.galritra.support.AppTestSupport.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.constant.StringConstants;
import com.galritra.entity.home.Advertisement;
import com.galritra.entity.home.ResponseData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The splash ad of the start: the login ad reply cached by the main screen is read back with
 * Gson into ResponseData&lt;List&lt;Advertisement&gt;&gt;, and its countdown ticks each second and then
 * opens the main screen.
 */
@RunWith(AppTestRunner.class)
public class WelcomeAdvertTest {

	private static void cacheAd(int seconds) {
		cacheAd(seconds, "");
	}

	private static void cacheAd(int seconds, String url) {
		backend();
		// Common/GetLoginAdInfo as the server sends it, through Gson as Retrofit reads it, cached as
		// GalritraMainActivity caches it
		String server = "{\"state\":{\"code\":0,\"errorMsg\":\"\",\"message\":\"\"},"
				+ "\"data\":[{\"Image\":\"file:///nonexistent/ad.png\",\"Url\":\"" + url + "\",\"TimeOut\":" + seconds + "}]}";
		ResponseData<List<Advertisement>> reply = new Gson().fromJson(server,
				new TypeToken<ResponseData<List<Advertisement>>>() {
				}.getType());
		assertEquals(seconds, reply.data.get(0).timeOut);
		GalritraCenter.getInstance().sharedHelper.putString("http_cache",
				StringConstants.GET_WELCOME_ADVERTISEMENTS, new Gson().toJson(reply));
	}

	@Test
	public void skippingOpensTheMainScreenOnceAndStopsTheCountdown() {
		cacheAd(5);
		ActivityController<WelcomeAdvermentActivity> controller =
				Robolectric.buildActivity(WelcomeAdvermentActivity.class).setup();
		WelcomeAdvermentActivity ad = controller.get();
		ad.findViewById(R.id.skip_layout).performClick();
		assertEquals(GalritraLaunchMainActivity.class.getName(),
				shadowOf(ad).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(ad).getNextStartedActivity());
	}

	@Test
	public void tappingAnAdWithAnHttpsLinkOpensItsPage() {
		cacheAd(5, "https://shop.example/promo");
		WelcomeAdvermentActivity ad = Robolectric.buildActivity(WelcomeAdvermentActivity.class).setup().get();
		ad.findViewById(R.id.adverment_bg).performClick();
		Intent page = shadowOf(ad).getNextStartedActivity(); // the latest; the main screen was opened before it
		assertEquals(ShowByGetUrlAndNameActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("https://shop.example/promo", page.getStringExtra("url"));
	}

	@Test
	public void cachedAdCountsDownItsSecondsThenOpensTheMainScreen() {
		cacheAd(3);
		long opened = SystemClock.elapsedRealtime();
		WelcomeAdvermentActivity ad = Robolectric.buildActivity(WelcomeAdvermentActivity.class).setup().get();
		TextView skip = (TextView) ad.findViewById(R.id.skip_time);
		// the label shows the whole seconds left, once a second, until the main screen opens
		List<String> labels = new ArrayList<String>();
		Intent next = null;
		while (next == null && SystemClock.elapsedRealtime() - opened < 5000) {
			String label = skip.getText().toString();
			if (!labels.contains(label)) {
				labels.add(label);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(ad).getNextStartedActivity();
		}
		// the first tick comes a few ms after the start (as with android.os.CountDownTimer)
		assertEquals(Arrays.asList("2S", "1S", "0S"), labels);
		long shown = SystemClock.elapsedRealtime() - opened;
		assertTrue("opened after " + shown + " ms", shown >= 3000 && shown <= 3200);
		assertEquals(GalritraLaunchMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(ad.isFinishing());
	}
}
