/*
 * Drives the opportunity publisher and the two match screens under Robolectric, against the
 * backend server that AppTestSupport.backend() returns. openPublisher reaches NewSendInfoActivity
 * through a publish-type ad link, and type fills and submits it; the tests then follow each
 * started intent by hand to the finish screen and the match lists. Helpers post straight to
 * backend services as user 1004 to add or remove opportunities, and every test that adds one
 * removes it again in a finally block, so later tests see the same lists. Failure cases make the
 * backend fail or hold a lower-case service path, or cut the network, and release those paths in
 * finally.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pickInGallery;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.activity.web.ShowSendOKFinishActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.util.AdvertisementUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Publish a business opportunity, reached through the splash ad that opens the publisher; it is listed with its matches. */
@RunWith(AppTestRunner.class)
public class PublishJobTest {

	/** The splash ad of type "publish" opens the publisher, once it shows its example. */
	private static NewSendInfoActivity openPublisher(Activity main) {
		// advertisementClick only records a started activity, because Robolectric does not launch
		// it, so the intent is read back with nextStarted and opened by hand.
		AdvertisementUtils.advertisementClick(main, "ads.example/ad?Type=publish&Id=0");
		Intent intent = nextStarted(main);
		assertEquals(NewSendInfoActivity.class.getName(), intent.getComponent().getClassName());
		final NewSendInfoActivity send = open(intent);
		// Callers get the screen only once the example text has a hint, so their typing and clicks
		// act on a loaded screen.
		waitFor("the example of an opportunity", () -> ((android.widget.TextView) send.findViewById(R.id.example_text)).getHint() != null);
		return send;
	}

	/**
	 * Sets the opportunity text, taps the sell option only when selling is true, then taps send;
	 * with selling false the kind radio group is left as it is, so any earlier choice stays.
	 */
	private static void type(NewSendInfoActivity send, String text, boolean selling) {
		((EditText) send.findViewById(R.id.send_image_edit)).setText(text);
		if (selling) {
			send.findViewById(R.id.sell).performClick();
		}
		send.findViewById(R.id.sendt_text).performClick();
	}

	@Test
	public void anOpportunityWithAPictureIsPublishedAndListedAsTheMatchSession() throws Exception {
		Activity main = signIn("alice", "alice123");
		NewSendInfoActivity send = openPublisher(main);

		// two pictures picked from the gallery
		send.findViewById(R.id.gallery).performClick();
		Intent gallery = nextStarted(send);
		assertEquals(GalleryMoreActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery is asked for at most 9 pictures through this extra, and the assertion pins
		// that limit.
		assertEquals(9, gallery.getIntExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 0));
		// pickInGallery hands both named files back to the publisher and returns what was picked,
		// so a size of 2 shows that both were taken.
		assertEquals(2, pickInGallery(send, gallery, "scarves.png", "scarves-2.png").size());

		type(send, "Selling 300 silk scarves", true);
		Intent done = nextStarted(send);
		assertEquals(ShowSendOKFinishActivity.class.getName(), done.getComponent().getClassName());
		// The finish screen gets the score as a string extra, and 10 is the score this publish
		// must earn.
		assertEquals("10", done.getStringExtra("Score"));
		// The text is read straight from the app's database, from the session row with id
		// sesion_id_match.
		assertEquals("Selling 300 silk scarves", new SessionTable(DBHelper.getInstance(send).getReadableDatabase())
				.query("sesion_id_match").getContent());
		open(done);

		// her opportunities list it with its one match (carol buys scarves)
		MatchInfoActivity matches = Robolectric.buildActivity(MatchInfoActivity.class).setup().get();
		waitForText(matches, "Selling 300 silk scarves");
		// The match count shows as the match_text string followed by the count in brackets, so one
		// match reads as that string plus (1).
		assertTrue(visibleTexts(matches.getWindow().getDecorView()).contains(matches.getString(R.string.match_text) + "(1)"));

		// its matches: carol's row opens a chat with her; Delete removes the opportunity from the list
		android.widget.ListView mine = (android.widget.ListView) matches.findViewById(R.id.match_info_list);
		// Row 0 is the opportunity just published. Its intent is kept so the matches screen's
		// result can be delivered back against it later.
		mine.performItemClick(null, 0, 0);
		Intent opened = nextStarted(matches);
		MatchInfoOtherActivity other = open(opened);
		waitForText(other, "Buying cotton scarves, 1000 pieces");
		android.widget.ListView rows = (android.widget.ListView) other.findViewById(R.id.match_info_list);
		// Row 0 of the matches screen is the opportunity itself, with its Delete button, so row 1
		// is the first match; tapping it starts a screen whose data extra holds a Login with uid
		// 501003.
		rows.performItemClick(null, 1, 1);
		assertEquals("501003", ((com.galritra.entity.Login) nextStarted(other).getSerializableExtra("data")).uid);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.done).performClick();
		// Delete opens a confirmation dialog, and that dialog's own done view confirms it.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
		waitFor("the deletion", other::isFinishing);
		// Robolectric does not pass results between activities, so the finished screen's result
		// code and intent are handed to the list by hand.
		shadowOf(matches).receiveResult(opened, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
		// The list drops the row only after that result arrives, so this waits until no row text
		// from ChatTestSupport.rows contains the deleted opportunity.
		waitFor("the list without it", () -> !com.galritra.activity.chat.ChatTestSupport.rows(mine).toString().contains("Selling 300 silk scarves"));
	}

