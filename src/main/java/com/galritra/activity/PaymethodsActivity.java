/*
 * Shows a pay-methods screen made of two parts. One is a ListView bound to PayMethodAdapter over a
 * list that starts empty. The other is two summary lines built from string resources, with a fixed
 * amount highlighted in red. onCreate sets the layout before initView looks up views, so the
 * content view must exist first.
 */
package com.galritra.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.PayMethodAdapter;
import com.galritra.entity.PayMethodInfo;

import java.util.ArrayList;
import java.util.List;

public class PaymethodsActivity extends SwipeBackActivity {

	private RelativeLayout nopayLayout;
	private LinearLayout payLayout;
	private ListView infoList;
	/**
	 * The adapter is built over this same list instance; it starts empty and this class adds
	 * nothing to it.
	 */
	private List<PayMethodInfo> payMethodInfoList = new ArrayList<>();
	PayMethodAdapter adapter;
	private TextView text1;
	private TextView text2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_methods_layout);
		setNavigationTitle(R.string.pay_title_2);//付款方式

		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.new_help);
		initView();
	}

	private void initView() {
		this.infoList = (ListView) findViewById(R.id.info_list);
		adapter = new PayMethodAdapter(PaymethodsActivity.this, payMethodInfoList);
		infoList.setAdapter(adapter);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		String toPayText = String.format(getString(R.string.pay_title), "¥1231");
		String paidText = String.format(getString(R.string.pay_title_1), "¥1231");
		SpannableString toPaySpan = new SpannableString(toPayText);


		// Colors the last five characters red, so the amount must sit at the end of the formatted
		// text; "¥1231" is exactly five characters.
		toPaySpan.setSpan(new ForegroundColorSpan(Color.RED), toPayText.length() - 5, toPayText.length(), 0);// 部分设置成红色
		text1.setText(toPaySpan);
		// Only the text before the first comma is measured: its last five characters are colored,
		// so the amount must end that first part.
		String[] paidParts = paidText.split(",");

		SpannableString paidSpan = new SpannableString(paidText);
		paidSpan.setSpan(new ForegroundColorSpan(Color.RED), paidParts[0].length() - 5, paidParts[0].length(), 0);// 部分设置成红色
		text2.setText(paidSpan);
		payLayout = (LinearLayout) findViewById(R.id.pay_layout);
		nopayLayout = (RelativeLayout) findViewById(R.id.no_pay_layout);
	}

	@Override
	protected boolean isLoginRequired() {
		// Answers false to the login-required check, unlike ProductDetailActivity.
		return false;
	}

	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();

	}
}
