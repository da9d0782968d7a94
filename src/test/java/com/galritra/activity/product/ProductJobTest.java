package com.galritra.activity.product;

import static com.galritra.activity.order.OrderTests.openProduct;
import static com.galritra.activity.order.OrderTests.option;
import static com.galritra.activity.order.OrderTests.signInOnly;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.EnterpriseProductsListActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.chat.ChatTestSupport;
import com.galritra.activity.order.OrderConfirmActivity;
import com.galritra.activity.order.ShopCarActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomUserTable;
import com.galritra.entity.home.Product;
import com.galritra.hall.HallJobTest;
import com.google.common.collect.ArrayListMultimap;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The product screen: add to the cart with a colour and size, favourite (listed in My following), arrival reminder, ask the seller. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ProductJobTest {

	private String askedRoom;
	@Rule
	public final ChatTestSupport.Session session = new ChatTestSupport.Session();

	@After
	public void dissolveTheAskedRoom() throws Exception { // the server outlives the test
		if (askedRoom != null) ChatTestSupport.dissolveRoom(askedRoom, "501001");
	}

	@Test
	public void addToCartWithAColourAndSizeThenTheCartListsIt() {
		signInOnly("alice", "alice123");
		ProductDetailActivity product = openProduct("3001", "Desk lamp");
		assertEquals("USD10.0 - USD12.5", ((TextView) product.findViewById(R.id.product_detail_price)).getText().toString());
		assertEquals("Lamp Hall", ((TextView) product.findViewById(R.id.product_detail_comname)).getText().toString());
		// the header: the title and a share button that shares
		assertEquals(product.getString(R.string.product_detail), ((TextView) product.findViewById(R.id.nav_header_title)).getText().toString());
		waitForText(product, product.getString(R.string.share));
		product.findViewById(R.id.nav_header_right_btn).performClick();
		nextStarted(product);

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

		// "Choose specs" offers both: its Buy now confirms an order of the chosen spec
		product.findViewById(R.id.product_detail_gg).performClick();
		Dialog specs = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, specs.findViewById(R.id.product_detail_addshopcar).getVisibility());
		option(specs, "White").performClick();
		option(specs, "Large").performClick();
		specs.findViewById(R.id.product_detail_remind).performClick();
		Intent buy = nextStarted(product);
		assertEquals(OrderConfirmActivity.class.getName(), buy.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayListMultimap<Integer, Product> bought = (ArrayListMultimap<Integer, Product>) buy.getSerializableExtra("data");
		assertEquals("Large", bought.get(2001).get(0).size);
		// the confirmation's row shows the spec chosen
		waitForText(open(buy), "White Large");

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
		// My following lists the products followed: the desk lamp (seeded) and now the floor lamp
		assertFalse(before.collected);
		EnterpriseProductsListActivity following = Robolectric.buildActivity(EnterpriseProductsListActivity.class).setup().get();
		((ViewPager) following.findViewById(R.id.money_detail_viewpager)).setCurrentItem(1);
		waitForText(following, "Floor lamp");
		assertTrue(visibleTexts(following.getWindow().getDecorView()).contains("Desk lamp"));
		assertEquals(product.getString(R.string.product_remind_ok), ((Button) again.findViewById(R.id.product_detail_remind)).getText().toString());
		assertFalse(again.findViewById(R.id.product_detail_remind).isEnabled());

		// unfollowed in My following, the floor lamp stays unfollowed when the list is pulled down again
		HallJobTest.unfollowAndReload(following.getWindow().getDecorView(), "Floor lamp", R.id.product_colloct_check);
		assertFalse(new ImageCheck(openProduct("3002", "Floor lamp")).collected);
	}

	@Test
	public void theHallOwnerGetsNoBuyButtons() {
		signInOnly("bob", "bob123");
		ProductDetailActivity product = openProduct("3001", "Desk lamp");
		assertEquals(View.GONE, product.findViewById(R.id.product_detail_button).getVisibility());
	}

	@Test
	public void askTheSellerOpensTheProductsRoomWithTheSellerAndTheHelpDesk() throws Exception {
		signInOnly("alice", "alice123");
		session.chatService();
		ProductDetailActivity product = openProduct("3001", "Desk lamp");
		product.findViewById(R.id.product_detail_chat).performClick();
		Intent chat = nextStarted(product);
		assertEquals(ChatMainActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(1, chat.getIntExtra("isRoom", 0));
		String room = askedRoom = chat.getStringExtra("room");
		// the server made the room of this buyer and product, with the hall's owner and the help desk in it
		JSONObject made = new JSONObject(ChatTestSupport.backendPost("dinodirect/user/Index/action", "action",
				"getRoomFullByRoom", "uid", "501001", "roomID", room)).getJSONObject("data");
		assertEquals("3001", made.getString("productID"));
		assertEquals("[501001, 501002, 309152]", uids(made.getJSONArray("roomUsers")));
		assertEquals(3, new RoomUserTable(DBHelper.getInstance(product).getReadableDatabase()).queryCount(room));
		ChatMainActivity opened = open(chat);
		assertFalse(opened.isFinishing());

		// asking again about the same product goes back into the same room
		product.findViewById(R.id.product_detail_chat).performClick();
		assertEquals(room, nextStarted(product).getStringExtra("room"));
	}

	private static String uids(JSONArray users) throws Exception {
		java.util.List<String> uids = new java.util.ArrayList<String>();
		for (int i = 0; i < users.length(); i++) uids.add(users.getJSONObject(i).getString("uid"));
		return uids.toString();
	}

	/** Whether the favourite icon shows the product as collected. */
	private static final class ImageCheck {
		final boolean collected;

		ImageCheck(ProductDetailActivity product) {
			android.widget.ImageView img = (android.widget.ImageView) product.findViewById(R.id.product_detail_coll_img);
			collected = org.robolectric.Shadows.shadowOf(img.getDrawable()).getCreatedFromResId() == R.drawable.product_collection_on;
		}
	}

	/** Taps on the product's buttons while its details are still on their way do nothing. */
	@Test
	public void buttonsTappedBeforeTheDetailsArriveDoNothing() {
		signInOnly("alice", "alice123");
		com.galritra.support.AppTestSupport.backend().hold("productabout/gethallproductdetails");
		try {
			Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productID", "3001");
			ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
			product.findViewById(R.id.nav_header_right_btn).performClick();
			product.findViewById(R.id.product_detail_cominfo).performClick();
			product.findViewById(R.id.product_detail_coll).performClick();
			product.findViewById(R.id.product_detail_remind).performClick();
			product.findViewById(R.id.product_detail_chat).performClick();
			assertEquals(null, org.robolectric.Shadows.shadowOf(product).getNextStartedActivity());
		} finally {
			com.galritra.support.AppTestSupport.backend().release("productabout/gethallproductdetails");
		}
	}

	/** The search filter's shop row: the shop type picked there is handed on when the filter is completed, until it is reset. */
	@Test
	public void theFiltersShopPickIsHandedOn() {
		signInOnly("alice", "alice123");
		android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		com.galritra.view.FilterView filter = new com.galritra.view.FilterView(host);
		filter.setActivity(host);
		filter.setType(com.galritra.view.FilterView.TYPE_PRODUCT);
		final int[] handedOn = {-2};
		filter.setListener(new com.galritra.view.FilterView.OnSelectChangeListener() {
			@Override
			public void onChange(com.galritra.entity.Country country, com.galritra.entity.Category category, int shopType) {
				handedOn[0] = shopType;
			}

			@Override
			public void onReset() {
			}
		});
		filter.findViewById(R.id.filter_view_shop_layout).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult();
		com.galritra.activity.FilterViewActivity picker = Robolectric.buildActivity(com.galritra.activity.FilterViewActivity.class, pick.intent).setup().get();
		picker.onItemClick(null, null, 1, 1); // the second shop type
		// the host hands the picker's result to the filter
		filter.doOnResoult(pick.requestCode, org.robolectric.Shadows.shadowOf(picker).getResultCode(), org.robolectric.Shadows.shadowOf(picker).getResultIntent());
		filter.findViewById(R.id.filter_view_complete_btn).performClick();
		assertEquals(1, handedOn[0]);
		// reset drops it, as it drops the other choices
		filter.findViewById(R.id.filter_view_reset_btn).performClick();
		filter.findViewById(R.id.filter_view_complete_btn).performClick();
		assertEquals(-1, handedOn[0]);
	}
}
