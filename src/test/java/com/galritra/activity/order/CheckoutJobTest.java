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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.chat.ChatTestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settle the cart of two halls; deliver one order to an address and pay by transfer; for the other, an address the
 * product is not sold to is refused, so pick it up at the hall and pay on arrival; confirm: the orders are in my orders.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CheckoutJobTest {

	/** Picks the row showing the text in the address or hall list that the screen started, and hands its choice back. */
	private static void choose(DeliveryModeActivity delivery, String text) {
		Intent choose = nextStarted(delivery);
		Activity list = open(choose);
		waitForText(list, text);
		ViewGroup rows = list instanceof AddressChoiceActivity ? (ViewGroup) list.findViewById(R.id.recyclerview)
				: ((PullToRefreshRecycleView) list.findViewById(R.id.pull_list)).getRefreshableView();
		rowOf(withText(rows, text), rows).performClick();
		assertTrue(list.isFinishing());
		shadowOf(delivery).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** A remark typed for one order stays with it: the row the list reuses for the other order shows that one's (none). */
	@Test
	public void aReusedOrderRowShowsItsOwnRemark() {
		signInOnly("dave", "dave123");
		addFromProductScreen("3001", "Desk lamp", 0, "White", "Large");
		addFromProductScreen("3003", "Cotton scarf", 0, "Red");
		ShopCarActivity car = openCart("Colour Red ");
		row(car, "Colour White Size Large ").findViewById(R.id.car_shop_checbox).performClick();
		row(car, "Colour Red ").findViewById(R.id.car_shop_checbox).performClick();
		car.findViewById(R.id.shop_car_btn_1).performClick();
		OrderConfirmActivity confirm = open(nextStarted(car));
		waitForText(confirm, "Order 2: Textile Hall");
		ListView list = (ListView) confirm.findViewById(R.id.lv_orders_confirm);
		View first = rowOf(withText(list, "Order 1: Lamp Hall"), list);
		((TextView) first.findViewById(R.id.et_order_remark)).setText("Leave it at the door");
		// scrolled away, the row is bound to the other order, as the list does with the rows it reuses
		View reused = list.getAdapter().getView(1, first, list);
		assertEquals("", ((TextView) reused.findViewById(R.id.et_order_remark)).getText().toString());
	}

	@Test
	public void settleConfirmAndFindTheOrdersInMyOrders() throws Exception {
		// carol owns no hall: she buys a lamp of Bob's hall and a scarf of Alice's
		signInOnly("carol", "carol123");
		// her cart holds only her floor lamp, sold out: ticking it leaves "All" unticked
		ShopCarActivity car = openCart("Colour Grey ");
		row(car, "Colour Grey ").findViewById(R.id.car_shop_checbox).performClick();
		assertFalse(((CheckBox) car.findViewById(R.id.shop_car_layout_check).findViewById(R.id.car_shop_checbox)).isChecked());
		addFromProductScreen("3001", "Desk lamp", 1, "White", "Large");
		addFromProductScreen("3003", "Cotton scarf", 0, "Red");
		car = openCart("Colour White Size Large ");
		// her floor lamp, sold out, ticks alone: it neither counts nor ticks the rest
		row(car, "Colour Grey ").findViewById(R.id.car_shop_checbox).performClick();
		assertEquals(car.getString(R.string.shop_car_do) + "(0)", ((TextView) car.findViewById(R.id.shop_car_btn_1)).getText().toString());
		row(car, "Colour White Size Large ").findViewById(R.id.car_shop_checbox).performClick();
		row(car, "Colour Red ").findViewById(R.id.car_shop_checbox).performClick();
		// both ticked tick "All"; unticking one unticks it, and "All" then ticks both again
		CheckBox all = (CheckBox) car.findViewById(R.id.shop_car_layout_check).findViewById(R.id.car_shop_checbox);
		assertTrue(all.isChecked());
		row(car, "Colour Red ").findViewById(R.id.car_shop_checbox).performClick();
		assertFalse(all.isChecked());
		all.performClick();
		assertEquals(car.getString(R.string.shop_car_do) + "(2)", ((TextView) car.findViewById(R.id.shop_car_btn_1)).getText().toString());
		car.findViewById(R.id.shop_car_btn_1).performClick();
		Intent confirmIntent = nextStarted(car);
		ActivityController<OrderConfirmActivity> confirmCtl = Robolectric.buildActivity(OrderConfirmActivity.class, confirmIntent).setup();
		OrderConfirmActivity confirm = confirmCtl.get();
		waitForText(confirm, "Order 1: Lamp Hall");
		waitForText(confirm, "Order 2: Textile Hall");
		assertFalse(confirm.findViewById(R.id.btn_confirm_order).isEnabled());

		// Order 1, delivery to an address: pick Carol's address.
		((View) withText(confirm.findViewById(R.id.lv_orders_confirm), confirm.getString(R.string.please_select)).getParent()).performClick();
		DeliveryModeActivity delivery = open(nextStarted(confirm));
		assertFalse(delivery.findViewById(R.id.btn_next).isEnabled());
		delivery.findViewById(R.id.ll_address_choose_container).performClick();
		choose(delivery, "6 Bamboo Road");
		assertTrue(delivery.findViewById(R.id.btn_next).isEnabled());
		delivery.findViewById(R.id.btn_next).performClick();

		// Delivered orders are paid by transfer only.
		PayModeNewActivity pay = open(nextStarted(delivery));
		assertEquals(View.GONE, pay.findViewById(R.id.rg_pay_mode_cash).getVisibility());
		pay.findViewById(R.id.btn_confirm).performClick();
		Intent back = nextStarted(pay);
		assertEquals(OrderConfirmActivity.class.getName(), back.getComponent().getClassName());
		confirmCtl.newIntent(back);
		waitForText(confirm, confirm.getString(R.string.express) + "、" + confirm.getString(R.string.transfer_pay));
		assertFalse(confirm.findViewById(R.id.btn_confirm_order).isEnabled());

		// Order 2: an address in the United States, where the scarf is not sold, is refused; close the notice and
		// pick the scarf up at its hall instead.
		((View) withText(confirm.findViewById(R.id.lv_orders_confirm), confirm.getString(R.string.please_select)).getParent()).performClick();
		delivery = open(nextStarted(confirm));
		delivery.findViewById(R.id.ll_address_choose_container).performClick();
		choose(delivery, "40 Pier Avenue");
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(delivery.getString(R.string.not_support_address_msg), ((TextView) notice.findViewById(R.id.title)).getText().toString());
		notice.onBackPressed();
		assertFalse(notice.isShowing());
		delivery.findViewById(R.id.rg_delivery_mode_self_take).performClick();
		assertFalse(delivery.findViewById(R.id.btn_next).isEnabled());
		delivery.findViewById(R.id.ll_address_choose_container).performClick();
		choose(delivery, "Textile Hall");
		delivery.findViewById(R.id.btn_next).performClick();

		// Picked up, it may be paid on arrival.
		pay = open(nextStarted(delivery));
		assertEquals(View.VISIBLE, pay.findViewById(R.id.rg_pay_mode_cash).getVisibility());
		pay.findViewById(R.id.rg_pay_mode_cash).performClick();
		pay.findViewById(R.id.btn_confirm).performClick();
		confirmCtl.newIntent(nextStarted(pay));
		assertTrue(confirm.findViewById(R.id.btn_confirm_order).isEnabled());
		waitForText(confirm, confirm.getString(R.string.self_take_place));
		assertNull(withText(confirm.findViewById(R.id.lv_orders_confirm), confirm.getString(R.string.detail_address_colon) + "40 Pier Avenue"));
		// 2 lamps at 12.50 and 5 scarves at 8.00
		waitForText(confirm, confirm.getString(R.string.summary_all_price, "USD", 65.0));

		confirm.findViewById(R.id.btn_confirm_order).performClick();
		Intent mine = nextStarted(confirm);
		assertEquals(OrdersMineActivity.class.getName(), mine.getComponent().getClassName());
		Activity orders = open(mine);
		waitForText(orders, "Awaiting the seller's reply");
		waitForText(orders, "Lamp Hall");
		waitForText(orders, "Textile Hall");
		// The stand-in holds the scarf's order as one to pick up at the Textile Hall, paid on arrival.
		JsonObject scarf = null;
		for (JsonElement o : JsonParser.parseString(ChatTestSupport.backendPost("orderabout/getorderlist", "UserID", "1003"))
				.getAsJsonObject().getAsJsonArray("data")) {
			if (scarf == null && o.getAsJsonObject().get("HallID").getAsInt() == 2002) scarf = o.getAsJsonObject();
		}
		assertEquals(2, scarf.get("OrderMethod").getAsInt());
		assertEquals(2, scarf.get("PayType").getAsInt());
		assertEquals(2002, scarf.getAsJsonObject("TakeHall").get("HallID").getAsInt());
	}
}
