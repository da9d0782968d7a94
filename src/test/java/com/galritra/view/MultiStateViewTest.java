package com.galritra.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;

import com.galritra.AppTestRunner;
import com.galritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The list screens' state frame: it shows the view of its state only (content or empty). */
@RunWith(AppTestRunner.class)
public class MultiStateViewTest {

	private static MultiStateView inflate(int layout) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(layout);
		return (MultiStateView) activity.findViewById(R.id.multistateview);
	}

	@Test
	public void showsTheViewOfItsStateFromTheLayoutOrMadeForIt() {
		// the cart's layout brings its own empty view (tagged "empty")
		MultiStateView cart = inflate(R.layout.shopping_car_layout);
		View list = cart.findViewById(R.id.pull_list);
		View empty = cart.getView(MultiStateView.ViewState.EMPTY);
		assertSame(list, cart.getView(MultiStateView.ViewState.CONTENT));
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());
		cart.setViewState(MultiStateView.ViewState.EMPTY);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertNotNull(empty.findViewById(R.id.every_select_lay));
		cart.setViewState(MultiStateView.ViewState.CONTENT);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, empty.getVisibility());

		// a layout without one gets the plain empty view that EmptyDataView reads
		MultiStateView products = inflate(R.layout.choose_product_activity);
		products.setViewState(MultiStateView.ViewState.EMPTY);
		EmptyDataView parts = new EmptyDataView(products.getView(MultiStateView.ViewState.EMPTY));
		assertEquals(View.VISIBLE, parts.getEmptyView().getVisibility());
		assertEquals(View.GONE, products.findViewById(R.id.pull_list).getVisibility());
		parts.getEmptyText().setText("no data");
		assertEquals(View.GONE, parts.getEmptyBtn().getVisibility());
		assertNotNull(parts.getEmptyView().findViewById(R.id.empty_btn_1));
		assertNotNull(parts.getEmptyImg());
	}
}
