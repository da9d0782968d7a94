/*
 * Builds a two-row shopping cart from one Product, with a shop header at position 0 and the
 * product row at position 1, in a SwipeMenuRecyclerView laid out at 480×800. It then checks the
 * bound texts and drives the quantity stepper by clicks and by typed text. Each count the adapter
 * reports through its onNumberChange hook is recorded in numbers, so the test can check both which
 * changes were accepted and the price line that follows them.
 */
package com.galritra.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ShopingCarItem;
import com.galritra.view.swiperecyclerview.SwipeMenuRecyclerView;
import com.galritra.widget.AddAndSubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping cart rows (J-cart, ShoppingCarFragment): ShopingCarAdapter binds a shop header and
 * its product into their layouts, and the quantity stepper keeps within the product's minimum and
 * stock. (The rows' swipe delete is driven through the cart screen in CartJobTest.)
 */
@RunWith(AppTestRunner.class)
public class ShopingCarAdapterTest {

	/**
	 * Every count passed to onNumberChange, in order; a click that is refused adds nothing.
	 */
	private final List<Integer> numbers = new ArrayList<Integer>();

	private SwipeMenuRecyclerView cart(Activity activity, List<ShopingCarItem> items) {
		SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(activity, null);
		list.setLayoutManager(new LinearLayoutManager(activity));
		// Anonymous subclass that records each reported count and writes it back to the product's
		// count.
		ShopingCarAdapter adapter = new ShopingCarAdapter(items, activity) {
			@Override
			protected void onNumberChange(int num, Product p) {
				numbers.add(num);
				p.count = num;
			}
		};
		list.setAdapter(adapter);
		activity.setContentView(list);
		// Measures and lays out by hand, because the RecyclerView only creates view holders during
		// layout; without this, findViewHolderForAdapterPosition returns null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsBindTheShopAndItsProductAndTheStepperKeepsToMinimumAndStock() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Product lamp = new Product();
		lamp.hallName = "Lamp Hall";
		lamp.name = "Desk lamp";
		lamp.color = "red";
		lamp.status = 1;
		lamp.currency = "$";
		lamp.minPrice = 12.5f;
		lamp.minNum = 2;
		lamp.stock = 3;
		lamp.count = 2;
		List<ShopingCarItem> items = new ArrayList<ShopingCarItem>();
		// Both items wrap the same Product: TYPE_LEVEL_0 gives the shop header row and
		// TYPE_LEVEL_1 gives the product row.
		items.add(new ShopingCarItem(lamp, ShopingCarAdapter.TYPE_LEVEL_0));
		items.add(new ShopingCarItem(lamp, ShopingCarAdapter.TYPE_LEVEL_1));
		SwipeMenuRecyclerView list = cart(activity, items);

		View header = list.findViewHolderForAdapterPosition(0).itemView;
		View row = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("Lamp Hall", text(header, R.id.car_shop_text));
		assertEquals("Desk lamp", text(row, R.id.car_prooduct_t1));
		assertTrue(text(row, R.id.car_prooduct_t2).contains("red"));
		// Price line: currency plus minPrice times count with two decimals, 12.5 × 2 = "$25.00".
		assertEquals("$25.00", text(row, R.id.car_prooduct_t3));

		AddAndSubView stepper = (AddAndSubView) row.findViewById(R.id.spe_num_AddAndSubView);
		// The stepper's children are taken as subtract at index 0, the count field at index 1 and
		// add at index 2.
		View sub = stepper.getChildAt(0);
		View add = stepper.getChildAt(2);
		assertEquals("2", ((EditText) stepper.getChildAt(1)).getText().toString());
		add.performClick();
		// One add raises the count from 2 to 3, so the price becomes 12.5 × 3 = "$37.50".
		assertEquals("$37.50", text(row, R.id.car_prooduct_t3));
		// At 3 the count equals the stock, so this add is refused and reports nothing.
		add.performClick(); // stock is 3
		sub.performClick();
		// The first subtract goes from 3 to 2; this second one is refused at minNum 2, which
		// leaves numbers at [3, 2].
		sub.performClick(); // the minimum is 2
		assertEquals(2, stepper.getNum());
		assertEquals("[3, 2]", numbers.toString());
		assertEquals("$25.00", text(row, R.id.car_prooduct_t3));

		// a typed count above the stock is told and set back to the stock (the price is above the stock here)
		((EditText) stepper.getChildAt(1)).setText("5");
		// Typing 5, above the stock of 3, shows the shop_no_more toast, resets the field to 3, and
		// reports 3, which gives a price of $37.50.
		assertEquals(activity.getString(R.string.shop_no_more), ShadowToast.getTextOfLatestToast());
		assertEquals(3, stepper.getNum());
		assertEquals("[3, 2, 3]", numbers.toString());
		assertEquals("$37.50", text(row, R.id.car_prooduct_t3));
	}
}
