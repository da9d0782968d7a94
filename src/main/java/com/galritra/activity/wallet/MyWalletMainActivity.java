/*
 * Wallet home screen that loads the user's purse on every resume and routes taps to the wallet
 * sub-screens. A worker thread fetches the raw response into Data and posts message 0. The handler
 * parses it into a WalletEntry, fills the balance and frozen-balance labels, shows the
 * set-password hint when no trade password exists, and sets TXtag when either balance reaches 100.
 * The click listener reads entry and TXtag to choose among setting a password, withdrawing, and
 * binding. The progress dialog shown in onCreate is hidden by the handler on every path.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.MoneyDetailActivity;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.OstateEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

public class MyWalletMainActivity extends SwipeBackActivity {
    private TextView dollarbalances, rmbbalances, steptradepassword, wallet_yeusa, wallet_yermb;
    private Button walletrecharge;
    private RelativeLayout wallet_capitalsubsidiary, wallet_withdrawal, wallet_tradepassword;
    /**
     * Raw purse response, written by the worker and read by the handler; if a fetch throws, it
     * keeps the last value it held.
     */
    private String Data;
    private Context mcontext = this;
    /**
     * Null until the first reply with code 0 is parsed.
     */
    private WalletEntry entry;
    /**
     * Set only after entry has been assigned, so when it is true entry is non-null.
     */
    private boolean TXtag = false;
    private ImageView wallet_main_hp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mywallet_main_lay);
        setNavigationTitle(R.string.my_ball);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.new_help);
        initView();
        // Dismissed by the handler once the first fetch started from onResume has answered.
        showProgressDialog(getString(R.string.footer_loading_text));
    }

    @Override
    protected void onResume() {
        // Refetching on each resume updates the balances when the user comes back from the
        // recharge, withdrawal or password screens.
        PartySign();
        super.onResume();
    }

    private void initView() {
        dollarbalances = (TextView) findViewById(R.id.dollarbalances);
        rmbbalances = (TextView) findViewById(R.id.rmbbalances);
        walletrecharge = (Button) findViewById(R.id.walletrecharge);
        walletrecharge.setOnClickListener(onClickListener);
        wallet_capitalsubsidiary = (RelativeLayout) findViewById(R.id.wallet_capitalsubsidiary);
        wallet_capitalsubsidiary.setOnClickListener(onClickListener);
        wallet_withdrawal = (RelativeLayout) findViewById(R.id.wallet_withdrawal);
        wallet_withdrawal.setOnClickListener(onClickListener);
        wallet_tradepassword = (RelativeLayout) findViewById(R.id.wallet_tradepassword);
        wallet_tradepassword.setOnClickListener(onClickListener);
        steptradepassword = (TextView) findViewById(R.id.steptradepassword);
        wallet_yeusa = (TextView) findViewById(R.id.wallet_yeusa);
        wallet_yermb = (TextView) findViewById(R.id.wallet_yermb);
        wallet_main_hp = (ImageView) findViewById(R.id.wallet_main_hp);
        wallet_main_hp.setOnClickListener(onClickListener);
    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.wallet_capitalsubsidiary:
//资金明细

                    Intent intentzjmx = new Intent(mcontext,
                            MoneyDetailActivity.class);
                    startActivity(intentzjmx);
                    break;
                case R.id.wallet_withdrawal:
//提现
                    if (TXtag) {
                        if (!entry.isIsPassword()) {
                            Intent intentsetpw = new Intent(mcontext,
                                    MyWalletSetPasswordActivity.class);
                            // "type" is true on this withdrawal path and false on the
                            // trade-password path.
                            intentsetpw.putExtra("type", true);
                            intentsetpw.putExtra("TXtag", entry.getIsBankInfo());
                            intentsetpw.putExtra("USD", entry.getUSD());
                            intentsetpw.putExtra("CNY", entry.getCNY());
                            startActivity(intentsetpw);
                        } else {
                            if (entry.getIsBankInfo()) {
                                Intent intenttx = new Intent(mcontext,
                                        MyWalletWithOhterActivity.class);
                                intenttx.putExtra("USD", entry.getUSD());
                                intenttx.putExtra("CNY", entry.getCNY());
                                startActivity(intenttx);
                            } else {
                                Intent intentbind = new Intent(mcontext,
                                        MyWalletWithdrawalActivity.class);
                                intentbind.putExtra("USD", entry.getUSD());
                                intentbind.putExtra("CNY", entry.getCNY());
                                startActivity(intentbind);
                            }
                        }
                    } else {
                        showToast(getResources().getString(R.string.walletbntxmsg));
                    }

                    break;
                case R.id.wallet_tradepassword:
//交易密码管理
                    if (entry == null) {
                        break;
                    }
                    if (entry.isIsPassword()) {
                        Intent intentpassword = new Intent(mcontext,
                                MyWalletTradingPwManagementActivity.class);
                        startActivity(intentpassword);
                    } else {
                        Intent intentsetpw = new Intent(mcontext,
                                MyWalletSetPasswordActivity.class);
                        intentsetpw.putExtra("type", false);
                        // Only this path passes "payment" as "nopay".
                        intentsetpw.putExtra("payment", "nopay");
                        intentsetpw.putExtra("TXtag", entry.getIsBankInfo());
                        intentsetpw.putExtra("USD", entry.getUSD());
                        intentsetpw.putExtra("CNY", entry.getCNY());
                        startActivity(intentsetpw);
                    }
                    break;
                case R.id.walletrecharge:
                    Intent intentch = new Intent(mcontext,
                            MyWalletWithTopUpActivity.class);
                    startActivity(intentch);
                    break;
                case R.id.wallet_main_hp:
                    startActivity(new Intent(mcontext,
                            PayLimitActivity.class));
                    break;
            }
        }
    };

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A blank Data, whether never fetched or empty, skips parsing and only hides the
            // dialog.
            if (msg.what == 0 && !StringHelper.isNullOrEmpty(Data)) {
                try {

                    OstateEntity<WalletEntry> entitynew = OstateEntity
                            .getOstateEntity(Data, new WalletEntry());

                    if (entitynew.code == 0) {
                        entry = entitynew.obj;
                        dollarbalances.setText("$ " + entry.getUSD());
                        rmbbalances.setText("￥ " + entry.getCNY());
                        wallet_yeusa.setText("$ " + entry.getFrozenUSD());
                        wallet_yermb.setText("￥ " + entry.getFrozenCNY());
                        if (entry.isIsPassword()) {
                            steptradepassword.setVisibility(View.GONE);
                        } else {
                            steptradepassword.setVisibility(View.VISIBLE);
                        }

                        // Example: USD "120.50" with CNY "30" gives 120.5 >= 100, so TXtag is
                        // true; USD "99.99" with CNY "99.99" gives false. A non-numeric balance
                        // throws into the catch, leaving TXtag at its previous value even though
                        // entry was already replaced.
                        if (Double.parseDouble(entry.getUSD()) >= 100.0 || Double.parseDouble(entry.getCNY()) >= 100.0) {
                            TXtag = true;
                        } else {
                            TXtag = false;
                        }

                    } else {
                        // A non-zero code keeps the previous entry and TXtag and shows the server
                        // message if one was sent.
                        if (!StringHelper.isNullOrEmpty(entitynew.message)) {
                            showToast(entitynew.message);
                        }
                    }

                    hideProgressDialog();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    hideProgressDialog();
                }
            } else {
                hideProgressDialog();
            }

        }
    };


    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    private void PartySign() {
        // Data is assigned only when the call returns normally.
        new Thread() {
            public void run() {
                try {
                    Data = GalriTraCommon.getGalriTraInfo().GetMyPurse(
                            getLoginInfo().userID);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted even after an exception, so the handler still hides the progress dialog.
                MyWalletMainActivity.this.handler.sendEmptyMessage(0);
            }

        }.start();
    }

    @Override
    protected void onNavRightBtnClick() {
        //帮助
        Intent intentHead = new Intent(mcontext, PayLimitActivity.class);
        startActivity(intentHead);
    }
}
