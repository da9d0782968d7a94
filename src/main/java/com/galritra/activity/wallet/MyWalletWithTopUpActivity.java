/*
 * Runs a wallet top-up screen: the user picks a country, enters an amount, and submits it, and on
 * success an order payment page opens. The amount field stays disabled until the country picker
 * returns through onActivityResult, which also stores contrycode. The submit click checks the
 * amount on the main thread, then calls updateTopUpInfo on a worker thread. The worker stores the
 * parsed reply in ostateNomalEntity and posts SCUSS or FAILD to handler, which runs on the main
 * thread and opens the page or shows a failure toast.
 */
package com.galritra.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.activity.web.ShowByWalletWebViewActivity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class MyWalletWithTopUpActivity extends SwipeBackActivity implements View.OnClickListener{

	private Context mContext=this;
	private Button updateBtn;
	private EditText moneyEdit;
	private TextView wallet_cz_msg,wallet_country;
	/**
	 * Nothing in this class reassigns this value, so the emptiness check in afterTextChanged
	 * always passes for it and the button depends only on the amount text; the request itself
	 * sends the literal "USD".
	 */
	private String moneyTyep="USD";
	private OstateNomalEntity  ostateNomalEntity;
    private final int SCUSS=0X01,FAILD=0x02;
	private RelativeLayout wallet_country_lay;
	/**
	 * Starts empty and is replaced with the picker's code; since the amount field is enabled only
	 * in that same step, a submit normally carries a picked code.
	 */
	private String contrycode="";
	public static final int PROFILE_REGION_REQUEST = 5903;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mywallet_topup_layout);
		setNavigationTitle(R.string.walletcz);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.new_help);
		initView();
	}

	private void initView() {
		wallet_country_lay = (RelativeLayout) findViewById(R.id.wallet_country_lay);
		wallet_cz_msg = (TextView) findViewById(R.id.wallet_cz_msg);
		wallet_cz_msg.setOnClickListener(this);
		// The "@" index from the original text becomes the span start in the text without "@";
		// e.g. "Help @link" has "@" at 5 and length 10, and the span 5 to 9 covers "link" in "Help
		// link".
		setstyle(wallet_cz_msg.getText().toString().indexOf("@"), wallet_cz_msg.length() - 1);
		moneyEdit=(EditText) this.findViewById(R.id.money_edit);
		// Enabled only after a country comes back from the picker.
		moneyEdit.setEnabled(false);
		updateBtn=(Button) this.findViewById(R.id.walletrecharge);
		updateBtn.setEnabled(false);
		updateBtn.setOnClickListener(this);
		//限制只能输入两位小数点
		moneyEdit.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				if (s.toString().contains(".")) {
					// Cuts the text to two digits after the dot, e.g. "12.345" gives 6-1-2=3 > 2
					// and is cut to "12.34"; setText fires this watcher again, and the second pass
					// keeps the text unchanged.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						moneyEdit.setText(s);
						moneyEdit.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					moneyEdit.setText(s);
					moneyEdit.setSelection(2);
				}
				// A leading zero may only be followed by a dot, so "05" is cut back to "0".
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						moneyEdit.setText(s.subSequence(0, 1));
						moneyEdit.setSelection(1);
						return;
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
				if (!StringHelper.isNullOrEmpty(moneyTyep)
						&& !StringHelper.isNullOrEmpty(s.toString())) {
					updateBtn.setEnabled(true);
				} else {
					updateBtn.setEnabled(false);
				}
			}
		});
        wallet_country = (TextView) findViewById(R.id.wallet_country);
		wallet_country.setOnClickListener(this);
	}

	/**
	 * 设置样式
	 */
	public void setstyle(final int forStart, final int forEnd) {
		SpannableStringBuilder style = new SpannableStringBuilder(wallet_cz_msg.getText().toString().replace("@", ""));
		UnderlineSpan underlineSpan = new UnderlineSpan();
		style.setSpan(underlineSpan, forStart, forEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(getResources().getColor(
				R.color.blue_color));
		style.setSpan(mForegroundColorSpan, forStart, forEnd,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), forStart, forEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		wallet_cz_msg.setText(style);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	protected void onNavRightBtnClick() {
		Intent intent = new Intent(mContext, PayLimitActivity.class);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.walletrecharge:

				// The minimum top-up is 10, e.g. "9.99" only shows a toast and sends nothing.
				if(Double.valueOf(moneyEdit.getText().toString())>=10){
					showProgressDialog(getString(R.string.footer_loading_text));
					new Thread(){
						public void run(){
							super.run();
							String result=null;
							try {
								// Runs off the main thread; the currency is fixed to "USD", and
								// the country code is sent in lower case.
								result=GalriTraCommon.getGalriTraInfo().updateTopUpInfo(getLoginInfo().userID,moneyEdit.getText().toString(),"USD",contrycode.toLowerCase());
								if(!StringHelper.isNullOrEmpty(result)){
									ostateNomalEntity=new OstateNomalEntity(result);
									// A reply code of 0 means success; any other code, an empty
									// reply or an exception all end in FAILD.
									if(ostateNomalEntity.code==0){
										handler.sendEmptyMessage(SCUSS);
									}else {
										handler.sendEmptyMessage(FAILD);
									}
								}else {
									handler.sendEmptyMessage(FAILD);
								}
							} catch (GalriTraException e) {

								e.printStackTrace();
								handler.sendEmptyMessage(FAILD);
							}

						}
					}.start();
				}else {
					showToast(getResources().getString(R.string.walletczmsg));
				}
				break;
			case R.id.wallet_country:
				Intent intent1=new Intent(mContext, CountryListActivity.class);
				intent1.putExtra("intent", "14");
				startActivityForResult(intent1, PROFILE_REGION_REQUEST);
				break;
			case R.id.wallet_cz_msg:
				Intent intent2=new Intent(mContext,ShowByGetUrlAndNameActivity.class);
				intent2.putExtra("name", getResources().getString(R.string.no_pay_methds_2));
				intent2.putExtra("url", "https://oc.shop.example/Pay/PayHelper?lang=" + GalriTraCommon.getLanguage());
				startActivity(intent2);
				break;
		}
	}

	/**
	 * Created during construction on the main thread, so messages from the worker are handled
	 * there; the SCUSS branch reads the ostateNomalEntity that the worker set before sending.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SCUSS:
					Intent intent=new Intent(mContext, ShowByWalletWebViewActivity.class);
					// The payment page path ends with the "OrderNo" value taken from the reply's
					// data.
					intent.putExtra("url", "https://oc.shop.example/pay/orderpay/"+ostateNomalEntity.data.optString("OrderNo"));
					startActivity(intent);
					hideProgressDialog();
					break;
				case FAILD:
					hideProgressDialog();
					showToast(R.string.operate_failed);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			case PROFILE_REGION_REQUEST:
				if (resultCode == Activity.RESULT_OK) {
					// Shows the picked country name followed by ">", keeps its code for the
					// request, and unlocks the amount field.
					wallet_country.setText(data.getStringExtra("country") + ">");
					contrycode = data.getStringExtra("code");
					moneyEdit.setEnabled(true);
				}
				break;
		}

	}
}
