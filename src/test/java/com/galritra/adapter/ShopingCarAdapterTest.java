package com.galritra.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ShopingCarItem;
import com.galritra.view.swiperecyclerview.Closeable;
import com.galritra.view.swiperecyclerview.OnSwipeMenuItemClickListener;
import com.galritra.view.swiperecyclerview.SwipeMenu;
import com.galritra.view.swiperecyclerview.SwipeMenuCreator;
import com.galritra.view.swiperecyclerview.SwipeMenuItem;
import com.galritra.view.swiperecyclerview.SwipeMenuRecyclerView;
import com.galritra.widget.AddAndSubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The shopping cart rows (J-cart, ShoppingCarFragment): ShopingCarAdapter binds a shop header and
 * its product into their layouts, the quantity stepper keeps within the product's minimum and stock,
 * and the product row's swipe menu reports its delete item.
 */
@RunWith(AppTestRunner.class)
public class ShopingCarAdapterTest {

	private final List<Integer> numbers = new ArrayList<Integer>();
	private int[] menuClick;
	private Closeable menuRow;

	private SwipeMenuRecyclerView cart(Activity activity, List<ShopingCarItem> items) {
		SwipeMenuRecyclerView list = new SwipeMenuRecyclerView(activity, null);
		list.setLayoutManager(new LinearLayoutManager(activity));
		ShopingCarAdapter adapter = new ShopingCarAdapter(items, activity) {
			@Override
			protected void onNumberChange(int num, Product p) {
				numbers.add(num);
				p.count = num;
			}
		};
		// as ShoppingCarFragment sets it up: a delete item on product rows only
		list.setSwipeMenuCreator(new SwipeMenuCreator() {
			@Override
			public void onCreateMenu(SwipeMenu left, SwipeMenu right, int viewType) {
				if (viewType == ShopingCarAdapter.TYPE_LEVEL_1) {
					right.addMenuItem(new SwipeMenuItem(activity).setBackgroundDrawable(R.drawable.selector_red)
							.setText("删除").setTextColor(Color.WHITE).setWidth(120)
							.setHeight(ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		});
		list.setSwipeMenuItemClickListener(new OnSwipeMenuItemClickListener() {
			@Override
			public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
				menuClick = new int[] { adapterPosition, menuPosition, direction };
				menuRow = closeable;
				closeable.smoothCloseMenu();
			}
		});
		list.setAdapter(adapter);
		activity.setContentView(list);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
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
		items.add(new ShopingCarItem(lamp, ShopingCarAdapter.TYPE_LEVEL_0));
		items.add(new ShopingCarItem(lamp, ShopingCarAdapter.TYPE_LEVEL_1));
		SwipeMenuRecyclerView list = cart(activity, items);

		View header = list.findViewHolderForAdapterPosition(0).itemView;
		View row = list.findViewHolderForAdapterPosition(1).itemView;
		assertEquals("Lamp Hall", text(header, R.id.car_shop_text));
		assertEquals("Desk lamp", text(row, R.id.car_prooduct_t1));
		assertTrue(text(row, R.id.car_prooduct_t2).contains("red"));
		assertEquals("$25.0", text(row, R.id.car_prooduct_t3));

		AddAndSubView stepper = (AddAndSubView) row.findViewById(R.id.spe_num_AddAndSubView);
		View sub = stepper.getChildAt(0);
		View add = stepper.getChildAt(2);
		assertEquals("2", ((EditText) stepper.getChildAt(1)).getText().toString());
		add.performClick();
		assertEquals("$37.5", text(row, R.id.car_prooduct_t3));
		add.performClick(); // stock is 3
		sub.performClick();
		sub.performClick(); // the minimum is 2
		assertEquals(2, stepper.getNum());
		assertEquals("[3, 2]", numbers.toString());
		assertEquals("$25.0", text(row, R.id.car_prooduct_t3));

		// the header has no swipe menu; the product row's delete item is reported with its row
		ArrayList<View> found = new ArrayList<View>();
		header.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		assertEquals(0, found.size());
		touch(row, MotionEvent.ACTION_DOWN, 400);
		touch(row, MotionEvent.ACTION_MOVE, 350);
		touch(row, MotionEvent.ACTION_MOVE, 250);
		touch(row, MotionEvent.ACTION_UP, 250);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(120, row.getScrollX());
		row.findViewsWithText(found, "删除", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		assertArrayEquals(new int[] { 1, 0, SwipeMenuRecyclerView.RIGHT_DIRECTION }, menuClick);
		assertSame(row, menuRow);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, row.getScrollX());
	}
}
