/*
 * Collects bank account details for a withdrawal and saves them for the chosen country. The
 * country comes first from the stored login and later from the country picker. Each country change
 * starts CountryIsCashing on a worker thread, which stores QXtag and posts message 0, and handler
 * then shows one of two layouts. Three watched text fields decide whether the next button is
 * enabled. Its click starts SaveBankInfo on another worker, which stores galriTraState and posts
 * message 1, and handler then either finishes and opens MyWalletWithOhterActivity or shows an
 * error. A help link opens a chat with a fixed user, taken from the local table or fetched from
 * the server.
 */
package com.galritra.activity.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class MyWalletWithdrawalActivity extends SwipeBackActivity {
    /**
     * Request code for the country picker; only onActivityResult in this class checks it.
     */
    public static final int PROFILE_REGION_REQUEST = 5903;
    private Context mContext = this;
    private LinearLayout tixianone, tixiantwo,swift_lay;
    private RelativeLayout wdrl_contry_lay;
    private ImageView wdrl_contry_img;
    private TextView wdrl_contry_tv, galritra;
    private Button wallet_next;
    private Login mLogin;
    /**
     * Stays null when the login has no country name and nothing has been picked; it is passed to
     * SaveBankInfo as it stands.
     */
    private String contrycode;
    private EditText cardholder_et, bank_et, cardnum_et, swift_et;
    private String reslut;
    private GalriTraState galriTraState;
    /**
     * Written by the CountryIsCashing worker and read by handler on message 0; if the call throws,
     * it keeps its previous value, which starts as false.
     */
    private boolean QXtag = false;

    /**
     * Request code for the chat screen opened from the help link.
     */
    private final int CHATMAIN_RESOULT = 3004;
    /**
     * Each flag is true while its field (cardholder, bank, card number) is non-empty.
     * wallet_next is enabled only when all three are true. The SWIFT field
     * is never watched, so it never affects the button.
     */
    private boolean hasCardholder = false;
    private boolean hasBank = false;
    private boolean hasCardNumber = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.withdrawal_main_lay);
        setNavigationTitle(R.string.add_bank);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.new_help);
        initView();
    }

    private void initView() {
        mLogin = GalriTraCommon.getLoginResult(mContext);
        wdrl_contry_img = (ImageView) findViewById(R.id.wdrl_contry_img);
        wdrl_contry_tv = (TextView) findViewById(R.id.wdrl_contry_tv);
        // The first country check runs without showing a progress dialog, although message 0 still
        // calls hideProgressDialog.
        if (mLogin != null && !StringHelper.isNullOrEmpty(mLogin.userCountryName)) {
            wdrl_contry_img.setImageResource(getImage(mLogin.userCountryName));
            wdrl_contry_tv.setText(mLogin.userCountryName);
            contrycode = mLogin.userCountry;
            CountryIsCashing(contrycode);
        }
        wdrl_contry_lay = (RelativeLayout) findViewById(R.id.wdrl_contry_lay);
        wdrl_contry_lay.setOnClickListener(onClickListener);
        cardholder_et = (EditText) findViewById(R.id.cardholder_et);
        // Only these three fields get a watcher, so each of them feeds the next button's enabled
        // state.
        isNullEdittext(cardholder_et);
        bank_et = (EditText) findViewById(R.id.bank_et);
        isNullEdittext(bank_et);
        cardnum_et = (EditText) findViewById(R.id.cardnum_et);
        isNullEdittext(cardnum_et);
        swift_et = (EditText) findViewById(R.id.swift_et);
        tixianone = (LinearLayout) findViewById(R.id.tixianone);
        tixiantwo = (LinearLayout) findViewById(R.id.tixiantwo);
        galritra = (TextView) this.findViewById(R.id.galritra);
        galritra.setText(getResources().getString(R.string.wallettxerror));
        galritra.setOnClickListener(onClickListener);
        // Same "@" handling as elsewhere: the span runs from the marker's old index to the end of
        // the text without the marker.
        setstyle(galritra.getText().toString().indexOf("@"), galritra.length() - 1);
        wallet_next = (Button) this.findViewById(R.id.wallet_next);
        // Stays disabled until the watchers see all three fields non-empty.
        wallet_next.setEnabled(false);
        wallet_next.setOnClickListener(onClickListener);
        swift_lay=(LinearLayout) findViewById(R.id.swift_lay);
    }

    /**
     * 设置样式
     */
    public void setstyle(final int forStart, final int forEnd) {
        SpannableStringBuilder style = new SpannableStringBuilder(galritra.getText().toString().replace("@", ""));
        UnderlineSpan underlineSpan = new UnderlineSpan();
        style.setSpan(underlineSpan, forStart, forEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(
                getResources().getColor(
                        R.color.blue_color));
        style.setSpan(mForegroundColorSpan, forStart, forEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new StyleSpan(android.graphics.Typeface.ITALIC), forStart, forEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        galritra.setText(style);
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.wdrl_contry_lay) {
                Intent intent = new Intent(mContext, CountryListActivity.class);
                intent.putExtra("intent", "14");
                startActivityForResult(intent, PROFILE_REGION_REQUEST);
            } else if (id == R.id.galritra) {
                SQLiteDatabase database = DBHelper.getInstance(mContext).getReadableDatabase();
                UserTable table = new UserTable(database);
                // Uses the locally stored record for this user id when there is one; otherwise the
                // AsyncTask branch below fetches it.
                if (table.query("314152") != null) {
                    Login fa = table.query("314152");
                    // A record with a non-negative groupId is marked as a friend before it is
                    // handed to the chat screen.
                    if (fa.groupId >= 0)
                        fa.isFriend = 1;

                    // Sends the user's uid as "fromid" under this action before the chat opens;
                    // the server branch below does the same.
                    Intent intent = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                    intent.putExtra("fromid", fa.uid);
                    sendBroadcast(intent);

                    Intent intent2 = new Intent(mContext, ChatMainActivity.class);
                    intent2.putExtra("data", fa);
                    startActivityForResult(intent2, CHATMAIN_RESOULT);
                } else {
                    // The lookup runs in doInBackground and onPostExecute runs on the main thread;
                    // if the lookup fails or finds no login, nothing happens and no chat opens.
                    new AsyncTask<Object, Object, LoginResult>() {
                        protected LoginResult doInBackground(Object... params) {
                            LoginResult result = null;

                            try {
                                result = GalriTraCommon.getGalriTraInfo().searchUserById("314152");
                            } catch (GalriTraException e) {
                                e.printStackTrace();
                            }

                            return result;
                        }

                        @Override
                        protected void onPostExecute(LoginResult result) {
                            if (result != null && result.mLogin != null) {
                                Login fa = result.mLogin;
                                Intent intent = new Intent("com.galritra.o2o.galritra_action_reset_session_count");
                                intent.putExtra("fromid", fa.uid);
                                sendBroadcast(intent);
                                Intent intent2 = new Intent(mContext, ChatMainActivity.class);
                                intent2.putExtra("data", fa);
                                startActivityForResult(intent2, CHATMAIN_RESOULT);
                            }
                        }
                    }.execute();
                }

            } else if (id == R.id.wallet_next) {
                // The dialog is dismissed when handler receives message 1.
                showProgressDialog(getString(R.string.footer_loading_text));
                // Passes the raw field texts; the SWIFT text may be empty because nothing checks
                // it.
                SaveBankInfo(cardholder_et.getText().toString(), bank_et.getText().toString(), cardnum_et.getText().toString(), swift_et.getText().toString(), contrycode);
            }
        }
    };
    /**
     * Message 0 carries the country-cashing check, stored in QXtag. Message 1 carries the save
     * result, stored in galriTraState. Both fields are written on worker threads before the message
     * is sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 0: the cashing check is done, so this dismisses the dialog shown before
            // CountryIsCashing when the country changed.
            if (msg.what == 0) {
                hideProgressDialog();
                Log.e("@@@", contrycode);
                if (QXtag) {
                    // "CN" and "cn" are the only spellings that hide the SWIFT field; every other
                    // country shows it.
                    if (contrycode.equals("CN") || contrycode.equals("cn")) {
                        swift_lay.setVisibility(View.GONE);
                    } else {
                        swift_lay.setVisibility(View.VISIBLE);
                    }
                    // When QXtag is true, tixiantwo is shown; otherwise tixianone is shown.
                    tixianone.setVisibility(View.GONE);
                    tixiantwo.setVisibility(View.VISIBLE);
                } else {
                    tixianone.setVisibility(View.VISIBLE);
                    tixiantwo.setVisibility(View.GONE);
                }
            } else if (msg.what == 1 && galriTraState != null) {
                hideProgressDialog();
                if (galriTraState.code == 0) {
                    showToast(getResources().getString(R.string.add_block_success));
                    // Finishes this screen and opens the wallet screen, forwarding the "USD" and
                    // "CNY" extras received in this activity's own intent.
                    finish();
                    Intent i = new Intent(mContext, MyWalletWithOhterActivity.class);
                    i.putExtra("USD",getIntent().getStringExtra("USD"));
                    i.putExtra("CNY",getIntent().getStringExtra("CNY"));
                    startActivity(i);
                } else {
                    showToast(galriTraState.errorMsg);
                }

            } else if (msg.what == 1) {
                hideProgressDialog();
                showToast(getResources().getString(R.string.operate_failed));
            }
        }
    };

    /**
     * Turns a country name into a drawable name: lower case, with spaces and both parentheses
     * replaced by "_". For example, "Hong Kong (China)" becomes "hong_kong__china_". It returns 0
     * for null, and getIdentifier also yields 0 when no such drawable exists in package
     * com.galritra.o2o.
     */
    public int getImage(String ImageName) {
        int resId = 0;
        if (ImageName != null) {
            String res = ImageName.toLowerCase().replaceAll(" ", "_");
            res = res.replace("(", "_");
            res = res.replace(")", "_");
            resId = getResources().getIdentifier(res, "drawable", "com.galritra.o2o");
        }
        return resId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PROFILE_REGION_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // Reloads the login, and the picked country is applied only when a login
                    // exists and the result carries a non-empty country name.
                    mLogin = GalriTraCommon.getLoginResult(mContext);
                    if (mLogin != null) {
                        // The picked country's name and code come from the result intent, not
                        // from the login.
                        if (!StringHelper.isNullOrEmpty(data.getStringExtra("country"))) {
                            wdrl_contry_img.setImageResource(getImage(data.getStringExtra("country")));
                            wdrl_contry_tv.setText(data.getStringExtra("country"));
                            contrycode = data.getStringExtra("code");
                            // The dialog shown here is dismissed when the check below posts
                            // message 0.
                            showProgressDialog(getString(R.string.footer_loading_text));
                            CountryIsCashing(contrycode);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onNavRightBtnClick() {
        Intent intent = new Intent(mContext, PayLimitActivity.class);
        startActivity(intent);
    }

    /**
     * Attaches a watcher that finds its field by view id and updates the matching flag; a null
     * EditText gets no watcher.
     */
    private void isNullEdittext(final EditText walletEdittext) {
        if (walletEdittext != null)
            walletEdittext.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    if (walletEdittext.getId() == R.id.cardholder_et) {
                        if (!StringHelper.isNullOrEmpty(s.toString()))
                            hasCardholder = true;
                        else
                            hasCardholder = false;
                    } else if (walletEdittext.getId() == R.id.bank_et) {
                        if (!StringHelper.isNullOrEmpty(s.toString()))
                            hasBank = true;
                        else
                            hasBank = false;
                    } else if (walletEdittext.getId() == R.id.cardnum_et) {
                        if (!StringHelper.isNullOrEmpty(s.toString()))
                            hasCardNumber = true;
                        else
                            hasCardNumber = false;
                    }
                    // For example, cardholder "A", bank "B" and an empty card number leave
                    // hasCardNumber false, so the button stays disabled.
                    wallet_next.setEnabled(hasCardholder&&hasBank&&hasCardNumber);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
    }


    //线程
    private void CountryIsCashing(final String code) {
        new Thread() {
            public void run() {
                try {
                    // The code is sent in lower case; whatever happens here, message 0 is always
                    // posted afterwards.
                    QXtag = GalriTraCommon.getGalriTraInfo().CountryIsCashing(getLoginInfo().userID, code.toLowerCase());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }


    private void SaveBankInfo(final String CardholderName, final String BankName, final String BankCard,
                              final String SWIFTID, final String CountryCode) {
        new Thread() {
            public void run() {
                try {
                    galriTraState = GalriTraCommon.getGalriTraInfo().
                            SaveBankInfo(getLoginInfo().userID,
                                    CardholderName, BankName, BankCard,
                                    SWIFTID, CountryCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Cleared on failure so that the handler takes the generic failure branch;
                    // message 1 is always posted afterwards.
                    galriTraState = null;
                }
                handler.sendEmptyMessage(1);
            }
        }.start();
    }
}
