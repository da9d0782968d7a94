/*
 * Loads and shows the status history of one wallet transaction. initView reads the display extras,
 * then requests GetAccessDetails for the "Dealsid" extra through RxJava on the io scheduler, with
 * results delivered on the main thread. On success the amount is shown as the OutorIn prefix
 * followed by DealsMoney. Statuses go into a list when there are several, or into a single row
 * otherwise. A second list is filled from the response's name field when it is present. The
 * subscription is kept in mSubscription so that a repeat request or onDestroy can cancel it.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.WalletMessageAdapter;
import com.galritra.adapter.WalletMessageQDAdapter;
import com.galritra.entity.WalletMessageEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.widget.MyListView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 提现明细
 */
public class MyWalletWithMessageActivity extends GalritraBaseSwipeActivity {
	private TextView wallet_message_tv;
	private MyListView wallet_message_lvone, wallet_message_lvtwo;
	private WalletMessageAdapter adapterone;
	private WalletMessageQDAdapter adapterotwo;
	private WalletMessageEntity entity;
	private static final int MessageData = 100;
	private LinearLayout wallet_message_one;
	private TextView wallet_message_name, wallet_message_date;
	private TextView recharge_tv;//交易类型是提现时显示充值
	private Context mContext = this;
	/**
	 * These default to empty strings, so the amount text never shows "null" when an extra is
	 * missing.
	 */
	private String dealsMoney = "", dealsType = "", outorIn = "";
	private Subscription mSubscription;
	@Override
	protected int mainLayout() {
		return R.layout.walletwithmessage_main_lay;
	}
	
	@Override
	protected void initView() {
		setNavigationTitle(getString(R.string.walletmesdatil));
		wallet_message_tv = (TextView) findViewById(R.id.wallet_message_tv);
		wallet_message_lvone = (MyListView) findViewById(R.id.wallet_message_lvone);
		wallet_message_lvtwo = (MyListView) findViewById(R.id.wallet_message_lvtwo);
		recharge_tv=(TextView) findViewById(R.id.recharge_tv);
		// Only the exact value "cashing" reveals recharge_tv; dealsType stores the extra, but the
		// comparison reads the extra again.
		if(getIntent().getStringExtra("DealsType") != null){
			dealsType = getIntent().getStringExtra("DealsType");
			if(getIntent().getStringExtra("DealsType").equals("cashing")){
				recharge_tv.setVisibility(View.VISIBLE);
			}
		}
		
		if (getIntent().getStringExtra("DealsMoney") != null) {
			dealsMoney = getIntent().getStringExtra("DealsMoney");
		}
		if (getIntent().getStringExtra("OutorIn") != null) {
			outorIn = getIntent().getStringExtra("OutorIn");
		}
		wallet_message_one = (LinearLayout) findViewById(R.id.wallet_message_one);
		wallet_message_name = (TextView) findViewById(R.id.wallet_message_name);
		wallet_message_date = (TextView) findViewById(R.id.wallet_message_date);

		GalriTraService galriTraService = RestAPI.getInstance().galriTraService();
		// A missing Dealsid extra is sent as "0".
		Observable<ResponseData<WalletMessageEntity>> observableUserPayInfo = galriTraService.GetAccessDetails(String.valueOf(getIntent().getIntExtra("Dealsid", 0)));

		// Cancels any earlier request, so only one response updates the views.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}

		showProgressDialog(getString(R.string.footer_loading_text));

		mSubscription = observableUserPayInfo
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<WalletMessageEntity>>() {
					@Override
					public void call(ResponseData<WalletMessageEntity> responseData) {
						hideProgressDialog();
						// A non-zero code shows the server's message, if there is one, and leaves
						// the views as laid out.
						if (responseData.state.code == 0) {
							wallet_message_tv.setText(outorIn + dealsMoney);
							// With a single status (size 1), the list is hidden and the row shows
							// that entry's name and CreateTime; two or more statuses use
							// WalletMessageAdapter.
							if (responseData.data.statusModel.size() > 1) {
								adapterone = new WalletMessageAdapter(MyWalletWithMessageActivity.this);
								adapterone.setData(responseData.data.statusModel);
								wallet_message_lvone.setAdapter(adapterone);
							} else {
								wallet_message_lvone.setVisibility(View.GONE);
								wallet_message_one.setVisibility(View.VISIBLE);
								wallet_message_name.setText(responseData.data.statusModel.get(0).name);
								wallet_message_date.setText(responseData.data.statusModel.get(0).CreateTime);
							}
							// The second list is filled only when name is non-null.
							if (responseData.data.name != null) {
								adapterotwo = new WalletMessageQDAdapter(MyWalletWithMessageActivity.this);
								adapterotwo.setData(responseData.data.name);
								wallet_message_lvtwo.setAdapter(adapterotwo);
							}
						} else {
							if (!TextUtils.isEmpty(responseData.state.message)) {
								showToast(responseData.state.message);
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						// A network or parsing error only dismisses the dialog, and no message is
						// shown.
						hideProgressDialog();
						
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Unsubscribing stops a late response from updating the views of a destroyed activity.
		if (mSubscription != null) {
			mSubscription.unsubscribe();
		}
		super.onDestroy();
	}

}
