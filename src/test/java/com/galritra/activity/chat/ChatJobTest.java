/*
 * Drives chat between two users from end to end under Robolectric. Each test signs alice in,
 * starts the chat service through the session rule and makes bob a peer who sends to alice's id
 * 501001. Alice's side is driven through her views, started intents and shadowed activity results.
 * Bob's side is checked by waiting for the JSON body he receives and asserting its fromId, toId,
 * type and content fields. Uploaded files are checked by downloading their URL and comparing
 * bytes, and answers held on the shared backend are released after every test.
 */
package com.galritra.activity.chat;

import static com.galritra.activity.chat.ChatTestSupport.waitForRow;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galritra.AppTestRunner;
import com.galritra.LocationActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.entity.MessageInfo;
import com.galritra.support.AppTestSupport;
import com.galritra.view.BadgeView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.Callable;

/** Chat between two users over the chat server (Prosody), through the app's own chat service; voice messages; pictures, files and locations from the "+" panel. */
@RunWith(AppTestRunner.class)
public class ChatJobTest {

	/**
	 * Rule giving each test its ChatTestSupport.Session; tests call chatService() and then
	 * peer(id, password) on it right after signIn, before any message is sent.
	 */
	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	/** Lets go the answers a test held back. */
	@After
	public void releaseHeldAnswers() {
		// The picture test holds both of these answers; releasing them here means a test that
		// fails before its own release calls does not leave later tests waiting on them.
		AppTestSupport.backend().release("chatabout/getmychatcontent");
		AppTestSupport.backend().release("file/index/action#upload");
	}

