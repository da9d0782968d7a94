package com.galritra.activity.order;

import static com.galritra.activity.order.OrderTests.rowOf;
import static com.galritra.activity.order.OrderTests.signInOnly;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.activity.order.OrderTests.withText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.pickInGallery;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.widget.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** My orders: the list and its actions by status, the detail, cancelling an order. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class OrdersJobTest {

	private static OrdersMineActivity openOrders(int type, String expected) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrdersMineActivity.class).putExtra("order_type", type);
		OrdersMineActivity orders = Robolectric.buildActivity(OrdersMineActivity.class, intent).setup().get();
		waitForText(orders, expected);
		return orders;
	}

	/** The row of the "All" tab that shows the status text. */
	private static View row(OrdersMineActivity orders, String status) {
		ViewGroup list = ((PullToRefreshListView) orders.findViewById(R.id.lv_orders)).getRefreshableView();
		return rowOf(withText(list, status), list);
	}

	private static String button(View row, int id) {
		Button b = (Button) row.findViewById(id);
		return b.getVisibility() == View.VISIBLE ? b.getText().toString() : null;
	}

	@Test
	public void cancelAnOrderAndSeeItCancelledInTheDetail() {
		signInOnly("alice", "alice123");
		OrdersMineActivity orders = openOrders(0, "To be paid");
		// A pick-up order paid by transfer: pay, or cancel.
		View row = row(orders, "To be paid");
		assertEquals(orders.getString(R.string.pay), button(row, R.id.btn_order_action_one));
		row.findViewById(R.id.btn_order_action_secondary).performClick();
		OrderCancelActivity cancel = open(nextStarted(orders));
		waitForText(cancel, "The seller did not reply");
		withText(cancel.findViewById(R.id.lv_order_cancel_reasons), "The seller did not reply").performClick();
		cancel.findViewById(R.id.btn_ok).performClick();
		waitForToast(cancel.getString(R.string.order_successfully_cancelled));

		Intent detailIntent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "9004").putExtra("order_type", 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, detailIntent).setup().get();
		waitForText(detail, "Cancelled by the buyer: The seller did not reply");
		assertEquals("Cancelled", ((TextView) detail.findViewById(R.id.tv_order_status_name)).getText().toString());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_order_action_secondary).getVisibility());
	}

	@Test
	public void eachStatusOffersItsActions() {
		signInOnly("alice", "alice123");
		OrdersMineActivity orders = openOrders(0, "Shipped, to be received");
		View delivered = row(orders, "Shipped, to be received");
		assertEquals(orders.getString(R.string.confirm_receipt), button(delivered, R.id.btn_order_action_one));
		assertNull(button(delivered, R.id.btn_order_action_secondary));
		View quoted = row(orders, "Quoted, to be paid");
		assertEquals(orders.getString(R.string.pay), button(quoted, R.id.btn_order_action_one));
		assertEquals(orders.getString(R.string.cancel_the_order), button(quoted, R.id.btn_order_action_secondary));
		View voucher = row(orders, "Upload the payment voucher");
		assertEquals(orders.getString(R.string.upload_payment_voucher), button(voucher, R.id.btn_order_action_one));
		// A numeric total shows with its freight; a total still to be quoted shows as it is.
		waitForText(orders, orders.getString(R.string.total_price_including_freight_colon) + ": USD 30.00");

		// The seller sees the same orders by number, without the buyer's buttons.
		signInOnly("bob", "bob123");
		OrdersMineActivity sales = openOrders(1, orders.getString(R.string.order_no) + "GT201701059001");
		View sold = rowOf(withText(((PullToRefreshListView) sales.findViewById(R.id.lv_orders)).getRefreshableView(),
				orders.getString(R.string.order_no) + "GT201701059001"), ((PullToRefreshListView) sales.findViewById(R.id.lv_orders)).getRefreshableView());
		assertNull(button(sold, R.id.btn_order_action_one));
	}

	@Test
	public void confirmReceiptInTheDetailCompletesTheOrder() {
		signInOnly("carol", "carol123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "9006").putExtra("order_type", 0);
		final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		waitForText(detail, "Shipped, to be received");
		assertEquals(detail.getString(R.string.confirm_receipt), ((Button) detail.findViewById(R.id.btn_order_action_one)).getText().toString());
		detail.findViewById(R.id.btn_order_action_one).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.done).performClick();
		waitForToast(detail.getString(R.string.receipt_success));
		waitFor("the order completed", () -> "Completed".equals(((TextView) detail.findViewById(R.id.tv_order_status_name)).getText().toString()));
		assertEquals(View.GONE, detail.findViewById(R.id.btn_order_action_one).getVisibility());
	}

	/** The seller's row of the order (headed by its number), then its detail opened by a tap on its product, as the list does. */
	private static OrderDetailActivity openSale(OrdersMineActivity sales, String orderNo) {
		ViewGroup list = ((PullToRefreshListView) sales.findViewById(R.id.lv_orders)).getRefreshableView();
		View row = rowOf(withText(list, sales.getString(R.string.order_no) + orderNo), list);
		MyListView products = (MyListView) row.findViewById(R.id.lv_products);
		products.performItemClick(products.getAdapter().getView(0, null, products), 0, 0);
		return open(nextStarted(sales));
	}

	/**
	 * The seller's side: his sale shows the buyer as the other party and offers him no step (the screens give the
	 * seller no button); the buyer's confirmation of the quote ("Pay") is then what his list and detail show.
	 */
	@Test
	public void theSellerSeesHisSaleAndTheBuyersConfirmation() throws Exception {
		signInOnly("bob", "bob123");
		String no = "GT201709005";
		OrderDetailActivity sale = openSale(openOrders(1, RuntimeEnvironment.getApplication().getString(R.string.order_no) + no), no);
		waitForText(sale, "Quoted, to be paid");
		assertEquals(sale.getString(R.string.contact_buyer), ((TextView) sale.findViewById(R.id.tv_contact)).getText().toString());
		assertEquals(View.GONE, sale.findViewById(R.id.btn_order_action_one).getVisibility());
		sale.findViewById(R.id.rl_opposite).performClick();
		assertEquals("1001", nextStarted(sale).getStringExtra("userid"));

		signInOnly("alice", "alice123");
		Intent bought = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "9005").putExtra("order_type", 0);
		OrderDetailActivity purchase = Robolectric.buildActivity(OrderDetailActivity.class, bought).setup().get();
		waitForText(purchase, "Quoted, to be paid");
		purchase.findViewById(R.id.btn_order_action_one).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.done).performClick();
		waitFor("the order confirmed", () -> ChatTestSupport.backendPost("OrderAbout/GetOrderInfoNew", "OrderID", "9005", "Type", "1")
				.contains("\"OrderStatus\":23"));
		// the detail reloads: the voucher is due, and the order can no longer be cancelled
		waitFor("the detail reloaded", () -> "Upload the payment voucher".equals(((TextView) purchase.findViewById(R.id.tv_order_status_name)).getText().toString()));
		assertEquals(View.GONE, purchase.findViewById(R.id.btn_order_action_secondary).getVisibility());

		signInOnly("bob", "bob123");
		OrdersMineActivity sales = openOrders(1, RuntimeEnvironment.getApplication().getString(R.string.order_no) + no);
		ViewGroup list = ((PullToRefreshListView) sales.findViewById(R.id.lv_orders)).getRefreshableView();
		View row = rowOf(withText(list, sales.getString(R.string.order_no) + no), list);
		assertEquals("Upload the payment voucher", ((TextView) row.findViewById(R.id.tv_order_status)).getText().toString());
		sale = openSale(sales, no);
		waitForText(sale, "Upload the payment voucher");
		assertEquals(View.GONE, sale.findViewById(R.id.btn_order_action_one).getVisibility());
	}

	/** The voucher picked for an order can't be uploaded (the phone loses the server): the buyer is told so. */
	@Test
	public void aVoucherThatCannotBeUploadedSaysSo() throws Exception {
		signInOnly("alice", "alice123");
		OrdersMineActivity orders = openOrders(0, "Upload the payment voucher");
		row(orders, "Upload the payment voucher").findViewById(R.id.btn_order_action_one).performClick();
		Intent gallery = nextStarted(orders);
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/");
		try {
			pickInGallery(orders, gallery, "voucher.png");
			waitForToast(orders.getString(R.string.operate_failed));
		} finally {
			com.galritra.support.AppTestSupport.backend();
		}
	}

	/** The order counts can't be had (the phone loses the server): the loading ends and says so, and a page's order change then finds no tab to reach. */
	@Test
	public void orderTabsWhoseCountsCannotBeHadSaySoAndStayUsable() {
		signInOnly("alice", "alice123");
		com.galritra.global.GalriTraCommon.getGalriTraInfo().setHost_ip("http://127.0.0.1:1/");
		try {
			org.robolectric.android.controller.ActivityController<com.galritra.activity.NewOrderActivity> screen =
					Robolectric.buildActivity(com.galritra.activity.NewOrderActivity.class).setup();
			waitForToast(screen.get().getString(R.string.network_error));
			org.junit.Assert.assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			screen.get().sendBroadcast(new Intent("BROADCast_To_Loadjs"));
			org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
			screen.pause().stop().destroy();
		} finally {
			com.galritra.support.AppTestSupport.backend();
		}
	}

	/** The "my orders" screen shows its two pages, each under its tab. */
	@Test
	public void theOrderInfoScreenShowsItsTabs() {
		signInOnly("alice", "alice123");
		com.galritra.activity.OrderInfoActivity info = Robolectric.buildActivity(com.galritra.activity.OrderInfoActivity.class).setup().get();
		View tabs = info.findViewById(R.id.slid);
		org.junit.Assert.assertNotNull(withText(tabs, info.getString(R.string.order_info)));
		org.junit.Assert.assertNotNull(withText(tabs, info.getString(R.string.order_date)));
		assertEquals(2, ((android.support.v4.view.ViewPager) info.findViewById(R.id.order_viewpager)).getAdapter().getCount());
	}

	/** An order that can't be read (here one that does not exist) leaves the detail open with the server's word, and its taps do nothing. */
	@Test
	public void anOrderThatCannotBeReadShowsTheServersMessage() {
		signInOnly("alice", "alice123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "9999").putExtra("order_type", 0);
		org.robolectric.android.controller.ActivityController<OrderDetailActivity> screen = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
		OrderDetailActivity detail = screen.get();
		waitForToast("This order does not exist");
		detail.findViewById(R.id.rl_opposite).performClick();
		detail.findViewById(R.id.fl_contact).performClick();
		assertNull(org.robolectric.Shadows.shadowOf(detail).getNextStartedActivity());
		// closed, so that it no longer reloads on the order events of the other tests
		screen.pause().stop().destroy();
	}

	/** A product picked for an inquiry with a count of 10 takes the price of the tier from 10 on (10.00), not the listed 12.5. */
	@Test
	public void anInquiryTakesThePriceTierOfItsCount() {
		com.galritra.entity.order.Product lamp = new com.google.gson.Gson().fromJson("{\"ProductPrice\":\"12.5\",\"MinPrice\":10,\"MaxPrice\":12.5,"
				+ "\"BachPrice\":[{\"Price\":12.5,\"MinNum\":1,\"MaxNum\":10},{\"Price\":10,\"MinNum\":10,\"MaxNum\":0}]}", com.galritra.entity.order.Product.class);
		lamp.setInquireOrder(10, null, null);
		assertEquals(10.0, lamp.inquireOrder.ProductPrice, 0);
	}

	/** The evidence grid of the deliver screen starts with its "add photo" cell, which shows the add-picture tile. */
	@Test
	public void theDeliverScreenOffersTheAddPhotoTile() {
		signInOnly("bob", "bob123");
		final DeliverActivity deliver = Robolectric.buildActivity(DeliverActivity.class).setup().get();
		final android.widget.ImageView cell = (android.widget.ImageView) deliver.findViewById(R.id.gv_evidence_photo).findViewById(R.id.iv_photo);
		// the loader shows its own placeholder (img_bg) while loading and when the picture can't be found
		waitFor("the add-photo tile", () -> org.robolectric.Shadows.shadowOf(cell.getDrawable()).getCreatedFromResId() != R.drawable.img_bg);
		android.graphics.Bitmap tile = android.graphics.BitmapFactory.decodeStream(deliver.getResources().openRawResource(R.drawable.jaitu));
		assertEquals(tile.getWidth(), ((android.graphics.drawable.BitmapDrawable) cell.getDrawable()).getBitmap().getWidth());
	}
}
