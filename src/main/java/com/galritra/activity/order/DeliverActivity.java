/*
 * Marks an order as shipped. The user enters a waybill number, an optional remark and up to 10
 * evidence photos. On submit, each photo is uploaded, the string lists returned for them are
 * combined in order, and the order service's deliver call is made with the "order_id" from the
 * intent. The deliver button is enabled only while the waybill field has text, and this is checked
 * again after every edit. On success it shows a toast, sends "orderList" on the RxBus and
 * finishes; on failure it shows the server message or the error text.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.order.AddPhotoView;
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

public class DeliverActivity extends GalritraBaseSwipeActivity implements View.OnClickListener, TextWatcher {

    private EditText et_waybill_number;

    /**
     * Photo picker view; its paths are read on submit, and activity results are forwarded to it.
     */
    private AddPhotoView gv_evidence_photo;

    private EditText et_remark;

    private Button btn_deliver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.deliver);
    }

    @Override
    protected void initVoid() {
        et_waybill_number.addTextChangedListener(this);
        btn_deliver.setOnClickListener(this);
        // Caps the evidence photos at 10.
        gv_evidence_photo.setMaxPhotoCount(10);
        // Runs once at start so the button begins disabled and gray while the waybill field is
        // empty.
        validateInput();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed on to the photo view.
        gv_evidence_photo.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initView() {
        et_waybill_number = (EditText) findViewById(R.id.et_waybill_no);
        gv_evidence_photo = (AddPhotoView) findViewById(R.id.gv_evidence_photo);
        et_remark = (EditText) findViewById(R.id.et_remark);
        btn_deliver = (Button) findViewById(R.id.btn_deliver);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_deliver;
    }

    /**
     * Holds the latest submit chain so onDestroy can cancel it; each click replaces it.
     */
    private Subscription mSubscription;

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
            case R.id.btn_deliver:
                showProgressDialog(getString(R.string.footer_loading_text));
                List<Observable<List<String>>> observables = new ArrayList<>();
                // One upload observable per photo path, sent as multipart/form-data. Each is
                // mapped to the string list in its response's data.
                for (String photo : gv_evidence_photo.getPhotos()) {
                    observables.add(RestAPI.getInstance().uploadFileService().uploadImage(RequestBody.create(MediaType.parse("multipart/form-data"), new File(photo)))
                            .map(new Func1<ResponseData<List<String>>, List<String>>() {
                                @Override
                                public List<String> call(ResponseData<List<String>> listResponseData) {
                                    return listResponseData.data;
                                }
                            }));
                }
                Observable<List<String>> photosObservable;
                // With no photos, an empty list is emitted so the deliver call still goes out.
                if (observables.isEmpty()) {
                    List<String> photos = new ArrayList<>();
                    photosObservable = Observable.just(photos);
                } else {
                    // zip waits for every upload to emit once, then joins their lists in photo
                    // order. For example, [a] and [b, c] give [a, b, c]. If any upload fails, the
                    // chain errors and deliver is never called.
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
                        // The waybill is sent as typed, an empty remark is sent as null, and the
                        // photo list is sent as null when empty or else comma-joined, for example
                        // "a,b,c".
                        return RestAPI.getInstance().orderService().deliver(getIntent().getStringExtra("order_id"),
                                GalriTraCommon.getUserId(DeliverActivity.this),
                                et_waybill_number.getEditableText().toString(),
                                TextUtils.isEmpty(et_remark.getEditableText().toString()) ? null : et_remark.getEditableText().toString(),
                                strings == null || strings.isEmpty() ? null : TextUtils.join(",", strings));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<ResponseData<Object>>() {
                            @Override
                            public void call(ResponseData<Object> objectResponseData) {
                                // Code 0 means success; any other code shows the server's message
                                // and keeps the screen open so the user can retry.
                                if (objectResponseData.state.code == 0) {
                                    StringsApp.getInstance().showToast(R.string.successfully_delivered);
                                    RxBus.getDefault().send("orderList");
                                    finish();
                                } else {
                                    StringsApp.getInstance().showToast(objectResponseData.state.message);
                                }
                                // The dialog is hidden in both branches, including after finish
                                // has been requested.
                                hideProgressDialog();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                hideProgressDialog();
                                String message = throwable.getMessage();
                                // Falls back to the throwable's toString when its message is null
                                // or empty.
                                StringsApp.getInstance().showToast(TextUtils.isEmpty(message) ? throwable.toString() : message);
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        validateInput();
    }

    private void validateInput() {
        // TextUtils.isEmpty is true only for null or zero length, so a waybill made only of spaces
        // still enables the button.
        if (!TextUtils.isEmpty(et_waybill_number.getEditableText())) {
            btn_deliver.setEnabled(true);
            btn_deliver.setBackgroundResource(R.drawable.bg_rectangle_red);
        } else {
            btn_deliver.setEnabled(false);
            btn_deliver.setBackgroundResource(R.drawable.bg_rectangle_gray);
        }
    }
}
