/*
 * Shows the details of an existing refund for the order id in the intent: the reason, any evidence
 * photos and the remark. The data is loaded in onCreate and written into views bound in initView.
 * Empty text fields show the "none" string. Tapping a photo opens a full-screen image browser at
 * that photo.
 */
package com.galritra.activity.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;
import com.galritra.order.PhotoAdapter;
import com.galritra.order.RefundInfo;
import com.galritra.widget.MyGridView;

import java.util.Arrays;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RefundInfoActivity extends GalritraBaseSwipeActivity {

    private TextView tv_refund_reason;
    private MyGridView gv_evidence_photo;
    private TextView tv_no_evidence_photo;
    private TextView tv_remark;
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.reason_for_refund);

        showProgressDialog(getString(R.string.footer_loading_text));
        // The callback writes into the views, so they must already be bound by initView before the
        // response arrives.
        mSubscription = RestAPI.getInstance().orderService().getRefundInfo(getIntent().getStringExtra("order_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<RefundInfo>>() {
                    @Override
                    public void call(ResponseData<RefundInfo> responseData) {
                        tv_refund_reason.setText(TextUtils.isEmpty(responseData.data.reason) ? getResources().getString(R.string.none) : responseData.data.reason);
                        // Evidence photos come as one comma-separated string; an empty or missing
                        // value shows the "no photo" label instead of the grid.
                        if (responseData.data.evidencePhotos == null || responseData.data.evidencePhotos.isEmpty()) {
                            tv_no_evidence_photo.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(responseData.data.evidencePhotos)) {
                            // A value of "a.jpg,b.jpg" gives two grid items.
                            String[] evidencePhotos = responseData.data.evidencePhotos.split(",");
                            gv_evidence_photo.setAdapter(new PhotoAdapter(Arrays.asList(evidencePhotos)));
                        }

                        tv_remark.setText(TextUtils.isEmpty(responseData.data.remark) ? getResources().getString(R.string.none) : responseData.data.remark);
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the dialog closes, so all fields stay blank.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected void initView() {
        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        gv_evidence_photo = (MyGridView) findViewById(R.id.gv_evidence_photo);
        tv_no_evidence_photo = (TextView) findViewById(R.id.tv_no_evidence_photo);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
    }

    @Override
    protected void initVoid() {
        // Hidden until a loaded refund proves to have no photos.
        tv_no_evidence_photo.setVisibility(View.GONE);
        gv_evidence_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The browser gets every photo and its view from the grid adapter, and it opens at
                // the tapped index.
                GalritraCenter.getInstance().helper.toBrowseViewpagerImageActivity(parent.getContext(),
                        ((PhotoAdapter)parent.getAdapter()).getPhotos(),
                        ((PhotoAdapter)parent.getAdapter()).getPhotoViews(),
                        position);
            }
        });
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_refund_info;
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
