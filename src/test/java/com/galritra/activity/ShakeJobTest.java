/*
 * Exercises the shake screen under Robolectric, from the way in to the result card. openShake
 * signs alice in, opens a web page from the account tab and calls its htmlApi bridge to start the
 * shake activity, adding an accelerometer first if the device has none. shake() feeds that
 * accelerometer two readings and then advances the main looper past the screen's animation, so the
 * server request has been made before any check runs. assertShown polls the single result card
 * until the expected text appears. The tests cover meeting a user, whose card opens a company
 * page, and the prize draw, whose tries count down to a dialog while the prizes land in the
 * lottery record.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.integral.IntegralLotteryRecordActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Shake the phone to meet another user, or to draw a prize (which joins the lottery record). */
@RunWith(AppTestRunner.class)
public class ShakeJobTest {

	/**
	 * Each helper fetches the manager from the application, so the accelerometer that openShake
	 * adds is the same one that shake() reads and sends to.
	 */
	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	/** A page's htmlApi.toShakeView() opens the shake screen (the phone has an accelerometer). */
	private static ShakeFriendActivity openShake() {
		// The accelerometer is added only when no default one exists, so the device never ends up
		// with two.
		if (sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		// The FAQ row on the account tab opens a web page, and that page carries the JavaScript
		// bridge used below.
		Activity main = signIn("alice", "alice123");
		main.findViewById(R.id.account_rb).performClick();
		main.findViewById(R.id.rl_faq).performClick();
		ShowByGetUrlAndNameActivity page = open(nextStarted(main));
		// The bridge method is called directly, as the page's script would call it, and whatever
		// activity this starts is opened as the shake screen.
		callPage((android.webkit.WebView) page.findViewById(R.id.MyWebView), "htmlApi", "toShakeView");
		return open(nextStarted(page));
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// The interrupt is rethrown unchecked so that the callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}

	/** Two accelerometer readings 100 ms apart (the listener skips closer ones), far enough apart to count as a shake. */
	private static void shake() {
		Sensor accelerometer = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Real sleeps, not looper time, keep consecutive readings at least the 100 ms apart that
		// the listener requires before it counts one.
		sleep(100);
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0f, 0f, 9.8f }).build());
		sleep(100);
		// Compared with the first reading, x moves by 80 and y by 60, so the change has a
		// magnitude of 100. That is a large jump, well enough to register as a shake.
		shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 80f, 60f, 9.8f }).build());
		// the screen animates for two seconds before it asks the server
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
	}

	/** Waits until the shake's result card shows the text in the view with the id. */
	private static void assertShown(Activity shake, final int id, final String text) {
		final ViewGroup items = (ViewGroup) shake.findViewById(R.id.shake_item_layout);
		waitFor("the shake's result " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The check passes only when the layout holds exactly one child whose view with
				// this id shows the text. An empty layout, or one with several children, keeps the
				// poll waiting.
				TextView view = items.getChildCount() == 1 ? (TextView) items.getChildAt(0).findViewById(id) : null;
				return view != null && text.equals(view.getText().toString());
			}
		});
	}

	@Test
	public void shakingBringsUpAnotherUserWhoseCompanyOpensOnTap() {
		ShakeFriendActivity shake = openShake();
		// Before any shake, the no-lottery view is hidden.
		assertEquals(View.GONE, shake.findViewById(R.id.shake_no_lottey).getVisibility());
		shake();
		assertShown(shake, R.id.name, "Bob Li");
		((ViewGroup) shake.findViewById(R.id.shake_item_layout)).getChildAt(0).performClick();
		Intent company = nextStarted(shake);
		assertEquals(CompInfoActivity.class.getName(), company.getComponent().getClassName());
		assertEquals("bob", company.getStringExtra("userName"));
	}

	@Test
	public void theDrawGivesEachUserAFixedNumberOfTries() {
		ShakeFriendActivity shake = openShake();
		// The prize-check button switches the screen to the draw, whose name and tries are then
		// loaded from the server.
		shake.findViewById(R.id.shake_prize_check).performClick();
		final TextView title = (TextView) shake.findViewById(R.id.prize_top_title);
		waitFor("the draw's name", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "Spring fair lucky draw".equals(title.getText().toString());
			}
		});
		// With 2 tries, each shake draws one prize and lowers the count: 2, then 1, then 0.
		assertShown(shake, R.id.shake_chance, "2");

		shake();
		assertShown(shake, R.id.name, "Tea set");
		assertShown(shake, R.id.shake_chance, "1");
		shake();
		assertShown(shake, R.id.name, "Silk scarf");
		assertShown(shake, R.id.shake_chance, "0");

		// no tries left: the screen offers more chances instead of drawing
		shake();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the prizes won are in the lottery record
		IntegralLotteryRecordActivity record = Robolectric.buildActivity(IntegralLotteryRecordActivity.class).setup().get();
		waitForText(record, "Tea set");
		assertTrue(visibleTexts(record.getWindow().getDecorView()).contains("Silk scarf"));
	}
}
