/*
 * Lets the user choose full or partial payment for a TradeClause passed as "data", then sends the
 * updated clause on the RxBus. initData attaches a fresh PayMode to the clause. The two choice
 * buttons set its type to 1 for full or 2 for partial, restyle the buttons and show or hide the
 * ratio input. A text watcher keeps the ratio between 1 and 99 and enables submit only when a
 * ratio is entered. Submit copies the ratio for partial payment, posts the clause, passes the
 * TradeClauseActivity and TransportModeActivity names to the app's delActivity, and finishes.
 */
package com.galritra.activity.order;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.order.TradeClause;
import com.galritra.util.RxBus;

public class PayModeActivity extends GalritraBaseSwipeActivity {

	Button btn_pay_all,btn_pay_part,btn_submit;
	LinearLayout ll_pay_part_content;
	EditText et_pay_ratio;
	TradeClause tradeClause;

	@Override
	protected void initData() {
		tradeClause = (TradeClause) this.getIntent().getSerializableExtra("data");
		if(tradeClause != null){
			// PayMode is an inner class, so it is created through the clause. Each time this
			// screen opens, it starts a new selection.
			tradeClause.selectPayMode = tradeClause.new PayMode();
		}
	}

	@Override
	protected int mainLayout() {
		return R.layout.activity_order_trade_mode;
	}

	@Override
	protected void initView() {
		setNavigationTitle(getResources().getString(R.string.trade_mode));
		btn_pay_all = (Button) $(R.id.btn_pay_all);
		btn_pay_part = (Button) $(R.id.btn_pay_part);
		btn_submit = (Button) $(R.id.btn_submit);
		ll_pay_part_content = (LinearLayout) $(R.id.ll_pay_part_content);
		et_pay_ratio = (EditText) $(R.id.et_pay_ratio);
	}

	@Override
	protected void initVoid() {

		btn_pay_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPayAll();
			}
		});

		btn_pay_part.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectPayPart();
			}
		});

		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ratio is read only for partial payment. Full payment already set payRatio to
				// 1 in selectPayAll.
				if(tradeClause.selectPayMode.type == 2){
					String ratio = et_pay_ratio.getText().toString();
					if(!TextUtils.isEmpty(ratio)){
						// The watcher has already clamped the text, so a typed "150" arrives here
						// as 99.
						int number = Integer.parseInt(ratio);
						tradeClause.selectPayMode.payRatio = number;
					}
				}
				// The clause is posted before this screen finishes, so subscribers get the chosen
				// mode while the screens behind are handled.
				RxBus.getDefault().send(tradeClause);
				StringsApp.getInstance().delActivity(TradeClauseActivity.class.getName());
				StringsApp.getInstance().delActivity(TransportModeActivity.class.getName());
				PayModeActivity.this.finish();
			}
		});



		et_pay_ratio.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					setBtnNextUneableStatus();
				} else {
					// setText inside afterTextChanged triggers the watcher again. For example, "0"
					// becomes "1", and the second pass finds it in range and enables submit.
					if (Integer.parseInt(s.toString()) < 1) {
						et_pay_ratio.setText("1");
					} else if (Integer.parseInt(s.toString()) > 99) {
						et_pay_ratio.setText("99");
					}
					setBtnNextEableStatus();
				}
			}
		});
	}


	/**
	 * Gray background plus disabled state, used while the partial ratio is empty.
	 */
	private void setBtnNextUneableStatus() {
		btn_submit.setBackgroundResource(R.drawable.bg_rectangle_gray);
		btn_submit.setEnabled(false);
	}

	private void setBtnNextEableStatus() {
		btn_submit.setBackgroundResource(R.drawable.bg_rectangle_red);
		btn_submit.setEnabled(true);
	}


	/**
	 * Full payment hides the ratio input and enables submit with no input needed, fixing payRatio
	 * at 1.
	 */
	private void selectPayAll(){
		ll_pay_part_content.setVisibility(View.GONE);
		setBtnChecked(btn_pay_all);
		setBtnNotChecked(btn_pay_part);
		setBtnNextEableStatus();
		if(tradeClause != null){
			tradeClause.selectPayMode.type = 1;
			tradeClause.selectPayMode.payRatio = 1;
		}
	}


	private void selectPayPart(){
		ll_pay_part_content.setVisibility(View.VISIBLE);
		setBtnChecked(btn_pay_part);
		setBtnNotChecked(btn_pay_all);

		// Submit is enabled only if a ratio was already typed, so switching back to partial keeps
		// an earlier entry usable.
		if(TextUtils.isEmpty(et_pay_ratio.getText().toString())){
			setBtnNextUneableStatus();
		}else {
			setBtnNextEableStatus();
		}

		if(tradeClause != null){
			tradeClause.selectPayMode.type = 2;
		}
	}

	/**
	 * Applies the selected style; null buttons are ignored.
	 */
	private void setBtnChecked(Button btn){
		if(btn != null){
			btn.setBackgroundResource(R.drawable.bg_border_red_rectangle);
			btn.setTextColor(Color.parseColor("#FF2B2B"));
		}
	}

	private void setBtnNotChecked(Button btn){
		if(btn != null){
			btn.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
			btn.setTextColor(Color.parseColor("#333333"));
		}
	}

}
