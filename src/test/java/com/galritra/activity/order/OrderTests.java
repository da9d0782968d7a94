package com.galritra.activity.order;

import static com.galritra.support.AppTestSupport.waitForText;
import static com.galritra.support.AppTestSupport.backend;
import static com.galritra.support.AppTestSupport.nextStarted;
import static com.galritra.support.AppTestSupport.visibleTexts;
import static com.galritra.support.AppTestSupport.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.product.ProductDetailActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the product, cart, check-out, order and address tests share. */
public final class OrderTests {

	private OrderTests() {
	}

	/** Signs in through the login screen and stops once it starts the main screen (the orders screens need the login only). */
	public static void signInOnly(String name, String password) {
		backend();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		nextStarted(login);
	}

	/** Opens the product as the hall and cart lists do, and waits until its details are shown. */
	public static ProductDetailActivity openProduct(String productId, final String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("productID", productId);
		final ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		waitFor("the product " + name, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return name.equals(((TextView) product.findViewById(R.id.product_details_title)).getText().toString());
			}
		});
		return product;
	}

	/** The visible view under root whose text is exactly the given one, or null. */
	public static TextView withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView t = withText(((ViewGroup) root).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static CheckBox option(Dialog dialog, String text) {
		TextView box = withText(dialog.getWindow().getDecorView(), text);
		if (!(box instanceof CheckBox)) throw new AssertionError("no option " + text);
		return (CheckBox) box;
	}

	/** The row of a list (the direct child of the list view) that holds the view. */
	public static View rowOf(View view, ViewGroup list) {
		View v = view;
		while (v.getParent() != list) v = (View) v.getParent();
		return v;
	}
}
