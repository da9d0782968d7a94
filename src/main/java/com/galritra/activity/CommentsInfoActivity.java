/*
 * Shows the comment text from the "info" extra. The navigation bar gets a right-hand "view" button
 * that opens the product's reviews page in a web screen. No login is needed.
 */
package com.galritra.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;

public class CommentsInfoActivity extends OChatBaseActivity{
	private TextView comments;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comments_info_layout);
		comments= (TextView) findViewById(R.id.comment_info);
		setNavigationTitle(getString(R.string.comment));
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnText(getString(R.string.view));
		comments.setText(getIntent().getStringExtra("info"));
	}

	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();
		// The page address is a fixed product-jump path followed by the "id" extra and a reviews
		// query. For example, an id of "42" gives ".../ProductJump/42?taget=reviews".
		Intent webIntent = new Intent(CommentsInfoActivity.this, ShowByGetUrlAndNameActivity.class);
		webIntent.putExtra("url", "http://oc.shop.example/Product/ProductJump/" + getIntent().getStringExtra("id") + "?taget=reviews");
		startActivity(webIntent);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
}
