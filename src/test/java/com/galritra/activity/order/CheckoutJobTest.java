package com.galritra.activity.order;

import static com.galritra.activity.order.CartJobTest.addFromProductScreen;
import static com.galritra.activity.order.CartJobTest.openCart;
import static com.galritra.activity.order.CartJobTest.row;
import static com.galritra.activity.order.OrderTests.rowOf;
import static com.galritra.activity.order.OrderTests.signInOnly;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.activity.order.OrderTests.withText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galritra.AppTestRunner;
import com.galritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J09: settle the cart, choose delivery to an address and the pay mode, confirm: the order is in my orders. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CheckoutJobTest {

	@Test
	public void settleConfirmAndFindTheOrderInMyOrders() {
		signInOnly("alice", "alice123");
		addFromProductScreen("3001", "Desk lamp", 1, "White", "Large");
		ShopCarActivity car = openCart("Colour White Size Large ");
		row(car, "Colour White Size Large ").findViewById(R.id.car_shop_checbox).performClick();
		car.findViewById(R.id.shop_car_btn_1).performClick();
		Intent confirmIntent = nextStarted(car);
		ActivityController<OrderConfirmActivity> confirmCtl = Robolectric.buildActivity(OrderConfirmActivity.class, confirmIntent).setup();
		OrderConfirmActivity confirm = confirmCtl.get();
		waitForText(confirm, "Order 1: Lamp Hall");
		assertFalse(confirm.findViewById(R.id.btn_confirm_order).isEnabled());

		// Delivery to an address: pick Alice's address.
		((View) withText(confirm.findViewById(R.id.lv_orders_confirm), confirm.getString(R.string.please_select)).getParent()).performClick();
		DeliveryModeActivity delivery = open(nextStarted(confirm));
		assertFalse(delivery.findViewById(R.id.btn_next).isEnabled());
		delivery.findViewById(R.id.ll_address_choose_container).performClick();
		Intent choose = nextStarted(delivery);
		AddressChoiceActivity addresses = open(choose);
		waitForText(addresses, "8 Garden Lane");
		ViewGroup list = (ViewGroup) addresses.findViewById(R.id.recyclerview);
		rowOf(withText(list, "8 Garden Lane"), list).performClick();
		assertTrue(addresses.isFinishing());
		shadowOf(delivery).receiveResult(choose, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertTrue(delivery.findViewById(R.id.btn_next).isEnabled());
		delivery.findViewById(R.id.btn_next).performClick();

		// Delivered orders are paid by transfer only.
		PayModeNewActivity pay = open(nextStarted(delivery));
		assertEquals(View.GONE, pay.findViewById(R.id.rg_pay_mode_cash).getVisibility());
		pay.findViewById(R.id.btn_confirm).performClick();
		Intent back = nextStarted(pay);
		assertEquals(OrderConfirmActivity.class.getName(), back.getComponent().getClassName());
		confirmCtl.newIntent(back);
		assertTrue(confirm.findViewById(R.id.btn_confirm_order).isEnabled());
		// 2 lamps at 12.50
		waitForText(confirm, confirm.getString(R.string.summary_all_price, "USD", 25.0));

		confirm.findViewById(R.id.btn_confirm_order).performClick();
		Intent mine = nextStarted(confirm);
		assertEquals(OrdersMineActivity.class.getName(), mine.getComponent().getClassName());
		Activity orders = open(mine);
		waitForText(orders, "Awaiting the seller's reply");
		waitForText(orders, "Lamp Hall");
	}
}
