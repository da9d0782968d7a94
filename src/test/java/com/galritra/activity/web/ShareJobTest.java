package com.galritra.activity.web;

import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentSender;
import android.webkit.WebView;

import com.galritra.AppTestRunner;
import com.galritra.global.GalriTraCommon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** J26: a page shares a link through the share sheet; a completed share earns points. */
@RunWith(AppTestRunner.class)
public class ShareJobTest {

	private static int points() throws Exception {
		return Integer.parseInt(GalriTraCommon.getGalriTraInfo().GetMyScore("1001"));
	}

	/** The page's share(): the app asks the page for its picture, then opens the share sheet. */
	private static Intent share(ShowByGetUrlAndNameActivity page, String text, String picture) {
		WebView web = WebPagesJobTest.page(page);
		callPage(web, "htmlApi", "share", "Share", text);
		assertEquals("getShareImg()", shadowOf(web).getLastEvaluatedJavascript());
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(picture);
		return nextStarted(page);
	}

	@Test
	public void sharingAPageOpensTheShareSheetAndEarnsPoints() throws Exception {
		Activity main = signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity page = WebPagesJobTest.openFaq(main);
		final int before = points();

		Intent sheet = share(page, "A fine lamp http://oc.shop.example/Share/HallProductDetails?id=3001",
				"\"http://img.example/lamp.png\"");
		assertEquals(Intent.ACTION_CHOOSER, sheet.getAction());
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("A fine lamp http://oc.shop.example/Share/HallProductDetails?id=3001",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("http://img.example/lamp.png", send.getStringExtra(Intent.EXTRA_SUBJECT));

		// the user picks an app: the system reports the choice, and the share counts
		IntentSender chosen = sheet.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
		chosen.sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent().putExtra(
				Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.mail.example", "com.mail.example.Compose")), null, null);
		waitFor("the share's points", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return points() == before + 3;
			}
		});
	}

	@Test
	public void theAppsOwnDownloadLinkIsSharedWithoutPoints() throws Exception {
		Activity main = signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity page = WebPagesJobTest.openFaq(main);
		Intent sheet = share(page, "Get the app: http://oc.galritra.com/app/download?id=1001", "null");
		Intent send = sheet.getParcelableExtra(Intent.EXTRA_INTENT);
		// the text before the link loses its last character (the colon) and the link follows it
		assertEquals("Get the app http://oc.galritra.com/app/download?id=1001", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNull(sheet.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER));
	}
}