	@Test
	public void anOpportunityNeedsTextAndAKindAndTheDailyLimitHolds() {
		Activity main = signIn("bob", "bob123");
		NewSendInfoActivity send = openPublisher(main);
		// Text of spaces only counts as empty and is refused with the send_business_chance_empty
		// toast.
		type(send, "   ", true);
		assertEquals(send.getString(R.string.send_business_chance_empty), ShadowToast.getTextOfLatestToast());
		((android.widget.RadioGroup) send.findViewById(R.id.radio_group)).clearCheck();
		type(send, "Buying floor lamps", false);
		assertEquals(send.getString(R.string.please_choose_send_type), ShadowToast.getTextOfLatestToast());

		// three a day: the fourth is refused with the server's message
		for (int i = 1; i <= 3; i++) {
			// Each lot needs a fresh publisher from the ad, because a successful publish moves on
			// to the finish screen.
			NewSendInfoActivity next = openPublisher(main);
			type(next, "Buying floor lamps, lot " + i, true);
			assertEquals(ShowSendOKFinishActivity.class.getName(), nextStarted(next).getComponent().getClassName());
		}
		// The fourth publish reaches the server, whose refusal text comes back asynchronously, so
		// this waits for the toast instead of reading the latest one at once.
		type(openPublisher(main), "Buying floor lamps, lot 4", true);
		waitForToast("You may publish 3 opportunities a day");
	}

	@Test
	public void aVoiceOfTwoAndAHalfSecondsReadsTwoSecondsAsInTheMatchLists() throws Exception {
		// Recording is tried with external storage reported as mounted.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		NewSendInfoActivity send = openPublisher(signIn("bob", "bob123"));
		android.view.View hold = send.findViewById(R.id.voice);
		Thread.sleep(1100); // the button takes no touch in the first second
		// Pressing the voice button starts recording. The recorder, reached by reflection through
		// audioRecorder and then recorder, tells where the file is written.
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		android.media.MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(
				org.robolectric.util.ReflectionHelpers.getField(send, "audioRecorder"), "recorder");
		String path = shadowOf(recorder).getOutputPath();
		// A short file is written at that path, and the shadow player is told it lasts 2650 ms, so
		// playback later has media to open.
		java.nio.file.Files.write(java.nio.file.Paths.get(path), "#!AMR\n speech".getBytes("UTF-8"));
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(2650, 0));
		// the recording began 2.6 s ago, whatever the speed of this machine
		Object reader = org.robolectric.util.ReflectionHelpers.getField(send, "mReaderImpl");
		org.robolectric.util.ReflectionHelpers.setField(com.galritra.control.ReaderImpl.class, reader, "startTime",
				System.currentTimeMillis() - 2600);
		hold.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
		// Both 2600 ms of recording and the player's 2650 ms show as 2'', so the label keeps whole
		// seconds and drops the fraction instead of rounding up.
		assertEquals("2''", ((android.widget.TextView) send.findViewById(R.id.time)).getText().toString());

		// the voice plays, stops at a second tap and plays again at a third
		android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(send, "mMediaPlayer");
		// as on a device, a call the player's state does not allow puts it in its error state
		shadowOf(player).setInvalidStateBehavior(org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Runs the tasks posted to the main thread, so the taps below act on settled state.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.view.View play = send.findViewById(R.id.paly_voice);
		// Taps toggle playback: the first plays, the second stops and the third plays again. Under
		// EMULATE, restarting from a state the player does not allow would leave it in error and
		// not playing.
		play.performClick();
		assertTrue(player.isPlaying());
		play.performClick();
		org.junit.Assert.assertFalse(player.isPlaying());
		play.performClick();
		assertTrue(player.isPlaying());
	}

