/*
 * Offers two ways to receive a sample and forwards the same three extras to the chosen next
 * screen. The tiyan layout opens SpecimenGetBySelfActivity and the wuliu layout opens
 * SpecimenAddressChoiceActivity, each getting the sample id, comInfo and sampleDetail unchanged.
 * This screen does not finish, so back returns here.
 */
package com.galritra.activity.specimen.center;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.ComInfo;
import com.galritra.entity.sample.SampleDetail;

/**
 * 领取方式选择：物流或者自取
 */
public class SpecimenGetChooseWayActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private RelativeLayout tiyanLayout;
    private RelativeLayout wuliuLayout;

    private String SampleID;//样品ID
    private ComInfo comInfo = new ComInfo("");
    private SampleDetail sampleDetail;

    @Override
    protected void initView() {
        setNavigationTitle(R.string.choose_way);
        tiyanLayout = (RelativeLayout) findViewById(R.id.tiyan＿layout);
        tiyanLayout.setOnClickListener(this);
        wuliuLayout = (RelativeLayout) findViewById(R.id.wuliu＿layout);
        wuliuLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        SampleID = getIntent().getStringExtra("SampleID");
        // Replaces the default ComInfo with the passed one, or null if the extra is absent, and
        // that value is forwarded as is.
        comInfo = (ComInfo) getIntent().getSerializableExtra("comInfo");
        sampleDetail = (SampleDetail) getIntent().getSerializableExtra("SampleDetail");
    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_getchoose_layout;
    }

    @Override
    public void onClick(View view) {
        // Both branches keep the same three extra keys, which the two next screens read back by
        // name.
        switch (view.getId()) {
            case R.id.tiyan＿layout:
                Intent intent = new Intent(SpecimenGetChooseWayActivity.this, SpecimenGetBySelfActivity.class);
                intent.putExtra("SampleID", SampleID);
                intent.putExtra("comInfo", comInfo);
                intent.putExtra("SampleDetail", sampleDetail);
                startActivity(intent);
                break;
            case R.id.wuliu＿layout:
                Intent intent2 = new Intent(SpecimenGetChooseWayActivity.this, SpecimenAddressChoiceActivity.class);
                intent2.putExtra("SampleDetail", sampleDetail);
                intent2.putExtra("comInfo", comInfo);
                intent2.putExtra("SampleID", SampleID);
                startActivity(intent2);
                break;
        }
    }
}
