/*
 * Loads and shows the delivery details for one order, with the order id taken from the "order_id"
 * intent extra. onCreate starts an RxJava request on the IO scheduler and handles the result on
 * the main thread, filling the waybill number, photo grid and remark views that initView looks up.
 * initVoid hides the no-photo label and makes each grid cell open an image browser. mSubscription
 * holds the running request so that onDestroy can cancel it.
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
import com.galritra.order.DeliveryInfo;
import com.galritra.order.PhotoAdapter;
import com.galritra.widget.MyGridView;

import java.util.Arrays;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 运送信息
 */

public class DeliveryInfoActivity extends GalritraBaseSwipeActivity {

    @Override
    protected int mainLayout() {
        return R.layout.activity_delivery_info;
    }

    private TextView tv_waybill_number;
    private MyGridView gv_evidence_photo;
    private TextView tv_no_evidence_photo;
    private TextView tv_remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.delivery_information);

        showProgressDialog(getString(R.string.footer_loading_text));
        mSubscription = RestAPI.getInstance().orderService().getDeliveryInfo(getIntent().getStringExtra("order_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<DeliveryInfo>>() {
                    @Override
                    public void call(ResponseData<DeliveryInfo> responseData) {
                        // An empty or null waybill number shows the "none" string instead of a
                        // blank field.
                        tv_waybill_number.setText(TextUtils.isEmpty(responseData.data.waybillNumber) ? getResources().getString(R.string.none) : responseData.data.waybillNumber);

                        // evidencePhotos is one comma-separated string. "a.jpg,b.jpg" becomes two
                        // grid cells. Null or "" shows the no-photo label and leaves the grid
                        // without an adapter.
                        if (responseData.data.evidencePhotos == null || responseData.data.evidencePhotos.isEmpty()) {
                            tv_no_evidence_photo.setVisibility(View.VISIBLE);
                        } else {
                            if (!TextUtils.isEmpty(responseData.data.evidencePhotos)) {
                                String[] evidencePhotos = responseData.data.evidencePhotos.split(",");
                                gv_evidence_photo.setAdapter(new PhotoAdapter(Arrays.asList(evidencePhotos)));
                            }
                        }

                        tv_remark.setText(TextUtils.isEmpty(responseData.data.remark) ? getResources().getString(R.string.none) : responseData.data.remark);
                        // The progress dialog is closed only after every view is filled.
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the dialog is closed and each view keeps the state it had.
                        hideProgressDialog();
                    }
                });
    }

    @Override
    protected void initView() {
        tv_waybill_number = (TextView) findViewById(R.id.tv_waybill_number);
        gv_evidence_photo = (MyGridView) findViewById(R.id.gv_evidence_photo);
        tv_no_evidence_photo = (TextView) findViewById(R.id.tv_no_evidence_photo);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
    }

    @Override
    protected void initVoid() {
        // This label is hidden by default. The success callback makes it visible only when no
        // photos came back.
        tv_no_evidence_photo.setVisibility(View.GONE);
        gv_evidence_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes the adapter's photo list, so the browser opens on
                // that photo and can page through the others.
                GalritraCenter.getInstance().helper.toBrowseViewpagerImageActivity(parent.getContext(),
                        ((PhotoAdapter) parent.getAdapter()).getPhotos(),
                        ((PhotoAdapter) parent.getAdapter()).getPhotoViews(),
                        position);
            }
        });
    }

    /**
     * Set in onCreate. It stays null if that request was never created.
     */
    private Subscription mSubscription;

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            // Unsubscribing stops a late response from touching views after the activity is
            // destroyed.
            mSubscription.unsubscribe();
        }

        super.onDestroy();
    }
}
