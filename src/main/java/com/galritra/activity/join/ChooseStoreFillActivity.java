/*
 * Collects a store join application for a hall and submits it. The launch extra "ShopType" picks
 * the form variant: "1" shows the image grid plus the address and area fields, and any other value
 * hides them. An optional "chooseHall" extra preselects the hall, which can also be picked through
 * ChooseStoreTopActivity. On submit, buttonState validates the fields. For type "1" every chosen
 * image is then uploaded and the returned strings go with the form in one join call, while other
 * types send the form alone. Success opens ChooseStoreStateActivity and closes this screen, and
 * the single mSubscription is cancelled on resubmit and on destroy.
 */
package com.galritra.activity.join;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.SendImageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ChooseHall;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

public class ChooseStoreFillActivity extends GalritraBaseSwipeActivity {
    /**
     * Local paths of the images chosen for upload, shared with the grid adapter and counted in the
     * "n/10" label. Type "1" needs at least one, and each is uploaded in list order.
     */
    private List<String>pathList=new ArrayList<>();
    private ImageView choose_store_com_ico;
    private TextView choose_store_comname;
    private EditText choose_store_fill_area,choose_store_fill_people,choose_store_fill_phone,choose_store_fill_email,choose_store_fill_addr;
    private Button choose_store_fill_btn;
    private LinearLayout choose_store_cominfo,choose_store_lin_ome, choose_store_cominfo_on,choose_store_fill_lin,choose_store_fill_lay,choose_store_fill_area_lin,choose_store_fill_area_lay;
    private TextView choose_store_cominfo_off,choose_store_image_size;
    private MyGridView choose_store_image_grid;
    private SendImageAdapter adapter;
    private String shopType;
    /**
     * Selected hall; it stays null until it comes from the launch extras or the picker, and while
     * it is null buttonState refuses submission.
     */
    private ChooseHall chooseHall;
    /**
     * The activity as Context, used inside anonymous listeners and the dialog builder, where this
     * would mean the listener object.
     */
    private Context context=this;
    /**
     * Request code for the hall picker, matched in onActivityResult.
     */
    private final int STORETOP=100;
    /**
     * Holds the one running submission so it can be cancelled before a new one starts and in
     * onDestroy.
     */
    private Subscription mSubscription;
    @Override
    protected void initView() {
        setNavigationTitle(R.string.edit_choose_store);
        choose_store_cominfo=(LinearLayout)findViewById(R.id.choose_store_cominfo);
        choose_store_cominfo_on=(LinearLayout)findViewById(R.id.choose_store_cominfo_on);
        choose_store_cominfo_off=(TextView)findViewById(R.id.choose_store_cominfo_off);
        choose_store_image_grid=(MyGridView)findViewById(R.id.choose_store_image_grid);
        choose_store_image_grid.setSelector(new ColorDrawable(0));
        choose_store_fill_area=(EditText)findViewById(R.id.choose_store_fill_area);
        choose_store_fill_people=(EditText)findViewById(R.id.choose_store_fill_people);
        choose_store_fill_phone=(EditText)findViewById(R.id.choose_store_fill_phone);
        choose_store_fill_email=(EditText)findViewById(R.id.choose_store_fill_email);
        choose_store_fill_addr=(EditText)findViewById(R.id.choose_store_fill_addr);
        choose_store_fill_btn=(Button)findViewById(R.id.choose_store_fill_btn);
        choose_store_image_size=(TextView)findViewById(R.id.choose_store_image_size);
        choose_store_com_ico=(ImageView)findViewById(R.id.choose_store_com_ico);
        choose_store_comname=(TextView)findViewById(R.id.choose_store_comname);
        choose_store_fill_lin=(LinearLayout)findViewById(R.id.choose_store_fill_lin);
        choose_store_fill_lay=(LinearLayout)findViewById(R.id.choose_store_fill_lay);
        choose_store_fill_area_lin=(LinearLayout)findViewById(R.id.choose_store_fill_area_lin);
        choose_store_fill_area_lay=(LinearLayout)findViewById(R.id.choose_store_fill_area_lay);
        choose_store_lin_ome=(LinearLayout)findViewById(R.id.choose_store_lin_ome);
        shopType=getIntent().getStringExtra("ShopType");
        // Without a hall extra the "off" label stays shown and chooseHall stays null until one is
        // picked.
        if (getIntent().getSerializableExtra("chooseHall")==null){

        }else {
            chooseHall=(ChooseHall)getIntent().getSerializableExtra("chooseHall");
            choose_store_cominfo_off.setVisibility(View.GONE);
            choose_store_cominfo_on.setVisibility(View.VISIBLE);
            // An empty logo URL falls back to a built-in drawable for HallType 0, 1 or 2, and any
            // other type leaves the image view as laid out. A non-empty URL is loaded by the
            // shared image loader.
            if (TextUtils.isEmpty(chooseHall.HallLog)){
                if (chooseHall.HallType==0){
                    choose_store_com_ico.setImageResource(R.drawable.ic_ifs_logo);
                }else if (chooseHall.HallType==1){
                    choose_store_com_ico.setImageResource(R.drawable.ic_poc_logo);
                }else if (chooseHall.HallType==2){
                    choose_store_com_ico.setImageResource(R.drawable.ic_voc_logo);
                }
            }else {
                GalritraCenter.getInstance().helper.setOconnectDefaultImage(chooseHall.HallLog, choose_store_com_ico, ImageLoader.getInstance(),
                        ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            }
            choose_store_comname.setText(chooseHall.HallName);
        }
    }

    @Override
    protected void initVoid() {
        choose_store_fill_btn.setOnClickListener(onClickListener);
        choose_store_cominfo.setOnClickListener(onClickListener);
        // Type "2" forms have no images, address or area, so those sections are hidden and no
        // image adapter is created.
        if (shopType.equals("2")){
            choose_store_image_grid.setVisibility(View.GONE);
            choose_store_fill_lin.setVisibility(View.GONE);
            choose_store_fill_lay.setVisibility(View.GONE);
            choose_store_fill_area_lin.setVisibility(View.GONE);
            choose_store_fill_area_lay.setVisibility(View.GONE);
            choose_store_lin_ome.setVisibility(View.GONE);
        }else {
            // The counter starts at zero of the ten-image limit set on the adapter below.
            choose_store_image_size.setText("0"+"/"+"10");
            adapter= new SendImageAdapter(pathList,this,new Handler()){
                @Override
                public void onclickDeletePhoto(int id) {
                    pathList.remove(id);
                    notifyDataSetChanged();
                    choose_store_image_size.setText(pathList.size()+"/"+"10");
                }
            };
            adapter.setMaxSize(10);
            choose_store_image_grid.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
         // Both the system back key and the navigation back button go through backDialog, so the
         // screen closes only after confirmation.
         backDialog();
    }

    @Override
    protected void onNavBackBtnClick() {
        backDialog();
    }

    @Override
    protected int mainLayout() {
        return R.layout.choose_store_fill_layout;
    }
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.choose_store_cominfo:
                    // Opens the hall picker with this form's shop type; the chosen hall comes back
                    // under request code STORETOP.
                    Intent intent=new Intent(context,ChooseStoreTopActivity.class);
                    intent.putExtra("type", shopType);
                    startActivityForResult(intent, STORETOP);
                    break;
                case R.id.choose_store_fill_btn:
                    // Nothing is sent unless validation passes; buttonState has already shown the
                    // reason as a toast.
                    if (buttonState()){
                        showProgressDialog(getString(R.string.footer_loading_text));
                        // Cancels an earlier submission that is still running, so only the newest
                        // one delivers a result and finishes the screen.
                        if(mSubscription!=null){
                            mSubscription.unsubscribe();
                        }
                        if (shopType.equals("1")){
                            List<Observable<List<String>>>uploadObservables=new ArrayList<>();
                            // Builds one upload per image path, each mapping its response to the
                            // returned string list. Nothing is sent until the chain below is
                            // subscribed.
                            for (String filePath: pathList){
                                Observable<List<String>> observable=RestAPI.getInstance().uploadFileService()
                                        .uploadImage(RequestBody.create(MediaType.parse("multipart/form-data"),new File(filePath)))
                                        .map(new Func1<ResponseData<List<String>>, List<String>>() {
                                            @Override
                                            public List<String> call(ResponseData<List<String>> listResponseData) {
                                                return listResponseData.data;
                                            }
                                        });
                                uploadObservables.add(observable);
                            }
                            Observable<List<String>> allObservable;
                            // zip over no sources completes without emitting, which would skip the
                            // join call, so an empty list is emitted directly instead.
                            if (uploadObservables.isEmpty()){
                                List<String>emptyList=new ArrayList<>();
                                allObservable=Observable.just(emptyList);
                            }else {
                                // zip waits for every upload and passes their lists in the order
                                // of pathList, so the merged list keeps image order. For example,
                                // uploads returning [a] and [b] give [a, b]. A failed upload goes
                                // to the error handler and the join call is not made.
                                allObservable=Observable.zip(uploadObservables, new FuncN<List<String>>() {
                                    @Override
                                    public List<String> call(Object... args) {
                                        List<String> list=new ArrayList<>();
                                        for (Object object:args){
                                            list.addAll((List<String>)object);
                                        }
                                        return list;
                                    }
                                });
                            }
                            // Sends the join request once the uploads finish. The image strings
                            // are comma-joined, so [a, b] becomes "a,b", and a null or empty list
                            // is sent as null. The uploads and the join call run on the io
                            // scheduler, and results arrive on the main thread, where dialogs and
                            // activities are touched.
                            mSubscription=allObservable.flatMap(new Func1<List<String>, Observable<ResponseData<Object>>>() {
                                @Override
                                public Observable<ResponseData<Object>> call(List<String> strings) {
                                    return RestAPI.getInstance().galriTraService().ApplicationTojoin(getLoginInfo().userID,shopType,
                                            chooseHall.HallID+"",choose_store_fill_people.getText().toString(),
                                            choose_store_fill_phone.getText().toString(),choose_store_fill_email.getText().toString(),
                                            strings==null||strings.isEmpty()?null:TextUtils.join(",",strings),
                                            choose_store_fill_addr.getText().toString(),choose_store_fill_area.getText().toString());
                                }
                            })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<ResponseData<Object>>() {
                                        @Override
                                        public void call(ResponseData<Object> objectResponseData) {
                                            hideProgressDialog();
                                            // State code 0 means accepted: the status screen opens
                                            // with the shop type and this form closes. Any other
                                            // code shows the server message and keeps the form.
                                            if (objectResponseData.state.code==0){
                                                startActivity(new Intent(context,ChooseStoreStateActivity.class).putExtra("shopType",shopType));
                                                finish();
                                            }else {
                                                StringsApp.getInstance().showToast(objectResponseData.state.message);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // Errors dismiss the progress dialog and show the
                                            // error, and the form stays filled so the user can
                                            // resubmit.
                                            hideProgressDialog();
                                            // Falls back to toString when the throwable has no
                                            // message, so the toast still names the exception
                                            // type.
                                            showToast(throwable.getMessage()==null?throwable.toString():throwable.getMessage());
                                        }
                                    });
                        }else {
                            // Type "2" submits directly, with empty strings for images, address
                            // and area, in the same argument order as the upload path.
                            mSubscription=RestAPI.getInstance().galriTraService().ApplicationTojoin(getLoginInfo().userID,shopType,
                                    chooseHall.HallID+"",choose_store_fill_people.getText().toString(),
                                    choose_store_fill_phone.getText().toString(),choose_store_fill_email.getText().toString(),
                                    "",
                                    "","")
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<ResponseData<Object>>() {
                                        @Override
                                        public void call(ResponseData<Object> objectResponseData) {
                                            hideProgressDialog();
                                            // Same result handling as the upload path.
                                            if (objectResponseData.state.code==0){
                                                startActivity(new Intent(context,ChooseStoreStateActivity.class).putExtra("shopType",shopType));
                                                finish();
                                            }else {
                                                StringsApp.getInstance().showToast(objectResponseData.state.message);
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            // On this path a failure only hides the progress
                                            // dialog; no message is shown and the form stays as
                                            // entered.
                                            hideProgressDialog();
                                        }
                                    });
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Returns true only when the form can be sent; otherwise it shows a toast for the first rule
     * broken. Type "1" needs a hall, at least one image and all five text fields, while other
     * types need a hall, person, phone and email. The phone must then have at least six
     * characters, so "12345" is refused, and the email must pass isEmail.
     */
    private boolean buttonState(){
        boolean button=false;
        if (shopType.equals("1")){
            if(chooseHall==null||pathList.size()==0||TextUtils.isEmpty(choose_store_fill_people.getText().toString())||
                    TextUtils.isEmpty(choose_store_fill_phone.getText().toString())||TextUtils.isEmpty(choose_store_fill_email.getText().toString())||
                    TextUtils.isEmpty(choose_store_fill_addr.getText().toString())||TextUtils.isEmpty(choose_store_fill_area.getText().toString())){
                showToast(getString(R.string.all_text_msg));
            }else {
                if (choose_store_fill_phone.getText().length() < 6){
                    showToast(R.string.chang_pass_hint);
                }else if (!isEmail(choose_store_fill_email.getText().toString())) {
                    showToast(R.string.email_back_ok);
                } else {
                    button=true;
                }
            }
        }else {
            if(chooseHall==null||TextUtils.isEmpty(choose_store_fill_people.getText().toString())||
                    TextUtils.isEmpty(choose_store_fill_phone.getText().toString())||TextUtils.isEmpty(choose_store_fill_email.getText().toString())){
                showToast(getString(R.string.all_text_msg));
            }else {
                if (choose_store_fill_phone.getText().length() < 6){
                    showToast(R.string.chang_pass_hint);
                }else if (! isEmail(choose_store_fill_email.getText().toString())) {
                    showToast(R.string.email_back_ok);
                } else {
                    button=true;
                }
            }
        }
        return button;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 1 results carry image paths under "pathlist". They are appended to the
            // existing paths rather than replacing them, then the adapter and counter are
            // refreshed.
            case 1:
                if (resultCode==Activity.RESULT_OK){
                    pathList.addAll(data.getStringArrayListExtra("pathlist"));
                    adapter.setList(pathList);
                    choose_store_image_size.setText(pathList.size() + "/" + "10");
                }
                break;
            case STORETOP:
                if (resultCode==Activity.RESULT_OK){
                    // The picker returns the hall under the "ChooseHall" key, and the display is
                    // refreshed the same way as for a hall from the launch extras.
                    chooseHall=(ChooseHall)data.getSerializableExtra("ChooseHall");
                    if(chooseHall!=null){
                        choose_store_cominfo_off.setVisibility(View.GONE);
                        choose_store_cominfo_on.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(chooseHall.HallLog)){
                            if (chooseHall.HallType==0){
                                choose_store_com_ico.setImageResource(R.drawable.ic_ifs_logo);
                            }else if (chooseHall.HallType==1){
                                choose_store_com_ico.setImageResource(R.drawable.ic_poc_logo);
                            }else if (chooseHall.HallType==2){
                                choose_store_com_ico.setImageResource(R.drawable.ic_voc_logo);
                            }
                        }else {
                            GalritraCenter.getInstance().helper.setOconnectDefaultImage(chooseHall.HallLog, choose_store_com_ico, ImageLoader.getInstance(),
                                    ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
                        }
                        choose_store_comname.setText(chooseHall.HallName);
                    }
                }
                break;
        }
    }

    private void backDialog() {
        final AlertDialog deldialog = new AlertDialog.Builder(context).create();
        deldialog.show();
        // The first listener confirms: it closes the dialog and finishes the activity. The second
        // only closes the dialog and keeps the form.
        AlertDialogUtil.setTwoButNoTitleAndTextAlert(deldialog, getString(R.string.choose_store_back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any running upload or join call so its callbacks don't run against a destroyed
        // activity.
        if(mSubscription!=null){
            mSubscription.unsubscribe();
        }
    }
    //邮箱匹配
    public boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\" + ".[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" + ".)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return  m.matches();
    }

}
