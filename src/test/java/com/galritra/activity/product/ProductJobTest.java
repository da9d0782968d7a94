package com.galritra.activity.product;

import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.activity.order.OrderTests.openProduct;
import static com.galritra.activity.order.OrderTests.option;
import static com.galritra.activity.order.OrderTests.signInOnly;
import static com.galritra.activity.order.OrderTests.waitForText;
import static com.galritra.activity.order.OrderTests.waitForToast;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.order.ShopCarActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** J07: the product screen: add to the cart with a colour and size, favourite, arrival reminder. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProductJobTest {

	@Test
	public void addToCartWithAColourAndSizeThenTheCartListsIt() {
		signInOnly("alice", "alice123");
		ProductDetailActivity product = openProduct("3001", "Desk lamp");
		assertEquals("USD10.0 - USD12.5", ((TextView) product.findViewById(R.id.product_detail_price)).getText().toString());
		assertEquals("Lamp Hall", ((TextView) product.findViewById(R.id.product_detail_comname)).getText().toString());

		product.findViewById(R.id.product_detail_addshopcar).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		Button ok = (Button) sheet.findViewById(R.id.product_detail_remind);
		assertEquals(View.GONE, sheet.findViewById(R.id.product_detail_addshopcar).getVisibility());
		// Black comes only in Small: choosing it greys Large out.
		option(sheet, "Black").performClick();
		assertFalse(option(sheet, "Large").isEnabled());
		option(sheet, "White").performClick();
		assertTrue(option(sheet, "Large").isEnabled());
		// Without a size no spec is resolved, and nothing is added.
		ok.performClick();
		assertTrue(sheet.isShowing());
		option(sheet, "Small").performClick();
		ok.performClick();
		waitForToast(product.getString(R.string.success));
		assertFalse(sheet.isShowing());
		assertEquals(View.VISIBLE, product.findViewById(R.id.shop_car_red_point).getVisibility());

		product.findViewById(R.id.shop_car_flout_layout).performClick();
		Intent cart = nextStarted(product);
		assertEquals(ShopCarActivity.class.getName(), cart.getComponent().getClassName());
		ShopCarActivity car = open(cart);
		waitForText(car, "Desk lamp");
		waitForText(car, "Colour White Size Small ");
	}

	@Test
	public void favouriteAndArrivalReminderAreKept() {
		signInOnly("alice", "alice123");
		ProductDetailActivity product = openProduct("3002", "Floor lamp");
		// Out of stock: no adding to the cart, but a reminder can be set once.
		assertFalse(product.findViewById(R.id.product_detail_addshopcar).isEnabled());
		Button remind = (Button) product.findViewById(R.id.product_detail_remind);
		if (remind.isEnabled()) {
			assertEquals(product.getString(R.string.product_remind), remind.getText().toString());
			remind.performClick();
			final Button r = remind;
			waitFor("the reminder set", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return !r.isEnabled();
				}
			});
		}
		assertEquals(product.getString(R.string.product_remind_ok), remind.getText().toString());

		ImageCheck before = new ImageCheck(product);
		product.findViewById(R.id.product_detail_coll).performClick();
		waitForToast(product.getString(before.collected ? R.string.cancel_collot_success : R.string.collot_success));
		ProductDetailActivity again = openProduct("3002", "Floor lamp");
		assertEquals(!before.collected, new ImageCheck(again).collected);
		assertEquals(product.getString(R.string.product_remind_ok), ((Button) again.findViewById(R.id.product_detail_remind)).getText().toString());
		assertFalse(again.findViewById(R.id.product_detail_remind).isEnabled());
	}

	@Test
	public void theHallOwnerGetsNoBuyButtons() {
		signInOnly("bob", "bob123");
		ProductDetailActivity product = openProduct("3001", "Desk lamp");
		assertEquals(View.GONE, product.findViewById(R.id.product_detail_button).getVisibility());
	}

	/** Whether the favourite icon shows the product as collected. */
	private static final class ImageCheck {
		final boolean collected;

		ImageCheck(ProductDetailActivity product) {
			android.widget.ImageView img = (android.widget.ImageView) product.findViewById(R.id.product_detail_coll_img);
			collected = org.robolectric.Shadows.shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.product_collection_on;
		}
	}
}
