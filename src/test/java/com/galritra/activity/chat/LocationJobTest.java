package com.galritra.activity.chat;

import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.galritra.AppTestRunner;
import com.galritra.LocationActivity;
import com.galritra.R;
import com.galritra.service.SnsService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

/** J12: a location message, picked on the map screen from the chat's "+" panel. */
@RunWith(AppTestRunner.class)
public class LocationJobTest {

	private SnsService service;
	private ChatTestSupport.Peer bob;

	@Before
	public void forgetEarlierChats() {
		ChatTestSupport.forgetChats();
	}

	@After
	public void tearDown() {
		ChatTestSupport.stop(service);
		if (bob != null) bob.close();
	}

	@Test
	public void alicePicksHerPositionOnTheMapAndBobGetsItAsALocationMessage() throws Exception {
		Activity main = signIn("alice", "alice123");
		service = ChatTestSupport.chatService();
		bob = ChatTestSupport.peer("501002", "bob123");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "where are you?");

		// the device: Google Play services installed, location on, GPS enabled
		android.content.pm.PackageInfo playServices = new android.content.pm.PackageInfo();
		playServices.packageName = "com.google.android.gms";
		playServices.applicationInfo = new android.content.pm.ApplicationInfo();
		playServices.applicationInfo.packageName = playServices.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		ShadowLocationManager gps = shadowOf(locations);
		gps.setLocationEnabled(true);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_location).performClick();
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ChatMainActivity.RESQUEST_CODE, request.requestCode);
		LocationActivity map = open(request.intent);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5431);
		fix.setLongitude(114.0579);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		gps.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.okbtn).performClick();
		assertTrue(map.isFinishing());
		shadowOf(chat).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		JSONObject got = bob.waitForBody("lat");
		assertEquals("501001", got.getString("fromId"));
		assertEquals("501002", got.getString("toId"));
		assertEquals(4, got.getInt("type"));
		JSONObject position = new JSONObject(got.getString("content"));
		assertEquals(22.5431, position.getDouble("lat"), 1e-9);
		assertEquals(114.0579, position.getDouble("lng"), 1e-9);
	}
}
