/*
 * Lets a seller reply to an enquiry, or edit an earlier reply, by entering price, package size and
 * weight, stocking days, courier, freight and payment terms. When the intent marks the enquiry as
 * already replied, onCreate fetches the saved reply and fills the form; otherwise the form starts
 * empty, with the payment mode taken from the intent. Every text change, checkbox toggle and
 * payment-mode switch calls validateInput, which enables Save only when the required fields are
 * filled and the agreement box is ticked. Save parses the fields and posts them through the order
 * service, then closes the screen when the server answers with code 0.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.Enquiry;
import com.galritra.util.RxBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 回复询价(修改询价)
 */
public class EnquiryModifyActivity extends GalritraBaseSwipeActivity implements View.OnClickListener, TextWatcher, CompoundButton.OnCheckedChangeListener,
    InputFilter {
    private EditText et_product_price;//商品交易价格
    private EditText et_package_length;
    private EditText et_package_width;
    private EditText et_package_height;
    private EditText et_package_weight;//包装预计重量，单位千克
    private EditText et_stocking_days;
    private EditText et_express;//建议指定快递公司
    private EditText et_service_price;//配送服务价格
    private TextView tv_full_payment;//全款
    private TextView tv_advance_balance_payment;//预付余款
    private LinearLayout ll_proportion;
    private EditText et_proportion;//百分比
    private TextView tv_proportion_tip;
    private CheckBox chb_have_read_agreement;
    private TextView tv_agreement_collection_agency;
    private Button btn_cancel;
    private Button btn_save;

    /**
     * True when the enquiry already has a reply. In that case the title reads as a modification,
     * the saved reply is loaded, and a successful save posts no order-list event.
     */
    private boolean mIsReplied;
    /**
     * Only 1 (full payment) and 2 (advance plus balance) restyle the tabs or let validateInput
     * pass.
     */
    private int mPaymentMode;//付款方式
    /**
     * Used only by initVoid, to prefill et_proportion when the starting mode is 2.
     */
    private int mPaymentProportion;//预付百分比
    private String mOrderId;

    /**
     * Holds only the load request from onCreate, so that onDestroy can cancel it.
     */
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so that mPaymentMode and mPaymentProportion are
        // set before any view setup that reads them, such as initVoid. A missing extra gives full
        // payment (1) and a proportion of 0.
        mIsReplied = getIntent().getBooleanExtra("is_replied", false);
        mPaymentMode = getIntent().getIntExtra("payment_mode", 1);
        mPaymentProportion = getIntent().getIntExtra("payment_proportion", 0);
        mOrderId = getIntent().getStringExtra("order_id");
        super.onCreate(savedInstanceState);
        if (mIsReplied) {
            setNavigationTitle(R.string.modify_enquiry);
        } else {
            setNavigationTitle(R.string.reply_enquiry);
        }

        // Only an existing reply is fetched; a first reply keeps the empty form.
        if (mIsReplied) {
            showProgressDialog(getString(R.string.footer_loading_text));
            mSubscription = RestAPI.getInstance().orderService()
                .getEnquiry(mOrderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Enquiry>>() {
                    @Override
                    public void call(ResponseData<Enquiry> enquiryResponseData) {
                        // Each setText fires afterTextChanged and so reruns validateInput. Numbers
                        // are written with String.valueOf, with no fixed number of decimal places.
                        et_product_price.setText(String.valueOf(enquiryResponseData.data.productPrice));
                        et_package_length.setText(String.valueOf(enquiryResponseData.data.length));
                        et_package_width.setText(String.valueOf(enquiryResponseData.data.width));
                        et_package_height.setText(String.valueOf(enquiryResponseData.data.height));
                        et_package_weight.setText(String.valueOf(enquiryResponseData.data.weight));
                        et_stocking_days.setText(String.valueOf(enquiryResponseData.data.stockingDays));
                        et_express.setText(enquiryResponseData.data.express);
                        et_service_price.setText(String.valueOf(enquiryResponseData.data.freight));

                        // Repeats checkPaymentMode's styling for modes 1 and 2. Any other saved
                        // mode leaves mPaymentMode and the tabs as initVoid set them.
                        if (enquiryResponseData.data.paymentMode == 1) {
                            mPaymentMode = 1;
                            ll_proportion.setVisibility(View.GONE);
                            tv_proportion_tip.setVisibility(View.GONE);
                            tv_full_payment.setBackgroundResource(R.drawable.bg_border_red_rectangle);
                            tv_full_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_red, getTheme()));
                            tv_advance_balance_payment.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
                            tv_advance_balance_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_dark_gray, getTheme()));
                        } else if (enquiryResponseData.data.paymentMode == 2) {
                            mPaymentMode = 2;
                            ll_proportion.setVisibility(View.VISIBLE);
                            tv_proportion_tip.setVisibility(View.VISIBLE);
                            tv_full_payment.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
                            tv_full_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_dark_gray, getTheme()));
                            tv_advance_balance_payment.setBackgroundResource(R.drawable.bg_border_red_rectangle);
                            tv_advance_balance_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_red, getTheme()));
                            // The proportion is filled only in mode 2. In mode 1 the field keeps
                            // whatever initVoid put there, and it stays hidden.
                            et_proportion.setText(String.valueOf(enquiryResponseData.data.proportion));
                        }
                        // Needed because a switch to mode 1 changes no text, so no watcher would
                        // recheck the Save button.
                        validateInput();

                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load only closes the dialog and leaves the form as initVoid
                        // prepared it.
                        hideProgressDialog();
                    }
                });
        }
    }

    @Override
    protected void initView() {
        et_product_price = (EditText) findViewById(R.id.et_product_price);
        et_package_length = (EditText) findViewById(R.id.et_package_length);
        et_package_width = (EditText) findViewById(R.id.et_package_width);
        et_package_height = (EditText) findViewById(R.id.et_package_height);
        et_package_weight = (EditText) findViewById(R.id.et_package_weight);
        et_stocking_days = (EditText) findViewById(R.id.et_stocking_days);
        et_express = (EditText) findViewById(R.id.et_express);
        et_service_price = (EditText) findViewById(R.id.et_service_price);
        tv_full_payment = (TextView) findViewById(R.id.tv_full_payment);
        tv_advance_balance_payment = (TextView) findViewById(R.id.tv_advance_balance_payment);
        ll_proportion = (LinearLayout) findViewById(R.id.ll_proportion);
        et_proportion = (EditText) findViewById(R.id.et_proportion);
        tv_proportion_tip = (TextView) findViewById(R.id.tv_proportion_tip);
        chb_have_read_agreement = (CheckBox) findViewById(R.id.chb_have_read_agreement);
        tv_agreement_collection_agency = (TextView) findViewById(R.id.tv_agreement_collection_agency);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_save = (Button) findViewById(R.id.btn_save);
    }

    @Override
    protected void initVoid() {
        // The activity itself is the single listener for clicks, text changes and the checkbox, so
        // an edit in any watched field reruns validateInput.
        tv_full_payment.setOnClickListener(this);
        tv_advance_balance_payment.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_save.setOnClickListener(this);
        tv_agreement_collection_agency.setOnClickListener(this);
        et_product_price.addTextChangedListener(this);
        et_package_length.addTextChangedListener(this);
        et_package_width.addTextChangedListener(this);
        et_package_height.addTextChangedListener(this);
        et_package_weight.addTextChangedListener(this);
        et_stocking_days.addTextChangedListener(this);
        et_express.addTextChangedListener(this);
        et_service_price.addTextChangedListener(this);
        et_proportion.addTextChangedListener(this);
        chb_have_read_agreement.setOnCheckedChangeListener(this);
        // The two-decimal filter is attached only to the two money fields. setFilters replaces the
        // whole filter array, so any length filter set in the layout no longer applies to them.
        et_product_price.setFilters(new InputFilter[]{this});
        et_service_price.setFilters(new InputFilter[]{this});

        // Applies the starting mode from the intent. For mode 2, a proportion extra of 30 is shown
        // as "30".
        checkPaymentMode(mPaymentMode);
        if (mPaymentMode == 2) {
            et_proportion.setText(String.valueOf(mPaymentProportion));
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_enquiry_modify;
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending load so its callback does not write to the views of a destroyed
        // screen.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_full_payment://全款
                checkPaymentMode(1);
                break;
            case R.id.tv_advance_balance_payment://预付款项
                checkPaymentMode(2);
                break;
            case R.id.tv_agreement_collection_agency:
                // Opens the collection-agency agreement in a web screen. The app language is
                // passed as a query parameter and the agreement title as the name.
                startActivity(new Intent(EnquiryModifyActivity.this, ShowByGetUrlAndNameActivity.class)
                    .putExtra("url", "http://pay.example/PayWeb/LetterOfAgreement?lan=" + GalriTraCommon.getLanguage())
                    .putExtra("name", getString(R.string.agreement_collection_agency)));
                break;
            case R.id.btn_cancel://取消
                onBackPressed();
                break;
            case R.id.btn_save://保存
                // Save is enabled only after validateInput has passed, so the size, weight and
                // stocking-day fields are non-empty at this point.
                String orderId = mOrderId;
                int packageLength = Integer.parseInt(et_package_length.getEditableText().toString());
                int packageWidth = Integer.parseInt(et_package_width.getEditableText().toString());
                int packageHeight = Integer.parseInt(et_package_height.getEditableText().toString());
                float packageWeight = Float.parseFloat(et_package_weight.getEditableText().toString());
                int stockingDays = Integer.parseInt(et_stocking_days.getEditableText().toString());
                // The courier is sent as free text with a fixed id of "0".
                String expressCompanyID = "0";
                String expressCompanyName = et_express.getEditableText().toString();
                // A lone "." would make parseFloat throw, so it is mapped to 0. For example,
                // "12.5" gives 12.5f.
                float freight = Float.parseFloat(TextUtils.equals(".", et_service_price.getEditableText().toString()) ? "0" : et_service_price.getEditableText().toString());
                float productPrice = Float.parseFloat(TextUtils.equals(".", et_product_price.getEditableText().toString()) ? "0" : et_product_price.getEditableText().toString());
                int paymentMode = mPaymentMode;
                // In full-payment mode the proportion field may be empty, and it is then sent as
                // 0.
                int proportion = Integer.parseInt(TextUtils.isEmpty(et_proportion.getEditableText().toString()) ? "0" : et_proportion.getEditableText().toString());
                String sellerId = GalriTraCommon.getUserId(this);

                showProgressDialog(getString(R.string.footer_loading_text));
                RestAPI.getInstance().orderService()
                    .replyOrModifyEnquiry(orderId, packageLength, packageWidth, packageHeight, packageWeight, stockingDays, expressCompanyID, expressCompanyName, freight, productPrice, paymentMode, proportion, sellerId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseData<Object>>() {
                        @Override
                        public void call(ResponseData<Object> objectResponseData) {
                            // Code 0 means success. Only a first reply posts "orderList" on the
                            // RxBus for any subscriber of that event, and then the screen closes.
                            if (objectResponseData.state.code == 0) {
                                if (!mIsReplied) {
                                    RxBus.getDefault().send("orderList");
                                }
                                finish();
                            } else {
                                // On any other code the server's message is shown as a toast and
                                // the form stays open for correction.
                                StringsApp.getInstance().showToast(objectResponseData.state.message);
                            }
                            hideProgressDialog();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // A request or parsing error shows the exception's toString and leaves
                            // the form intact.
                            StringsApp.getInstance().showToast(throwable.toString());
                            hideProgressDialog();
                        }
                    });
                break;
        }
    }

    //限制小数点后面只能有两位
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dStart, int dEnd) {
        // Returning null tells Android to accept the typed input unchanged; a non-null result
        // replaces it.
        CharSequence charSequence = null;
        // Deletions arrive with an empty source and are never limited.
        if (!"".equals(source.toString())) {
            // A dest with no point splits into one part, and so does one ending in a point such as
            // "12.", so the first decimal digit always passes.
            String[] splitArray = dest.toString().split("\\.");
            // Only input placed after the point counts against the two decimals.
            if (splitArray.length > 1 && dStart > dest.toString().indexOf('.')) {
                String dotValue = splitArray[1];
                // diff equals the decimals already present minus one. For "12.3" it is 0, so a
                // typed "4" is kept. For "12.34" it is 1, so a typed "5" becomes
                // source.subSequence(0, 0), the empty string, and is dropped.
                int diff = (dotValue.length() + 1) - 2;
                if (diff > 0) {
                    charSequence = source.subSequence(start, end - diff);
                }
            }
        }
        return charSequence;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Rechecks Save after every edit in any watched field.
        validateInput();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Ticking or unticking the agreement box rechecks Save.
        validateInput();
    }

    /**
     * 验证输入信息
     */
    private void validateInput() {
        // && binds tighter than ||, so the payment clause reads as mode 1, or mode 2 with a
        // proportion entered; any other mode keeps Save disabled. A lone "." in either money field
        // is treated as if it were empty.
        if (!TextUtils.isEmpty(et_product_price.getEditableText()) &&
                !TextUtils.isEmpty(et_package_length.getEditableText()) &&
                !TextUtils.isEmpty(et_package_width.getEditableText()) &&
                !TextUtils.isEmpty(et_package_height.getEditableText()) &&
                !TextUtils.isEmpty(et_package_weight.getEditableText()) &&
                !TextUtils.isEmpty(et_stocking_days.getEditableText()) &&
                !TextUtils.isEmpty(et_express.getEditableText()) &&
                !TextUtils.isEmpty(et_service_price.getEditableText()) &&
                !TextUtils.equals(".", et_service_price.getEditableText().toString()) &&
                !TextUtils.equals(".", et_product_price.getEditableText().toString()) &&
                (mPaymentMode == 1 ||
                        mPaymentMode == 2 &&
                                !TextUtils.isEmpty(et_proportion.getEditableText())) &&
                chb_have_read_agreement.isChecked()) {
            // The background is swapped together with the enabled state, so the button looks
            // active only when it can be pressed.
            btn_save.setEnabled(true);
            btn_save.setBackgroundResource(R.drawable.bg_rectangle_red);
        } else {
            btn_save.setEnabled(false);
            btn_save.setBackgroundResource(R.drawable.bg_rectangle_gray);
        }
    }


    /**
     * 选择付款方式
     */
    private void checkPaymentMode(int paymentMode) {
        // Mode 1 hides the proportion row and tip and highlights the full-payment tab; mode 2 does
        // the reverse. Any other value restyles nothing but is still stored.
        if (paymentMode == 1) {
            ll_proportion.setVisibility(View.GONE);
            tv_proportion_tip.setVisibility(View.GONE);
            tv_full_payment.setBackgroundResource(R.drawable.bg_border_red_rectangle);
            tv_full_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_red, getTheme()));
            tv_advance_balance_payment.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
            tv_advance_balance_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_dark_gray, getTheme()));
        } else if (paymentMode == 2) {
            ll_proportion.setVisibility(View.VISIBLE);
            tv_proportion_tip.setVisibility(View.VISIBLE);
            tv_full_payment.setBackgroundResource(R.drawable.bg_border_gray_rectangle);
            tv_full_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.text_color_dark_gray, getTheme()));
            tv_advance_balance_payment.setBackgroundResource(R.drawable.bg_border_red_rectangle);
            tv_advance_balance_payment.setTextColor(ResourcesCompat.getColor(getResources(), R.color.dark_red, getTheme()));
        }

        // Stored before validateInput runs, because validateInput reads mPaymentMode to decide
        // whether the proportion field is required.
        mPaymentMode = paymentMode;
        validateInput();
    }
}
