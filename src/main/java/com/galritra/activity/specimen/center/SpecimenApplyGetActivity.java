/*
 * Confirms a sample-receipt request. It takes the sample ID, sample detail, company info and an
 * optional delivery address from the launching intent, and on confirm posts them to
 * ReceivedAddSample. The held address is the shared state: it decides what initView shows, what
 * the option row opens and which delivery flag is sent. A zero response code moves on to the
 * success screen and closes this one.
 */
package com.galritra.activity.specimen.center;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.activity.order.AddressChoiceActivity;
import com.galritra.entity.AdressInfo;
import com.galritra.entity.ComInfo;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.Address;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.net.RestAPI;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SpecimenApplyGetActivity extends GalritraBaseSwipeActivity {
    private TextView name;
    private Button confirmbtn;
    /**
     * Overwritten in initData by the comInfo extra, which can be null; UpdateInfo checks for that.
     */
    private ComInfo comInfo = new ComInfo("");
    private RelativeLayout relativeLayout;
    private SampleDetail sampleDetail;
    private String SampleID;
    private OconnectEntity oconnectEntity;
    private String Oconnect_id = "";


    private OstateEntity<AdressInfo> ostateEntity;
    private OstateNomalEntity ostateNomalEntity;

    //物流信息
    private Address address;
    private LinearLayout wuliu_layout;
    private TextView getNameText, getAdressText, getPhoneText, getYoubianText;

    @Override
    protected void initData() {
        super.initData();
        SampleID = getIntent().getStringExtra("SampleID");
        comInfo = (ComInfo) getIntent().getSerializableExtra("comInfo");
        sampleDetail = (SampleDetail) getIntent().getSerializableExtra("SampleDetail");

        // Set when SpecimenAddressChoiceActivity relaunches this screen with a chosen address;
        // otherwise null, which routes the option row to SpecimenGetBySelfActivity.
        address = (Address) getIntent().getSerializableExtra("address");
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.apply_get);

        name = (TextView) findViewById(R.id.name_text);
        oconnectEntity = (OconnectEntity) getIntent().getSerializableExtra("OconnectEntity");
        if (oconnectEntity != null) {
            name.setText(oconnectEntity.getOconnect_Title());
            Oconnect_id = oconnectEntity.getOconnect_id();
        }

        confirmbtn = (Button) findViewById(R.id.confirmbtn);
        confirmbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every exit of UpdateInfo closes this dialog: success, a non-zero code, a failed
                // request and a missing comInfo.
                showProgressDialog(getString(R.string.footer_loading_text));
                UpdateInfo();
            }
        });

        relativeLayout = (RelativeLayout) findViewById(R.id.tiyan＿layout);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an address, the row lets the user swap it, and the reply comes back to
                // onActivityResult under request code 2000.
                if (address != null) {
                    Intent intent = new Intent(SpecimenApplyGetActivity.this, AddressChoiceActivity.class);
                    startActivityForResult(intent, 2000);
                } else {
                    // Without an address, the sample ID, company info and sample detail go to the
                    // next screen unchanged, and this screen stays open underneath.
                    Intent intent = new Intent(SpecimenApplyGetActivity.this, SpecimenGetBySelfActivity.class);
                    intent.putExtra("SampleID", SampleID);
                    intent.putExtra("comInfo", comInfo);
                    intent.putExtra("SampleDetail", sampleDetail);
                    startActivity(intent);
                }

            }
        });


        getNameText = (TextView) findViewById(R.id.person_text);
        getAdressText = (TextView) findViewById(R.id.adress_text);
        getPhoneText = (TextView) findViewById(R.id.phone_text);
        getYoubianText = (TextView) findViewById(R.id.youbian_text);

        wuliu_layout = (LinearLayout) findViewById(R.id.wuliu_layout);
        // An address switches the header to the logistics label, replacing any OconnectEntity
        // title, and shows the address fields.
        if (address != null) {
            name.setText(getString(R.string.get_wuliu));
            wuliu_layout.setVisibility(View.VISIBLE);
            getNameText.setText(address.name);
            getPhoneText.setText(address.phone);
            getYoubianText.setText(address.postCode);
            getAdressText.setText(address.address);
        }

    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_applyget_sec_layout;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2000:
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK reply replaces the held address, and that also changes what
                    // UpdateInfo sends.
                    address = (Address) data.getSerializableExtra("address");
                    if (address != null) {
                        getNameText.setText(address.name);
                        getPhoneText.setText(address.phone);
                        getYoubianText.setText(address.postCode);
                        getAdressText.setText(address.address);
                    }
                }
                break;
        }
    }

    /**
     * Sends the receipt request on the io scheduler and handles the reply on the main thread,
     * where views and activities may be touched.
     */
    private void UpdateInfo() {
        if (comInfo != null) {
            // The delivery flag and address ID follow the held address: with one, "1" and its
            // addressId are sent; without one, "0" and an empty string.
            RestAPI.getInstance().galriTraService().ReceivedAddSample(SampleID, getLoginInfo().userID, comInfo.getCompanyName(), comInfo.getCompanyProof(), comInfo.getCompanyAddress(), comInfo.getCompanyPhone(), comInfo.getBusinessCard(), address != null ? "1" : "0", Oconnect_id, address != null ? address.addressId : "")
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                @Override
                public void call(ResponseData<Object> objectsResponseData) {
                    hideProgressDialog();

                    // Code 0 is the only success; the success screen gets the sample detail and
                    // ID, and this screen finishes.
                    if (objectsResponseData.state.code == 0) {
                        Intent intent = new Intent(SpecimenApplyGetActivity.this, SpecimenApplyGetSuccessActivity.class);
                        intent.putExtra("SampleDetail", sampleDetail);
                        intent.putExtra("SampleID", SampleID);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast(objectsResponseData.state.message);
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // A failed request only closes the dialog; the user sees no message.
                    hideProgressDialog();
                }
            });
        } else {
            // With no comInfo nothing is sent, but the dialog opened by the click is still
            // dismissed.
            hideProgressDialog();
        }
    }
}
