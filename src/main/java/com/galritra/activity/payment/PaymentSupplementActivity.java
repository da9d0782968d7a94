/*
 * Edits the user's billing details: name, country, province, city, street, zip code, email and
 * phone. Each row's TextView holds its current value. Tapping a row opens an edit dialog that
 * writes back into that TextView, and the country row opens a country picker whose result comes
 * back in onActivityResult. judgeCountry decides whether province and zip code apply, and
 * judgeButtonAccording enables Save only when every required row has text. Save sends all values
 * to the order service. On success it closes this screen and opens the payment terms screen with
 * the updated info.
 */
package com.galritra.activity.payment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.OrderService;
import com.galritra.net.RestAPI;
import com.galritra.order.UserPayInfo;
import com.galritra.widget.PaymentEditDialog;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PaymentSupplementActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {
    private Subscription mSubscription;
    /**
     * Shared Context used for the dialogs, the intents and the keyboard service lookup.
     */
    private Context context = this;
    private UserPayInfo userPayInfo;
    private Intent startIntent;

    private LinearLayout payment_surname, payment_name, payment_province, payment_city, payment_street, payment_zipcode;
    private LinearLayout payment_email, payment_phone;
    private TextView payment_surname_tv, payment_name_tv, payment_province_tv, payment_city_tv, payment_street_tv, payment_zipcode_tv;
    private TextView payment_email_tv, payment_phone_tv;
    private Button payment_save;
    private RelativeLayout payment_country;
    private ImageView country_flag;

    /**
     * Starting texts for the rows. They stay empty strings unless pay info was passed in. After
     * initView the TextViews, not these strings, hold the current values.
     */
    private String surname = "", name = "", province = "", city = "", street = "", zipcode = "";
    private String email = "", phone = "";
    /**
     * Current country code. It comes from the passed pay info, otherwise from the login, and it is
     * replaced by the country picker's result.
     */
    private String contrycode;
    private Login mLogin;

    private PaymentEditDialog paymentEditDialog;
    /**
     * True when the country needs province and zip code. It gates their edit dialogs and decides
     * which rows judgeButtonAccording requires.
     */
    private boolean isCountry;

    @Override
    protected int mainLayout() {
        return R.layout.payment_supplement_main;
    }

    @Override
    protected void initView() {
        setNavigationTitle(getString(R.string.payment_title));
        startIntent = getIntent();
        // Pay info passed under "userPayInfo" prefills every row. Without it, only the country
        // comes from the logged-in user.
        userPayInfo = (UserPayInfo) startIntent.getSerializableExtra("userPayInfo");

        if (userPayInfo != null) {
            surname = userPayInfo.firstName;
            name = userPayInfo.lastName;

            contrycode = userPayInfo.country;
            province = userPayInfo.state;
            city = userPayInfo.city;
            street = userPayInfo.address;
            zipcode = userPayInfo.zip;

            phone = userPayInfo.phone;
            email = userPayInfo.email;
        } else {
            contrycode = getLoginInfo().userCountry;
        }

        payment_surname = (LinearLayout) findViewById(R.id.payment_surname);
        payment_surname_tv = (TextView) findViewById(R.id.payment_surname_tv);
        payment_surname_tv.setText(surname);
        payment_surname.setOnClickListener(this);

        payment_name = (LinearLayout) findViewById(R.id.payment_name);
        payment_name_tv = (TextView) findViewById(R.id.payment_name_tv);
        payment_name_tv.setText(name);
        payment_name.setOnClickListener(this);

        payment_country = (RelativeLayout) findViewById(R.id.payment_country);
        country_flag = (ImageView) findViewById(R.id.country_flag);
        // The code is turned into a country name and then into a drawable name by getImage. A name
        // with no matching drawable gives resource id 0.
        country_flag.setImageResource(getImage(GalritraCenter.getInstance().helper.getCountryName(contrycode)));
        payment_country.setOnClickListener(this);

        payment_province = (LinearLayout) findViewById(R.id.payment_province);
        payment_province_tv = (TextView) findViewById(R.id.payment_province_tv);
        payment_province_tv.setText(province);
        payment_province.setOnClickListener(this);

        payment_city = (LinearLayout) findViewById(R.id.payment_city);
        payment_city_tv = (TextView) findViewById(R.id.payment_city_tv);
        payment_city_tv.setText(city);
        payment_city.setOnClickListener(this);

        payment_street = (LinearLayout) findViewById(R.id.payment_street);
        payment_street_tv = (TextView) findViewById(R.id.payment_street_tv);
        payment_street_tv.setText(street);
        payment_street.setOnClickListener(this);

        payment_zipcode = (LinearLayout) findViewById(R.id.payment_zipcode);
        payment_zipcode_tv = (TextView) findViewById(R.id.payment_zipcode_tv);
        payment_zipcode_tv.setText(zipcode);
        payment_zipcode.setOnClickListener(this);

        payment_email = (LinearLayout) findViewById(R.id.payment_email);
        payment_email_tv = (TextView) findViewById(R.id.payment_email_tv);
        payment_email_tv.setText(email);
        payment_email.setOnClickListener(this);

        payment_phone = (LinearLayout) findViewById(R.id.payment_phone);
        payment_phone_tv = (TextView) findViewById(R.id.payment_phone_tv);
        payment_phone_tv.setText(phone);
        payment_phone.setOnClickListener(this);

        payment_save = (Button) findViewById(R.id.payment_save);
        payment_save.setOnClickListener(this);

        // judgeCountry runs after all rows are bound, because it may clear province and zip. It
        // also re-checks Save, so the next call only repeats that check.
        judgeCountry(contrycode);
        judgeButtonAccording();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment_surname:
                // Each row opens the edit dialog with a title, a hint and a maximum length, for
                // example 64 characters for surname and 255 for street.
                isShowPaymentEditDialog(getString(R.string.payment_surname), getString(R.string.enterprise_name_maxnum),
                        payment_surname_tv, 64);
                break;

            case R.id.payment_name:
                isShowPaymentEditDialog(getString(R.string.payment_name), getString(R.string.payment_name_maxnum),
                        payment_name_tv, 128);
                break;

            case R.id.payment_country:
                Intent intent = new Intent(context, CountryListActivity.class);
                // The picker gets the current code and the "intent" marker "14". Its answer
                // returns to onActivityResult under PROFILE_REGION_REQUEST.
                intent.putExtra("O2Ocountry", contrycode);
                intent.putExtra("intent", "14");
                startActivityForResult(intent, PROFILE_REGION_REQUEST);
                break;

            case R.id.payment_province:
                // Province can only be edited for countries judgeCountry has marked. Elsewhere the
                // tap does nothing, and the zip code row below works the same way.
                if (isCountry) {
                    isShowPaymentEditDialog(getString(R.string.payment_province), getString(R.string.payment_fiveth_maxnum),
                            payment_province_tv, 50);
                }
                break;

            case R.id.payment_city:
                isShowPaymentEditDialog(getString(R.string.country_label), getString(R.string.payment_fiveth_maxnum),
                        payment_city_tv, 50);
                break;

            case R.id.payment_street:
                isShowPaymentEditDialog(getString(R.string.payment_street), getString(R.string.payment_twofive_maxnum),
                        payment_street_tv, 255);
                break;

            case R.id.payment_zipcode:
                if (isCountry) {
                    isShowPaymentEditDialog(getString(R.string.postcode), getString(R.string.payment_fiveth_maxnum),
                            payment_zipcode_tv, 50);
                }
                break;

            case R.id.payment_email:
                isShowPaymentEditDialog(getString(R.string.register_form_label_email), getString(R.string.payment_onetwo_maxnum),
                        payment_email_tv, 126);
                break;

            case R.id.payment_phone:
                isShowPaymentEditDialog(getString(R.string.phone), getString(R.string.payment_fiveth_maxnum),
                        payment_phone_tv, 50);
                break;

            case R.id.payment_save:
                // The passed pay info object is reused, or a new one is created when none came in.
                // Every field is then read from the row TextViews.
                if (userPayInfo == null) {
                    userPayInfo = new UserPayInfo();
                }
                userPayInfo.firstName = payment_surname_tv.getText().toString();
                userPayInfo.lastName = payment_name_tv.getText().toString();

                // The code is sent upper-case: "us" becomes "US".
                userPayInfo.country = contrycode.toUpperCase();
                userPayInfo.state = payment_province_tv.getText().toString();
                userPayInfo.city = payment_city_tv.getText().toString();
                userPayInfo.address = payment_street_tv.getText().toString();
                userPayInfo.zip = payment_zipcode_tv.getText().toString();

                userPayInfo.email = payment_email_tv.getText().toString();
                userPayInfo.phone = payment_phone_tv.getText().toString();

                showProgressDialog(getString(R.string.footer_loading_text));
                OrderService galriTraService = RestAPI.getInstance().orderService();
                // The update is sent for the logged-in user's id. In the argument order, zip comes
                // before address.
                Observable<ResponseData<Object>> observableUserPayInfo = galriTraService.UpdateUserPayInfo(getLoginInfo().userID, userPayInfo.firstName, userPayInfo.lastName, userPayInfo.country,
                        userPayInfo.state, userPayInfo.city, userPayInfo.zip, userPayInfo.address, userPayInfo.email, userPayInfo.phone);
                // Cancelling the previous save request means only the latest tap's response is
                // handled.
                if (mSubscription != null) {
                    mSubscription.unsubscribe();
                }
                mSubscription = observableUserPayInfo.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Object>>() {
                            @Override
                            public void call(ResponseData<Object> responseData) {
                                hideProgressDialog();
                                // Code 0 closes this form and opens PaymentTermsActivity. It
                                // forwards orderId and payId from the intent that started this
                                // screen, plus the saved pay info. Any other code shows the
                                // server's message, or a generic error text when that message is
                                // empty.
                                if (responseData.state.code == 0) {
                                    finish();
                                    startActivity(new Intent(context, PaymentTermsActivity.class).putExtra("orderId", startIntent.getStringExtra("orderId"))
                                            .putExtra("payId", startIntent.getStringExtra("payId")).putExtra("userPayInfo", userPayInfo));
                                } else {
                                    if (!TextUtils.isEmpty(responseData.state.message)) {
                                        showToast(responseData.state.message);
                                    } else {
                                        showToast(getString(R.string.payment_supplement_error));
                                    }
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // A network error hides the progress dialog and shows the network
                                // error text, and the form keeps what was typed.
                                hideProgressDialog();
                                showToast(R.string.network_error);
                            }
                        });
                break;
        }

    }

    /**
     * Request code for the country picker, matched in onActivityResult.
     */
    public static final int PROFILE_REGION_REQUEST = 5903;

    /**
     * 弹出编辑框
     *
     * @param leftStr   弹窗的标题
     * @param rightStr  编辑框的提示词
     * @param according 对应的哪个按钮
     * @param maxlengs  长度
     */
    private void isShowPaymentEditDialog(String leftStr, String rightStr, final TextView according, int maxlengs) {
        // A new dialog is built on each tap and prefilled with the row's current text. Cancel only
        // closes it. Confirm toggles the soft keyboard, writes the text into the row, closes the
        // dialog and re-checks Save.
        paymentEditDialog = new PaymentEditDialog(context, leftStr, rightStr, maxlengs) {
            @Override
            public void leftOnClickEvent() {
                dismiss();
            }

            @Override
            public void rightOnClickEvent(Dialog dialog, String right) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                // right即为输入框的内容，做相应处理
                according.setText(right);
                dismiss();
                judgeButtonAccording();
            }
        };
        paymentEditDialog.setContent(according.getText().toString());
        paymentEditDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PROFILE_REGION_REQUEST:
                // The picked country is applied only on RESULT_OK, and only when the stored login
                // has a non-empty country. The flag comes from the "country" extra and the code
                // from "code". judgeCountry then re-gates province and zip.
                if (resultCode == Activity.RESULT_OK) {
                    mLogin = GalriTraCommon.getLoginResult(context);
                    if (mLogin != null && mLogin.userCountry != null && !mLogin.userCountry.equals("")) {
                        country_flag.setImageResource(getImage(data.getStringExtra("country")));
                        contrycode = data.getStringExtra("code");
                        judgeCountry(contrycode);
                    }
                }
                break;
        }
    }

    public int getImage(String country) {
        // A null name returns 0. Otherwise the name is lower-cased, and spaces and both
        // parentheses become underscores: "Korea (South)" gives "korea__south_".
        int resId = 0;
        if (country != null) {
            String resName = country.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_");
            // The lookup is in package "com.galritra.o2o" and gives 0 when no drawable matches.
            resId = getResources().getIdentifier(resName, "drawable", "com.galritra.o2o");
        }
        return resId;
    }

    // 根据不同国家填写信息
    private void judgeCountry(String cCode) {
        // Codes are compared case-insensitively. cn, us and ca need province and zip. Any other
        // code clears both rows, gives them the inactive background and blocks their dialogs. An
        // empty code leaves isCountry as it was, but Save is still re-checked.
        if (!TextUtils.isEmpty(cCode)) {
            String ncode = cCode.toLowerCase();
            if (ncode.equals("cn") || ncode.equals("us") || ncode.equals("ca")) {
                payment_province.setBackgroundResource(R.drawable.list_item_bg_state);
                payment_zipcode.setBackgroundResource(R.drawable.list_item_bg_state);
                isCountry = true;
            } else {
                payment_province.setBackgroundResource(R.color.login_header);
                payment_province_tv.setText("");
                payment_zipcode.setBackgroundResource(R.color.login_header);
                payment_zipcode_tv.setText("");
                isCountry = false;
            }
        }
        judgeButtonAccording();
    }

    // 根据输入值判断按钮是否可以被点击
    private void judgeButtonAccording() {
        // Save is enabled only when every required row has text. That is eight rows for the
        // countries above, and six otherwise, leaving out province and zip.
        if (isCountry) {
            if (!TextUtils.isEmpty(payment_surname_tv.getText().toString()) && !TextUtils.isEmpty(payment_name_tv.getText().toString()) &&
                    !TextUtils.isEmpty(payment_province_tv.getText().toString()) && !TextUtils.isEmpty(payment_city_tv.getText().toString())
                    && !TextUtils.isEmpty(payment_street_tv.getText().toString()) && !TextUtils.isEmpty(payment_zipcode_tv.getText().toString())
                    && !TextUtils.isEmpty(payment_email_tv.getText().toString()) && !TextUtils.isEmpty(payment_phone_tv.getText().toString())) {
                payment_save.setEnabled(true);
            } else {
                payment_save.setEnabled(false);
            }
        } else {
            if (!TextUtils.isEmpty(payment_surname_tv.getText().toString()) && !TextUtils.isEmpty(payment_name_tv.getText().toString()) &&
                    !TextUtils.isEmpty(payment_city_tv.getText().toString()) && !TextUtils.isEmpty(payment_street_tv.getText().toString())
                    && !TextUtils.isEmpty(payment_email_tv.getText().toString()) && !TextUtils.isEmpty(payment_phone_tv.getText().toString())) {
                payment_save.setEnabled(true);
            } else {
                payment_save.setEnabled(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending save so its callbacks do not run against the destroyed screen.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

}
