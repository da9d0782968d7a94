/*
 * Withdrawal form that shows the USD and CNY balances passed in as intent extras, lets the user
 * pick one currency and type an amount, and shows the bank card on file. onCreate builds the views
 * first, then GetBankInfo starts a background thread that stores the raw response in Data and
 * posts message 0. The handler on the main thread parses that response into entry and fills the
 * card views. Submit checks the amount against a floor of 100 and the chosen currency's balance.
 * Once entry is loaded, it closes this screen and opens the confirm screen with the card details,
 * currency and amount.
 */
package com.galritra.activity.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.PayLimitActivity;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.entity.OstateEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

public class MyWalletWithOhterActivity extends SwipeBackActivity {

    private Context mContext = MyWalletWithOhterActivity.this;
    private RadioGroup wallet_money_rg;
    private TextView moneywallet_usa;
    private TextView moneywallet_rmb;
    private EditText walletmin_et;
    private TextView change_bankcard;
    private TextView wallet_name;
    private TextView wallet_bankname;
    private TextView wallet_bankcard;
    private TextView wallet_swift;
    private TextView wallet_swift_tv;
    private Button wallet_submit;
    /**
     * Starts as "USD" and changes only in the radio listener. It picks which balance extra the
     * submit check compares against and is forwarded to the confirm screen.
     */
    private String CurrencyType = "USD";
    /**
     * Null until the handler parses a response with code 0; while it is null, submit fetches the
     * bank info again instead of moving on.
     */
    private WalletEntry entry;
    /**
     * Raw response written by the background thread and read by handler message 0. If the call
     * throws, the field keeps what it held before, which is null on the first fetch.
     */
    private String Data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walletwithohter_main);
        setNavigationTitle(R.string.withdrawal);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.new_help);
        // The views must exist before GetBankInfo starts, because its handler writes the card
        // details into them.
        initView();
        GetBankInfo();
    }

    private void initView() {
        wallet_money_rg = (RadioGroup) findViewById(R.id.wallet_money_rg);
        moneywallet_usa = (TextView) findViewById(R.id.moneywallet_usa);
        // The same "USD" and "CNY" extras fill these labels and later serve as the upper limits in
        // the submit check.
        moneywallet_usa.setText(String.format(getResources().getString(R.string.moneywallet), getIntent().getStringExtra("USD")));
        moneywallet_rmb = (TextView) findViewById(R.id.moneywallet_rmb);
        moneywallet_rmb.setText(String.format(getResources().getString(R.string.moneywallet), getIntent().getStringExtra("CNY")));
        walletmin_et = (EditText) findViewById(R.id.walletmin_et);
        walletmin_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point. For "12.345" the point is at index 2
                // and 6 - 1 - 2 = 3 digits follow, so the text is cut to "12.34" and the cursor
                // moves to its end. setText fires this watcher again, and the second pass finds
                // nothing to trim.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        walletmin_et.setText(s);
                        walletmin_et.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor after the point, at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    walletmin_et.setText(s);
                    walletmin_et.setSelection(2);
                }

                // A leading zero may only be followed by a point: "05" is reset to "0" with the
                // cursor at 1, while "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    walletmin_et.setText(s.subSequence(0, 1));
                    walletmin_et.setSelection(1);
                    return;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        change_bankcard = (TextView) findViewById(R.id.change_bankcard);
        change_bankcard.setOnClickListener(onClickListener);
        // Underlines, colours and italicises the whole link text.
        setstyle(0, change_bankcard.length());
        wallet_name = (TextView) findViewById(R.id.wallet_name);
        wallet_bankname = (TextView) findViewById(R.id.wallet_bankname);
        wallet_bankcard = (TextView) findViewById(R.id.wallet_bankcard);
        wallet_swift_tv = (TextView) findViewById(R.id.wallet_swift_tv);
        wallet_swift = (TextView) findViewById(R.id.wallet_swift);
        wallet_submit = (Button) findViewById(R.id.wallet_submit);
        wallet_submit.setOnClickListener(onClickListener);

        wallet_money_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // wallet_money_one selects USD and any other checked button selects CNY. The
                // chosen balance turns red and the other takes the result_view colour.
                if (checkedId == R.id.wallet_money_one){
                    CurrencyType = "USD";
                    moneywallet_usa.setTextColor(getResources().getColor(R.color.back_red));
                    moneywallet_rmb.setTextColor(getResources().getColor(R.color.result_view));
                } else {
                    CurrencyType = "CNY";
                    moneywallet_rmb.setTextColor(getResources().getColor(R.color.back_red));
                    moneywallet_usa.setTextColor(getResources().getColor(R.color.result_view));
                }
            }
        });
    }

    /**
     * Rebuilds the TextView's current text as a spannable and applies underline, colour and italic
     * over [setstart, setend). The range has to lie inside the text, since setSpan throws
     * IndexOutOfBoundsException otherwise. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
     * out of the spans.
     */
    public void setstyle(int setstart, int setend ) {
        //1,设置 Span 要操作字符串
        SpannableStringBuilder style=new SpannableStringBuilder(change_bankcard.getText().toString());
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
        change_bankcard.setText(style);
    }


    /**
     * 点击事件
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.wallet_submit:
                    // The checks run in order and the first match wins. Empty or below 100 shows
                    // the minimum message, so 50 stops here. An amount of 150, with a "USD"
                    // balance of "120" and USD chosen, fails the next check.
                    if (StringHelper.isNullOrEmpty(walletmin_et.getText().toString()) || Double.parseDouble(walletmin_et.getText().toString()) < 100){
                        showToast(getResources().getString(R.string.walletminmsg));
                    } else if(Double.parseDouble(walletmin_et.getText().toString()) > Double.parseDouble(getIntent().getStringExtra("USD")) && CurrencyType.equals("USD")){
                        showToast(getResources().getString(R.string.wallettxdymsg));
                    } else if(Double.parseDouble(walletmin_et.getText().toString()) > Double.parseDouble(getIntent().getStringExtra("CNY")) && CurrencyType.equals("CNY")){
                        showToast(getResources().getString(R.string.wallettxdymsg));
                    } else if (entry == null) {
                        GetBankInfo();
                    } else {
                        // This screen closes before the confirm screen starts, so leaving that
                        // screen does not return here.
                        finish();
                        Intent intent = new Intent(mContext, MyWalletWithConfirmActivity.class);
                        intent.putExtra("CurrencyType", CurrencyType);
                        intent.putExtra("BankInfoID", entry.getBankInfoID());
                        intent.putExtra("CardholderName", entry.getCardholderName());
                        intent.putExtra("BankName", entry.getBankName());
                        intent.putExtra("BankCard", entry.getBankCard());
                        intent.putExtra("SWIFTIDP", entry.getSWIFTIDP());
                        // The amount is forwarded as the typed text, already limited to two
                        // decimals by the watcher.
                        intent.putExtra("money", walletmin_et.getText().toString());
                        startActivity(intent);
                    }
                    break;
                case R.id.change_bankcard:
                    // Forwards both balance extras unchanged to the screen for changing the card.
                    Intent intent = new Intent(mContext, MyWalletWithdrawalActivity.class);
                    intent.putExtra("USD", getIntent().getStringExtra("USD"));
                    intent.putExtra("CNY", getIntent().getStringExtra("CNY"));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * 点击帮助
     */
    @Override
    protected void onNavRightBtnClick() {
        startActivity(new Intent(mContext, PayLimitActivity.class));
    }

    private void GetBankInfo() {
        // The request runs off the main thread. Message 0 is sent whether or not the request
        // throws, so the handler always gets a turn.
        new Thread() {

            @Override
            public void run() {
                try {
                    Data = GalriTraCommon.getGalriTraInfo().GetBankInfo(getLoginInfo().userID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    /**
     * Created with the no-argument constructor during field setup on the main thread, so messages
     * are handled on the UI thread where the views may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Null or empty Data ends here with no message to the user.
                    if (!StringHelper.isNullOrEmpty(Data)) {
                        try {
                            // The response is parsed with a WalletEntry template. A non-zero code
                            // shows the server message when there is one and leaves entry
                            // unchanged.
                            OstateEntity<WalletEntry> galriTraState = OstateEntity.getOstateEntity(Data, new WalletEntry());
                            if (galriTraState.code != 0) {
                                if (!StringHelper.isNullOrEmpty(galriTraState.message)) {
                                    showToast(galriTraState.message);
                                }
                            } else {
                                entry = galriTraState.obj;
                                wallet_name.setText(entry.getCardholderName());
                                wallet_bankname.setText(entry.getBankName());
                                wallet_bankcard.setText(entry.getBankCard());
                                // The SWIFT label and value both hide when the card has no SWIFT
                                // code and show otherwise.
                                if (StringHelper.isNullOrEmpty(entry.getSWIFTIDP())) {
                                    wallet_swift_tv.setVisibility(View.GONE);
                                    wallet_swift.setVisibility(View.GONE);
                                } else {
                                    wallet_swift_tv.setVisibility(View.VISIBLE);
                                    wallet_swift.setVisibility(View.VISIBLE);
                                    wallet_swift.setText(entry.getSWIFTIDP());
                                }
                            }
                            // The progress dialog is hidden on both the parsed path and the failed
                            // path.
                            hideProgressDialog();
                        } catch (Exception e) {
                            e.printStackTrace();
                            hideProgressDialog();
                        }
                    }
                    break;
            }
        }
    };
}