	/** The URL is the stand-in's address of the uploaded file, and it serves the file's bytes. */
	private static void assertUploaded(String url, String name, byte[] bytes) throws Exception {
		// Passes only when the URL begins with the backend's base URL plus "files/" and ends with
		// the file's name; the URL itself is the assertion message.
		assertTrue(url, url.startsWith(AppTestSupport.backend().baseUrl() + "files/") && url.endsWith(name));
		// Downloads the URL over plain HTTP and compares every byte with what the test wrote, so a
		// right-looking URL with the wrong content still fails.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			assertTrue(java.util.Arrays.equals(bytes, in.readAllBytes()));
		}
	}

	/**
	 * Depth-first search of the view tree that returns the first BadgeView in pre-order, or null
	 * when none is found; the unread-count test finds the tab badge this way from the window's
	 * decor view.
	 */
	private static BadgeView badge(View view) {
		if (view instanceof BadgeView) return (BadgeView) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				BadgeView found = badge(((ViewGroup) view).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The picture rows of the chat's list. */
	private static List<MessageInfo> pictures(ListView list) {
		// Asks the adapter again for each position and keeps only MessageInfo items whose type is
		// 1; rows of any other class are skipped.
		List<MessageInfo> found = new java.util.ArrayList<MessageInfo>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MessageInfo && ((MessageInfo) list.getAdapter().getItem(i)).type == 1)
				found.add((MessageInfo) list.getAdapter().getItem(i));
		return found;
	}

	@Test
	public void messageFromBobShowsInTheSessionListAndAliceAnswersFromTheChatScreen() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		main.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		ChatTestSupport.waitForContacts("alice");

		// Bob sends to alice's id, so the row appears in her session list without the chat screen
		// being open.
		bob.sendText("501001", "hello alice");
		waitForRow(sessions, "hello alice");
		// Only one session exists here, so the first row is bob's, with his name first and the
		// unread count in its last cell.
		List<String> row = ChatTestSupport.rows(sessions).get(0);
		assertEquals("Bob Li", row.get(0));
		assertEquals("1", row.get(row.size() - 1)); // one unread message
		// the keep-alive reports the send time of the last message received
		new com.galritra.action.UploadLastTimeTask().execute();
		// Reads the send time of the last received message from the local message table, so that
		// the keep-alive run just above can be checked against it as a string.
		final String received = String.valueOf(new com.galritra.db.MessageTable(DBHelper.getInstance(main).getWritableDatabase()).queryLastReceve().getSendTime());
		// The backend keeps the last time per account under "1001", which must match the time just
		// read.
		waitFor("the last time kept", () -> received.equals(AppTestSupport.backend().lastTime("1001")));

		// Clicking the first row starts the chat screen; nextStarted takes the intent the main
		// activity started and open launches it.
		sessions.performItemClick(sessions.getAdapter().getView(0, null, sessions), 0, 0);
		ChatMainActivity chat = open(nextStarted(main));
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "hello alice");

		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("hi bob");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		JSONObject got = bob.waitForBody("hi bob");
		assertEquals("501001", got.getString("fromId"));
		assertEquals("501002", got.getString("toId"));
		// The test expects a text message from the chat box to arrive with type 3.
		assertEquals(3, got.getInt("type"));
		waitForRow(messages, "hi bob");
	}

	@Test
	public void unreadMessagesAddUpInTheTabBadgeAndOpeningTheChatClearsThem() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		// Found before the message tab is clicked, so the same badge object is polled for the
		// whole test.
		final BadgeView badge = badge(main.getWindow().getDecorView());
		main.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);

		bob.sendText("501001", "one");
		Thread.sleep(5); // the app keys messages by sender and send time
		bob.sendText("501001", "two");
		waitFor("two unread messages in the badge", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "2".equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE;
			}
		});
		// The session table must count both messages, matching the "2" on the badge.
		assertEquals(2, new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase()).query("501002").getUnreadNum());

		waitForRow(sessions, "two"); // the list reloads after the badge
		int row = ChatTestSupport.rowWith(sessions, "two");
		sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
		open(nextStarted(main));
		waitFor("the session to be read", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Called on every poll so that the badge is recomputed from the tables while the
				// test waits for the session to read zero.
				StringsApp.getInstance().checkUnreadMessageCount();
				return new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication())
						.getReadableDatabase()).query("501002").getUnreadNum() == 0;
			}
		});
		// Either a hidden badge or one reading "0" counts as cleared.
		assertTrue(badge.getVisibility() != View.VISIBLE || "0".equals(badge.getText().toString()));
	}

	@Test
	public void aMessageDeliveredTwiceIsShownAndCountedOnce() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		main.findViewById(R.id.message_rb).performClick();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);

		// sendText returns the message id, which the next send reuses to deliver the same message
		// a second time.
		String id = bob.sendText("501001", "only once");
		Thread.sleep(5);
		bob.sendText("501001", "only once", id, System.currentTimeMillis()); // e.g. again from a room's history
		Thread.sleep(5);
		bob.sendText("501001", "after it");
		waitForRow(sessions, "after it");
		// Three sends with one duplicate id: the unread count must be 2, not 3.
		assertEquals(2, new SessionTable(DBHelper.getInstance(RuntimeEnvironment.getApplication())
				.getReadableDatabase()).query("501002").getUnreadNum());
		int row = ChatTestSupport.rowWith(sessions, "after it");
		sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
		ListView messages = (ListView) ((ChatMainActivity) open(nextStarted(main))).findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "after it");
		String shown = ChatTestSupport.rows(messages).toString();
		// The first and last index of the text being equal means it appears at most once across
		// all joined rows.
		assertEquals(shown.indexOf("only once"), shown.lastIndexOf("only once"));
	}

	@Test
	public void alicePicksAPictureFromThePlusPanelAndBobGetsItsUploadedUrl() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		// her device clock was set right since her last chat: the stored server-time offset is an hour off until the chat asks the server
		final android.content.SharedPreferences clock = main.getSharedPreferences("locale_time_share", Context.MODE_PRIVATE);
		// 3600000 ms is one hour, the offset the chat must replace with the server's.
		clock.edit().putLong("locale_time_share", 3600000).commit();
		// the chat's first page comes while her picture is still uploading
		AppTestSupport.backend().hold("chatabout/getmychatcontent");
		AppTestSupport.backend().hold("file/index/action#upload");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "send me the photo");
		// The offset falling below 60000 ms, one minute, shows the chat has fetched the server
		// time and stored it.
		waitFor("the server's time", () -> clock.getLong("locale_time_share", 0) < 60000);

		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_picture).performClick();
		ShadowActivity.IntentForResult picker =
				shadowOf(chat).getNextStartedActivityForResult();
		// The picture picker must be started with the request code the chat checks when the result
		// comes back.
		assertEquals(ChatMainActivity.REQUEST_GET_BITMAP, picker.requestCode);
		// Returns the paths of the picked files; the first one is read back at the end to compare
		// the uploaded bytes.
		java.util.List<String> picked = AppTestSupport.pickInGallery(chat, picker.intent, "sample.jpg");
		// the page lands, the checks of its rows still queued, and her upload ends before they run
		AppTestSupport.backend().release("chatabout/getmychatcontent");
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		// Runs the main looper one task at a time, sleeping 20 ms when idle, until the first
		// page's message shows or 15 s pass; idling the whole looper would instead also run the
		// row checks that must still be queued when the upload is released.
		for (long end = System.currentTimeMillis() + 15000; !ChatTestSupport.rows(messages).toString().contains("send me the photo")
				&& System.currentTimeMillis() < end; )
			if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(20); else shadowOf(Looper.getMainLooper()).runOneTask();
		AppTestSupport.backend().release("file/index/action#upload");
		// Waits at most 750 × 20 ms = 15 s for a picture row whose send state is 11, without
		// failing on its own; the assertions below decide the result.
		for (int i = 0; i < 750 && pictures(messages).stream().noneMatch(p -> p.getSendState() == 11); i++)
			Thread.sleep(20);
		waitForRow(messages, "send me the photo");
		// Exactly one picture row must exist, with no second row added for the same upload.
		assertEquals("her picture's rows", 1, pictures(messages).size());
		assertFalse("her picture marked failed", ChatTestSupport.rows(messages).toString().contains(main.getString(R.string.resend_send)));

		JSONObject got = bob.waitForBody("sample.jpg");
		// Bob receives the picture as type 1 with the uploaded URL in content, and its bytes must
		// equal the picked file's.
		assertEquals(1, got.getInt("type"));
		String url = got.getString("content");
		assertUploaded(url, "sample.jpg", java.nio.file.Files.readAllBytes(new java.io.File(picked.get(0)).toPath()));
	}

	@Test
	public void aliceHoldsToTalkBobGetsTheVoiceAndAnswersWithOne() throws Exception {
		// Recording writes to external storage, so the test marks it mounted before signing in.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "tell me");

		// Clicked before the voice button is held.
		chat.findViewById(R.id.chat_box_btn_info).performClick();
		View talk = chat.findViewById(R.id.chat_box_btn_voice);
		// The arguments are down time 0, event time 0, the action, x 0, y 0 and meta state 0.
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		// the microphone: the recorder's output file fills while the button is held
		android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.util.ReflectionHelpers.getField(chat, "audioRecorder"), "recorder");
		byte[] bytes = "#!AMR\n two seconds of speech".getBytes("UTF-8");
		// Writes fixed bytes to the recorder's output path; these same bytes must later come back
		// from the uploaded URL.
		java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(recorder).getOutputPath()), bytes);
		// Holding the button for 2100 ms gives a two-second voice, which the row shows as 2''.
		Thread.sleep(2100);
		talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));

		JSONObject got = bob.waitForBody(".amr");
		// A voice message reaches bob as type 2, with its upload URL, ending in .amr, as the
		// content.
		assertEquals(2, got.getInt("type"));
		assertUploaded(got.getString("content"), ".amr", bytes);
		ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "2''");
		// bob answers with a voice message: alice's chat fetches it and shows its row
		bob.sendVoice("501001", got.getString("content"), 3);
		waitForRow(messages, "3''");
	}

	@Test
	public void alicePicksAFileInSendFileActivityAndBobGetsItsUploadedUrl() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "send me the notes");

		byte[] bytes = "minutes of the meeting".getBytes("UTF-8");
		// Writes a 22-byte file at the top of external storage so that SendFileActivity lists it.
		java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "minutes.xls").toPath(), bytes);
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_file).performClick();
		ShadowActivity.IntentForResult picker =
				shadowOf(chat).getNextStartedActivityForResult();
		// The file picker is launched from the intent the chat started for a result, so its result
		// can be handed back by hand.
		final com.galritra.SendFileActivity files = open(picker.intent);
		ListView list = files.getListView();
		int row = ChatTestSupport.rowWith(list, "minutes.xls");
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// Confirms the dialog shown after the file is picked, which starts the upload.
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
				.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The file activity finishes once the upload is done, so its finishing is the signal to
		// read its result.
		waitFor("the upload", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return files.isFinishing();
			}
		});
		ShadowActivity picked = shadowOf(files);
		assertEquals(Activity.RESULT_OK, picked.getResultCode());
		// Hands the picker's result code and intent to the chat, as the system would when the
		// picker closes.
		shadowOf(chat).receiveResult(picker.intent, picked.getResultCode(), picked.getResultIntent());

		JSONObject got = bob.waitForBody("minutes.xls");
		// A file message is type 6, with content a JSON object holding filename, filesize and
		// filepath.
		assertEquals(6, got.getInt("type"));
		JSONObject content = new JSONObject(got.getString("content"));
		assertEquals("minutes.xls", content.getString("filename"));
		// "minutes of the meeting" is 22 bytes in UTF-8, so the size reads "22B".
		assertEquals("22B", content.getString("filesize"));
		String url = content.getString("filepath");
		assertUploaded(url, "minutes.xls", bytes);
	}

	@Test
	public void alicePicksHerPositionOnTheMapAndBobGetsItAsALocationMessage() throws Exception {
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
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
		// Location and the GPS provider are both enabled, so the simulated fix below reaches the
		// map screen.
		gps.setLocationEnabled(true);
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_location).performClick();
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		// The location request must use the chat's RESQUEST_CODE constant for the chat to accept
		// the result.
		assertEquals(ChatMainActivity.RESQUEST_CODE, request.requestCode);
		LocationActivity map = open(request.intent);

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.5431);
		fix.setLongitude(114.0579);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// Delivers the fix, then idles the main looper so the map screen handles it before OK is
		// pressed.
		gps.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.okbtn).performClick();
		// Pressing OK must finish the map screen, with its result ready to be passed to the chat.
		assertTrue(map.isFinishing());
		shadowOf(chat).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());

		JSONObject got = bob.waitForBody("lat");
		assertEquals("501001", got.getString("fromId"));
		assertEquals("501002", got.getString("toId"));
		assertEquals(4, got.getInt("type"));
		JSONObject position = new JSONObject(got.getString("content"));
		// The fix's own coordinates are expected within 1e-9, since the content carries them as
		// numbers.
		assertEquals(22.5431, position.getDouble("lat"), 1e-9);
		assertEquals(114.0579, position.getDouble("lng"), 1e-9);

		// again, she long-presses another place before a new fix comes: the fix leaves her place
		chat.findViewById(R.id.chat_box_btn_add).performClick();
		chat.findViewById(R.id.chat_box_expra_btn_location).performClick();
		request = shadowOf(chat).getNextStartedActivityForResult();
		map = open(request.intent);
		((com.google.android.gms.maps.GoogleMap.OnMapLongClickListener) org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.util.ReflectionHelpers.getField(map, "mMapView"), "onMapLongClickListener"))
				.onMapLongClick(new com.google.android.gms.maps.model.LatLng(22.2783, 114.1747));
		// A second fix at a new latitude comes after the long press and must not replace the
		// pressed place.
		fix.setLatitude(22.5500);
		gps.simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.okbtn).performClick();
		shadowOf(chat).receiveResult(request.intent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		position = new JSONObject(bob.waitForBody("22.2783").getString("content"));
		// The longitude is the pressed 114.1747, not the fix's 114.0579.
		assertEquals(114.1747, position.getDouble("lng"), 1e-9);
	}

	@Test
	public void alicePlaysBobsVoiceAndHerSentMessageIsNoResendWhenTheChatReopens() throws Exception {
		// The voice file is saved on external storage, so it is marked mounted first.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Activity main = signIn("alice", "alice123");
		session.chatService();
		ChatTestSupport.Peer bob = session.peer("501002", "bob123");
		ChatMainActivity chat = ChatTestSupport.chatFromPeer(main, "alice", "501001", bob, "a word for you");
		((EditText) chat.findViewById(R.id.chat_box_edit_keyword)).setText("go ahead");
		chat.findViewById(R.id.chat_box_btn_send).performClick();
		// Waiting for bob to receive her text before the voice steps makes sure the message was
		// sent.
		bob.waitForBody("go ahead");

		// bob's recording, uploaded as his app does; alice's chat fetches it and she taps its icon
		java.io.File recording = java.io.File.createTempFile("bob", ".amr");
		java.nio.file.Files.write(recording.toPath(), "#!AMR\n bob speaking".getBytes("UTF-8"));
		// Uploads bob's recording as his app would and uses the returned URL as the voice's
		// address.
		String url = com.galritra.global.GalriTraCommon.getGalriTraInfo().updataImage(recording.getPath());
		// The local path the chat is expected to fetch the voice into: the audio folder plus the
		// name generated from the URL.
		final java.io.File fetched = new java.io.File(com.galritra.control.ReaderImpl.getAudioPath(chat),
				com.galritra.global.FeatureFunction.generator(url));
		// Registers that path with ShadowMediaPlayer as a 4000 ms clip with no preparation delay,
		// so playing it can start.
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(
				fetched.getPath()), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
		bob.sendVoice("501001", url, 4);
		final ListView messages = (ListView) chat.findViewById(R.id.chat_main_list_msg);
		waitForRow(messages, "4''");
		final int row = ChatTestSupport.rowWith(messages, "4''");
		// Builds a fresh view for the row and taps its voice icon, the first of the two taps.
		messages.getAdapter().getView(row, null, messages).findViewById(R.id.chat_talk_msg_info_msg_voice).performClick();
		// the first tap has the row fetch the voice (as the list binds it again), the next one plays it
		waitFor("the voice fetched", () -> fetched.exists() && ChatTestSupport.rows(messages).toString().contains("4''"));
		// A new view is built because the list has bound the row again after the fetch.
		android.widget.ImageView icon = (android.widget.ImageView) messages.getAdapter().getView(
				ChatTestSupport.rowWith(messages, "4''"), null, messages).findViewById(R.id.chat_talk_msg_info_msg_voice);
		icon.performClick();
		// A playing voice runs the icon's frame animation.
		assertTrue(((android.graphics.drawable.AnimationDrawable) icon.getDrawable()).isRunning());

		// reopened, her message reads sent
		chat.finish();
		ListView sessions = (ListView) main.findViewById(R.id.chats_list);
		int session = ChatTestSupport.rowWith(sessions, "Bob Li");
		sessions.performItemClick(sessions.getAdapter().getView(session, null, sessions), session, session);
		ListView again = (ListView) ((ChatMainActivity) open(nextStarted(main))).findViewById(R.id.chat_main_list_msg);
		waitForRow(again, "go ahead");
		// Idles the main looper so every queued row update runs before the rows are read.
		shadowOf(Looper.getMainLooper()).idle();
		// No row may show the resend text, meaning her earlier message still reads as sent.
		assertTrue(!ChatTestSupport.rows(again).toString().contains(main.getString(R.string.resend_send)));
	}
}
