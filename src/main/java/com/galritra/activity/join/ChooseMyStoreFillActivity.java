/*
 * Shows an existing application to join a hall, found by joinId, and lets the user either cancel
 * it while it is under review or edit and resubmit it. getStoreData loads the record and sets up
 * the form from its Status and its JoinHallType. Type 1 shows the address and area fields and an
 * image grid, and other types hide them. The submit button either confirms a cancel (cancelDialog,
 * then cancelJoin, then cancelTheAudit) or checks the form with buttonState, uploads only local
 * images and posts ApplicationTojoin. The single mSubscription field holds the latest request,
 * each new request replaces it, and onDestroy unsubscribes it.
 */
package com.galritra.activity.join;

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
import com.galritra.entity.Login;
import com.galritra.entity.MyChooseHall;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.RxBus;
import com.galritra.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * The form starts read-only. It becomes editable through status 4, a successful cancel, or the
 * edit button in the navigation bar. chooseHall is the server record that every handler reads, and
 * some handlers change its HallID and Status.
 */
public class ChooseMyStoreFillActivity extends GalritraBaseSwipeActivity {
    private EditText choose_store_fill_area;
    private EditText choose_store_fill_people;
    private EditText choose_store_fill_phone;
    private EditText choose_store_fill_email;
    private EditText choose_store_fill_addr;
    private MyGridView choose_store_image_grid;
    private Button choose_store_fill_btn;
    private TextView choose_store_image_size;

    private LinearLayout choose_store_cominfo;

    private LinearLayout choose_store_cominfo_on;
    private TextView choose_store_cominfo_off;

    private ImageView choose_store_com_ico;
    private TextView choose_store_comname;
    private ImageView choose_store_fill_state;

    private LinearLayout choose_store_fill_lin;
    private LinearLayout choose_store_fill_lay;
    private LinearLayout choose_store_fill_area_lin;
    private LinearLayout choose_store_fill_area_lay;
    private LinearLayout choose_store_lin_ome;

    /**
     * Holds the last hall returned by ChooseStoreTopActivity. Only its HallID is copied into
     * chooseHall, and chooseHall is what gets submitted.
     */
    private ChooseHall ChooseHallo;
    /**
     * Stays null until getStoreData succeeds with data. The back handlers and the submit button
     * both check it before reading Status.
     */
    private MyChooseHall chooseHall;
    /**
     * Holds remote URLs split from JoinHallImg and local file paths returned under request code 1.
     * The adapter is built on this same list, and its delete callback removes entries from it
     * directly.
     */
    private List<String> pathList = new ArrayList<String>();
    private SendImageAdapter adapter;

    private Context context = this;

    /**
     * The most recent request. It is unsubscribed before a replacement in getStoreData and in the
     * submit path, and again in onDestroy.
     */
    private Subscription mSubscription;

    /**
     * Zero when the intent has no "joinId" extra.
     */
    private int joinId;
    /**
     * Request code for the hall picker, handled in onActivityResult.
     */
    private final int STORETOP = 100;

    /**
     * newphoto and oldphoto are cleared and rebuilt from pathList on every type-1 submit, so old
     * entries from an earlier attempt never leak into the next one.
     */
    private List<String> newphoto = new ArrayList<>();
    private List<String> oldphoto = new ArrayList<>();
    @Override
    protected void initData() {
        super.initData();
        // getIntExtra falls back to 0. A zero id sets the base-class flag nodatafinish, but the
        // request below is still issued with "0".
        joinId = getIntent().getIntExtra("joinId",0);
        if(joinId == 0){
            nodatafinish=true;
        }
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.my_join);

        choose_store_cominfo = (LinearLayout) findViewById(R.id.choose_store_cominfo);

        choose_store_cominfo_on = (LinearLayout) findViewById(R.id.choose_store_cominfo_on);
        choose_store_cominfo_off = (TextView) findViewById(R.id.choose_store_cominfo_off);

