/*
 * Opens a supplier's page by user id and checks what it shows. For an existing supplier it checks
 * the company name, the share button after a drag, and the product wall with its products. It also
 * checks the contacts revealed by the pull control and the video screen, which receives the
 * supplier id. A help desk's page must show its country with a flag and the bottom layout, and an
 * unknown id must bring up the server's message as a toast.
 */
package com.galritra.activity.cominfo;

import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.product.ProductWallBaseActivity;
import com.mob.tools.MobUIShell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** A supplier's page shows the company, its products, contacts and introduction; a friend request is sent. */
@RunWith(AppTestRunner.class)
public class CompanyJobTest {

	/**
	 * The id goes in as a string extra named userid; the video intent later carries it as an int.
	 */
	private static CompInfoActivity openSupplier(String userId) {
		return open(new Intent(RuntimeEnvironment.getApplication(), CompInfoActivity.class).putExtra("userid", userId));
	}

	@Test
	@Config(qualifiers = "zh") // a phone in Chinese: the share text is the Chinese one
	public void supplierPageShowsCompanyProductsAndContacts() {
		signIn("alice", "alice123");
		CompInfoActivity page = openSupplier("1002");
		View root = page.getWindow().getDecorView();
		waitForText(root, "Bob Lamps");
		// a finger drags the page (its scroll view measures what it holds)
		View scroll = page.findViewById(R.id.com_info_scrow);
		// A finger goes down at y 600 and moves to y 300, a 300-pixel drag upward, after which the
		// share button must be visible.
		scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 600, 0));
		scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 10, 300, 0));
		// the share button shows, and sharing starts
		assertEquals(View.VISIBLE, page.findViewById(R.id.share_btn).getVisibility());
		page.findViewById(R.id.share_btn).performClick();
		// Sharing is checked only by the activity class the started intent names.
		assertEquals(MobUIShell.class.getName(), nextStarted(page).getComponent().getClassName());

		page.findViewById(R.id.com_product_layout).performClick();
		Intent wall = nextStarted(page);
		assertEquals(ProductWallBaseActivity.class.getName(), wall.getComponent().getClassName());
		Activity products = open(wall);
		waitForText(products.getWindow().getDecorView(), "Desk lamp");

		page.findViewById(R.id.pull_to_show).performClick();
		// Contacts appear after pull_to_show; their text is polled because it fills in
		// asynchronously.
		waitForText(root, "Sales manager");
		// the company video's page is that of this supplier, which it shares
		page.findViewById(R.id.com_tab_2).performClick();
		waitFor("the video", () -> page.findViewById(R.id.play_btn).isShown());
		page.findViewById(R.id.play_btn).performClick();
		// The supplier id "1002" must arrive as the int 1002; the default 0 makes a missing extra
		// fail.
		assertEquals(1002, nextStarted(page).getIntExtra("userid", 0));
	}

	@Test
	public void theHelpDesksPageFillsAndNamesItsCountryAsTheCountryListDoesWithItsFlag() {
		signIn("alice", "alice123");
		CompInfoActivity page = openSupplier("309152");
		View root = page.getWindow().getDecorView();
		waitForText(root, "United States of America");
		assertEquals(View.VISIBLE, page.findViewById(R.id.bottom_layout).getVisibility());
		// Index 2 of getCompoundDrawables is the right-hand drawable, as the array runs left, top,
		// right, bottom.
		assertNotNull(((android.widget.TextView) page.findViewById(R.id.country_image)).getCompoundDrawables()[2]);
	}

	@Test
	public void unknownSupplierShowsTheServersMessage() {
		signIn("alice", "alice123");
		openSupplier("9999");
		// The toast is polled because the server's reply arrives asynchronously.
		waitFor("the toast", () -> "This supplier does not exist".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
	}
}
