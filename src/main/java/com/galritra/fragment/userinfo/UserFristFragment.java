/*
 * Builds the first company-detail page from the NewUserInfo set on the base class. onCreateView
 * inflates the layout, initView looks up every view, and initVoid fills them, so userInfo must be
 * set before the view is created. Toggling the follow checkbox sends a follow or unfollow request
 * on a worker thread. The result comes back as a message to handler on the UI side. On success a
 * new friend is stored in the local user table; on failure the checkbox is rolled back with its
 * listener detached. setImageviewLayoutParams separately scales a header image to the screen
 * width.
 */
package com.galritra.fragment.userinfo;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.UserInfoActivity;
import com.galritra.activity.web.CompanyShareWeb;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NewUserInfo;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterImageView;

/**
 * 公司详情首页
 *
 */
public class UserFristFragment extends UserBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private View view;
    private View com_view;
    private LinearLayout com_layout;
    private SquareCenterImageView userface_image;// 个人头像
    private TextView name_text;//公司名称
    private TextView sign_text;//企业说明
    private TextView company_name_text;//公司中文名称
    private TextView company_name_en_text;//公司英文名称
    private TextView country_text;//公司所在国家
    private TextView country_image;//公司所在国旗
    private ImageView certification_icon;//加V
    private TextView bottom_text;
    private ImageView play_btn;
    private ImageView cfc_image_logo_fg;//自定义logo和背景
    private CheckBox favorite_check;// 关注按钮
    private TextView state_text;
    private boolean isShow = false;
    private float deltaY;
    private String userShowName;
    /**
     * Message codes for the follow result, sent from the worker thread to handler; only their
     * being distinct matters.
     */
    private final int ATTENTION_SUCCESS = 0x7f;
    private final int ATTENTION_FAILED = 0x80;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_userinfo_nomalfirst, null);
        // initView must run first because initVoid writes into the views it finds. userInfo must
        // already be set through setUserInfo, or the first getter call throws a
        // NullPointerException.
        initView();
        initVoid();

        return view;
    }

    /**
     * 赋值
     */
    private void initVoid() {
        imageLoader.displayImage(userInfo.getFaceimage(), cfc_image_logo_fg,ImageOptionsBuilder.getInstance().getComlogeOptions());
        imageLoader.displayImage(userInfo.getUserFace(), userface_image,ImageOptionsBuilder.getInstance().getUserOptions());
        // The two parts are joined without a separator, so "A" and "B" give "AB". Only when the
        // joined text is empty does the user name replace it.
        userShowName = userInfo.getFirstName() + userInfo.getLastName();
        // 如果没有设置姓名，就显示用户名
        if (TextUtils.isEmpty(userShowName)) {
            userShowName = userInfo.getUserName();
        }
        // 用户名
        name_text.setText(userShowName);
        // 说明
        sign_text.setText(userInfo.getUserSign());
        // 公司中文名
        company_name_text.setText(userInfo.getCompanyName());
        // 公司英文名
        company_name_en_text.setText(userInfo.getCompanyName_en());
        //当公司中文名和英文名都为空时隐藏相关分割线
        if (TextUtils.isEmpty(company_name_text.getText().toString()) && TextUtils.isEmpty(company_name_en_text.getText().toString())) {
            com_view.setVisibility(View.GONE);
            com_layout.setVisibility(View.GONE);
        } else {
            //关注
            favorite_check.setChecked(userInfo.getIsFavorite() == 1 ? true : false);
            favorite_check.setOnCheckedChangeListener(this);
        }

        // The flag is shown only when a country code is present. The drawable gets explicit bounds
        // because setCompoundDrawables draws nothing without them.
        String userCountryName = center.helper.getCountryName(userInfo.getUserCountry());
        if (!TextUtils.isEmpty(userInfo.getUserCountry())) {
            country_text.setText(userCountryName);
            Drawable drawable = getResources().getDrawable(center.helper.getImage(userCountryName, getActivity()));
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            country_image.setCompoundDrawables(null, null, drawable, null);
        }
        state_text.setText(userInfo.getUserState());
        play_btn.setOnClickListener(this);
        // The badge and share button appear only for status 2 accounts that the helper does not
        // treat as system users. The else branch hides only the badge, so play_btn keeps the
        // visibility the layout gives it.
        if (userInfo.getAuthStatus() == 2 && !GalritraCenter.getInstance().helper.isSystemUser(String.valueOf(userInfo.getUserID()))) {
            certification_icon.setVisibility(View.VISIBLE);
            play_btn.setVisibility(View.VISIBLE);
        } else {
            certification_icon.setVisibility(View.GONE);
        }
    }

    /**
     * 获取控件
     */
    private void initView() {
        com_view = view.findViewById(R.id.com_view);
        com_layout = (LinearLayout) view.findViewById(R.id.com_layout);
        bottom_text = (TextView) view.findViewById(R.id.bottom_text);
        userface_image = (SquareCenterImageView) view.findViewById(R.id.userface_image);
        name_text = (TextView) view.findViewById(R.id.name_text);
        sign_text = (TextView) view.findViewById(R.id.sign_text);
        company_name_text = (TextView) view.findViewById(R.id.company_name_text);
        company_name_en_text = (TextView) view.findViewById(R.id.company_name_en_text);
        favorite_check = (CheckBox) view.findViewById(R.id.favorite_check);
        country_text = (TextView) view.findViewById(R.id.country_text);
        state_text = (TextView) view.findViewById(R.id.state_text);
        country_image = (TextView) view.findViewById(R.id.country_image);
        certification_icon = (ImageView) view.findViewById(R.id.certification_icon);
        play_btn = (ImageView) view.findViewById(R.id.play_btn);
        cfc_image_logo_fg = (ImageView) view.findViewById(R.id.cfc_image_logo_fg);
    }

    /**
     * 设置背景图片的宽度
     *
     * @return
     */
    public float setImageviewLayoutParams(ImageView imageView, ImageView fgImageView) {
        // Passing null makes the three-argument version measure the bundled default background
        // instead of a loaded bitmap.
        return setImageviewLayoutParams(imageView, fgImageView, null);
    }

    /**
     * 设置背景图片的宽度
     *
     * @return
     */
    public float setImageviewLayoutParams(ImageView imageView, ImageView fgImageView, Bitmap loadedImage) {
        // Scales the image height to the screen width while keeping its aspect ratio. Example: a
        // 1080 px screen and a 540x300 image give size 2.0 and imageheight 600. Both image views
        // then get height 600, and play_btn gets a top margin of 600/2-30 = 270.
        int width = 0;
        int height = 0;
        if (null == loadedImage || loadedImage.isRecycled()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the resource's size into outWidth and outHeight
            // without allocating pixels. A null or recycled bitmap falls back to these sizes and
            // leaves imageView's content unchanged.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.drawable.com_logo_bac, opts);
            width = opts.outWidth;
            height = opts.outHeight;
        } else {
            width = loadedImage.getWidth();
            height = loadedImage.getHeight();
            imageView.setImageBitmap(loadedImage);
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Float division keeps the fractional scale factor that integer division would drop.
        float size = (float) screenWidth / (float) width;
        float imageheight = height * size;
        // These params anchor the image below the navigation header. imageView must be a child of
        // a RelativeLayout and fgImageView of a LinearLayout for them to apply.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) imageheight);
        params.addRule(RelativeLayout.BELOW, R.id.nav_header_layout);
        imageView.setLayoutParams(params);
        // The cast binds before the division, so 601.5 becomes 601, then 300 by integer division,
        // then 270 after subtracting 30.
        GalritraCenter.getInstance().helper.setMargins(play_btn, 0, (int) imageheight / 2 - 30, 0, 0);
        fgImageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) imageheight));
        Log.e("imageheight", "imageheight=" + imageheight);
        // The computed height is returned so the caller can size other content to the header.
        return imageheight;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_btn:
                Intent intent = new Intent(getActivity(), CompanyShareWeb.class);
                // The share page gets the profile address, the Chinese company name when the app
                // language is zh (the English one otherwise), the user ID and the logo image.
                intent.putExtra("url", getUserUrl());
                intent.putExtra("comname", GalriTraCommon.getLanguage().equals("zh") ? userInfo.getCompanyName() : userInfo.getCompanyName_en());
                intent.putExtra("userid", userInfo.getUserID());
                intent.putExtra("imageface", userInfo.getFaceimage());
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds the profile page address from the user ID with a fixed query parameter.
     */
    private String getUserUrl() {
        return "http://oc.company.example/supplier/home/" + userInfo.getUserID() + "?aq=1";
    }

    /**
     * 把一个公司信息转化为一个登录人员信息
     */
    public Login newUserToLogin(Login login, NewUserInfo userInfo) {
        login.uid = "" + userInfo.getUid();
        login.userID = "" + userInfo.getUserID();
        login.userName = userInfo.getUserName();
        login.firstName = userInfo.getFirstName();
        login.lastName = userInfo.getLastName();
        login.userFace = userInfo.getUserFace();
        login.authstatus = userInfo.getAuthStatus();
        login.companyName = userInfo.getCompanyName();
        login.userCountry = userInfo.getUserCountry();
        login.userEmail = userInfo.getEmail();
        login.userSign = userInfo.getUserSign();
        login.isFriend = userInfo.getIsFriend();
        return login;
    }

    /**
     * 关注与取消关注
     */
    private void attention(final String isDelete) {
        // The progress dialog is shown before the network check, so both branches must hide it:
        // the offline branch directly, the online one through handler.
        showProgressDialog(getActivity().getResources().getString(R.string.add_more_loading));
        if (GalriTraCommon.verifyNetwork(getActivity())) {
            // The request runs off the UI thread, and its results reach the views only as messages
            // to handler. isDelete is "1" when the box was just checked and "0" when it was
            // unchecked.
            new Thread() {
                public void run() {
                    try {

                        String str = GalriTraCommon.getGalriTraInfo().attention("" + userInfo.getUserID(), getLoginInfo().userID, isDelete);
                        if (str != null) {
                            OstateNomalEntity ostateNomalEntity = new OstateNomalEntity(str);
                            // Code 0 means success. Any other code forwards the server message as
                            // msg.obj so the failure toast can show it. A null response or a
                            // GalriTraException sends a failure without obj, which shows the
                            // generic text.
                            if (ostateNomalEntity.code == 0) {
                                handler.sendEmptyMessage(ATTENTION_SUCCESS);
                            } else {
                                Message message = new Message();
                                message.what = ATTENTION_FAILED;
                                message.obj = ostateNomalEntity.message;
                                handler.sendMessage(message);
                            }
                        } else {
                            handler.sendEmptyMessage(ATTENTION_FAILED);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ATTENTION_FAILED);
                    }
                }
            }.start();
        } else {
            hideProgressDialog();
            // With no network the box is flipped back to its state before the tap. The listener is
            // detached during the flip so onCheckedChanged does not start another request, then
            // reattached.
            favorite_check.setOnCheckedChangeListener(null);
            favorite_check.setChecked(!favorite_check.isChecked());
            favorite_check.setOnCheckedChangeListener(this);
            showToast(R.string.network_error);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Fires on every user toggle, so each tap sends exactly one request. Code that changes the
        // box programmatically removes the listener first to avoid a loop.
        attention(isChecked ? "1" : "0");
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. handleMessage runs there, where view updates are allowed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
                case ATTENTION_SUCCESS:
                    //关注或是取消关注成功
                    if (favorite_check.isChecked()) {
                        userInfo.setIsFriend(1);
                        if (getActivity() instanceof UserInfoActivity) {
                            ((UserInfoActivity) getActivity()).setDeleteFriend();
                        }
                        //关注成功加入本地库
                        SQLiteDatabase db = DBHelper.getInstance(getActivity()).getWritableDatabase();
                        UserTable table = new UserTable(db);
                        // Rows are looked up by uid. An existing row already marked as friend ends
                        // the handler early. An existing non-friend row is reused, and a missing
                        // one is built from userInfo.
                        Login mLogin = table.query("" + userInfo.getUid());
                        if (mLogin != null && mLogin.isFriend == 1) {
                            return;
                        }
                        if (mLogin == null) {
                            mLogin = new Login();
                            mLogin = newUserToLogin(mLogin, userInfo);
                        }
                        mLogin.isFriend = 1;
                        // The friend is placed in group 0 before the row is written with update.
                        mLogin.groupId = 0;
                        table.update(mLogin);
                    }
                    break;
                case ATTENTION_FAILED:
                    // 恢复勾选状态时不再触发关注请求
                    favorite_check.setOnCheckedChangeListener(null);
                    // Reverts the toggle with the listener off, so the rollback does not send a
                    // second request.
                    favorite_check.setChecked(!favorite_check.isChecked());
                    favorite_check.setOnCheckedChangeListener(UserFristFragment.this);
                    if (msg.obj == null) {
                        showToast(R.string.operate_failed);
                    } else {
                        showToast(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    /**
     * 只有一个子节点
     */
    public void isEmtryTwo() {
        // Requires onCreateView to have run, since bottom_text is assigned in initView.
        bottom_text.setVisibility(View.GONE);
    }
}
