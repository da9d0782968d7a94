package com.galritra.internet;

import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

/** J29: a hall page shows the hall's cameras; no camera device answers here. */
@RunWith(AppTestRunner.class)
public class CameraJobTest {

	@Test
	public void theHallsCamerasAreListedAndAnUnknownDeviceLeavesTheScreenUsable() {
		Activity main = signIn("alice", "alice123");
		main.findViewById(R.id.account_rb).performClick();
		main.findViewById(R.id.rl_faq).performClick();
		ShowByGetUrlAndNameActivity page = open(nextStarted(main));
		callPage((android.webkit.WebView) page.findViewById(R.id.MyWebView), "htmlApi", "showCamera");
		Intent cameras = nextStarted(page);
		assertEquals(InternetMainActivity.class.getName(), cameras.getComponent().getClassName());

		final InternetMainActivity screen = open(cameras);
		final GridView grid = (GridView) screen.findViewById(R.id.gvmonitor);
		waitFor("the hall's cameras", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() > 0;
			}
		});
		// the two cameras of hall 1, then the grey "more" tile
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("TUTKDEV0000000000001", InternetMainActivity.camers.get(0).getUID());
		assertEquals("TUTKDEV0000000000002", InternetMainActivity.camers.get(1).getUID());
		FrameLayout parent = new FrameLayout(screen);
		View last = grid.getAdapter().getView(2, null, parent);
		assertEquals(View.VISIBLE, last.findViewById(R.id.imggray).getVisibility());

		// the device stand-in answered "unknown device": the screen stays, and a camera still opens
		waitForText(screen, screen.getString(R.string.camera));
		View first = grid.getChildAt(0);
		assertEquals(View.GONE, first.findViewById(R.id.imggray).getVisibility());
		assertTrue(first.findViewById(R.id.monitor).getHeight() > 0 && first.findViewById(R.id.tvitem).getWidth() > 0);
		first.findViewById(R.id.tvitem).performClick();
		Intent detail = nextStarted(screen);
		assertEquals(CameraDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("cameraIndex", -1));
		open(detail);
		assertFalse(screen.isFinishing());
	}
}