        choose_store_image_grid = (MyGridView) findViewById(R.id.choose_store_image_grid);
        // ColorDrawable(0) is fully transparent, which removes the grid's default selection
        // highlight.
        choose_store_image_grid.setSelector(new ColorDrawable(0));

        choose_store_fill_area = (EditText) findViewById(R.id.choose_store_fill_area);
        choose_store_fill_people = (EditText) findViewById(R.id.choose_store_fill_people);
        choose_store_fill_phone = (EditText) findViewById(R.id.choose_store_fill_phone);
        choose_store_fill_email = (EditText) findViewById(R.id.choose_store_fill_email);
        choose_store_fill_addr = (EditText) findViewById(R.id.choose_store_fill_addr);
        choose_store_fill_btn = (Button) findViewById(R.id.choose_store_fill_btn);
        choose_store_image_size = (TextView) findViewById(R.id.choose_store_image_size);

        choose_store_com_ico = (ImageView) findViewById(R.id.choose_store_com_ico);
        choose_store_comname = (TextView) findViewById(R.id.choose_store_comname);

        choose_store_fill_lin  = (LinearLayout) findViewById(R.id.choose_store_fill_lin);
        choose_store_fill_lay  = (LinearLayout) findViewById(R.id.choose_store_fill_lay);
        choose_store_fill_area_lin = (LinearLayout) findViewById(R.id.choose_store_fill_area_lin);
        choose_store_fill_area_lay = (LinearLayout) findViewById(R.id.choose_store_fill_area_lay);
        choose_store_fill_state = (ImageView) findViewById(R.id.choose_store_fill_state);

        choose_store_lin_ome = (LinearLayout) findViewById(R.id.choose_store_lin_ome);

        // The fields start disabled so that a record under review cannot be edited. getStoreData
        // re-enables them only for status 4.
        setEnabled(false);

