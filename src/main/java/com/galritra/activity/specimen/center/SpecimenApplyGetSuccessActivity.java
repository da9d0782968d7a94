/*
 * Confirmation screen shown after a receipt request succeeds; it keeps the sample ID and detail
 * from the intent. The back button returns to SpecimenCenterListActivity and closes this screen.
 * The share button passes a sample link, built from the ID and the current language, to the shared
 * helper. When sharing completes, the listener posts to a Handler, which starts
 * SpecimenDetailActivity.
 */
package com.galritra.activity.specimen.center;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.global.GalriTraCommon;

import java.util.HashMap;

public class SpecimenApplyGetSuccessActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private String id;
    private Button back;
    private Button share;
    private SampleDetail sampleDetail;

    @Override
    protected void initView() {

        setNavigationTitle(R.string.spec_update_succss);

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        super.initData();
        sampleDetail = (SampleDetail) getIntent().getSerializableExtra("SampleDetail");
        // Stored as id and used both in the share link and in the detail screen opened after
        // sharing.
        id = getIntent().getStringExtra("SampleID");
    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_applyget_success_layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                Intent intent = new Intent(this, SpecimenCenterListActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.share:
                 // The link joins the sample ID with the app's current language code.
                 String url = "http://oc.shop.example/Sample/SampleDetail?SID=" + id + "&lang=" + GalriTraCommon.getLanguage();
                // The share text is the sample_share string, a comma, then the link; the image is
                // the first imgsrcs entry, or an empty string when that entry is empty.
                GalritraCenter.getInstance().helper.shareinfo(url,getString(R.string.sample_share) + "," + url,
                        !TextUtils.isEmpty(sampleDetail.imgsrcs[0])?sampleDetail.imgsrcs[0]:"", null, new PlatformActionListener() {
                            @Override
                            public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                                // The detail screen is started through handler rather than
                                // directly on whatever thread runs this callback.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(SpecimenApplyGetSuccessActivity.this,SpecimenDetailActivity.class);
                                        // Passed under the key SampleId, not the SampleID key this
                                        // screen reads.
                                        intent.putExtra("SampleId",String.valueOf(id));
                                        startActivity(intent);
                                    }
                                });
                                Log.d("share :", "PlatformActionListener onComplete ");
                            }

                            @Override
                            public void onError(Platform platform, int i, Throwable throwable) {
                                Log.d("share :", "PlatformActionListener onError ");
                            }

                            @Override
                            public void onCancel(Platform platform, int i) {
                                Log.d("share :", "PlatformActionListener onError ");

                            }
                        });
                break;
        }
    }
    /**
     * Made during construction, so it is bound to the looper of the thread that constructs the
     * activity.
     */
    Handler handler = new Handler();
}
