/*
 * Lets the user add a new shipping address or edit and delete an existing one that arrives as a
 * Serializable extra. initData chooses add or edit mode from whether that extra is present, and
 * initVoid then wires the listeners and prefills the fields in edit mode. Every text change, every
 * onResume and every country-picker result reruns checkInputContent, which keeps Save enabled only
 * while all required inputs are filled. Save and delete each run one service call off the main
 * thread. On success they post "update" on RxBus and close the screen, and all of their
 * subscriptions are collected in mCompositeSub and unsubscribed in onDestroy.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.entity.Login;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Address;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.DialogGenerator;
import com.galritra.util.RxBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InsertAddressActivity extends GalritraBaseSwipeActivity implements TextWatcher {

    Button btn_save;
    EditText et_receiver_name;
    EditText et_phone;
    TextView tvbtn_country;
    EditText et_detail_address;
    EditText et_postcode;
    TextView tvbtn_delete;
    CheckBox chb_set_default;

    /**
     * Mode markers compared against type; type stays type_add unless initData finds an address to
     * edit.
     */
    public String type_edit = "edit";
    public String type_add = "add";
    public String type = type_add;
    /**
     * Intent extra key under which the caller passes the Address to edit.
     */
    public String paramKey = "address";
    /**
     * Null in add mode, and this null check is what initData uses to choose the mode.
     */
    private Address editAddress;

    /**
     * Set either by the country picker or copied from the edited address; both must be non-empty
     * before Save is enabled.
     */
    private String countryName;
    private String countryCode;

    /**
     * Request code that onActivityResult matches to recognise the country picker's reply.
     */
    public final int REQUEST_CODE_COUNTRY = 18;

    GalriTraService galriTraService = RestAPI.getInstance().galriTraService();
    /**
     * Holds both the save and delete requests so onDestroy can cancel whichever is still pending.
     */
    private CompositeSubscription mCompositeSub = new CompositeSubscription();

    @Override
    protected void initView() {
        btn_save = (Button) $(R.id.btn_save);
        et_receiver_name = (EditText) $(R.id.et_receiver_name);
        et_phone = (EditText) $(R.id.et_phone);
        tvbtn_country = (TextView) $(R.id.tvbtn_country);
        et_detail_address = (EditText) $(R.id.et_detail_address);
        et_postcode = (EditText) $(R.id.et_postcode);
        tvbtn_delete = (TextView) $(R.id.tvbtn_delete);
        chb_set_default = (CheckBox) $(R.id.chb_set_default);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra yields null, which selects add mode below.
        editAddress = (Address) intent.getSerializableExtra(paramKey);
        if (editAddress == null) {
            type = type_add;
        } else {
            type = type_edit;
        }
    }

    @Override
    protected void initVoid() {

        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitData();
            }
        });

        // Each of these four fields reruns the Save check on every edit; the postcode is watched
        // even though the check does not require it.
        et_receiver_name.addTextChangedListener(this);
        et_phone.addTextChangedListener(this);
        et_detail_address.addTextChangedListener(this);
        et_postcode.addTextChangedListener(this);

        tvbtn_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logged-in user's country name and fixed flags are passed as extras for
                // CountryListActivity, and its reply is handled in onActivityResult.
                Login mLogin = GalriTraCommon.getLoginResult(InsertAddressActivity.this);
                Intent intent = new Intent(InsertAddressActivity.this, CountryListActivity.class);
                String country = mLogin.userCountryName;
                intent.putExtra("O2Ocountry", country);
                intent.putExtra("isShowCurrentCountry", false);
                intent.putExtra("intent", "14");
                startActivityForResult(intent, REQUEST_CODE_COUNTRY);
            }
        });

        tvbtn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete button is shown only in edit mode, so editAddress is non-null
                // whenever this runs.
                deleteAddress(editAddress.addressId);
            }
        });

        // Relies on initData having already set type, otherwise every screen opens in add mode.
        if (type_edit.equals(type)) {
            setNavigationTitle(getResources().getString(R.string.edit_delivery_address));
            tvbtn_delete.setVisibility(View.VISIBLE);
            if (editAddress != null) {
                // 填充数据
                et_receiver_name.setText(editAddress.name);
                // Country name and code are copied into the fields as well as the view, because
                // checkInputContent reads the fields, not the TextView.
                et_phone.setText(editAddress.phone);
                tvbtn_country.setText(editAddress.countryName);
                et_detail_address.setText(editAddress.address);
                et_postcode.setText(editAddress.postCode);
                chb_set_default.setChecked(editAddress.isDefault);
                countryName = editAddress.countryName;
                countryCode = editAddress.countryCode;
                // Only enables the button here; the red or gray background is applied when
                // onResume calls checkInputContent.
                btn_save.setEnabled(true);
            }
        } else {
            setNavigationTitle(getResources().getString(R.string.add_delivery_address));
            tvbtn_delete.setVisibility(View.GONE);
            // In add mode Save starts disabled until the user fills the required inputs.
            btn_save.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request code leaves the previously chosen country
        // untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_COUNTRY) {
            countryName = data.getStringExtra("country");
            countryCode = data.getStringExtra("code");
            tvbtn_country.setText(countryName);
            checkInputContent();
        }
        // super is still called for every request so results meant for other handlers are not
        // lost.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rechecking on resume sets both the enabled state and the matching background, which
        // initVoid does not do.
        checkInputContent();
    }

    /**
     * Enables Save only when name, phone, detail address, country name and country code are all
     * non-empty; postcode is optional. For example, name "A", phone "1", address "x" and a picked
     * country give a red enabled button, and clearing the phone turns it gray and disabled.
     */
    private void checkInputContent() {
        String str_receiver_name = et_receiver_name.getText().toString();
        String str_phone = et_phone.getText().toString();
        String str_detail_address = et_detail_address.getText().toString();
        if (!TextUtils.isEmpty(str_receiver_name) && !TextUtils.isEmpty(str_phone) && !TextUtils.isEmpty(str_detail_address)
                && !TextUtils.isEmpty(countryName) && !TextUtils.isEmpty(countryCode)) {
            btn_save.setEnabled(true);
            btn_save.setBackgroundResource(R.drawable.bg_rectangle_red);
        } else {
            btn_save.setEnabled(false);
            btn_save.setBackgroundResource(R.drawable.bg_rectangle_gray);
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_insert_address;
    }

    private void submitData() {
        // 姓名
        String str_receiver_name = et_receiver_name.getText().toString();
        // 电话
        String str_phone = et_phone.getText().toString();
        // 地址
        String str_detail_address = et_detail_address.getText().toString();
        // 邮编
        String str_postcode = et_postcode.getText().toString();
        // Add and edit share one endpoint: addressId "0" is sent for a new address, otherwise the
        // edited address's id.
        String userId = GalriTraCommon.getUserId(this);
        boolean isDefault = chb_set_default.isChecked();
        showProgressDialog(getString(R.string.footer_loading_text));
        String addressId = "0";
        if (editAddress != null) {
            addressId = editAddress.addressId;
        }
        // The default checkbox is sent as 1 or 0; the request runs on the io scheduler and its
        // result is handled on the main thread.
        Subscription sub = galriTraService.updateShippingAddress(userId, addressId, str_receiver_name, countryCode, countryName, str_phone,
                null, null, str_detail_address, str_postcode, (isDefault ? 1 : 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> objectResponseData) {
                        hideProgressDialog();
                        // Only code 0 counts as success; any other code just hides the progress
                        // dialog and leaves the form open for another try.
                        if (objectResponseData != null && objectResponseData.state.code == 0) {
                            showToast(R.string.add_block_success);
                            RxBus.getDefault().send("update");
                            // Closing waits 1000 ms after the toast and RxBus "update" so
                            // listeners refresh before this screen goes away.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    InsertAddressActivity.this.finish();
                                }
                            }, 1000);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Network errors only dismiss the progress dialog; no message is shown and
                        // the form stays open.
                        hideProgressDialog();
                    }
                });
        mCompositeSub.add(sub);
    }

    private void deleteAddress(final String addressId) {
        // Asks for confirmation first: the left button cancels, the center label is empty, and
        // only the right button sends the delete.
        DialogGenerator.showPromptDialog(this, "", getString(R.string.is_delete_address)
                , getString(R.string.cancel), "", getString(R.string.delete_friend)
                , new DialogGenerator.OnMenuClick() {
                    @Override
                    public void onLeftMenuClick() {
                    }

                    @Override
                    public void onCenterMenuClick() {
                    }

                    @Override
                    public void onRightMenuClick() {
                        showProgressDialog(getString(R.string.footer_loading_text));
                        // Placing observeOn before subscribeOn still runs the request on io and
                        // delivers the result on the main thread.
                        Subscription sub = galriTraService.deleteShippingAddress(addressId)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Action1<ResponseData<Object>>() {
                                    @Override
                                    public void call(ResponseData<Object> objectResponseData) {
                                        hideProgressDialog();
                                        if (objectResponseData != null && objectResponseData.state.code == 0) {
                                            showToast(R.string.product_message_product_delete_success);
                                            RxBus.getDefault().send("update");
                                            // Unlike save, a successful delete closes the screen
                                            // at once after notifying listeners with "update".
                                            InsertAddressActivity.this.finish();
                                        }
                                    }
                                }, new Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        hideProgressDialog();
                                    }
                                });
                        mCompositeSub.add(sub);
                    }
                });
    }

    /**
     * Required by TextWatcher; the check runs only once the edit is complete, in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Fires for each of the four watched fields after every change.
        checkInputContent();
    }

    @Override
    protected void onDestroy() {
        if (mCompositeSub != null) {
            // Unsubscribing stops any pending save or delete from calling back into a destroyed
            // activity.
            mCompositeSub.unsubscribe();
        }
        super.onDestroy();
    }

}
