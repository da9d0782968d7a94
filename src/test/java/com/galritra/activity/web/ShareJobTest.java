package com.galritra.activity.web;

import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galritra.AppTestRunner;
import com.galritra.global.GalriTraCommon;
import com.mob.tools.MobUIShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/** A page shares a link through the app's share page; the platform's answer reaches the page's listener. */
@RunWith(AppTestRunner.class)
public class ShareJobTest {

	private static int points() throws Exception {
		return Integer.parseInt(GalriTraCommon.getGalriTraInfo().GetMyScore("1001"));
	}

	@Test
	public void sharingAPageOpensTheSharePageAndThePlatformAnswers() throws Exception {
		Activity main = signIn("alice", "alice123");
		ShowByGetUrlAndNameActivity page = WebPagesJobTest.openFaq(main);
		int before = points();
		// the page's share(): the app asks the page for its picture, then opens the share page
		WebView web = WebPagesJobTest.page(page);
		callPage(web, "htmlApi", "share", "Share", "A fine lamp http://oc.shop.example/Share/HallProductDetails?id=3001");
		assertEquals("getShareImg()", shadowOf(web).getLastEvaluatedJavascript());
		shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http://img.example/lamp.png\"");
		MobUIShell sharePage = follow(page, MobUIShell.class);
		// a grid of the platforms over a cancel button
		LinearLayout shown = (LinearLayout) ((ViewGroup) sharePage.findViewById(android.R.id.content)).getChildAt(0);
		GridView platforms = (GridView) shown.getChildAt(0);
		assertEquals("Cancel", ((Button) shown.getChildAt(1)).getText().toString());
		assertEquals(2, platforms.getAdapter().getCount());
		assertEquals(Arrays.asList("Yixin"), visibleTexts(platforms.getAdapter().getView(0, null, platforms)));
		assertEquals(Arrays.asList("Yixin Moments"), visibleTexts(platforms.getAdapter().getView(1, null, platforms)));

		platforms.performItemClick(platforms.getAdapter().getView(0, null, platforms), 0, 0);
		assertTrue(sharePage.isFinishing());
		// the network cannot be reached: the page's listener hears the error and no points are given
		waitFor("the platform's answer", () -> ShadowLog.getLogsForTag("PlatformAction").stream()
				.anyMatch(log -> "share failed".equals(log.msg)));
		assertEquals(before, points());
	}
}
