/*
 * Covers the cart screen, ShopCarActivity, after products are added through their product screens'
 * spec sheet. addFromProductScreen picks options, presses the sheet's plus child extra times and
 * confirms, waiting for the sheet to close and then for the success toast. openCart builds a fresh
 * cart screen and waits for a text, and row finds a cart row by its spec line. The tests read the
 * money and button texts, change counts with a row's plus button, delete in edit mode or from a
 * swiped row, and check the tier price and the tick on a row no longer on sale.
 */
package com.galritra.activity.order;

import static com.galritra.activity.order.OrderTests.option;
import static com.galritra.activity.order.OrderTests.rowOf;
import static com.galritra.activity.order.OrderTests.signInOnly;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.activity.order.OrderTests.withText;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.view.swiperecyclerview.PullToRefreshSwipeRecycleView;
import com.galritra.widget.AddAndSubView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** The cart lists what was added; counts are edited, items deleted; the total follows the price tiers. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CartJobTest {

	/** Adds the product with the given options and extra quantity from the product screen, as a buyer (not its hall's owner) does. */
	static void addFromProductScreen(String productId, String name, int more, String... options) {
		ProductDetailActivity product = OrderTests.openProduct(productId, name);
		// The button bar must be visible, which is the buyer case this helper is written for.
		assertEquals(View.VISIBLE, product.findViewById(R.id.product_detail_button).getVisibility());
		product.findViewById(R.id.product_detail_addshopcar).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		for (String o : options) option(sheet, o).performClick();
		// Child 2 of AddAndSubView is used as the plus button; in the lamp test the count starts
		// at 1, so more=8 gives 9.
		View plus = ((ViewGroup) sheet.findViewById(R.id.spe_num_AddAndSubView)).getChildAt(2);
		for (int i = 0; i < more; i++) plus.performClick();
		sheet.findViewById(R.id.product_detail_remind).performClick();
		waitFor("the sheet closed by the answer", () -> !sheet.isShowing()); // the toast can be an earlier add's
		waitForToast(product.getString(R.string.success));
	}

	static ShopCarActivity openCart(String expected) {
		ShopCarActivity car = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
		waitForText(car, expected);
		return car;
	}

	/** The cart row of the product with the given spec line. */
	static View row(ShopCarActivity car, String spec) {
		// withText searches the whole pull list for the spec text, and rowOf maps that text view
		// to its row in the inner RecyclerView.
		TextView t = withText(car.findViewById(R.id.pull_list), spec);
		return rowOf(t, ((PullToRefreshSwipeRecycleView) car.findViewById(R.id.pull_list)).getRefreshableView());
	}

	private static String text(ShopCarActivity car, int id) {
		return ((TextView) car.findViewById(id)).getText().toString();
	}

	@Test
	public void listsWhatWasAddedEditsTheCountAndDeletes() {
		signInOnly("bob", "bob123");
		addFromProductScreen("3003", "Cotton scarf", 0, "Red");
		ShopCarActivity car = openCart("Cotton scarf");
		// The spec line ends with a space, as the cart writes it.
		View row = row(car, "Colour Red ");
		row.findViewById(R.id.car_shop_checbox).performClick();
		// Ticking the row puts its amount in the total: 40.00 is 5 scarves at 8.00, since one more
		// makes 6 × 8.00 = 48.00 below.
		assertEquals("USD  40.00", text(car, R.id.shop_car_text_money));
		// The (1) matches the one ticked row.
		assertEquals(car.getString(R.string.shop_car_do) + "(1)", text(car, R.id.shop_car_btn_1));

		((ViewGroup) row.findViewById(R.id.spe_num_AddAndSubView)).getChildAt(2).performClick();
		assertEquals("USD  48.00", text(car, R.id.shop_car_text_money));
		// Polls the backend's trolley list for user 1002 until it holds Count 6, so the server has
		// the change before a new cart reads it.
		waitFor("the new count sent", () -> com.galritra.activity.chat.ChatTestSupport.backendPost("OrderAbout/GetTrolleyList", "UserID", "1002").contains("\"Count\":6"));
		// A fresh cart screen has to show the stored count, not the old screen's local one.
		final ShopCarActivity again = openCart("Cotton scarf");
		waitFor("the new count kept", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((AddAndSubView) row(again, "Colour Red ").findViewById(R.id.spe_num_AddAndSubView)).getNum() == 6;
			}
		});

		// Edit mode: choose the row and delete it.
		again.findViewById(R.id.nav_header_right_btn).performClick();
		// Edit mode reveals the delete button shop_car_btn_3.
		assertEquals(View.VISIBLE, again.findViewById(R.id.shop_car_btn_3).getVisibility());
		row(again, "Colour Red ").findViewById(R.id.car_shop_checbox).performClick();
		again.findViewById(R.id.shop_car_btn_3).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's done view confirms the delete.
		confirm.findViewById(R.id.done).performClick();
		waitFor("the scarf gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return withText(again.findViewById(R.id.pull_list), "Cotton scarf") == null;
			}
		});
	}

	@Test
	public void aSwipedProductRowDeletesItsProduct() {
		signInOnly("bob", "bob123");
		addFromProductScreen("3003", "Cotton scarf", 0, "Red");
		final ShopCarActivity car = openCart("Cotton scarf");
		View row = row(car, "Colour Red ");
		for (int[] touch : new int[][] { { MotionEvent.ACTION_DOWN, 300 }, { MotionEvent.ACTION_MOVE, 250 },
				{ MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_UP, 100 } }) {
			// Down at x 300, then moves to 250 and 100 and up at 100: a 200-pixel leftward swipe
			// at y 10 that uncovers the row's delete control.
			row.dispatchTouchEvent(MotionEvent.obtain(0, 0, touch[0], touch[1], 10, 0));
		}
		// One second of looper time lets the swipe settle before the control is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ArrayList<View> delete = new ArrayList<View>();
		// Finds the delete control by its content description, the app's delete string, and the
		// first match is clicked.
		row.findViewsWithText(delete, car.getString(R.string.delete), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		delete.get(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.done).performClick();
		waitFor("the scarf gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return withText(car.findViewById(R.id.pull_list), "Cotton scarf") == null;
			}
		});
	}

	@Test
	public void theTotalTakesThePriceTierOfTheQuantity() {
		signInOnly("alice", "alice123");
		// 9 lamps cost 12.50 each; from 10 on the tier price is 10.00.
		addFromProductScreen("3001", "Desk lamp", 8, "Black", "Small");
		ShopCarActivity car = openCart("Colour Black Size Small ");
		View row = row(car, "Colour Black Size Small ");
		row.findViewById(R.id.car_shop_checbox).performClick();
		// 9 × 12.50 = 112.50: the starting 1 plus the 8 extra clicks gives 9 lamps.
		assertEquals("USD  112.50", text(car, R.id.shop_car_text_money));
		((ViewGroup) row.findViewById(R.id.spe_num_AddAndSubView)).getChildAt(2).performClick();
		// The tenth lamp reaches the tier: 10 × 10.00 = 100.00.
		assertEquals("USD  100.00", text(car, R.id.shop_car_text_money));
		// The row's own amount also reads 100.00, written without the spaces the footer total
		// uses.
		assertEquals("USD100.00", ((TextView) row.findViewById(R.id.car_prooduct_t3)).getText().toString());
	}

	@Test
	public void aRowNoLongerOnSaleIsTickedWhenItsHallHasNoOtherRow() {
		// carol's floor lamp ran out of stock after she put it in her cart; the cart holds nothing else of its hall
		signInOnly("carol", "carol123");
		// No add here: carol's cart already holds the floor lamp on the backend.
		ShopCarActivity car = openCart("Floor lamp");
		row(car, "Colour Grey ").findViewById(R.id.car_shop_checbox).performClick();
		// Runs the posted work so the check below sees the tick after the click.
		shadowOf(Looper.getMainLooper()).idle();
		// The tick holds although the row is no longer on sale, since no other row of its hall is
		// in the cart.
		assertTrue(((CheckBox) row(car, "Colour Grey ").findViewById(R.id.car_shop_checbox)).isChecked());
	}
}
