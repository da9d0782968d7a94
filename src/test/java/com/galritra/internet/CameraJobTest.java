/*
 * Reaches the camera screen through the htmlApi bridge of the FAQ web page and checks the grid it
 * fills: the hall's cameras, then one extra grey tile. InternetMainActivity keeps the loaded
 * cameras in a static list, which the test reads by index. The second test drives MotoAdpter
 * directly, checking that a recycled grey tile passed back as convertView is turned into a camera
 * tile again.
 */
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
import com.galritra.entity.MyCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A hall page shows the hall's cameras; no camera device answers here. */
@RunWith(AppTestRunner.class)
public class CameraJobTest {

	@Test
	public void theHallsCamerasAreListedAndAnUnknownDeviceLeavesTheScreenUsable() {
		Activity main = signIn("alice", "alice123");
		// The account tab holds the FAQ entry, and the page that entry opens carries the bridge.
		main.findViewById(R.id.account_rb).performClick();
		main.findViewById(R.id.rl_faq).performClick();
		ShowByGetUrlAndNameActivity page = open(nextStarted(main));
		// showCamera is called with no arguments, so the bridge method taking none is the one
		// invoked.
		callPage((android.webkit.WebView) page.findViewById(R.id.MyWebView), "htmlApi", "showCamera");
		Intent cameras = nextStarted(page);
		assertEquals(InternetMainActivity.class.getName(), cameras.getComponent().getClassName());

		final InternetMainActivity screen = open(cameras);
		final GridView grid = (GridView) screen.findViewById(R.id.gvmonitor);
		waitFor("the hall's cameras", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The count rises above zero only once the camera list has arrived.
				return grid.getAdapter().getCount() > 0;
			}
		});
		// the two cameras of hall 1, then the grey "more" tile
		assertEquals(3, grid.getAdapter().getCount());
		// camers is static, so indexes 0 and 1 are the cameras this screen loaded, in the order
		// they came.
		assertEquals("TUTKDEV0000000000001", InternetMainActivity.camers.get(0).getUID());
		assertEquals("TUTKDEV0000000000002", InternetMainActivity.camers.get(1).getUID());
		FrameLayout parent = new FrameLayout(screen);
		// Built straight from the adapter with a fresh parent, independent of which cells the grid
		// has laid out.
		View last = grid.getAdapter().getView(2, null, parent);
		assertEquals(View.VISIBLE, last.findViewById(R.id.imggray).getVisibility());

		// the device stand-in answered "unknown device": the screen stays, and a camera still opens
		waitForText(screen, screen.getString(R.string.camera));
		// After the layout waitForText performs, the first child is the first camera tile, with a
		// real size for the click below.
		View first = grid.getChildAt(0);
		assertEquals(View.GONE, first.findViewById(R.id.imggray).getVisibility());
		assertTrue(first.findViewById(R.id.monitor).getHeight() > 0 && first.findViewById(R.id.tvitem).getWidth() > 0);
		first.findViewById(R.id.tvitem).performClick();
		Intent detail = nextStarted(screen);
		assertEquals(CameraDetail.class.getName(), detail.getComponent().getClassName());
		// The -1 default would show the extra missing; 0 is the tapped position.
		assertEquals(0, detail.getIntExtra("cameraIndex", -1));
		open(detail);
		// The camera list stays open behind the detail screen.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void theGreyTileReusedForACameraShowsTheCamera() {
		// A bare Activity is enough as context to drive the adapter.
		Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		MotoAdpter adapter = new MotoAdpter(app);
		List<MyCamera> cameras = new ArrayList<MyCamera>();
		// With one camera, position 1 is the grey tile, one past the last camera.
		cameras.add(new MyCamera("OSELLCAMERA", "TUTKDEV0000000000001", " ", "cam-pass-1", app));
		adapter.setCamera(cameras);
		FrameLayout parent = new FrameLayout(app);
		// The grey tile made for position 1 is passed back as convertView for position 0, as a
		// grid recycling views would.
		View cell = adapter.getView(0, adapter.getView(1, null, parent), parent);
		assertEquals(View.VISIBLE, cell.findViewById(R.id.monitor).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.textlayout).getVisibility());
		// All three are checked because the recycled view came from the grey tile, whose grey
		// image was visible.
		assertEquals(View.GONE, cell.findViewById(R.id.imggray).getVisibility());
	}
}
