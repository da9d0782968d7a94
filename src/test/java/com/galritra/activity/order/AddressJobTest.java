/*
 * Walks the shipping-address screens as bob: AddressManageActivity lists the addresses,
 * InsertAddressActivity adds one, and CountryListActivity picks the country that enables saving.
 * The add helper builds each child screen from the intent its parent started and hands the child's
 * result back with receiveResult. row finds an address row by its text and returns null once that
 * text is gone, so waits can poll for a deletion. The test checks which row reads as the default
 * after adds, a change of default and deletes.
 */
package com.galritra.activity.order;

import static com.galritra.activity.order.OrderTests.rowOf;
import static com.galritra.activity.order.OrderTests.signInOnly;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.activity.order.OrderTests.withText;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.waitFor;
import static com.galritra.support.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.regist.CountryListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Add shipping addresses, make one the default, delete one. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class AddressJobTest {

	private static void add(AddressManageActivity manage, String name, String address) {
		manage.findViewById(R.id.btn_add_address).performClick();
		InsertAddressActivity insert = open(nextStarted(manage));
		((EditText) insert.findViewById(R.id.et_receiver_name)).setText(name);
		((EditText) insert.findViewById(R.id.et_phone)).setText("13800000002");
		((EditText) insert.findViewById(R.id.et_detail_address)).setText(address);
		// Save stays disabled with name, phone and address filled in, until a country is chosen.
		assertFalse(insert.findViewById(R.id.btn_save).isEnabled());
		insert.findViewById(R.id.tvbtn_country).performClick();
		Intent pick = nextStarted(insert);
		assertEquals(CountryListActivity.class.getName(), pick.getComponent().getClassName());
		CountryListActivity countries = open(pick);
		((EditText) countries.findViewById(R.id.autocomplete)).setText("China");
		// Typing China filters the list, and the wait lets the filtered rows appear before the
		// lookup.
		waitForText(countries, "China");
		ListView list = (ListView) countries.findViewById(R.id.listview_country);
		View china = withText(list, "China");
		// The row is clicked at the position the list reports for that view, so its place in the
		// list does not matter.
		list.performItemClick(china, list.getPositionForView(china), 0);
		// Runs the posted main-looper work so the picker has finished before its result is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(countries.isFinishing());
		// The picker's result carries the code CN for China.
		assertEquals("CN", shadowOf(countries).getResultIntent().getStringExtra("code"));
		// Delivers the picker's result to the insert screen's onActivityResult, which the test has
		// to trigger itself.
		shadowOf(insert).receiveResult(pick, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
		assertTrue(insert.findViewById(R.id.btn_save).isEnabled());
		insert.findViewById(R.id.btn_save).performClick();
		waitForToast(insert.getString(R.string.add_block_success));
		waitForText(manage, address);
	}

	/**
	 * Returns null when no view shows the address, which is what the deletion waits poll for;
	 * otherwise the row holding that text.
	 */
	private static View row(AddressManageActivity manage, String address) {
		ViewGroup list = (ViewGroup) manage.findViewById(R.id.recyclerview);
		TextView t = withText(list, address);
		return t == null ? null : rowOf(t, list);
	}

	@Test
	public void addSetDefaultAndDelete() {
		signInOnly("bob", "bob123");
		final AddressManageActivity manage = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		// An empty list first shows the no-address description.
		waitForText(manage, manage.getString(R.string.no_delivery_address_desc));

		add(manage, "Bob Li", "1 Light Street");
		// The first address is the default.
		assertEquals(manage.getString(R.string.default_address),
				((TextView) row(manage, "1 Light Street").findViewById(R.id.tv_box_content)).getText().toString());
		// The default row still carries a delete icon with a drawable.
		assertTrue(((android.widget.ImageView) row(manage, "1 Light Street").findViewById(R.id.iv_delete_address)).getDrawable() != null);
		add(manage, "Bob Office", "9 Office Road");

		// Tapping the office row's box asks for it to become the default; the change is polled
		// because it does not show at once.
		row(manage, "9 Office Road").findViewById(R.id.ll_box).performClick();
		waitFor("the office address the default", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return manage.getString(R.string.default_address).equals(
						((TextView) row(manage, "9 Office Road").findViewById(R.id.tv_box_content)).getText().toString());
			}
		});
		// The former default now offers set_default instead.
		assertEquals(manage.getString(R.string.set_default),
				((TextView) row(manage, "1 Light Street").findViewById(R.id.tv_box_content)).getText().toString());

		row(manage, "1 Light Street").findViewById(R.id.iv_delete_address).performClick();
		// The dialog's positive button confirms the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the first address gone", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(manage, "1 Light Street") == null;
			}
		});
		// Deleting one row leaves the other in place.
		assertTrue(row(manage, "9 Office Road") != null);

		// with the default address deleted, no address is shown as the default
		add(manage, "Bob Shop", "3 Shop Street");
		// The office address is the default at this point.
		row(manage, "9 Office Road").findViewById(R.id.iv_delete_address).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the office address gone", () -> row(manage, "9 Office Road") == null);
		// The remaining row is not promoted; it still offers set_default.
		assertEquals(manage.getString(R.string.set_default),
				((TextView) row(manage, "3 Shop Street").findViewById(R.id.tv_box_content)).getText().toString());
	}
}
