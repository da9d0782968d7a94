/*
 * Form for requesting sample delivery. The user picks a product in SpecimenChooseActivity and
 * per-area quantities in SpecimenNumActivity, and each picker replies through onActivityResult
 * under its own request code. Each reply updates the product row or the quantity list and its JSON
 * copy, then ischeck enables submit only once both are present. Submitting cancels any earlier
 * request and sends the product ID, user ID and area JSON; success opens MySpecimenManagerActivity
 * and closes the form.
 */
package com.galritra.activity.specimen.center;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.specimen.user.MySpecimenManagerActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.SpecimenApplySendNumAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.SpecimenNum;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.MyListView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SpecimenApplySendActivity extends GalritraBaseSwipeActivity {
    /**
     * Request codes that tell onActivityResult which picker replied; this constant has the same
     * name as the SpecimenNum entity type.
     */
    private static final int SpecimenNum = 10010;
    private final int SpecimenChoose = 10086;
    private GalriTraService galriTraService;
    private RelativeLayout spe_apply_send_xz, spe_apply_send_sl;
    private Button spe_apply_send_btn;
    private MyListView spe_apply_send_num;
    private RelativeLayout spe_apply_pro_lay;
    private ImageView spe_apply_pro_lay_img;
    private TextView spe_apply_pro_lay_text;
    private TextView spe_apply_pro_lay_money;
    private LinearLayout spe_mylist_head;

    /**
     * Holds the in-flight submit request so that a repeat submit or onDestroy can cancel it.
     */
    private Subscription mSubscription;
    private String ProductID;

    private SpecimenApplySendNumAdapter adapter;
    /**
     * Area-and-quantity entries returned by SpecimenNumActivity; a non-null list is one of the two
     * conditions ischeck needs.
     */
    private List<SpecimenNum> rlist;

    /**
     * JSON form of rlist, rebuilt on each quantity reply and sent as the AreaInfo string.
     */
    private JSONArray jsonArray;

    @Override
    protected void initView() {
        setNavigationTitle(R.string.spc_apple_send);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnText(R.string.spc_apple_send_gz);
        galriTraService = RestAPI.getInstance().galriTraService();

        spe_apply_send_btn = (Button) findViewById(R.id.spe_apply_send_btn);

        spe_apply_send_btn.setOnClickListener(onClickListener);
        spe_apply_send_xz = (RelativeLayout) findViewById(R.id.spe_apply_send_xz);
        spe_apply_send_xz.setOnClickListener(onClickListener);
        spe_apply_send_sl = (RelativeLayout) findViewById(R.id.spe_apply_send_sl);
        spe_apply_send_sl.setOnClickListener(onClickListener);
        spe_apply_send_num = (MyListView) findViewById(R.id.spe_apply_send_num);
        spe_mylist_head = (LinearLayout) findViewById(R.id.spe_mylist_head);


        spe_apply_pro_lay = (RelativeLayout) findViewById(R.id.spe_apply_pro_lay);
        spe_apply_pro_lay_img = (ImageView) findViewById(R.id.spe_apply_pro_lay_img);
        spe_apply_pro_lay_text = (TextView) findViewById(R.id.spe_apply_pro_lay_text);
        spe_apply_pro_lay_money = (TextView) findViewById(R.id.spe_apply_pro_lay_money);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.spe_apply_send_btn:

                    // Besides the enabled state kept by ischeck, a blank ProductID stops the
                    // request here.
                    if(!TextUtils.isEmpty(ProductID)) {
                        ApplicationDeliverySample(ProductID, jsonArray);
                    }

                    break;
                case R.id.spe_apply_send_xz:

                    Intent intent = new Intent(SpecimenApplySendActivity.this, SpecimenChooseActivity.class);
                    startActivityForResult(intent, SpecimenChoose);

                    break;
                case R.id.spe_apply_send_sl:

                    Intent intent1 = new Intent(SpecimenApplySendActivity.this, SpecimenNumActivity.class);
                    if(rlist != null){
                        intent1.putExtra("RsendData",(Serializable)rlist);
                    }
                    startActivityForResult(intent1, SpecimenNum);

                    break;
            }
        }
    };

    /**
     * Posts the product ID, user ID and area JSON text, then handles the reply on the main thread.
     */
    private void ApplicationDeliverySample(String ProductID, JSONArray AreaInfo) {
        showProgressDialog(getString(R.string.footer_loading_text));
        // 如果之前的请求还没完成，就先取消了
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        mSubscription = galriTraService.ApplicationDeliverySample(ProductID, getLoginInfo().userID, AreaInfo.toString()).
                subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<ResponseData<Object>>() {
                    @Override
                    public void call(ResponseData<Object> responseData) {
                        hideProgressDialog();
                        // On code 0 the screen finishes and opens MySpecimenManagerActivity; other
                        // codes show the server message only when it is non-empty.
                        if (responseData.state.code == 0) {
                            showToast(R.string.spc_apple_send_ok);
                            SpecimenApplySendActivity.this.finish();
                            SpecimenApplySendActivity.this.startActivity(new Intent(SpecimenApplySendActivity.this,MySpecimenManagerActivity.class));
                        } else {
                            if (!TextUtils.isEmpty(responseData.state.message)) {
                                showToast(responseData.state.message);
                            }
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures close the dialog and print the stack trace, with no message to
                        // the user.
                        hideProgressDialog();
                        throwable.printStackTrace();
                    }
                });

    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_apply_send_main;
    }

    @Override
    protected void onDestroy() {
        // Cancelling on destroy keeps the callbacks from touching this finished activity's views
        // and dialog.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void onNavRightBtnClick() {
        // The right navigation button opens a web page whose URL carries the current language.
        Intent intent = new Intent(this,ShowByGetUrlAndNameActivity.class);
        intent.putExtra("url", "http://oc.shop.example/Explain/SampleReg?lang="+GalriTraCommon.getLanguage());
        startActivity(intent);
    }

    /**
     * Enables submit only when the product row is shown and quantity entries exist; it is called
     * after each picker reply.
     */
    public void ischeck() {
        if (spe_apply_pro_lay.getVisibility() == View.VISIBLE && rlist != null) {
            spe_apply_send_btn.setEnabled(true);
        } else {
            spe_apply_send_btn.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case SpecimenNum:
                // resultCode is not checked; a null intent, as when the picker closes without a
                // result, leaves the entries, list and JSON unchanged.
                if (data != null) {
                    if(rlist != null){
                        // The old list is emptied before the reference is replaced by the returned
                        // sendData list.
                        rlist.clear();
                    }
                    rlist = (List<SpecimenNum>) data.getSerializableExtra("sendData");
                    if (rlist != null) {
                        // A new adapter is built on every reply, and the list and its header
                        // become visible.
                        adapter = new SpecimenApplySendNumAdapter(this, rlist);
                        spe_apply_send_num.setAdapter(adapter);
                        spe_apply_send_num.setVisibility(View.VISIBLE);
                        spe_mylist_head.setVisibility(View.VISIBLE);
                        try {
                            // Each entry becomes one object holding AreaID and Num, so two entries
                            // with quantities 3 and 5 give a two-element array whose Num values
                            // are 3 and 5.
                            jsonArray = new JSONArray();
                            for (int i = 0; i < rlist.size(); i++) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("AreaID", rlist.get(i).getAreaID());
                                jsonObject.put("Num", rlist.get(i).getSpeNum());
                                jsonArray.put(jsonObject);
                            }
                        } catch (Exception e) {
                            // A JSONException from put lands here and is printed; jsonArray keeps
                            // the objects added before it.
                            e.printStackTrace();
                        }
                    }
                    // Runs even when sendData was missing, so a null list disables submit.
                    ischeck();
                }
                break;
            case SpecimenChoose:
                if (data != null) {

                    // The helper loads imgurl into the product image using the product image
                    // options.
                    GalritraCenter.getInstance().helper.setOconnectDefaultImage(data.getStringExtra("imgurl"),spe_apply_pro_lay_img, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
                    spe_apply_pro_lay_text.setText(data.getStringExtra("proname"));
                    spe_apply_pro_lay_money.setText(data.getStringExtra("promoney"));
                    // ischeck treats a visible product row as meaning a product was chosen.
                    spe_apply_pro_lay.setVisibility(View.VISIBLE);
                    ProductID = data.getStringExtra("ProductID");
                    ischeck();
                }
                break;
        }
    }
}
