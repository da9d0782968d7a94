/*
 * Builds a refund request form: the user picks a reason from ReasonsActivity, may attach up to
 * nine photos and may add a remark. The apply button is enabled only once a reason is chosen. On
 * submit, each photo is uploaded separately, the returned addresses are merged in order, and then
 * the refund call is sent with the order id from the intent. Success shows a toast, posts
 * "orderList" on RxBus and closes the screen.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.AddPhotoView;
import com.galritra.order.Reason;
import com.galritra.util.RxBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class RefundApplyActivity extends GalritraBaseSwipeActivity implements View.OnClickListener {

    private TextView tv_reason_for_refund;
    private AddPhotoView gv_evidence_photo;
    private EditText et_remark;
    private Button btn_apply;
    private Reason mReason;
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.request_refund);
    }

    @Override
    protected void initVoid() {
        tv_reason_for_refund.setOnClickListener(this);
        btn_apply.setOnClickListener(this);
        // Caps the photo picker at nine evidence photos.
        gv_evidence_photo.setMaxPhotoCount(9);
        // Called here so the button starts disabled and grey before any reason is chosen.
        validateInput();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the photo view first so its picker results are handled; only
        // request code 2000 is the reason picker.
        gv_evidence_photo.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            // Assumes the picker returned a non-null Reason, as ReasonsActivity does when it
            // finishes with RESULT_OK.
            mReason = (Reason) data.getSerializableExtra("reason");
            tv_reason_for_refund.setText(mReason.text);
            validateInput();
        }
    }

    @Override
    protected void initView() {
        tv_reason_for_refund = (TextView) findViewById(R.id.tv_reason_for_refund);
        gv_evidence_photo = (AddPhotoView) findViewById(R.id.gv_evidence_photo);
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_apply = (Button) findViewById(R.id.btn_apply);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_refund_apply;
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reason_for_refund:
                // Request code 2000 must match the one checked in onActivityResult; "ReturnMoney"
                // selects the refund-reason list.
                startActivityForResult(new Intent(this, ReasonsActivity.class).putExtra("group_key", "ReturnMoney"), 2000);
                break;
            case R.id.btn_apply:
                showProgressDialog(getString(R.string.footer_loading_text));
                List<Observable<List<String>>> observables = new ArrayList<>();
                for (String photo : gv_evidence_photo.getPhotos()) {
                    // Each photo is sent as its own multipart upload and mapped to the list of
                    // strings the server returns for it.
                    observables.add(RestAPI.getInstance().uploadFileService().uploadImage(RequestBody.create(MediaType.parse("multipart/form-data"), new File(photo)))
                            .map(new Func1<ResponseData<List<String>>, List<String>>() {
                                @Override
                                public List<String> call(ResponseData<List<String>> listResponseData) {
                                    return listResponseData.data;
                                }
                            }));
                }

                Observable<List<String>> photosObservable;
                // With no photos, an empty list is emitted directly so the refund request still
                // runs.
                if (observables.isEmpty()) {
                    List<String> photos = new ArrayList<>();
                    photosObservable = Observable.just(photos);
                } else {
                    // zip waits for every upload and passes their results in upload order. Photos
                    // p1 and p2 returning [u1] and [u2] give [u1, u2].
                    photosObservable = Observable.zip(observables, new FuncN<List<String>>() {
                        @Override
                        public List<String> call(Object... args) {
                            List<String> list = new ArrayList<>();
                            for (Object object : args) {
                                list.addAll((List<String>) object);
                            }
                            return list;
                        }
                    });
                }

                mSubscription = photosObservable.flatMap(new Func1<List<String>, Observable<ResponseData<Object>>>() {
                    @Override
                    public Observable<ResponseData<Object>> call(List<String> strings) {
                        // An empty remark is sent as null, and the photo list is sent as a
                        // comma-joined string, "u1,u2" in the example above, or as null when
                        // empty.
                        return RestAPI.getInstance().orderService().applyForRefund(
                                getIntent().getStringExtra("order_id"),
                                GalriTraCommon.getUserId(RefundApplyActivity.this),
                                mReason.id,
                                TextUtils.isEmpty(et_remark.getEditableText().toString()) ? null : et_remark.getEditableText().toString(),
                                strings == null || strings.isEmpty() ? null : TextUtils.join(",", strings));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Object>>() {
                            @Override
                            public void call(ResponseData<Object> objectResponseData) {
                                hideProgressDialog();
                                // State code 0 means the request was accepted; other codes keep
                                // the form open and show the server message.
                                if (objectResponseData.state.code == 0) {
                                    StringsApp.getInstance().showToast(R.string.application_submitted);
                                    RxBus.getDefault().send("orderList");
                                    finish();
                                } else {
                                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                hideProgressDialog();
                                String message = throwable.getMessage();
                                // Falls back to the exception's toString when it has no message,
                                // so the toast is never blank.
                                StringsApp.getInstance().showToast(TextUtils.isEmpty(message) ? throwable.toString() : message);
                            }
                        });
                break;
        }
    }

    /**
     * mReason is the only input required; photos and remark are optional.
     */
    private void validateInput() {
        if (mReason != null) {
            btn_apply.setEnabled(true);
            btn_apply.setBackgroundResource(R.drawable.bg_rectangle_red);
        } else {
            btn_apply.setEnabled(false);
            btn_apply.setBackgroundResource(R.drawable.bg_rectangle_gray);
        }
    }
}
