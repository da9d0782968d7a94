/*
 * Shows the payment methods for one order and submits the one the user picks. initView reads the
 * orderId extra and fetches the pay record and method list on an IO thread. The result is handled
 * on the main thread: it keeps the pay id, drops every "wallet" entry, fills the adapter and the
 * formatted amount, and only then wires the save button. On save, if the adapter's selected code
 * is "wallet", PartySign loads the user's purse on a plain thread and posts to a main-thread
 * Handler, which opens the set-password or password-auth wallet screen. Any other code is
 * confirmed with the server and may open the returned link. Every Rx subscription goes into one
 * composite, which is released in onDestroy.
 */
package com.galritra.activity.payment;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.wallet.MyWalletSetPasswordActivity;
import com.galritra.activity.wallet.MyWalletWithPasswordAuthActivity;
import com.galritra.activity.wallet.WalletEntry;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.PaymentTermsAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.payment.PayBaseEntity;
import com.galritra.entity.payment.PayFirmEntity;
import com.galritra.entity.payment.PaymentEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.StringHelper;
import com.galritra.widget.MyListView;

import java.text.DecimalFormat;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PaymentTermsActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {
    private MyListView payment_terms_lv;// 付款方式
    private Context context = this;
    private String orderId;
    private TextView payment_order_money;
    private Button payment_save;
    private List<PaymentEntity> beans;
    private TextView payment_terms_msg;
    private TextView payment_terms_help;
    /**
     * Pay record id taken from the list response. It is sent with the confirm call and passed to
     * the wallet screens, and it is set before save gets its click listener.
     */
    private String payId;
    private WalletEntry entry;
    /**
     * Raw purse response, written by the PartySign worker thread and read by the handler once
     * message 0 arrives.
     */
    private String data;
    /**
     * Launch intent kept so the supplement screen can receive its orderId, payId and userPayInfo
     * extras unchanged.
     */
    private Intent activityIntent;
    private PaymentTermsAdapter termsAdapter;
    /**
     * Holds the list and confirm requests so both can be unsubscribed together when the activity
     * is destroyed.
     */
    private CompositeSubscription mSubscriptions;

    private GalriTraService galriTraService;

    @Override
    protected void initView() {
        setNavigationTitle(getString(R.string.payment_terms_title));
        activityIntent = getIntent();
        orderId = activityIntent.getStringExtra("orderId");
        payment_order_money = (TextView) findViewById(R.id.payment_order_money);
        payment_terms_msg = (TextView) findViewById(R.id.payment_terms_msg);
        payment_terms_msg.setText(Html.fromHtml(getString(R.string.payment_terms_zfxx)));
        payment_terms_msg.setOnClickListener(this);
        payment_terms_help = (TextView) findViewById(R.id.payment_terms_help);
        payment_terms_help.setText(Html.fromHtml(getString(R.string.payment_terms_xz)));
        payment_terms_help.setOnClickListener(this);
        payment_terms_lv = (MyListView) findViewById(R.id.payment_terms_lv);
        payment_save = (Button) findViewById(R.id.payment_save);
        mSubscriptions = new CompositeSubscription();
        showProgressDialog(getString(R.string.footer_loading_text));
        galriTraService = RestAPI.getInstance().galriTraService();
        Observable<ResponseData<PayBaseEntity>> observablePayMethodList = galriTraService.GetPayMethodList(orderId);
        // The request runs on an IO thread, but the callbacks touch views, so they are observed on
        // the main thread.
        mSubscriptions.add(observablePayMethodList.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<PayBaseEntity>>() {

                    @Override
                    public void call(ResponseData<PayBaseEntity> responseData) {
                        hideProgressDialog();
                        // A state code of 0 counts as success. Any other code only shows the
                        // server message, and only if it is not empty.
                        if (responseData.state.code == 0) {
                            if (TextUtils.isEmpty(responseData.data.pay.iD)) {
                                finish();
                            }
                            payId = responseData.data.pay.iD;
                            beans = responseData.data.list;
                            if (beans != null) {
                                // Stepping i back after a removal makes the next element, which
                                // has shifted into slot i, get checked too. For [card, wallet,
                                // wallet, bank], removing at i=1 sets i to 0, the loop makes it 1
                                // again, and the second wallet entry is then removed as well.
                                for (int i = 0; i < beans.size(); i++) {
                                    if (beans.get(i).code.equals("wallet")) {
                                        beans.remove(i--);
                                    }
                                }
                            }
                            termsAdapter = new PaymentTermsAdapter(context, beans, responseData.data.pay.payAmount);
                            payment_terms_lv.setAdapter(termsAdapter);
                            // Always two decimals, so 12.5 is shown as "12.50" and 3 as "3.00".
                            DecimalFormat df = new DecimalFormat("0.00");
                            payment_order_money.setText(df.format(responseData.data.pay.payAmount));
                            // The button is wired only after a successful load, because onClick
                            // needs termsAdapter and payId.
                            payment_save.setOnClickListener(PaymentTermsActivity.this);
                        } else if (!TextUtils.isEmpty(responseData.state.message)) {
                            showToast(responseData.state.message);
                        }
                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // A network failure only closes the dialog. No message is shown and save
                        // stays unwired.
                        hideProgressDialog();
                    }
                }));
    }

    @Override
    protected int mainLayout() {
        return R.layout.payment_terms_main;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_terms_msg:
                finish();
                // The activity finishes before the supplement screen opens, and the extras come
                // from the original launch intent, not from the loaded fields.
                startActivity(new Intent(context, PaymentSupplementActivity.class).putExtra("orderId", activityIntent.getStringExtra("orderId")).putExtra("payId", activityIntent.getStringExtra("payId")).putExtra("userPayInfo", activityIntent.getSerializableExtra("userPayInfo")));
                break;
            case R.id.payment_terms_help:
                Intent intent = new Intent(context, ShowByGetUrlAndNameActivity.class);
                intent.putExtra("name", getResources().getString(
                        R.string.no_pay_methds_2));
                // The help page URL carries the current app language as the lang query parameter.
                intent.putExtra("url",
                        "http://help.payments.example/Pay/PayHelper?lang="
                                + GalriTraCommon.getLanguage());

                startActivity(intent);
                break;
            case R.id.payment_save:
                // Wallet payment first has to check the user's purse and password state, so it
                // takes the thread and Handler path instead of the confirm call.
                if (termsAdapter.payCode().equals("wallet")) {
                    PartySign();
                } else {
                    Observable<ResponseData<PayFirmEntity>> observableComFirmPayMent = RestAPI.getInstance().galriTraService().ComFirmPayMent(payId, termsAdapter.payCode());
                    mSubscriptions.add(observableComFirmPayMent.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<PayFirmEntity>>() {
                        @Override
                        public void call(ResponseData<PayFirmEntity> responseData) {
                            hideProgressDialog();
                            // payResult 2 closes this screen and opens the returned link in the
                            // web screen. Result 3 shows the server's own message, and any other
                            // value shows a generic error string.
                            if (responseData.data.payResult == 2) {
                                finish();
                                Intent intent = new Intent(context, ShowByGetUrlAndNameActivity.class);
                                intent.putExtra("url", responseData.data.link);
                                startActivity(intent);
                            } else if (responseData.data.payResult == 3) {
                                showToast(responseData.data.message);
                            } else {
                                showToast(getString(R.string.payment_terms_error));
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            hideProgressDialog();
                        }
                    }));
                }
                break;
        }
    }

    /**
     * Runs the blocking GetMyPurse call off the main thread. Because the Handler was created with
     * the activity, its handleMessage runs on the main thread.
     */
    private void PartySign() {
        showProgressDialog(getString(R.string.footer_loading_text));
        new Thread() {
            @Override
            public void run() {
                try {
                    PaymentTermsActivity.this.data = GalriTraCommon.getGalriTraInfo()
                            .GetMyPurse(getLoginInfo().userID);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even when the call threw, so the handler always closes the
                // dialog. In that case data keeps whatever value it held before.
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // An empty or null purse response ends the flow with no message.
                    if (StringHelper.isNullOrEmpty(data)) {
                        hideProgressDialog();
                        return;
                    }

                    try {
                        OstateEntity<WalletEntry> galriTraState = OstateEntity
                                .getOstateEntity(data, new WalletEntry());

                        // A non-zero code shows the server message, if there is one, and the user
                        // stays on this screen.
                        if (galriTraState.code != 0) {
                            if (!StringHelper.isNullOrEmpty(galriTraState.message))
                                showToast(galriTraState.message);
                        } else {
                            entry = galriTraState.obj;
                            finish();
                            // A wallet with no password goes to the set-password screen with type
                            // false. A wallet that has one goes to password auth. Both screens
                            // receive the pay id, the selected code and the "pay" marker.
                            if (!entry.isIsPassword()) {
                                Intent intent = new Intent(context, MyWalletSetPasswordActivity.class);
                                intent.putExtra("type", false);
                                intent.putExtra("payment", "pay");
                                intent.putExtra("payId", payId);
                                intent.putExtra("payCode", termsAdapter.payCode());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, MyWalletWithPasswordAuthActivity.class);
                                intent.putExtra("payId", payId);
                                intent.putExtra("payCode", termsAdapter.payCode());
                                intent.putExtra("payment", "pay");
                                startActivity(intent);
                            }
                        }
                        hideProgressDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideProgressDialog();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unsubscribing stops pending list or confirm callbacks from touching views after the
        // activity is gone.
        if (mSubscriptions != null) mSubscriptions.unsubscribe();
        super.onDestroy();
    }

}
