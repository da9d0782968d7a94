package com.galritra.fragment.osellmain;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.hall.HallDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The home tab lists the recommended halls near the user (with their child halls); a hall opens its detail. */
@RunWith(AppTestRunner.class)
public class HomeJobTest {

	@Test
	public void homeListsTheHallsNearestFirstAndOpensOne() {
		// the device's location fix: Shanghai
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.47);
		fix.setLatitude(31.23);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		final Activity main = signIn("alice", "alice123");
		final RecyclerView list = ((com.handmark.pulltorefresh.library.PullToRefreshRecycleView) main.findViewById(R.id.rv_recommend)).getRefreshableView();
		waitFor("the recommended halls", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
				list.layout(0, 0, 1080, 4000);
				return visibleTexts(list).contains("Lamp Hall Outlet");
			}
		});
		// Textile Hall, Craft Pavilion, Lamp Hall (with its outlet): each by its address and distance
		assertEquals(java.util.Arrays.asList("2 Cloth Road", "0.35km", "4 Craft Lane", "252.34km", "1 Light Street", "1211.61km",
				"Lamp Hall Outlet"), visibleTexts(list));
		findText(list, "1 Light Street").performClick();
		Intent detail = nextStarted(main);
		assertEquals(HallDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2001L, detail.getLongExtra("hall_id", 0));
	}

	/** A home strip of products that holds only two (a sparse home page) shows both on its page. */
	@Test
	public void aProductStripOfTwoShowsBoth() {
		Activity screen = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		final View strip = android.view.LayoutInflater.from(screen).inflate(R.layout.homepage_product_item, null);
		java.util.List<com.galritra.entity.home.Product> products = new java.util.ArrayList<>();
		for (String name : new String[] {"Desk Lamp", "Floor Lamp"}) {
			com.galritra.entity.home.Product p = new com.galritra.entity.home.Product();
			p.id = products.size() + 1;
			p.name = name;
			p.currency = "$";
			products.add(p);
		}
		new com.galritra.view.HomePageProductView(screen, products, strip, "Lamps");
		// the pager fills its pages only once it is in a window
		screen.setContentView(strip);
		waitFor("both products", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
				strip.layout(0, 0, 1080, 1920);
				return visibleTexts(strip).containsAll(java.util.Arrays.asList("Desk Lamp", "Floor Lamp"));
			}
		});
	}

	/** The clickable item of the list row that shows the text. */
	private static View findText(RecyclerView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (visibleTexts(row).contains(text)) {
				View item = row.findViewById(R.id.ll_hall_item);
				return item != null ? item : row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}
}