	/** dave sells something with a voice at that address; carol (buying scarves) signs in and opens its matches. */
	private static MatchInfoOtherActivity carolsMatchesWithDavesVoice(String content, String voice) throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Posts as user 1004 with BOTypeID 1 and the voice address in Audios, so carol's matches
		// include it without any screen being used for that user.
		com.galritra.activity.chat.ChatTestSupport.backendPost("Service/PubOpportunityAddScore",
				"UserID", "1004", "BOTypeID", "1", "Content", content, "Audios", voice);
		signIn("carol", "carol123");
		MatchInfoActivity matches = Robolectric.buildActivity(MatchInfoActivity.class).setup().get();
		// carol's own opportunity is row 0 of her list, and tapping it opens its matches, among
		// them the one just posted.
		waitForText(matches, "Buying cotton scarves, 1000 pieces");
		((android.widget.ListView) matches.findViewById(R.id.match_info_list)).performItemClick(null, 0, 0);
		MatchInfoOtherActivity other = open(nextStarted(matches));
		waitForText(other, content);
		return other;
	}

	/** dave takes his opportunity of that text down. */
	private static void daveDeletes(String content) throws Exception {
		// Reads user 1004's first page of up to 10 opportunities and deletes each one whose
		// Content equals the text. It does nothing when none match, so it can safely run a second
		// time in finally.
		org.json.JSONArray mine = new org.json.JSONObject(com.galritra.activity.chat.ChatTestSupport.backendPost(
				"Service/GetMyOpportunityPageList", "UserID", "1004", "PageIndex", "1", "PageSize", "10")).getJSONArray("data");
		for (int i = 0; i < mine.length(); i++) {
			if (content.equals(mine.getJSONObject(i).getString("Content")))
				com.galritra.activity.chat.ChatTestSupport.backendPost("Service/DeleteOpportunity",
						"OpportunityID", mine.getJSONObject(i).getString("OpportunityID"), "UserID", "1004");
		}
	}

	/** dave publishes that opportunity (selling) and opens its matches from his list. */
	private static MatchInfoOtherActivity davesMatches(String content) throws Exception {
		com.galritra.activity.chat.ChatTestSupport.backendPost("Service/PubOpportunityAddScore",
				"UserID", "1004", "BOTypeID", "1", "Content", content);
		signIn("dave", "dave123");
		MatchInfoActivity matches = Robolectric.buildActivity(MatchInfoActivity.class).setup().get();
		waitForText(matches, content);
		android.widget.ListView mine = (android.widget.ListView) matches.findViewById(R.id.match_info_list);
		// rowWith finds the row that holds the text, because this user's list may hold other
		// opportunities.
		mine.performItemClick(null, com.galritra.activity.chat.ChatTestSupport.rowWith(mine, content), 0);
		return open(nextStarted(matches));
	}

	/** Taps Delete on the opportunity and confirms it. */
	private static void delete(MatchInfoOtherActivity other) {
		// Row 0 is the opportunity itself, and its done view is the Delete button.
		android.widget.ListView rows = (android.widget.ListView) other.findViewById(R.id.match_info_list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.done).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
	}

	private static void pullDownAndWait(MatchInfoOtherActivity other) {
		final com.handmark.pulltorefresh.library.PullToRefreshScrollView scroll =
				(com.handmark.pulltorefresh.library.PullToRefreshScrollView) other.findViewById(R.id.match_info_scoll);
		// setRefreshing starts a reload as a pull-down would. The wait ends when refreshing has
		// stopped and downVoiceList, read by reflection, is empty, taken here to mean that no
		// voice downloads of the reload are left.
		scroll.setRefreshing();
		waitFor("the reloaded matches and their voices", () -> !scroll.isRefreshing()
				&& ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(other, "downVoiceList")).isEmpty());
	}

	@Test
	public void aVoiceArrivingAfterARefreshDroppedItsMatchLeavesTheOtherRowsAlone() throws Exception {
		java.io.File file = java.io.File.createTempFile("voice", ".amr");
		java.nio.file.Files.write(file.toPath(), "#!AMR\n speech".getBytes("UTF-8"));
		standin.backend.BackendServer backend = com.galritra.support.AppTestSupport.backend();
		// updataImage uploads the file and returns its address on the backend.
		String voice = com.galritra.global.GalriTraCommon.getGalriTraInfo().updataImage(file.getPath());
		// The held path is that address without the backend's base URL, in lower case, like the
		// service paths given to fail and release.
		String held = voice.substring(backend.baseUrl().length()).toLowerCase();
		backend.hold(held); // the voice is still on its way
		try {
			MatchInfoOtherActivity other = carolsMatchesWithDavesVoice("Selling scarf boxes, spoken", voice);
			// The row count before the deletion; after the refresh there must be exactly one row
			// fewer.
			int rows = ((android.widget.ListView) other.findViewById(R.id.match_info_list)).getAdapter().getCount();
			daveDeletes("Selling scarf boxes, spoken");
			((com.handmark.pulltorefresh.library.PullToRefreshScrollView) other.findViewById(R.id.match_info_scoll)).setRefreshing();
			android.widget.ListView list = (android.widget.ListView) other.findViewById(R.id.match_info_list);
			waitFor("the matches without dave's", () -> list.getAdapter().getCount() == rows - 1);
			// The voice is let through only once that row is gone, so it arrives for a match no
			// longer in the list.
			backend.release(held);
			waitFor("the voice", () -> ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(other, "downVoiceList")).isEmpty());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// No remaining row takes the late voice: each one keeps an empty Audios value.
				assertEquals("", ((com.galritra.entity.SendInfo) list.getAdapter().getItem(i)).getAudios());
			}
		} finally {
			// Released again in finally, so a failed assertion does not leave the path held for
			// later tests; daveDeletes copes with the earlier deletion.
			backend.release(held);
			daveDeletes("Selling scarf boxes, spoken");
		}
	}

	@Test
	public void reloadingTheMatchesOftenKeepsFewVoiceDownloadThreads() throws Exception {
		// No file by this name is on the backend, so each download of this voice fails.
		String voice = com.galritra.support.AppTestSupport.backend().baseUrl() + "files/gone.amr"; // it fails each time
		try {
			MatchInfoOtherActivity other = carolsMatchesWithDavesVoice("Selling gift boxes, spoken", voice);
			// The count of download threads before the reloads.
			int before = downloadThreads();
			for (int i = 0; i < 8; i++) {
				pullDownAndWait(other);
			}
			// Eight reloads may add at most 4 such threads. For example, 3 before allows up to 7
			// after, so reloads cannot each leave a thread behind.
			assertTrue(downloadThreads() + " download threads, " + before + " before", downloadThreads() <= before + 4);
		} finally {
			daveDeletes("Selling gift boxes, spoken");
		}
	}

	/**
	 * Counts the live threads whose names start with FinalHttp #, taken from
	 * Thread.getAllStackTraces, which covers every live thread.
	 */
	private static int downloadThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().startsWith("FinalHttp #")) n++;
		}
		return n;
	}

	@Test
	public void deletingAnOpportunityGoneFromTheServerSaysSoAndKeepsTheScreen() throws Exception {
		try {
			MatchInfoOtherActivity other = davesMatches("Selling tea sets");
			waitForText(other, "Buying cotton scarves, 1000 pieces");
			daveDeletes("Selling tea sets"); // from another device
			delete(other);
			// The server's refusal is shown, the confirm dialog closes and the screen stays open,
			// instead of finishing as a successful delete does.
			waitForToast("no such opportunity of yours");
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			org.junit.Assert.assertFalse(other.isFinishing());
		} finally {
			daveDeletes("Selling tea sets");
		}
	}

	@Test
	public void aDeleteOrTopThatCannotReachTheServerSaysNetworkErrorAndKeepsTheScreen() throws Exception {
		standin.backend.BackendServer backend = com.galritra.support.AppTestSupport.backend();
		try {
			MatchInfoOtherActivity other = davesMatches("Selling tea cups");
			waitForText(other, "Buying cotton scarves, 1000 pieces");
			// Failing deleteopportunity makes the delete request error out.
			backend.fail("service/deleteopportunity");
			delete(other);
			waitForToast(other.getString(R.string.network_error));
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			backend.fail("service/setopportunityownertop");
			// Both errors show the same text, so a rise in the toast count, not the latest text,
			// marks the second one.
			int toasts = ShadowToast.shownToastCount();
			// OpportunityOwnerTop is called directly on the adapter's first item, the opportunity
			// itself.
			other.OpportunityOwnerTop(other.adapter.getItem(0));
			waitFor("a second network error", () -> ShadowToast.shownToastCount() > toasts);
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			org.junit.Assert.assertFalse(other.isFinishing());
		} finally {
			backend.release("service/deleteopportunity");
			backend.release("service/setopportunityownertop");
			daveDeletes("Selling tea cups");
		}
	}

	@Test
	public void aMatchWhoseOwnerCannotBeLookedUpClosesTheLoadingDialog() throws Exception {
		standin.backend.BackendServer backend = com.galritra.support.AppTestSupport.backend();
		try {
			MatchInfoOtherActivity other = davesMatches("Selling tea trays");
			waitForText(other, "Buying cotton scarves, 1000 pieces");
			backend.fail("service/getsupplierdetailbyid");
			((android.widget.ListView) other.findViewById(R.id.match_info_list)).performItemClick(null, 1, 1);
			waitFor("the loading dialog closed", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend.release("service/getsupplierdetailbyid");
			daveDeletes("Selling tea trays");
		}
	}

	@Test
	public void matchesThatFailToLoadSayNetworkErrorAndCloseTheLoadingDialog() throws Exception {
		standin.backend.BackendServer backend = com.galritra.support.AppTestSupport.backend();
		// Failing the path before the screen opens makes the first load of the matches fail.
		backend.fail("service/getopportunitylist");
		try {
			MatchInfoOtherActivity other = davesMatches("Selling tea bowls");
			waitForToast(other.getString(R.string.network_error));
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		} finally {
			backend.release("service/getopportunitylist");
			daveDeletes("Selling tea bowls");
		}
	}

	@Test
	public void aFailedRefreshOfTheMatchesEndsAndSaysNetworkError() throws Exception {
		standin.backend.BackendServer backend = com.galritra.support.AppTestSupport.backend();
		try {
			MatchInfoOtherActivity other = davesMatches("Selling tea pots");
			waitForText(other, "Buying cotton scarves, 1000 pieces");
			backend.fail("service/getopportunitylist");
			// pullDownAndWait returns only once refreshing stops, so a failed reload that never
			// ended would time out here.
			pullDownAndWait(other);
			assertEquals(other.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			backend.release("service/getopportunitylist");
			daveDeletes("Selling tea pots");
		}
	}

	@Test
	public void aRefreshOfTheMatchesWithNoNetworkEnds() throws Exception {
		try {
			MatchInfoOtherActivity other = davesMatches("Selling tea spoons");
			waitForText(other, "Buying cotton scarves, 1000 pieces");
			shadowOf((android.net.ConnectivityManager) other.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
			pullDownAndWait(other);
			assertEquals(other.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			daveDeletes("Selling tea spoons");
		}
	}

	@Test
	public void aFailedRefreshOfMyOpportunitiesKeepsTheList() {
		signIn("bob", "bob123");
		MatchInfoActivity matches = Robolectric.buildActivity(MatchInfoActivity.class).setup().get();
		// bob's existing opportunity has to be shown before the host changes, so the check below
		// tests that rows are kept.
		waitForText(matches, "Desk lamps in stock, 200 pieces");
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		try {
			((com.handmark.pulltorefresh.library.PullToRefreshScrollView) matches.findViewById(R.id.match_info_scoll)).setRefreshing();
			waitForToast(matches.getString(R.string.network_error));
			// The rows loaded earlier stay visible after the failed reload.
			assertTrue(visibleTexts(matches.getWindow().getDecorView()).contains("Desk lamps in stock, 200 pieces"));
		} finally {
			// backend() is called in finally, so it runs whether or not the assertions pass.
			com.galritra.support.AppTestSupport.backend();
		}
	}

	@Test
	public void anOpportunityWhosePictureFailsToUploadIsNotPublishedAndSaysSo() throws Exception {
		NewSendInfoActivity send = openPublisher(signIn("alice", "alice123"));
		send.findViewById(R.id.gallery).performClick();
		// One picture is picked, so publishing has to upload it first.
		pickInGallery(send, nextStarted(send), "scarves.png");
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/"); // the server can't be reached
		try {
			type(send, "Selling 300 silk scarves", true);
			waitForToast(send.getString(R.string.operate_failed));
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			// After the failed upload, no finish screen is started, so the next started activity
			// is null.
			org.junit.Assert.assertNull(shadowOf(send).getNextStartedActivity());
		} finally {
			com.galritra.support.AppTestSupport.backend();
		}
	}
}
