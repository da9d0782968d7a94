/*
 * Collects the company details for a sample request into one shared ComInfo: name, country with a
 * description, address, phone, and proof images. Each row opens its own dialog, or the proof
 * screen, and writes its result into comInfo. After every change, isCanClick decides whether the
 * confirm button is enabled. Proof images come back from SpecimenProveDataActivity under request
 * code 1 as a comma-joined string plus a list. On confirm, isNext checks the fields again, also
 * requiring the country description, then forwards SampleID, comInfo and SampleDetail to
 * SpecimenGetChooseWayActivity and finishes this screen.
 */
package com.galritra.activity.specimen.center;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.ComInfo;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.util.StringHelper;
import com.galritra.widget.CerComPhoneDialog;
import com.galritra.widget.InputDialog;
import com.galritra.widget.SpecimenCountryDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 样品认证
 */
public class SpecimenInputInfoActivity extends GalritraBaseSwipeActivity implements
        View.OnClickListener {

    private RelativeLayout nameLayout, countryLayout, adressLayout,
            phoneLayout, cominfoLayout;
    private TextView name, country, adress, phone;
    private ImageView comImage;
    private Button confirmbtn;
    /**
     * The comma-joined proof string returned by the proof screen; both isCanClick and isNext
     * require it to be non-empty.
     */
    private String image = "";

    private InputDialog nameDialohg, adreeDialog;
    private CerComPhoneDialog phoneDialog;
    private SpecimenCountryDialog countryDialog;

    /**
     * The single record that every dialog callback writes into; it is passed whole to the next
     * screen.
     */
    private ComInfo comInfo = new ComInfo("");

    /**
     * Read from the "SampleId" extra but forwarded under "SampleID"; the key casing differs
     * between the two.
     */
    private String SampleID; // 样品ID

    /**
     * Proof entries already uploaded, sent back to the proof screen so it opens with them;
     * replaced by its "list" result.
     */
    private List<String> upadteimages = new ArrayList<String>();

    /**
     * Taken from the launching intent in initData and passed on unchanged.
     */
    private SampleDetail sampleDetail;

    @Override
    protected void initView() {
        setNavigationTitle(R.string.apply_get);
        nameLayout = (RelativeLayout) findViewById(R.id.name＿layout);
        nameLayout.setOnClickListener(this);

        countryLayout = (RelativeLayout) findViewById(R.id.country＿layout);
        countryLayout.setOnClickListener(this);
        adressLayout = (RelativeLayout) findViewById(R.id.adress＿layout);
        adressLayout.setOnClickListener(this);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone＿layout);
        phoneLayout.setOnClickListener(this);
        cominfoLayout = (RelativeLayout) findViewById(R.id.cominfo＿layout);
        cominfoLayout.setOnClickListener(this);

        name = (TextView) findViewById(R.id.name);
        country = (TextView) findViewById(R.id.country);

        adress = (TextView) findViewById(R.id.adress);
        phone = (TextView) findViewById(R.id.phone);
        comImage = (ImageView) findViewById(R.id.cominfo);
        confirmbtn = (Button) findViewById(R.id.confirmbtn);
        confirmbtn.setOnClickListener(this);
        SampleID = getIntent().getStringExtra("SampleId");

    }

    @Override
    protected void initData() {
        super.initData();
        sampleDetail = (SampleDetail) getIntent().getSerializableExtra("SampleDetail");
    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_applyget_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.name＿layout:
                // A new dialog is built on each click and prefilled with the shown text, so the
                // user edits the current value instead of starting empty.
                nameDialohg = new InputDialog(this, getString(R.string.campany_name)) {
                    @Override
                    public void rightOnClickEvent(Dialog dialog, String content) {
                        dialog.dismiss();
                        name.setText(content);
                        comInfo.setCompanyName(name.getText().toString());
                        // Called after each field change so the button state follows the latest
                        // comInfo.
                        isCanClick();
                    }

                    @Override
                    public void leftOnClickEvent(Dialog dialog, String content) {
                        // Cancelling only closes the dialog; the shown text and comInfo keep their
                        // earlier values.
                        dialog.dismiss();
                    }
                };
                nameDialohg.setText(name.getText().toString());

                nameDialohg.show();
                break;
            case R.id.country＿layout:
                countryDialog = new SpecimenCountryDialog(this) {

                    @Override
                    public void rightOnClickEvent(Dialog dialog, String description, String countryName) {
                        country.setText(countryName);
                        // The chosen country name is stored as CompanyProof and the description as
                        // CompanyDes; isNext requires both.
                        comInfo.setCompanyProof(country.getText().toString());
                        comInfo.setCompanyDes(description);
                        dismiss();
                        isCanClick();
                    }

                    @Override
                    public void leftOnClickEvent() {
                        dismiss();
                    }
                };
                // Prefills both the country and the description stored from the previous pick.
                countryDialog.setText(country.getText().toString(),comInfo.getCompanyDes());
                countryDialog.show();
                break;
            case R.id.adress＿layout:
                adreeDialog = new InputDialog(this,
                        getString(R.string.xiangxi_adress)) {
                    @Override
                    public void rightOnClickEvent(Dialog dialog, String content) {
                        dialog.dismiss();
                        adress.setText(content);
                        comInfo.setCompanyAddress(adress.getText().toString());
                        isCanClick();
                    }

                    @Override
                    public void leftOnClickEvent(Dialog dialog, String content) {
                        dialog.dismiss();
                    }
                };
                adreeDialog.setText(adress.getText().toString());

                adreeDialog.show();
                break;
            case R.id.phone＿layout:
                phoneDialog = new CerComPhoneDialog(this) {

                    @Override
                    public void rightOnClickEvent(Dialog dialog, String no0, String no2) {
                        // The row shows both parts joined, e.g. "86" and "5551234" show
                        // "865551234", while comInfo keeps them apart: no0 in CompanySiteUrl and
                        // no2 in CompanyPhone.
                        phone.setText(no0 + no2);
                        comInfo.setCompanyPhone(no2);
                        comInfo.setCompanySiteUrl(no0);
                        dialog.dismiss();
                        isCanClick();
                    }

                    @Override
                    public void leftOnClickEvent() {
                        dismiss();
                    }
                };
                // Prefills from the two stored parts rather than from the joined text, which could
                // not be split again.
                phoneDialog.setPhone(comInfo.getCompanySiteUrl(), comInfo.getCompanyPhone());
                phoneDialog.show();
                break;
            case R.id.cominfo＿layout:
                Intent intent_upimages = new Intent(this, SpecimenProveDataActivity.class);
                intent_upimages.putExtra("UpdateKey", "CompanyProof");
                intent_upimages.putExtra("title",
                        getString(R.string.com_info_cerpic));
                intent_upimages.putExtra("images", (Serializable) upadteimages);
                // Request code 1 is the case matched in onActivityResult.
                startActivityForResult(intent_upimages, 1);
                break;
            case R.id.confirmbtn:
                isNext();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // An empty or missing "String" extra leaves image, the list and the button as
                    // they were.
                    if (!StringHelper.isNullOrEmpty(data
                            .getStringExtra("String"))) {
                        image = data.getStringExtra("String");
                        upadteimages = data.getStringArrayListExtra("list");
                        // The proof icon is shown once a proof string exists; nothing here hides
                        // it again.
                        comImage.setVisibility(View.VISIBLE);
                        comInfo.setBusinessCard(image);
                        isCanClick();
                    }
                    break;
            }
        }
    }

    public void isNext() {
        // Unlike isCanClick, this check also requires the country description, so an enabled
        // button can still stop here with the toast.
        if (TextUtils.isEmpty(comInfo.getCompanyName()) ||
                TextUtils.isEmpty(comInfo.getCompanyAddress()) ||
                TextUtils.isEmpty(comInfo.getCompanyProof()) ||

                TextUtils.isEmpty(comInfo.getCompanyPhone()) ||
                TextUtils.isEmpty(image) ||
                TextUtils.isEmpty(comInfo.getCompanyDes())) {
            showToast(R.string.renzheng_two);
        } else {
            Intent intent = new Intent(this, SpecimenGetChooseWayActivity.class);
            intent.putExtra("SampleID", SampleID);
            intent.putExtra("comInfo", comInfo);
            intent.putExtra("SampleDetail", sampleDetail);
            startActivity(intent);
            // Finishing removes this form, so Back from the next screen does not return to it.
            finish();
        }
    }

    public void isCanClick() {
        // The button is enabled only when name, address, country, phone and the proof string are
        // all non-empty.
        if (TextUtils.isEmpty(comInfo.getCompanyName()) || TextUtils.isEmpty(comInfo.getCompanyAddress())
                || TextUtils.isEmpty(comInfo.getCompanyProof()) || TextUtils.isEmpty(comInfo.getCompanyPhone()) || TextUtils.isEmpty(image)) {
            confirmbtn.setEnabled(false);
        } else {
            confirmbtn.setEnabled(true);
        }
    }
}
