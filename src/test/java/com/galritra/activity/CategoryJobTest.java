/*
 * Exercises the category picker that the profile web page opens through its script bridge.
 * callPage invokes the page's updateCategory hook, and the started MyCategoryActivity fills its
 * list from the server. row then finds a laid-out row by its category name. One test checks that
 * an untick survives rebinding a row; the other saves a choice and reads it back from the QR card
 * after a fresh sign-in.
 */
package com.galritra.activity;

import static com.galritra.support.AppTestSupport.callPage;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.AppTestRunner;
import com.galritra.R;
import com.galritra.activity.web.GalritraPointActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The profile page's "my categories" picker saves the choice, which the QR card shows after signing in again. */
@RunWith(AppTestRunner.class)
public class CategoryJobTest {

	/**
	 * Looks only at rows currently attached to the list, so it returns null before the categories
	 * arrive and for rows scrolled out of view; the waits poll it for that reason.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View r = list.getChildAt(i);
			if (name.equals(((TextView) r.findViewById(R.id.cate_name)).getText().toString())) return r;
		}
		return null;
	}

	@Test
	public void anUntickedCategoryStaysUntickedWhenItsRowIsBoundAgain() {
		signIn("alice", "alice123");
		GalritraPointActivity page = Robolectric.buildActivity(GalritraPointActivity.class).setup().get();
		callPage((WebView) page.findViewById(R.id.MyWebView), "updateprofile", "updateCategory");
		MyCategoryActivity picker = open(nextStarted(page));
		final ListView list = (ListView) picker.findViewById(R.id.categroy_list);
		waitFor("the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, "Textiles") != null;
			}
		});
		View textiles = row(list, "Textiles");
		// Textiles starts ticked for alice, so one click clears it.
		textiles.performClick(); // alice unticks her category
		// the list scrolls it away and back: its row is bound again
		View again = list.getAdapter().getView(list.getPositionForView(textiles), null, list);
		// getView with no view to reuse builds the row afresh, so the box must reflect the
		// adapter's own record of the untick, not the clicked view's state.
		assertFalse(((CheckBox) again.findViewById(R.id.xuanzhe_check)).isChecked());
	}

	@Test
	public void chosenCategoriesAreSavedAndShownOnTheQrCard() {
		signIn("alice", "alice123");
		GalritraPointActivity page = Robolectric.buildActivity(GalritraPointActivity.class).setup().get();
		callPage((WebView) page.findViewById(R.id.MyWebView), "updateprofile", "updateCategory");
		final MyCategoryActivity picker = open(nextStarted(page));
		final ListView list = (ListView) picker.findViewById(R.id.categroy_list);
		waitFor("the categories", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return row(list, "Lighting") != null;
			}
		});
		// The top level only, and the signed-in user's category already ticked.
		assertEquals(4, list.getAdapter().getCount());
		// Only the four top-level categories are listed, and alice's existing one arrives ticked.
		assertTrue(((CheckBox) row(list, "Textiles").findViewById(R.id.xuanzhe_check)).isChecked());

		// Lighting is added to the already-ticked Textiles before confirming.
		row(list, "Lighting").performClick();
		picker.findViewById(R.id.confirmbtn).performClick();
		waitFor("the choice saved", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return picker.isFinishing();
			}
		});
		// The picker finishing is taken as the save having gone through; the toast must then show
		// the success string.
		assertEquals(picker.getString(R.string.remark_friend_success), ShadowToast.getTextOfLatestToast());

		// Signed in afresh, the card lists what the server kept.
		final Activity home = signIn("alice", "alice123");
		home.findViewById(R.id.account_rb).performClick();
		waitFor("the Me tab", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return home.findViewById(R.id.btn_go_qr) != null;
			}
		});
		home.findViewById(R.id.btn_go_qr).performClick();
		final Activity card = open(nextStarted(home));
		// The card lists the kept categories in order after the product_class label, joined by
		// commas: "<label>:Textiles,Lighting".
		final String shown = card.getString(R.string.product_class) + ":Textiles,Lighting";
		waitFor("the categories on the card", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shown.equals(((TextView) card.findViewById(R.id.mycat)).getText().toString());
			}
		});
	}
}
