/*
 * Drives the app's push handling end to end under Robolectric. The gcm helper sends the broadcast
 * a GCM delivery makes, drains the main looper so the receiver runs, picks GcmIntentService out of
 * the recorded service starts and runs it until it stops itself. Baidu messages go through a plain
 * broadcast and one looper drain. Each test then reads the posted notifications by id from the
 * shadow NotificationManager and checks their title, their text and the Intent inside their
 * content PendingIntent, opening that screen where a test follows it. The sign-in test instead
 * watches the registration id in the GcmHelper preferences appear after sign-in and vanish after
 * sign-out.
 */
package com.galritra.gcm;

import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.WalletActivity;
import com.galritra.activity.order.OrderDetailActivity;
import com.galritra.activity.SettingActivity;
import com.galritra.support.AppTestSupport;
import com.galritra.webview.ShoppingWebViewActivity;
import com.galritra.webview.TwoDimensionCodeWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Pushes arrive as the push services broadcast them and become notifications that open their screens. */
@RunWith(AppTestRunner.class)
public class PushJobTest {

	/**
	 * The Robolectric application that every broadcast, preference lookup and system service in
	 * these tests goes through.
	 */
	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Shadowed by Robolectric: getNotification returns null for an id nothing was posted under,
	 * which the drop test relies on.
	 */
	private static NotificationManager notifications() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Broadcasts a GCM message as Google Play services does and runs the service it wakes, to its end. */
	private static void gcm(String content) {
		// The push action, the app's package as category and the JSON payload under content;
		// nothing is delivered until the looper is drained below.
		app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.galritra.o2o")
				.putExtra("message_type", "gcm").putExtra("content", content));
		// Draining the main looper delivers the broadcast, so the receiver has recorded its
		// service start before the queue is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Recorded service starts come out in order; the loop skips any earlier ones and ends with
		// null if none names the push service, and the assert then throws a NullPointerException
		// instead of failing cleanly.
		Intent started = shadowOf(app()).getNextStartedService();
		while (started != null && !GcmIntentService.class.getName().equals(started.getComponent().getClassName())) {
			started = shadowOf(app()).getNextStartedService(); // the chat service started at sign-in
		}
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Building with the recorded intent hands the push payload to onStartCommand, run with
		// flags 0 and start id 1 as the system would for a first start.
		final ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started)
				.create().startCommand(0, 1);
		// waitFor keeps draining the looper until the shadow reports stopSelf, so every
		// notification the push makes has been posted once gcm returns; it gives up after 15
		// seconds.
		waitFor("the push handled", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
	}

	/**
	 * The shadow of the content PendingIntent keeps the Intent it wraps, naming the screen a tap
	 * would open together with its extras.
	 */
	private static Intent opens(Notification n) {
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void signInRegistersForPushAndSignOutUnbindsIt() {
		// the device has Google Play services
		android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.applicationInfo = new android.content.pm.ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(app().getPackageManager()).installPackage(playServices);
		signIn("alice", "alice123");
		// the app keeps its registration once the server has saved it for alice, and forgets it once the server
		// has unbound it from her (the server refuses to unbind what it does not hold for that user)
		final android.content.SharedPreferences registration = app().getSharedPreferences("GcmHelper", Context.MODE_PRIVATE);
		// Registration finishes in the background, so the preference is polled; the empty default
		// makes a missing key and an empty id read the same.
		waitFor("the registration saved", () -> !registration.getString("registration_id", "").isEmpty());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.btn_exit).performClick();
		// Sign-out is confirmed in the alert dialog; the finish button there starts the unbinding
		// that the next wait looks for.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.finish).performClick();
		waitFor("the registration unbound", () -> registration.getString("registration_id", "").isEmpty());
	}

	@Test
	public void walletProductAndBaiduPushesShowNotificationsThatOpenTheirScreens() {
		signIn("alice", "alice123");
		// Addressed to user 1001, the one signed in, so it is shown, unlike the pushes for 1002 in
		// the last test.
		gcm("{\"type\":\"wallet_transaction\",\"user_id\":\"1001\",\"trans_number\":\"T900\"}");
		// Each push type is read back under its own id here: 1024 wallet, 1027 price, 1029 Baidu,
		// 1023 order status.
		Notification wallet = shadowOf(notifications()).getNotification(1024);
		assertEquals("Wallet", shadowOf(wallet).getContentTitle().toString());
		assertEquals("Your wallet has a new transaction", shadowOf(wallet).getContentText().toString());
		assertEquals(WalletActivity.class.getName(), opens(wallet).getComponent().getClassName());
		WalletActivity walletScreen = AppTestSupport.open(opens(wallet));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the screen loads half a second after it opens
		AppTestSupport.waitForText(walletScreen, "2024-05-02 10:12");

		// The sku 3001 ends up both in the text and as the last path segment of the product URL.
		gcm("{\"type\":\"PRODUCT_PRICE\",\"user_id\":\"1001\",\"sku\":\"3001\"}");
		Notification price = shadowOf(notifications()).getNotification(1027);
		assertEquals("Price of product 3001 changed", shadowOf(price).getContentText().toString());
		assertEquals(ShoppingWebViewActivity.class.getName(), opens(price).getComponent().getClassName());
		assertEquals("http://www.shop-site.example/Product/Detail/3001",
				opens(price).getStringExtra(ShoppingWebViewActivity.INTENT_EXTERA_URL));

		// a Baidu push message with a link
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"title\":\"Fair news\",\"msg\":\"The spring fair opens today\",\"url\":\"http://portal.example/news/5\"}"));
		// No service runs for this message, so the notification is expected after a single drain.
		shadowOf(Looper.getMainLooper()).idle();
		Notification news = shadowOf(notifications()).getNotification(1029);
		assertEquals("Fair news", shadowOf(news).getContentTitle().toString());
		assertEquals(TwoDimensionCodeWebViewActivity.class.getName(), opens(news).getComponent().getClassName());
		assertEquals("http://portal.example/news/5", opens(news).getStringExtra(TwoDimensionCodeWebViewActivity.INTENT_EXTERA_URL));
	}

	@Test
	public void orderStatusPushOpensTheOrder() {
		signIn("alice", "alice123");
		gcm("{\"type\":\"order_status\",\"user_id\":\"1001\",\"order_id\":\"9001\"}");
		// Polled rather than read at once, because its text carries an order number and status
		// that the payload lacks and that must be fetched first.
		waitFor("the order notification", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(notifications()).getNotification(1023) != null;
			}
		});
		Notification order = shadowOf(notifications()).getNotification(1023);
		assertEquals("Order GT201701059001 is now Shipped, to be received", shadowOf(order).getContentText().toString());

		// The detail screen loads the order itself; waiting on the order number gives that load
		// time to fill the fields read next.
		OrderDetailActivity detail = AppTestSupport.open(opens(order));
		AppTestSupport.waitForText(detail, "GT201701059001");
		assertEquals("Alice Wang", text(detail, R.id.tv_consignee_name));
		assertEquals("USD 30.00", text(detail, R.id.tv_total_price));
		assertTrue(AppTestSupport.visibleTexts(detail.findViewById(R.id.lv_products)).contains("Desk lamp"));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen lacks it.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void pushesForAnotherUserOrWithoutContentAreDropped() {
		signIn("alice", "alice123");
		// Four drops for different reasons: a wallet push and an order push for user 1002 while
		// 1001 is signed in, a product_up push with nothing beyond its type and user, and a
		// payload that is not JSON; gcm still waits for the service to stop after each.
		gcm("{\"type\":\"wallet_transaction\",\"user_id\":\"1002\",\"trans_number\":\"T901\"}");
		gcm("{\"type\":\"order_status\",\"user_id\":\"1002\",\"order_id\":\"55\"}");
		gcm("{\"type\":\"product_up\",\"user_id\":\"1001\"}");
		gcm("not json");
		// size counts every posted notification, so zero shows that none of the four posted
		// anything.
		assertEquals(0, shadowOf(notifications()).size());

		// a Baidu message without its link is not shown either
		app().sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").putExtra("message_string",
				"{\"title\":\"Fair news\",\"msg\":\"No link\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// Same title and message shape as a shown message but with no url, so nothing is posted
		// under the Baidu id.
		assertNull(shadowOf(notifications()).getNotification(1029));
	}
}
