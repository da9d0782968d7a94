/*
 * Shows another user's profile, loaded from the user id or user name passed in the launching
 * intent. Worker threads in getUserinfo, getProductInfo, addFriend and deleteFriend never touch
 * views. Instead they post numbered messages to handler, which runs on the main thread and fills
 * views, opens dialogs or closes the screen. A successful profile load (message 1) builds mLogin,
 * and product paging, friend actions, the profile's web links and the local user table all read it
 * afterwards. Products arrive a page at a time: each pull-up raises pagNum and appends to
 * productList, which the product adapter shares.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.R;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.NewUserInfoAdapter;
import com.galritra.adapter.ProductStepAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.NewProduct;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.dynamicloadingview.IWordWrapView;
import com.galritra.view.dynamicloadingview.WordWrapView;
import com.galritra.widget.AsyncImageView;
import com.galritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipe-back activity that is its own click listener for the avatar, delete-friend, company, photo
 * and friend views, and the word-wrap view's listener through IWordWrapView.
 */
public class NewUserInfoActivity extends SwipeBackActivity implements
        IWordWrapView, View.OnClickListener {

    private Context mContext;
    private LinearLayout FriendLayout, FocusLayout, photoLayout, mianphotoLayout,
            mainCatLayout, mainRoomLayout, mainComLayout, mainCountryLayout,
            com_infoLayout;
    private TextView Username, UserSign, ComText, CountryText, FavoriteText,
            FriendText, ProductTitle;
    private ImageView renzhengImage, CountryImage, FavoriteImage, FriendImage;
    private PullToRefreshScrollView scrollView;
    private AlertDialog deleteDialog;
    private WordWrapView wordWrapView;
    private AsyncImageView headImage, Fphoto, Sphoto, Tphoto;
    private NewUserInfoAdapter adapter;
    private MyListView myListView;
    /**
     * faceImageUrl is set by message 1 and opened full size when the avatar is tapped;
     * isDeleteFriend, yes and no are the delete-confirmation texts loaded in onCreate.
     */
    private String faceImageUrl, isDeleteFriend, yes, no;
    /**
     * isFriend comes from the profile's "isFriend" field: 1 makes the friend button open chat, any
     * other value makes it send a friend request. isFav is flipped between 1 and 2 by message 3.
     */
    private int isFriend, isFav;
    /**
     * Room codes kept in the same order as the rooms list rows, so a clicked row position maps
     * straight to its code.
     */
    private List<String> roomList = new ArrayList<String>();
    /**
     * Only one of searid and seaName is filled from the intent, and the other stays "" when both
     * go to the profile request. useId is the shown user's id from the reply and drives the
     * system-user checks.
     */
    private String searid = "", seaName = "", useId = "";// 获取搜索的id
    /**
     * Page number sent with each product request. It starts at 1 for the first load and rises by
     * one on each pull-up, so the second request asks for page 2. It is never reset or rolled back
     * on failure.
     */
    int pagNum = 1;
    private NewProduct newProduct;
    private MyListView productListView;
    private ProductStepAdapter productAdapter;
    /**
     * Holds every product page loaded so far. The product adapter is built over this same list, so
     * appending and then calling notifyDataSetChanged updates the rows, and an item click indexes
     * it by position.
     */
    private List<NewProduct> productList = new ArrayList<NewProduct>();
    /**
     * Handler codes for the product request; the profile and friend-request results use the bare
     * codes 1 to 5.
     */
    private final int GET_PRODUCT_INFO_SUSS = 110;
    private final int GET_PRODUCT_INFO_FAILD = 111;
    /**
     * Profile of the user being shown. It is null until message 1 parses the reply, which is why
     * the company and photo clicks check it first.
     */
    private Login mLogin;
    private final int DELETE_FRIEND_SUCCESS = 123;

    private final int DELETE_FRIEND_FAILED = 124;
    /**
     * Overlay covering the page until the profile is shown, then faded out by
     * startLoadingViewGone.
     */
    private View loading_alph_view;

    /**
     * Strings and views are set up before the request starts, so handler always has views to fill.
     * A "userid" extra wins over "userName". With neither, the activity finishes without fetching
     * anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_userinfo_layout);
        mContext = this;
        isDeleteFriend = getResources().getString(R.string.delete_friend_prompt);
        yes = getResources().getString(R.string.send_ok);
        no = getResources().getString(R.string.cancel);
        initView();
        if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra("userid"))) {
            searid = getIntent().getStringExtra("userid");
            getUserinfo();
        } else if (!StringHelper.isNullOrEmpty(getIntent()
                .getStringExtra("userName"))) {
            seaName = getIntent().getStringExtra("userName");
            getUserinfo();
        } else {
            finish();
        }
    }

    /**
     * Binds the views and listeners. The scroll view only pulls from the end, so a pull-up loads
     * the next product page, and the pull-down callback does nothing.
     */
    private void initView() {
        loading_alph_view = findViewById(R.id.loading_alph_view);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.main_scoll);
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // The page is raised before fetching, so the first pull-up after the initial load
                // turns pagNum from 1 into 2 and requests page 2.
                pagNum++;
                getProductInfo();
            }
        });
        headImage = (AsyncImageView) findViewById(R.id.contact_avatar);
        headImage.setOnClickListener(this);
        renzhengImage = (ImageView) findViewById(R.id.renzheng);

        Username = (TextView) findViewById(R.id.user_name);
        UserSign = (TextView) findViewById(R.id.user_sign);

        mianphotoLayout = (LinearLayout) findViewById(R.id.main_photo_layout);
        mianphotoLayout.setOnClickListener(this);
        photoLayout = (LinearLayout) findViewById(R.id.phone_layout);

        Fphoto = (AsyncImageView) findViewById(R.id.first_phone);
        Sphoto = (AsyncImageView) findViewById(R.id.sec_phone);
        Tphoto = (AsyncImageView) findViewById(R.id.th_phone);
        mainCatLayout = (LinearLayout) findViewById(R.id.main_cat_layout);
        wordWrapView = (WordWrapView) findViewById(R.id.sexangleView);
        wordWrapView.setWordListener(this);

        mainComLayout = (LinearLayout) findViewById(R.id.main_com_layout);
        mainComLayout.setOnClickListener(this);
        ComText = (TextView) findViewById(R.id.com_info_text);
        com_infoLayout = (LinearLayout) findViewById(R.id.com_info);
        com_infoLayout.setOnClickListener(this);
        mainRoomLayout = (LinearLayout) findViewById(R.id.main_room_layout);
        myListView = (MyListView) findViewById(R.id.mylist);

        mainCountryLayout = (LinearLayout) findViewById(R.id.mian_country_layout);
        CountryText = (TextView) findViewById(R.id.country_text);
        CountryImage = (ImageView) findViewById(R.id.flag);

        FocusLayout = (LinearLayout) findViewById(R.id.delete_friend);
        FavoriteText = (TextView) findViewById(R.id.favorite);

        FriendLayout = (LinearLayout) findViewById(R.id.friend);
        FriendImage = (ImageView) findViewById(R.id.friend_image);
        FriendText = (TextView) findViewById(R.id.friend_text);

        //商品
        productListView = (MyListView) findViewById(R.id.productlist);
        ProductTitle = (TextView) findViewById(R.id.product_title);
        // A tapped product opens its URL in the web activity, with the clicked position used
        // directly as the index into productList.
        productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(NewUserInfoActivity.this, ShowByGetUrlAndNameActivity.class);
                intent.putExtra("url", productList.get(i).getProductUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * Dispatches every click this activity listens to by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contact_avatar:
                GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(
                        NewUserInfoActivity.this, faceImageUrl, headImage);
                break;
            case R.id.delete_friend:
                // The confirmation dialog is built only on the first tap and reused later. Its
                // confirm button runs deleteFriend, and only its cancel button dismisses it here.
                if (deleteDialog == null) {
                    deleteDialog = new AlertDialog.Builder(NewUserInfoActivity.this).create();
                    deleteDialog.show();
                    AlertDialogUtil.setTowButAndNotitle(deleteDialog,
                            isDeleteFriend, yes, no, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteFriend();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    deleteDialog.dismiss();
                                }
                            });
                }
                deleteDialog.show();
                break;

            case R.id.com_info:
                // The company page link needs mLogin.userID, so taps before the profile has loaded
                // are ignored; the photo page below does the same.
                if (mLogin == null) {
                    break;
                }
                Intent conintent = new Intent(NewUserInfoActivity.this, ShowByGetUrlAndNameActivity.class);
                conintent.putExtra("url", "http://oc.market.example/Supplier/SupplierRecord/" + mLogin.userID);
                startActivity(conintent);
                break;
            case R.id.main_photo_layout:
                if (mLogin == null) {
                    break;
                }
                Intent intent = new Intent(NewUserInfoActivity.this, ShowByGetUrlAndNameActivity.class);
                intent.putExtra("url", "http://oc.market.example/User/UserPage/" + mLogin.userID);
                startActivity(intent);
                break;
            case R.id.friend:
                // A friend with a non-empty uid opens chat with mLogin passed as "data"; a
                // non-friend gets a friend request instead.
                if (isFriend == 1) {
                    if (!StringHelper.isNullOrEmpty(mLogin.uid)) {
                        Intent chatintent = new Intent(NewUserInfoActivity.this, ChatMainActivity.class);
                        chatintent.putExtra("data", mLogin);
                        startActivity(chatintent);
                    }
                } else {
                    addFriend();
                }
                break;

        }
    }

    /**
     * When there is no network, it shows a toast and closes the screen. Otherwise a worker sends
     * the name, the id and the current user's id. A non-empty reply goes to message 1 as a string;
     * an empty reply or any exception sends message 2, which also closes the screen.
     */
    public void getUserinfo() {
        if (GalriTraCommon.verifyNetwork(NewUserInfoActivity.this)) {
            showProgressDialog(getString(R.string.footer_loading_text));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        String str = GalriTraCommon.getGalriTraInfo().getUserinfo(seaName, searid, getLoginInfo().userID);
                        if (!StringHelper.isNullOrEmpty(str)) {
                            Message message = new Message();
                            message.obj = str;
                            message.what = 1;
                            handler.sendMessage(message);
                        } else {
                            handler.sendEmptyMessage(2);

                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(2);
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            showToast(R.string.network_error);
            finish();
        }
    }

    /**
     * Turns a country name into a drawable name: lowercased, with spaces and parentheses replaced
     * by underscores. For example, "United States" becomes "united_states" and "Korea (South)"
     * becomes "korea__south_". getIdentifier returns 0 when no drawable of that name exists in
     * package "com.galritra.o2o".
     */
    public int getImage(String country) {
        String drawableName = country.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_");
        int resId = getResources().getIdentifier(drawableName, "drawable", "com.galritra.o2o");
        return resId;
    }

    /**
     * Each category becomes a rounded TextView tag added to the word-wrap view. An empty array
     * hides the category section, and the loop then adds nothing.
     */
    private void addCat(JSONArray array) throws JSONException {
        if (array.length() == 0) {
            mainCatLayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            TextView textView = new TextView(NewUserInfoActivity.this);
            textView.setText(object.getString("CategoryName"));
            textView.setBackgroundResource(R.drawable.cat_bg_ronud);
            textView.setPadding(3, 3, 3, 3);
            wordWrapView.addView(textView);
        }
    }

    /**
     * Fills up to three thumbnails in order: entry 0 to Fphoto, 1 to Sphoto, 2 to Tphoto. Both
     * branches apply the same index checks, so five entries fill all three and drop the rest,
     * while two entries fill only the first two. An empty array hides the whole photo section.
     */
    public void addPhoto(JSONArray array) throws JSONException {
        if (array.length() == 0) {
            mianphotoLayout.setVisibility(View.GONE);
        }
        if (array.length() > 3) {
            for (int i = 0; i < 3; i++) {
                if (i == 0) {
                    Fphoto.setVisibility(View.VISIBLE);
                    Fphoto.setRemoteImageURL(array.getJSONObject(i).getString("ImageUrl"));
                }
                if (i == 1) {
                    Sphoto.setVisibility(View.VISIBLE);
                    Sphoto.setRemoteImageURL(array.getJSONObject(i).getString("ImageUrl"));
                }
                if (i == 2) {
                    Tphoto.setVisibility(View.VISIBLE);
                    Tphoto.setRemoteImageURL(array.getJSONObject(i).getString("ImageUrl"));
                }
            }
        } else {
            for (int i = 0; i < array.length(); i++) {
                if (i == 0) {
                    Fphoto.setVisibility(View.VISIBLE);
                    Fphoto.setRemoteImageURL(array.getJSONObject(i).getString("ImageUrl"));
                }
                if (i == 1) {
                    Sphoto.setVisibility(View.VISIBLE);
                    Sphoto.setRemoteImageURL(array.getJSONObject(i).getString("ImageUrl"));
                }
                if (i == 2) {
                    Tphoto.setVisibility(View.VISIBLE);
                    Tphoto.setRemoteImageURL(array.getJSONObject(i).getString("ImageUrl"));
                }
            }
        }

    }

    /**
     * An empty array hides the rooms section; otherwise the adapter shows the array. Codes are
     * appended to roomList in the same order as the rows, so a click at position 1 opens the
     * detail page for the second entry's RoomCode.
     */
    private void addRoom(JSONArray array) throws JSONException {
        if (array.length() == 0) {
            mainRoomLayout.setVisibility(View.GONE);
        } else {
            adapter = new NewUserInfoAdapter(NewUserInfoActivity.this, array);
            myListView.setAdapter(adapter);
        }

        for (int i = 0; i < array.length(); i++) {
            roomList.add(array.getJSONObject(i).getString("RoomCode"));
        }

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent conintent = new Intent(NewUserInfoActivity.this, ShowByGetUrlAndNameActivity.class);
                conintent.putExtra("url",
                        "http://oc.market.example/BusinessRoom/Detail/"
                                + roomList.get(position));
                startActivity(conintent);
            }
        });

    }

    /**
     * Created with the no-argument Handler constructor when the activity is built, so it is bound
     * to the main thread's looper and may update views. Worker threads only post to it.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    JSONObject object;
                    try {
                        // A JSONException from any missing or mistyped field skips every later
                        // step of this case. The progress dialog and the loading overlay are still
                        // cleared, because those calls come after the catch.
                        object = new JSONObject(msg.obj.toString());
                        JSONObject jsonObject = object.getJSONObject("data");
                        mLogin = new Login(jsonObject);
                        useId = jsonObject.getString("userID");
                        setNavigationTitle(jsonObject.getString("firstName")
                                + jsonObject.getString("lastName"));
                        Username.setText(jsonObject.getString("firstName")
                                + jsonObject.getString("lastName"));
                        UserSign.setText(jsonObject.getString("userSign"));
                        faceImageUrl = jsonObject.getString("userFace");
                        ImageLoader.getInstance().displayImage(faceImageUrl,
                                headImage,
                                ImageOptionsBuilder.getInstance().getUserOptions());
                        // The avatar's verified mark needs authStatus "2" and a user who is not a
                        // system user. renzhengImage further down checks authStatus alone.
                        if (jsonObject.getString("authStatus").equals("2") && !GalritraCenter.getInstance().helper.isSystemUser(useId)) {
                            headImage.setShowRZ(true);
                        } else {
                            headImage.setShowRZ(false);
                        }

                        if (StringHelper.isNullOrEmpty(jsonObject
                                .getString("companyName"))) {
                            mainComLayout.setVisibility(View.GONE);
                        } else {
                            ComText.setText(jsonObject
                                    .getString("companyName"));
                        }

                        if (StringHelper.isNullOrEmpty(jsonObject
                                .getString("userCountry"))) {
                            mainCountryLayout.setVisibility(View.GONE);
                        } else {
                            CountryText.setText(jsonObject
                                    .getString("userCountry"));
                            CountryImage
                                    .setImageResource(getImage(jsonObject
                                            .getString("userCountry")));
                        }
                        // org.json's getInt also accepts the numeric string "2", so this check
                        // agrees with the string comparison above.
                        if (jsonObject.getInt("authStatus") != 2) {
                            renzhengImage.setImageResource(R.drawable.icon_stu_gray);
                        } else {
                            renzhengImage.setImageResource(R.drawable.icon_stu_org);
                        }

                        // The delete-friend button is wired here for every profile, but the
                        // non-friend branch below hides it.
                        FocusLayout.setOnClickListener(NewUserInfoActivity.this);
                        //加好友
                        isFriend = jsonObject.getInt("isFriend");
                        // For a friend, the button reads "contact now", and a system user's delete
                        // button is disabled and greyed. For anyone else, the friend button gets
                        // 20-pixel side margins and reads "add friends", and the delete button is
                        // hidden.
                        if (isFriend == 1) {
                            if (GalritraCenter.getInstance().helper.isSystemUser(useId)) {
                                FocusLayout.setEnabled(false);
                                FocusLayout.setBackgroundResource(R.drawable.gray_unpress_round_bg);
                            }
                            FriendText.setText(getString(R.string.contact_now));
                        } else {
                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) FriendLayout.getLayoutParams();
                            params.setMargins(20, 0, 20, 0);
                            FriendLayout.setLayoutParams(params);
                            FriendText.setText(getString(R.string.add_friends));
                            FocusLayout.setVisibility(View.GONE);
                        }
                        FriendLayout.setOnClickListener(NewUserInfoActivity.this);

                        // Photos, categories and rooms are filled in that order. A missing array
                        // key stops the later sections and also skips the product load and the
                        // local save.
                        JSONArray Photoarray = jsonObject.getJSONArray("Dynamics");
                        addPhoto(Photoarray);

                        JSONArray CatArray = jsonObject.getJSONArray("Categorys");
                        addCat(CatArray);

                        JSONArray roomArray = jsonObject.getJSONArray("ChatRooms");
                        addRoom(roomArray);
                        // Requests product page 1 only after mLogin is set, since the request uses
                        // mLogin.userID.
                        getProductInfo();
                        updateUserInfo(mLogin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                    startLoadingViewGone();
                    break;
                // A failed profile load closes the screen.
                case 2:
                    showToast("");
                    hideProgressDialog();
                    finish();
                    break;
                // Switches the follow state: 2 becomes 1 and shows the follow text and icon, 1
                // becomes 2 and shows the unfollow ones.
                case 3:
                    hideProgressDialog();
                    if (isFav == 2) {
                        isFav = 1;
                        FavoriteText.setText(getString(R.string.follow));
                        FavoriteImage.setImageResource(R.drawable.icon_gz1);
                    } else if (isFav == 1) {
                        isFav = 2;
                        FavoriteText.setText(getString(R.string.unfollow));
                        FavoriteImage.setImageResource(R.drawable.icon_gz2);
                    }
                    break;
                // Friend request accepted by the server: shows a one-button dialog that only
                // dismisses itself. Message 5 reports a failure with a toast.
                case 4:
                    final AlertDialog deldialog = new AlertDialog.Builder(NewUserInfoActivity.this).create();
                    deldialog.show();
                    AlertDialogUtil.setOneButAndNotitle(
                            deldialog,
                            getResources().getString(
                                    R.string.send_friend_apply_success),
                            getResources().getString(R.string.submit),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    deldialog.dismiss();
                                }
                            });
                    break;

                case 5:
                    showToast(R.string.send_friend_apply_failed);
                    break;
                // Appends every product of the page to productList. The adapter is created and
                // attached on the first page and only notified on later pages. The refresh
                // indicator is stopped so another pull-up can start.
                case GET_PRODUCT_INFO_SUSS: {
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONArray array = jsonObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            newProduct = new NewProduct(array.getJSONObject(i));
                            productList.add(newProduct);
                        }
                        ProductTitle.setVisibility(View.VISIBLE);
                        if (productAdapter == null) {
                            productAdapter = new ProductStepAdapter(NewUserInfoActivity.this, productList);
                            productListView.setAdapter(productAdapter);
                        } else {
                            productAdapter.notifyDataSetChanged();
                        }
                        hideProgressDialog();
                        scrollView.onRefreshComplete();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                // msg.obj is either the raw reply, whose data was null or empty, or "". An empty
                // string fails JSON parsing and is caught, so no toast appears. Otherwise the
                // server's non-empty errorMsg is shown. In both cases the refresh indicator stops.
                case GET_PRODUCT_INFO_FAILD: {
                    String jsonfaild = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonfaild);
                        JSONObject stateObject = jsonObject.getJSONObject("state");
                        GalriTraState sellState = new GalriTraState(stateObject);
                        if (!StringHelper.isNullOrEmpty(sellState.errorMsg)) {
                            showToast(sellState.errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    hideProgressDialog();
                    scrollView.onRefreshComplete();
                }
                break;
                // After a delete the profile no longer applies, so the screen closes.
                case DELETE_FRIEND_SUCCESS:
                    showToast(R.string.delete_friend_success);
                    finish();
                    break;
                // obj carries the server's error message when there was one; otherwise a generic
                // failure string is shown.
                case DELETE_FRIEND_FAILED:
                    if (msg.obj == null) {
                        showToast(R.string.delete_friend_failed);
                    } else {
                        showToast(msg.obj.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Row-count changes from the word-wrap view are ignored.
     */
    @Override
    public void rowsChange(int rows) {

    }

    /**
     * Sends a request for mLogin.uid on a worker thread. A state with code 0 posts message 4. A
     * null state, another code, or a GalriTraException posts message 5. Offline, it only shows a
     * toast.
     */
    private void addFriend() {
        if (GalriTraCommon.verifyNetwork(NewUserInfoActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        GalriTraState state = GalriTraCommon.getGalriTraInfo().addFriend(
                                mLogin.uid);
                        if (state != null && state.code == 0) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(5);
                    }
                }
            }.start();
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * Unlike the other requests, it checks no network and shows no progress dialog. It reads
     * pagNum when the worker runs and asks for that page of the shown user's products.
     */
    private void getProductInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String str = GalriTraCommon.getGalriTraInfo().getProductInfo(mLogin.userID, getLoginInfo().userID, "" + pagNum);
                    if (!StringHelper.isNullOrEmpty(str)) {
                        JSONObject object = new JSONObject(str);
                        Message message = new Message();
                        // A reply with a non-null, non-empty "data" array counts as success. A
                        // reply with no products, such as one past the last page, goes to the
                        // failure case with the raw string so its state message can be shown.
                        if (!object.isNull("data") && object.getJSONArray("data").length() > 0) {
                            message.what = GET_PRODUCT_INFO_SUSS;
                            message.obj = str;
                            handler.sendMessage(message);
                        } else {
                            message.what = GET_PRODUCT_INFO_FAILD;
                            message.obj = str;
                            handler.sendMessage(message);
                        }
                    } else {
                        // An empty reply or any exception, including a JSON parse error, reports
                        // failure with "", which the handler treats as having no message.
                        handler.sendMessage(handler.obtainMessage(GET_PRODUCT_INFO_FAILD, ""));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(GET_PRODUCT_INFO_FAILD, ""));
                }
            }
        }.start();
    }

    /*** 删除好友***/
    private void deleteFriend() {
        // Offline, it posts DELETE_FRIEND_FAILED with no object, so the user sees the generic
        // failure text rather than a network toast.
        if (GalriTraCommon.verifyNetwork(NewUserInfoActivity.this)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        GalriTraState state = GalriTraCommon.getGalriTraInfo().deleteFriend(
                                mLogin.uid);
                        // On code 0, the local copy is marked as not a friend and given group id
                        // -999 before being written to the user table.
                        if (state != null && state.code == 0) {
                            mLogin.isFriend = 0;
                            mLogin.groupId = -999;
                            SQLiteDatabase db = DBHelper.getInstance(mContext)
                                    .getWritableDatabase();
                            UserTable userTable = new UserTable(db);
                            userTable.update(mLogin);
                            // Sent as a sticky broadcast, so receivers registered later still get
                            // the last refresh intent. It goes out before the success message
                            // closes this screen.
                            mContext.sendStickyBroadcast(new Intent(
                                    "com.galritra.o2o.galritra_refresh_action"));
                            handler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);
                        } else {
                            Message message = new Message();
                            message.what = DELETE_FRIEND_FAILED;
                            // Only a non-empty server message is attached; otherwise the handler
                            // falls back to the generic failure string.
                            if (state != null && state.errorMsg != null
                                    && !state.errorMsg.equals("")) {
                                message.obj = state.errorMsg;
                            }
                            handler.sendMessage(message);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(DELETE_FRIEND_FAILED);
                    }
                }
            }.start();
        } else {
            // No network check failure toast is shown separately; the failure message alone tells
            // the user.
            handler.sendEmptyMessage(DELETE_FRIEND_FAILED);
        }
    }

    /**
     * Fades the overlay from full to 0.1 alpha over one second, then hides it after the same
     * delay. Without fill-after, the animation would otherwise leave the view at its original
     * opacity.
     */
    public void startLoadingViewGone() {
        AlphaAnimation animation = new AlphaAnimation(1, 0.1F);
        animation.setDuration(1000L);
        loading_alph_view.startAnimation(animation);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loading_alph_view.setVisibility(View.GONE);
            }
        }, 1000L);
    }

    /**更新通讯录及本地数据*/
    public void updateUserInfo(Login login) {
        // Looks up the user by uid in the local table. If a row exists, its stored groupId is
        // copied onto login before updating, so the refreshed profile keeps its local group.
        // Otherwise login is inserted with its own groupId. The only caller passes mLogin and runs
        // on the main thread.
        SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
        UserTable userTable = new UserTable(db);
        Login user = userTable.query(login.uid);
        if (user != null) {
            login.groupId = user.groupId;
            userTable.update(mLogin);
        } else {
            userTable.insert(login, login.groupId);
        }
    }
}
