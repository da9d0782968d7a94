/*
 * Wires up the extra-actions panel of a chat screen. init() looks up each panel button in the
 * owning ChatMainActivity, registers this object as their click listener and decides whether the
 * order and vote rows show. onClick() turns each tap into an activity launch, often with
 * startActivityForResult so the result returns to that activity. One shared instance lives in a
 * static field: getInstance() swaps in the current activity and chat data, and clear() drops it
 * only when called from the activity it is bound to. In a one-to-one chat with a non-system user,
 * the order row stays hidden until an asynchronous lookup returns a non-zero hall id.
 */
package com.galritra.activity.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.galritra.ContactsNewTab;
import com.galritra.LocationActivity;
import com.galritra.R;
import com.galritra.SendFileActivity;
import com.galritra.activity.ChooseProductActivity;
import com.galritra.activity.vote.VoteListActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.FeatureFunction;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.RestAPI;
import com.galritra.util.StringHelper;

import java.io.File;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ChatMainExper implements View.OnClickListener {

    /**
     * Shared singleton; it keeps a reference to the last activity passed in until clear() sets it
     * back to null.
     */
    private static ChatMainExper chatMainExper;
    private View mOrderLayout;
    private String mRoomName;
    /**
     * Owning chat activity, which supplies the views, hideExpra(), showToast() and the
     * CARMRE_GETNAME field used by the camera path.
     */
    private ChatMainActivity context;
    private GalritraCenter center = GalritraCenter.getInstance();
    /**
     * A value of 1 is treated as a room chat by init() and by the product target, while the order
     * click requires exactly 0.
     */
    private int isRoom;
    private Login fCustomerVo;

    /**
     * Hall id from getHallId(); 0 means none, which keeps the order row hidden and makes its click
     * do nothing.
     */
    private long hallId;

    private ChatMainExper(ChatMainActivity context, int isRoom, Login fCustomerVo,String mRoomName){
        this.context = context;
        this.isRoom = isRoom;
        this.fCustomerVo = fCustomerVo;
        this.mRoomName = mRoomName;
    }

    /**
     * Reuses the existing instance and overwrites all four fields with the new values. Only the
     * first call uses the constructor; hallId and mOrderLayout carry over from the earlier use
     * until init() resets them.
     */
    public static ChatMainExper getInstance(ChatMainActivity context, int isRoom, Login fCustomerVo,String mRoomName){
        if (chatMainExper == null){
            chatMainExper = new ChatMainExper(context,isRoom,fCustomerVo,mRoomName);
        }
        else
        {
            chatMainExper.setContext(context);
            chatMainExper.setIsRoom(isRoom);
            chatMainExper.setfCustomerVo(fCustomerVo);
            chatMainExper.setmRoomName(mRoomName);
        }
        return chatMainExper;
    }
    public void setContext(ChatMainActivity context) {
        this.context = context;
    }
    public void setIsRoom(int isRoom) {
        this.isRoom = isRoom;
    }
    public void setfCustomerVo(Login fCustomerVo) {
        this.fCustomerVo = fCustomerVo;
    }
    public void setmRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
    }

    public void init(){
        // Reset first so a hall id from a previous chat cannot carry through the reused singleton
        // before the new lookup answers.
        hallId = 0;

        // 图片
        Button mGalleryBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_picture);
        mGalleryBtn.setOnClickListener(this);
        // 摄像头
        Button mCameraBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_camera);
        mCameraBtn.setOnClickListener(this);
        // 文件
        Button mFileBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_file);
        mFileBtn.setOnClickListener(this);

        // 位置
        Button mLocationBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_location);
        mLocationBtn.setOnClickListener(this);

        // 订单
        Button mOrderBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_order);
        mOrderLayout = context.findViewById(R.id.chat_box_expra_btn_order_layout);
        mOrderBtn.setOnClickListener(this);

        // 产品
        Button mProductBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_product);
        mProductBtn.setOnClickListener(this);
        // 名片
        Button mCardBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_card);
        mCardBtn.setOnClickListener(this);

        //娱乐秀
        RelativeLayout video_layout = (RelativeLayout) context.findViewById(R.id.chat_box_expra_btn_vedio_layout);
        Button mVideoBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_vedio);
        // INVISIBLE keeps the video row's space in the layout, unlike the GONE used for the order
        // and vote rows.
        video_layout.setVisibility(View.INVISIBLE);
        mVideoBtn.setOnClickListener(this);

        Button mVoteBtn = (Button) context.findViewById(R.id.chat_box_expra_btn_vote);
        View mVoteLayout = context.findViewById(R.id.chat_box_expra_btn_vote_layout);
        mVoteBtn.setOnClickListener(this);
        // Room chats show vote instead of order. The order row is hidden in every branch, and only
        // the getHallId() callback can reveal it.
        if(isRoom == 1){
            mOrderLayout.setVisibility(View.GONE);
            mVoteLayout.setVisibility(View.VISIBLE);
        }else{
            mVoteLayout.setVisibility(View.GONE);
            // The lookup is skipped for system users, so their chats never show the order row;
            // fCustomerVo must be non-null here.
            if(!GalritraCenter.getInstance().helper.isSystemUser(fCustomerVo.userID)) {
                mOrderLayout.setVisibility(View.GONE);
                getHallId();
            }else{
                mOrderLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Picture, camera, card, product and (on success) order collapse the panel, while file,
        // location and vote leave it open.
        switch (v.getId()) {
            // 图片
            case R.id.chat_box_expra_btn_picture:
                getImageFromGallery();
                context.hideExpra();
                break;
            // 摄像头
            case R.id.chat_box_expra_btn_camera:
                getImageFromCamera();
                context.hideExpra();
                break;
            // 文件
            case R.id.chat_box_expra_btn_file:
                Intent intent = new Intent(context,
                        SendFileActivity.class);
                // The picked file comes back to ChatMainActivity.onActivityResult under request
                // code 2202.
                context.startActivityForResult(intent, 2202);
                break;
            // 位置
            case R.id.chat_box_expra_btn_location:
                Intent mLocationIntent = new Intent(context,
                        LocationActivity.class);
                context.startActivityForResult(mLocationIntent,
                        ChatMainActivity.RESQUEST_CODE);
                break;
            // 名片
            case R.id.chat_box_expra_btn_card:
                // The recorded operation code depends only on isRoom: 0 selects the first string
                // and any other value the second.
                if (isRoom == 0) {
                    center.helper.putOperationToSp("300101");
                } else {
                    center.helper.putOperationToSp("400101");
                }
                context.hideExpra();
                // The contact picker opens only when the partner uid is non-empty, but the panel
                // was already hidden either way.
                if (!StringHelper.isNullOrEmpty(fCustomerVo.uid)) {
                    Intent mIntent_card = new Intent(context,
                            ContactsNewTab.class);
                    mIntent_card.putExtra("type", 1);
                    mIntent_card.putExtra("chatWithUid", fCustomerVo.uid);
                    mIntent_card.putExtra("isRoom", isRoom);
                    context.startActivity(mIntent_card);
                }
                break;
            case R.id.chat_box_expra_btn_product:
                if (isRoom == 0) {
                    center.helper.putOperationToSp("300201");
                } else {
                    center.helper.putOperationToSp("400201");
                }
                Intent mProductIntent = new Intent(context, ChooseProductActivity.class);
                // Rooms are addressed by room name and other chats by the partner's uid; for
                // example, isRoom 1 sends mRoomName as toId.
                if (isRoom == 1) {
                    mProductIntent.putExtra("toId", mRoomName);
                } else {
                    mProductIntent.putExtra("toId", fCustomerVo.uid);
                }
                mProductIntent.putExtra("isRoom", isRoom);
                context.hideExpra();
                context.startActivity(mProductIntent);
                break;
            case R.id.chat_box_expra_btn_order:
                // Both checks matter because the button can be tapped while hallId is still 0, for
                // example before the lookup answers; such a tap is ignored and the panel stays
                // open.
                if (isRoom == 0 && hallId != 0) {
                    Intent mProIntent = new Intent(context, HallDetailActivity.class);
                    mProIntent.putExtra("hall_id", hallId);
                    context.startActivity(mProIntent);
                    context.hideExpra();
                }

                break;
            case R.id.chat_box_expra_btn_vote:
                Intent intentVoteList = new Intent(context, VoteListActivity.class);
                intentVoteList.putExtra("roomName", fCustomerVo.uid);
                context.startActivity(intentVoteList);
                break;
        }

    }

    /**
     * 从相册获取照片
     */
    private void getImageFromGallery() {
        Intent intentAlbum = new Intent(context,
                GalleryMoreActivity.class);
        // The gallery is given a count of 9 under the image-count key plus the returnpath flag,
        // and its result returns under REQUEST_GET_BITMAP.
        intentAlbum.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 9);
        intentAlbum.putExtra("flag", "returnpath");
        context.startActivityForResult(intentAlbum,
                ChatMainActivity.REQUEST_GET_BITMAP);
    }

    /**
     * 摄像头
     */
    private void getImageFromCamera() {
        Intent intent = new Intent();
        // When the stock camera package is installed, the capture intent is pinned to it;
        // otherwise any app handling ACTION_IMAGE_CAPTURE can answer.
        Intent intent_camera = context.getPackageManager()
                .getLaunchIntentForPackage("com.android.camera"); // 调起系统相机
        if (intent_camera != null) {
            intent.setPackage("com.android.camera");
        }
        intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        // The generated name is stored on the activity before launch, so it is still available
        // there after this method returns.
        context.CARMRE_GETNAME = FeatureFunction.getPhotoFileName();
        // 新建存储目录
        if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory()
                + "/OChat/")) {

            // If the folder cannot be created, no camera is launched, yet onClick still hides the
            // panel afterwards.
            File out = new File(Environment.getExternalStorageDirectory()
                    + "/OChat/", context.CARMRE_GETNAME);
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            context.startActivityForResult(intent,
                    ChatMainActivity.REQUEST_GET_IMAGE_BY_CAMERA);
        }
    }

    /**
     * Returns quietly when init() has not yet found the order row.
     */
    public void setOrderGone(){
        if(context == null || mOrderLayout == null){
            return;
        }
        mOrderLayout.setVisibility(View.GONE);
    }

    /**
     * Although an instance method, it works on the static field. It clears the shared instance
     * only if it is unbound or bound to this same activity, so an old activity finishing late
     * cannot drop an instance a newer activity has taken over.
     */
    public void clear(ChatMainActivity context){
        if(chatMainExper == null){
            return;
        }
        if(chatMainExper.context != null && chatMainExper.context != context){
            return;
        }
        chatMainExper = null;
    }

    private void getHallId(){
        // The request runs on the IO scheduler and both callbacks run on the main thread, where
        // touching the views is allowed.
        RestAPI.getInstance().galriTraService().GetHallIDByUid(fCustomerVo.uid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Long>>() {
                    @Override
                    public void call(ResponseData<Long> longResponseData) {
                        // On a non-zero code, the server message is shown and hallId keeps the 0
                        // that init() set. Visibility is then derived from hallId on both the success
                        // and error paths, on the main thread because of observeOn.
                        if(longResponseData.state.code == 0){
                            hallId = longResponseData.data;
                        }else{
                            context.showToast(longResponseData.state.message);
                        }
                        mOrderLayout.setVisibility(hallId == 0 ? View.GONE : View.VISIBLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On a request failure hallId keeps its current value, normally 0 from
                        // init(), so the row stays hidden.
                        mOrderLayout.setVisibility(hallId == 0 ? View.GONE : View.VISIBLE);
                    }
                });
    }

}
