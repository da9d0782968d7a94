/*
 * Walks a store application: from the main screen through the store type, the fill form and the
 * hall picker, whose result is handed back to the form by hand. Contact details are typed and the
 * form is sent, which leads to a state screen. The backend is told the hall's decision before
 * confirming, so My store then lists the hall. After signing in again, the centre button's intent
 * must carry the same hall id. rowShowing searches the view tree for the single row showing a
 * hall, to check that a row is not the whole list.
 */
package com.galritra.activity.join;

import static com.galritra.support.AppTestSupport.follow;
import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.open;
import static com.galritra.support.AppTestSupport.signIn;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.galritra.AppTestRunner;
import com.galritra.R;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.Callable;

import standin.backend.HallRoutes;

/** Apply for a store in a hall, see the application sent, find the store in My store once the hall accepts it, and its hall behind the centre button. */
@RunWith(AppTestRunner.class)
public class StoreJobTest {

	@Test
	public void applyForAStoreThenMyStoreListsIt() {
		Activity main = signIn("carol", "carol123");
		main.findViewById(R.id.rl_set_up_hall).performClick(); // no store yet: the store types
		ChooseStoreTypeActivity type = follow(main, ChooseStoreTypeActivity.class);
		type.findViewById(R.id.choose_store_voc).performClick();
		ChooseStoreFillActivity fill = follow(type, ChooseStoreFillActivity.class);

		fill.findViewById(R.id.choose_store_cominfo).performClick();
		Intent pick = nextStarted(fill);
		ChooseStoreTopActivity top = open(pick);
		View list = top.getWindow().getDecorView();
		waitForText(list, "Lamp Hall");
		// The matched row must be under a quarter of the list root's height, so one hall does not
		// fill the list.
		View row = rowShowing((ViewGroup) list, "Lamp Hall");
		assertTrue(row.getHeight() < list.getHeight() / 4); // one hall is a row, not the whole list
		row.findViewById(R.id.country_top_btn).performClick();
		// The picker's result is delivered to the fill form manually, with the original intent.
		shadowOf(fill).receiveResult(pick, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());

		((EditText) fill.findViewById(R.id.choose_store_fill_people)).setText("Carol Zhou");
		((EditText) fill.findViewById(R.id.choose_store_fill_phone)).setText("13800000003");
		((EditText) fill.findViewById(R.id.choose_store_fill_email)).setText("carol@mail.test");
		fill.findViewById(R.id.choose_store_fill_btn).performClick();
		ChooseStoreStateActivity state = follow(fill, ChooseStoreStateActivity.class);

		// The hall id 2001 given to the backend here is the id the centre button's intent must
		// carry at the end.
		HallRoutes.decide(backend(), "1003", 2001, 2);
		state.findViewById(R.id.confirmbtn).performClick();
		MyStoreActivity after = follow(state, MyStoreActivity.class);
		waitForText(after.getWindow().getDecorView(), "Lamp Hall");

		// signed in again, the main screen's centre button opens the hall of her store
		Activity again = signIn("carol", "carol123");
		again.findViewById(R.id.set_shop).performClick();
		// getLongExtra defaults to 0, so a missing hall_id fails the comparison.
		assertEquals(2001L, nextStarted(again).getLongExtra("hall_id", 0));
	}

	/**
	 * Depth-first search that returns the first view showing the text that holds both the button
	 * and the company-name views. A match must also not be pull_list and must show fewer than four
	 * visible texts, so the list container, which also holds them, is passed over. Otherwise the
	 * search recurses into child groups, returning null when nothing matches.
	 */
	private static View rowShowing(ViewGroup root, String text) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child.findViewById(R.id.country_top_btn) != null && child.findViewById(R.id.choose_store_top_comname) != null
					&& visibleTexts(child).contains(text) && child.getId() != R.id.pull_list && visibleTexts(child).size() < 4) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View found = rowShowing((ViewGroup) child, text);
				if (found != null) return found;
			}
		}
		return null;
	}
}
