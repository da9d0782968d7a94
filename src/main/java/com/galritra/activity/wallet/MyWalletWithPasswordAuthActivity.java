/*
 * Trade-password step that finishes either a payment or a withdrawal request. The password widget
 * enables submit once all digits are entered and disables it on delete. Submit shows a progress
 * dialog, and a background thread calls ChangeSetTradePassword, stores the result in galriTraState
 * and posts message 0. When the code is 0, the handler confirms the payment through an Rx request
 * if the "payment" extra is "pay", and otherwise starts SaveRechargeInfo, whose thread stores raw
 * JSON in data and posts message 1. Message 1 opens the message screen on success. In pay mode,
 * leaving the screen asks for confirmation first.
 */
package com.galritra.activity.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.payment.PayFirmEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.RxBus;
import com.galritra.util.StringHelper;
import com.galritra.view.SecurityPasswordEditText;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MyWalletWithPasswordAuthActivity extends SwipeBackActivity {

    private Context mContext = MyWalletWithPasswordAuthActivity.this;
    /**
     * Written by the password thread and read by handler message 0; null there means the call
     * threw.
     */
    private GalriTraState galriTraState;
    private SecurityPasswordEditText PasswordEditText;
    private TextView password_wj;
    private Button wallet_submit;
    /**
     * Set only by onNumCompleted, so it holds the last completed entry.
     */
    private String password = "";
    /**
     * Raw JSON from SaveRechargeInfo, set to null when that call throws and read by handler
     * message 1.
     */
    private String data;
    private AlertDialog alertDialog;
    private WalletEntry entry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletpasswordauth_main);
        setNavigationTitle(R.string.passwordauth);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.new_help);
        initView();
    }


    /**
     * 标题栏返回按钮监听事件
     */
    @Override
    protected void onNavBackBtnClick() {
        // In pay mode, back opens a two-button dialog. The no_cancel button only dismisses it, and
        // the yes_confirm button dismisses it and closes the screen. Any other mode uses the base
        // class behaviour.
        if ("pay".equals(getIntent().getStringExtra("payment"))){
            final AlertDialog deldialog = new AlertDialog.Builder(mContext).create();
            AlertDialogUtil.setTowButAndNotitle(deldialog,getString(R.string.payment_dialog_msg),
                    getString(R.string.no_cancel),getString(R.string.yes_confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deldialog.dismiss();
                        }
                    },new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deldialog.dismiss();
                            finish();
                        }
                    });
        }else {
            super.onNavBackBtnClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isReturn = true;
        // Only the first back press, with repeat count 0, goes through onNavBackBtnClick.
        // Returning true then stops the default back handling from closing the screen past the
        // dialog. Held-down repeats and other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onNavBackBtnClick();
        } else {
            isReturn = super.onKeyDown(keyCode, event);
        }
        return isReturn;
    }


    private void initView() {
        PasswordEditText = (SecurityPasswordEditText) findViewById(R.id.PasswordEditText);
        // The hidden input gets focus and the soft keyboard opens as soon as the screen is built.
        PasswordEditText.getSecurityEdit().setFocusable(true);
        PasswordEditText.getSecurityEdit().setFocusableInTouchMode(true);
        PasswordEditText.getSecurityEdit().requestFocus();
        showSoftInput();
        // The listeners read wallet_submit only when they fire, which is after initView has
        // assigned it further down.
        PasswordEditText.setSecurityEditCompleListener(new SecurityPasswordEditText.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                password = num;
                wallet_submit.setEnabled(true);
            }
        });
        PasswordEditText.setSecurityEditDeleteListener(new SecurityPasswordEditText.SecurityEditDeleteListener() {
            @Override
            public void onDeleteCompleted() {
                wallet_submit.setEnabled(false);
            }
        });
        password_wj = (TextView) findViewById(R.id.password_wj);
        password_wj.setOnClickListener(onClickListener);
        // Styles the whole link text at start-up.
        setstyle(0, password_wj.length());
        wallet_submit = (Button) findViewById(R.id.wallet_submit);
        wallet_submit.setEnabled(false);
        wallet_submit.setOnClickListener(onClickListener);
    }

    /**
     * Works like the styling helper of the withdrawal form, but drops every "@" before applying
     * the spans, so setstart and setend index the text without them.
     */
    public void setstyle(int setstart, int setend ) {
        //1,设置 Span 要操作字符串
        SpannableStringBuilder style=new SpannableStringBuilder(password_wj.getText().toString().replace("@",""));
        //2,设置 UnderlineSpan(下划线)的起始位置
        CharacterStyle span01= new UnderlineSpan();//设置下划线
        style.setSpan(span01, setstart,setend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置 ForegroundColorSpan(前景色)的起始位置
        ForegroundColorSpan span02=new ForegroundColorSpan(getResources().getColor(R.color.blue_color));
        style.setSpan(span02, setstart,setend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置 StyleSpan (斜体)的起始位置
        CharacterStyle span03 =new StyleSpan(android.graphics.Typeface.ITALIC);
        style.setSpan(span03, setstart,setend, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //3,使用 TextView的 setText()方法显示
        password_wj.setText(style);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wallet_submit:
                    // Only the new password and change type "3" are filled in; the old password,
                    // phone, code and zone go as empty strings.
                    showProgressDialog(getResources().getString(R.string.add_more_loading));
                    ChangeSetTradePassword("", password, "3", "", "", "");
                    break;
                case R.id.password_wj:
                    // The link opens the reset-password screen.
                    Intent intent = new Intent(mContext, MyWalletResetPasswordActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    private void ChangeSetTradePassword(final String OldPassword, final String NewPassword, final String changeType, final String Phone, final String ValCode, final String Zone) {
        // The result goes to the field galriTraState and message 0 always follows. If the call
        // throws, the field is cleared and the handler shows an error.
        new Thread() {

            @Override
            public void run() {
                try {
                    galriTraState = GalriTraCommon.getGalriTraInfo().ChangeSetTradePassword(getLoginInfo().userID, OldPassword, NewPassword, changeType, Phone, ValCode, Zone);
                } catch (Exception e) {
                    galriTraState = null;
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Null means the request threw, which shows the generic failure.
                    if (galriTraState != null) {
                        hideProgressDialog();
                        if (galriTraState.code == 0) {
                            // The payment path needs the "payId" and "payCode" extras; any other
                            // mode goes on to save the withdrawal.
                            if ("pay".equals(getIntent().getStringExtra("payment"))){
                                // cache() replays the result to later subscribers. The request
                                // runs on the io scheduler and its callbacks run on the main
                                // thread, where they can touch the views.
                                Observable<ResponseData<PayFirmEntity>> observable
                                        = RestAPI.getInstance().galriTraService()
                                        .ComFirmPayMent(getIntent().getStringExtra("payId"),
                                                getIntent().getStringExtra("payCode")).cache();
                                observable.subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Action1<ResponseData<PayFirmEntity>>() {
                                            @Override
                                            public void call(ResponseData<PayFirmEntity> payFirmEntityResponseData) {
                                                hideProgressDialog();
                                                // payResult 1 closes the screen and posts
                                                // "orderList" on the RxBus, 4 shows the wallet
                                                // error, and any other value shows the terms error.
                                                if (payFirmEntityResponseData.data.payResult == 1) {
                                                    finish();
                                                    RxBus.getDefault().send("orderList");
                                                } else if (payFirmEntityResponseData.data.payResult == 4) {
                                                    showToast(R.string.payment_wallet_error);
                                                } else {
                                                    showToast(getString(R.string.payment_terms_error));
                                                }
                                            }
                                        }, new Action1<Throwable>() {
                                            @Override
                                            public void call(Throwable throwable) {
                                                // A failed request hides the dialog and shows the
                                                // generic failure.
                                                hideProgressDialog();
                                                showToast(getResources().getString(R.string.operate_failed));
                                            }
                                        });
                            }else {
                                SaveRechargeInfo();
                            }
                        } else if (galriTraState.code == 1) {
                            // Code 1 swaps the link text for the walletcgcsmsg HTML and styles the
                            // part after its "@". For "abc@def", indexOf gives 3 and length - 1
                            // gives 6; setstyle strips the "@" to get "abcdef", and [3, 6) covers
                            // "def". Submit stays disabled until a new entry is completed.
                            password_wj.setText(Html.fromHtml(getResources().getString(R.string.walletcgcsmsg)));
                            setstyle(password_wj.getText().toString().indexOf("@"), password_wj.length() - 1);
                            wallet_submit.setEnabled(false);
                        } else {
                            // Any other code shows the wallet error.
                            showToast(getResources().getString(R.string.wallet_error));
                        }
                    } else {
                        hideProgressDialog();
                        showToast(getResources().getString(R.string.operate_failed));
                    }
                    break;
                case 1:
                    // When data is empty, a failure message is shown.
                    if (!StringHelper.isNullOrEmpty(data)) {
                        hideProgressDialog();
                        try {
                            JSONObject getData = new JSONObject(data);
                            // This local galriTraState hides the field. It is parsed from the
                            // response's "state" object.
                            GalriTraState galriTraState = new GalriTraState(getData.getJSONObject("state"));
                            // A non-zero state code shows the server's errorMsg, or the generic
                            // failure when that is empty.
                            if (galriTraState.code != 0) {
                                if (!StringHelper.isNullOrEmpty(galriTraState.errorMsg)) {
                                    showToast(galriTraState.errorMsg);
                                } else {
                                    showToast(getResources().getString(R.string.operate_failed));
                                }
                            } else {
                                JSONObject obj = getData.getJSONObject("data");
                                // On success the screen closes and the message screen opens with
                                // the new RechargeInfoID, the amount and its direction (out).
                                finish();
                                Intent intent = new Intent(mContext, MyWalletWithMessageActivity.class);
                                    intent.putExtra("DealsType", "cashing");
                                    // optInt yields 0 when RechargeInfoID is missing or not a
                                    // number.
                                    intent.putExtra("Dealsid", obj.optInt("RechargeInfoID"));
                                    intent.putExtra("DealsMoney", getIntent().getStringExtra("money"));
                                    intent.putExtra("OutorIn", "-");
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast(getResources().getString(R.string.operate_failed));
                        }
                    } else {
                        showToast(getResources().getString(R.string.operate_failed));
                    }
                    break;
            }
        }
    };



    /**
     * 点击帮助
     */
    @Override
    protected void onNavRightBtnClick() {
        startActivity(new Intent(mContext, PayLimitActivity.class));
    }



    /**
     * Reads "CurrencyType", "money" and "BankInfoID" from the intent, the same names the
     * withdrawal form puts on its confirm intent. BankInfoID falls back to 0 when absent. Message
     * 1 follows whether or not the call throws.
     */
    private void SaveRechargeInfo() {
        new Thread() {

            @Override
            public void run() {
                try {
                    data = GalriTraCommon.getGalriTraInfo().SaveRechargeInfo(getLoginInfo().userID,
                            getIntent().getStringExtra("CurrencyType"), getIntent().getStringExtra("money"), String.valueOf(getIntent().getIntExtra("BankInfoID", 0)));
                } catch (Exception e) {
                    data = null;
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }
}