        // The load runs at the end of initView because its callback writes into the views looked
        // up above.
        getStoreData();
    }

    /**
     * Toggles the hall picker row and the five text fields. Whether the image grid can be edited
     * is controlled separately through adapter.setChooseStore.
     */
    private void setEnabled(Boolean enabled){
        choose_store_cominfo.setEnabled(enabled);
        choose_store_fill_area.setEnabled(enabled);
        choose_store_fill_people.setEnabled(enabled);
        choose_store_fill_phone.setEnabled(enabled);
        choose_store_fill_email.setEnabled(enabled);
        choose_store_fill_addr.setEnabled(enabled);
    }

    @Override
    protected void initVoid() {
        choose_store_fill_btn.setOnClickListener(onClickListener);
        choose_store_cominfo.setOnClickListener(onClickListener);
    }

    @Override
    protected void onNavRightBtnClick() {
        // isoff makes this button act in two steps. The first press enters edit mode and relabels
        // the button no_cancel. The second press finishes the activity without reverting the
        // fields.
        if(isoff){
            finish();
        }else{
            choose_store_fill_btn.setText(getString(R.string.comeback_sub));
            setEnabled(true);
            if(adapter!=null){
                // Uses the same value that getStoreData sets for status 4, the state in which the
                // form is editable.
                adapter.setChooseStore(false);
                adapter.notifyDataSetChanged();
            }
            isoff = true;
            setNavRightBtnVisibility(View.VISIBLE);
            setNavRightBtnText(getString(R.string.no_cancel));
        }
    }

    @Override
    public void onBackPressed() {

        // While the application is under review (Status 1), back leaves directly. In every other
        // case, including when no data has loaded, backDialog asks for confirmation first.
        if(chooseHall!=null&&chooseHall.Status==1){
            finish();
        }else {
            backDialog();
        }
    }

    @Override
    protected void onNavBackBtnClick() {
        // Mirrors onBackPressed so that the navigation back button and the system back key behave
        // the same.
        if(chooseHall!=null&&chooseHall.Status==1){
            finish();
        }else {
            backDialog();
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.choose_store_fill_layout;
    }

    private void getStoreData(){
        // The dialog is hidden in both the success and error callbacks.
        showProgressDialog(getString(R.string.footer_loading_text));

        // Dropping any earlier load ensures that only one response writes into the views.
        if (mSubscription!=null)
            mSubscription.unsubscribe();
        // The response is observed on the main thread because the callback updates views directly.
        mSubscription = RestAPI.getInstance().galriTraService().GetMyJoinHallInfo(joinId+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<MyChooseHall>>() {
                               @Override
                               public void call(ResponseData<MyChooseHall> objectResponseData) {
                                   hideProgressDialog();
                                   // A code of 0 means success. Any other code shows
                                   // state.message. Success with null data leaves the form in its
                                   // initial disabled state.
                                   if (objectResponseData.state.code == 0) {
                                       chooseHall = objectResponseData.data;
                                       if (null!=chooseHall){
                                           choose_store_fill_state.setVisibility(View.VISIBLE);
                                           // Status 1 shows the review badge and turns the button
                                           // into a cancel action. Status 3 shows the not_through
                                           // badge plus an edit icon that leads to
                                           // onNavRightBtnClick. Status 4 hides the badge and
                                           // enables the form. Any other status keeps the badge
                                           // visible with whatever image the layout gives it.
                                           if(chooseHall.Status == 1){
                                               choose_store_fill_state.setImageResource(R.drawable.the_review);
                                               choose_store_fill_btn.setText(getString(R.string.cancel_the_application));
                                           }else if(chooseHall.Status == 3){
                                               choose_store_fill_state.setImageResource(R.drawable.not_through);
                                               setNavRightBtnVisibility(View.VISIBLE);
                                               setNavRightBtnImageRes(R.drawable.icon_edit);
                                           }else if(chooseHall.Status == 4){
                                               choose_store_fill_state.setVisibility(View.GONE);
                                               choose_store_fill_btn.setText(getString(R.string.comeback_sub));
                                               setEnabled(true);
                                           }
                                           choose_store_cominfo_off.setVisibility(View.GONE);
                                           choose_store_cominfo_on.setVisibility(View.VISIBLE);
                                           // With no logo URL, a bundled logo is chosen by
                                           // HallType 0, 1 or 2. Any other HallType keeps the
                                           // layout's default image.
                                           if (TextUtils.isEmpty(chooseHall.HallLog)) {
                                               if (chooseHall.HallType == 0) {
                                                   choose_store_com_ico.setImageResource(R.drawable.ic_ifs_logo);
                                               } else if (chooseHall.HallType == 1) {
                                                   choose_store_com_ico.setImageResource(R.drawable.ic_poc_logo);
                                               } else if (chooseHall.HallType == 2) {
                                                   choose_store_com_ico.setImageResource(R.drawable.ic_voc_logo);
                                               }
                                           } else {
                                               GalritraCenter.getInstance().helper.setOconnectDefaultImage(chooseHall.HallLog, choose_store_com_ico, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
                                           }
                                           choose_store_comname.setText(chooseHall.HallName);

                                           // Only type 1 collects an address, an area and photos.
                                           // The else branch hides every section that holds them.
                                           if(chooseHall.JoinHallType == 1){
                                               choose_store_fill_addr.setText(chooseHall.JoinHallAddress);
                                               choose_store_fill_area.setText(chooseHall.JoinHallSize);
                                               // Arrays.asList is fixed-size, so the entries are
                                               // copied into the mutable pathList that the delete
                                               // callback changes. For example, "a.jpg,b.jpg" adds
                                               // two paths.
                                               List<String> photo_list = Arrays.asList(TextUtils.split(chooseHall.JoinHallImg, ","));
                                               for(String path : photo_list){
                                                   pathList.add(path);
                                               }
                                               // The adapter is an anonymous subclass, so deletions
                                               // update pathList and the counter label in this
                                               // activity. The Handler is created on the main
                                               // thread because the callback runs there.
                                               adapter = new SendImageAdapter(pathList,ChooseMyStoreFillActivity.this, new Handler()){
                                                   @Override
                                                   public void onclickDeletePhoto(int position) {
                                                       pathList.remove(position);
                                                       notifyDataSetChanged();
                                                       // Shows the remaining count out of the cap of 10.
                                                       // For example, deleting one of 3 images shows
                                                       // "2/10".
                                                       choose_store_image_size.setText(pathList.size() + "/" + 10);
                                                   }
                                               };
                                               // Status 4 passes false, the value also used once
                                               // the form becomes editable. Any other status passes
                                               // true.
                                               if(chooseHall.Status == 4){
                                                   adapter.setChooseStore(false);
                                               }else{
                                                   adapter.setChooseStore(true);
                                               }
                                               // The cap of 10 matches the "/10" counter shown in
                                               // both the delete callback and onActivityResult.
                                               adapter.setMaxSize(10);
                                               choose_store_image_grid.setAdapter(adapter);
                                           }else{
                                               // For non-type-1 halls the submit path sends empty
                                               // strings for images, address and area, so these
                                               // sections are never read.
                                               choose_store_image_grid.setVisibility(View.GONE);
                                               choose_store_fill_lin.setVisibility(View.GONE);
                                               choose_store_fill_lay.setVisibility(View.GONE);
                                               choose_store_fill_area_lin.setVisibility(View.GONE);
                                               choose_store_fill_area_lay.setVisibility(View.GONE);
                                               choose_store_lin_ome.setVisibility(View.GONE);
                                           }
                                           // The contact fields are filled for every hall type.
                                           // Both branches of buttonState validate them.
                                           choose_store_fill_people.setText(chooseHall.RealName);
                                           choose_store_fill_phone.setText(chooseHall.Mobiel);
                                           choose_store_fill_email.setText(chooseHall.Email);

                                       }
                                   } else {
                                       StringsApp.getInstance().showToast(objectResponseData.state.message);
                                   }

                               }
                           }
                        , new Action1<Throwable>() {
                               // Errors close the progress dialog and show the error message to
                               // the user.
                               @Override
                               public void call(Throwable throwable) {
                                hideProgressDialog();
                                StringsApp.getInstance().showToast(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                               }
                           }
        );
    }
    /**
     * Reached only through cancelJoin after the user confirms, and cancelJoin has already shown
     * the progress dialog. The cancel uses chooseHall.ID rather than joinId.
     */
    private void cancelTheAudit(){
        mSubscription = RestAPI.getInstance().galriTraService().CancelJoinHallInfo(chooseHall.ID+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<String>>() {

                               @Override
                               public void call(ResponseData<String> objectResponseData) {
                                   hideProgressDialog();
                                   if (objectResponseData.state.code == 0) {
                                       // A successful cancel puts the screen into the same
                                       // editable state as a loaded status 4. The badge is hidden,
                                       // the images and fields become editable, and Status is set
                                       // to 4 so the button submits and back asks for
                                       // confirmation.
                                       choose_store_fill_state.setVisibility(View.GONE);
                                       if(chooseHall.JoinHallType == 1){
                                           adapter.setChooseStore(false);
                                           adapter.notifyDataSetChanged();
                                       }
                                       setEnabled(true);

                                       chooseHall.Status = 4;
                                       choose_store_fill_btn.setText(getString(R.string.comeback_sub));
                                       // The response data is parsed as an integer into the stored
                                       // login's HallType and saved. Then "refresh" is posted on
                                       // RxBus for any subscriber listening for that string.
                                       Login mLogin  = getNewLoginInfo();
                                       if(mLogin!=null){
                                           mLogin.HallType = Integer.parseInt(objectResponseData.data);
                                       }
                                       GalriTraCommon.saveLoginResult(ChooseMyStoreFillActivity.this,mLogin);
                                       RxBus.getDefault().send("refresh");
                                   } else {
                                       StringsApp.getInstance().showToast(objectResponseData.state.message);
                                   }

                               }
                           }
                        , new Action1<Throwable>() {
                               @Override
                               public void call(Throwable throwable) {
                                // Unlike the other requests, a failure here only hides the dialog
                                // and shows no message.
                                hideProgressDialog();
                               }
                           }
        );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // STORETOP (100) returns a ChooseHall from the hall picker. Code 1 returns a "pathlist"
        // extra of newly picked image paths.
        switch (requestCode){
        case STORETOP:
            if(resultCode==RESULT_OK){
                ChooseHallo = (ChooseHall) data.getSerializableExtra("ChooseHall");
                if(ChooseHallo!=null){
                    choose_store_cominfo_off.setVisibility(View.GONE);
                    choose_store_cominfo_on.setVisibility(View.VISIBLE);
                    GalritraCenter.getInstance().helper.setOconnectDefaultImage(ChooseHallo.HallLog, choose_store_com_ico,ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
                    choose_store_comname.setText(ChooseHallo.HallName);
                    // Only HallID is copied. The name and logo shown come from ChooseHallo, but
                    // chooseHall.HallName, which buttonState checks, keeps the loaded value.
                    chooseHall.HallID = ChooseHallo.HallID;
                }
            }
            break;
        case 1:
            if(resultCode==RESULT_OK){
                // New paths are appended after the existing ones. For example, 2 loaded images
                // plus 3 picked ones gives "5/10".
                pathList.addAll(data.getStringArrayListExtra("pathlist"));
                adapter.setList(pathList);
                choose_store_image_size.setText(pathList.size()+"/10");
            }
            break;
        default:
            break;
        }
    }

    /**
     * A single listener serves both the hall picker row and the submit button, telling them apart
     * by view id.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View onclicklistener) {
            int id = onclicklistener.getId();
            if (id == R.id.choose_store_cominfo) {
                Intent intent = new Intent(context, ChooseStoreTopActivity.class);
                // Passes the application's JoinHallType as "type". The chosen hall comes back
                // through onActivityResult under STORETOP.
                intent.putExtra("type",chooseHall.JoinHallType);
                startActivityForResult(intent, STORETOP);
            } else if (id == R.id.choose_store_fill_btn) {
                // buttonState shows its own message when the form is invalid, so nothing is sent
                // or unsubscribed in that case. Otherwise the previous request is dropped before a
                // new one replaces it.
                if(chooseHall != null && buttonState()){
                    if (null != mSubscription)
                        mSubscription.unsubscribe();
                    // Under review, the button is labelled cancel_the_application, so it asks for
                    // confirmation. Every other status submits the form.
                    if(chooseHall.Status == 1){
                        cancelDialog();
                    }else{
                        showProgressDialog(getString(R.string.footer_loading_text));
                        if(chooseHall.JoinHallType == 1){
                            oldphoto.clear();
                            newphoto.clear();
                            // Remote URLs are already uploaded; only local files need uploading
                            for(String imagepath : pathList){
                                // A path counts as already uploaded if it contains either scheme
                                // anywhere, and anything else is treated as a local file.
                                if(imagepath.contains("http://") || imagepath.contains("https://")){
                                    oldphoto.add(imagepath);
                                }else{
                                    newphoto.add(imagepath);
                                }
                            }

                            // Each local file gets one upload Observable, and each one maps its
                            // response to the list of strings in data.
                            List<Observable<List<String>>> observables = new ArrayList<>();
                            for (final String photo : newphoto) {
                                observables.add(RestAPI.getInstance().uploadFileService().uploadImage(RequestBody.create(MediaType.parse("multipart/form-data"), new File(photo))).map(new Func1<ResponseData<List<String>>, List<String>>() {
                                    @Override
                                    public List<String> call(ResponseData<List<String>> listResponseData) {
                                        return listResponseData.data;
                                    }
                                }));
                            }

                            Observable<List<String>> photosObservable;
                            // With no local files, an empty list is emitted so the flatMap below
                            // still runs once. This happens, for example, when every image is a
                            // remote URL.
                            if (observables.isEmpty()) {
                                List<String> photos = new ArrayList<>();
                                photosObservable = Observable.just(photos);
                            }else {
                                // zip waits until every upload has emitted and combines the
                                // results in the order of newphoto, not in the order the uploads
                                // finish. If any upload fails, the whole chain errors, the progress
                                // dialog is hidden and the error message is shown to the user.
                                photosObservable = Observable.zip(observables, new FuncN<List<String>>() {
                                    @Override
                                    public List<String> call(Object... args) {
                                        // The per-upload lists are concatenated in order. For
                                        // example, uploads returning [u1] and [u2] give [u1, u2].
                                        List<String> list = new ArrayList<>();
                                        for (Object object : args) {
                                            List<String> curlist = (List<String>) object;
                                            list.addAll(curlist);
                                        }
                                        return list;
                                    }
                                });
                            }
                            // Existing URLs are appended after the uploaded ones. For example,
                            // newphoto [a] and oldphoto [h1] send "ua,h1", where ua is a's
                            // returned URL. An empty list sends null instead of a joined string.
                            mSubscription = photosObservable.flatMap(new Func1<List<String>, Observable<ResponseData<Object>>>() {
                                        @Override
                                        public Observable<ResponseData<Object>> call(List<String> strings) {
                                            strings.addAll(oldphoto);
                                            return RestAPI.getInstance().galriTraService().ApplicationTojoin(getLoginInfo().userID, chooseHall.JoinHallType + "", chooseHall.HallID + "", choose_store_fill_people.getText().toString(), choose_store_fill_phone.getText().toString(), choose_store_fill_email.getText().toString(), strings != null && !strings.isEmpty() ? TextUtils.join(",", strings) : null, choose_store_fill_addr.getText().toString(), choose_store_fill_area.getText().toString());
                                        }
                                    }
                            )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action1<ResponseData<Object>>() {
                                                   @Override
                                                   public void call(ResponseData<Object> objectResponseData) {
                                                       hideProgressDialog();
                                                       // On success the state screen opens with the hall
                                                       // type, and this activity finishes so back does not
                                                       // return to the submitted form.
                                                       if (objectResponseData.state.code == 0) {

                                                            Intent intent = new Intent(context, ChooseStoreStateActivity.class);
                                                            startActivity(intent.putExtra("shopType",chooseHall.JoinHallType));
                                                            finish();
                                                       } else {
                                                           StringsApp.getInstance().showToast(objectResponseData.state.message);
                                                       }

                                                   }
                                               }
                                            , new Action1<Throwable>() {
                                                   @Override
                                                   public void call(Throwable throwable) {
                                                       hideProgressDialog();
                                                       StringsApp.getInstance().showToast(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                                                   }
                                               }
                                            );
                        }else{
                            // Non-type-1 halls have no images, address or area, so the application
                            // is sent directly with empty strings for those fields and no upload
                            // step.
                            mSubscription = RestAPI.getInstance().galriTraService().ApplicationTojoin(getLoginInfo().userID, chooseHall.JoinHallType + "", chooseHall.HallID + "", choose_store_fill_people.getText().toString(), choose_store_fill_phone.getText().toString(), choose_store_fill_email.getText().toString(), "", "", "").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<Object>>() {
                                               @Override
                                               public void call(ResponseData<Object> objectResponseData) {
                                                   hideProgressDialog();
                                                   if (objectResponseData.state.code == 0) {
                                                       Intent intent = new Intent(context, ChooseStoreStateActivity.class);
                                                       startActivity(intent.putExtra("shopType",chooseHall.JoinHallType));
                                                       finish();
                                                   } else {
                                                       StringsApp.getInstance().showToast(objectResponseData.state.message);
                                                   }

                                               }
                                           }, new Action1<Throwable>() {
                                               @Override
                                               public void call(Throwable throwable) {
                                                   hideProgressDialog();
                                                   StringsApp.getInstance().showToast(throwable.getMessage() != null ? throwable.getMessage() : throwable.toString());
                                               }
                                           }
                            );
                        }
                    }
                }
            }
        }
    };

    /**
     * Asks before leaving. The first listener dismisses and finishes the activity, and the second
     * only dismisses the dialog.
     */
    private void backDialog(){
        final AlertDialog deldialog = new AlertDialog.Builder(context).create();
        deldialog.show();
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
    /**
     * Asks before cancelling. Only the first listener goes on to cancelJoin, and the second just
     * closes the dialog.
     */
    private void cancelDialog(){
        final AlertDialog deldialog = new AlertDialog.Builder(context).create();
        deldialog.show();
        AlertDialogUtil.setTwoButNoTitleAndTextAlert(deldialog, getString(R.string.is_cancel_join),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                        cancelJoin();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deldialog.dismiss();
                    }
                });
    }

    /**
     * Shows the progress dialog that cancelTheAudit's callbacks later hide.
     */
    private void cancelJoin(){
        showProgressDialog(getString(R.string.footer_loading_text));
        cancelTheAudit();
    }

    /**
     * Stays false until the edit button has been pressed once, and decides what the next press of
     * that button does.
     */
    private boolean isoff = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest subscription is held, so this stops whichever request is still running
        // when the screen closes.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Type 1 requires a hall name, at least one image and all five text fields. Other types
     * require a hall name plus name, phone and email. After that, the phone must have at least 6
     * characters and the email must pass isEmail. The first failing check shows its message and
     * returns false. For example, a phone of "12345" has length 5, which is below 6, so
     * chang_pass_hint is shown.
     */
    private boolean buttonState(){
        boolean isbutton;
        if(chooseHall.JoinHallType == 1){
            if(TextUtils.isEmpty(chooseHall.HallName)||pathList.size()==0||TextUtils.isEmpty(choose_store_fill_people.getText().toString())
                    ||TextUtils.isEmpty(choose_store_fill_phone.getText().toString())
                    ||TextUtils.isEmpty(choose_store_fill_email.getText().toString())
                    ||TextUtils.isEmpty(choose_store_fill_addr.getText().toString())
                    ||TextUtils.isEmpty(choose_store_fill_area.getText().toString())){
                showToast(getString(R.string.all_text_msg));

                isbutton = false;
            }else if(choose_store_fill_phone.getText().length()<6){
                showToast(R.string.chang_pass_hint);
                isbutton = false;
            }else if(!isEmail(choose_store_fill_email.getText().toString())){
                showToast(R.string.email_back_ok);
                isbutton = false;
            }else{
                isbutton = true;
            }
        }else{
            // Address, area and images are not required for these types because they are hidden
            // and sent as empty strings.
            if(TextUtils.isEmpty(chooseHall.HallName)
                    ||TextUtils.isEmpty(choose_store_fill_people.getText().toString())
                    ||TextUtils.isEmpty(choose_store_fill_phone.getText().toString())
                    ||TextUtils.isEmpty(choose_store_fill_email.getText().toString())){
                showToast(getString(R.string.all_text_msg));
                isbutton = false;
            }else if(choose_store_fill_phone.getText().length()<6){
                showToast(R.string.chang_pass_hint);
                isbutton = false;
            }else if(!isEmail(choose_store_fill_email.getText().toString())){
                showToast(R.string.email_back_ok);
                isbutton = false;
            }else{
                isbutton = true;
            }
        }
        return isbutton;
    }
    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }
}
