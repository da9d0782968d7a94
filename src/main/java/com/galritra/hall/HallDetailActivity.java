/*
 * Shows one hall's detail page and lets the viewer share, favourite, join or chat with it.
 * onCreate fetches the hall by the "hall_id" extra, then fills the header. It sets which action
 * buttons appear from the hall's type and the logged-in user's own hall type, and attaches a
 * three-page tab pager. Click handlers and the share button act only once that response has filled
 * mHall. Every network subscription goes into one CompositeSubscription, which onDestroy cancels
 * so late callbacks no longer reach the views.
 */
package com.galritra.hall;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.join.ChooseStoreFillActivity;
import com.galritra.activity.join.ChooseStoreTypeActivity;
import com.galritra.activity.join.MyStoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.entity.ChooseHall;
import com.galritra.entity.Login;
import com.galritra.entity.chat.ProductChat;
import com.galritra.entity.home.Hall;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.PlatformActionSimpleListener;
import com.galritra.net.RestAPI;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class HallDetailActivity extends GalritraBaseSwipeActivity implements View.OnClickListener{

    /**
     * Stays null until getHallInfo succeeds; the share, favourite, set-up and contact handlers
     * check it so they do nothing before then.
     */
    private Hall mHall;

    private ImageView iv_hall_bg;
    private ImageView iv_hall_avatar;
    private TextView tv_hall_name;
    private ImageView ic_franchise;
    private ImageButton btn_favorite;
    private PagerSlidingTabStrip vpi_hall_detail;
    private ViewPager vp_hall_detail;
    private Button btn_set_up_shop;
    private Button btn_contact;

    private HallDetailAdapter mPagerAdapter;

    /**
     * Set by the visibility rules in the load callback before the adapter is built, so the home
     * page fragment receives the final value when it is created.
     */
    private boolean mShoppingCartVisible;

    /**
     * Created in onCreate and cancelled in onDestroy; the favourite and chat requests also add to
     * it, so they depend on onCreate having run first.
     */
    private CompositeSubscription mSubscriptions;

    /**
     * Kept so the chat callback can open the database helper and start the chat screen from inside
     * an anonymous class.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationTitle(R.string.hall_detail);
        setNavRightBtnVisibility(View.VISIBLE);
        setNavRightBtnImageRes(R.drawable.ic_share);
        context = this;
        // The dialog is hidden on both the success and error paths of the request below, so it
        // cannot stay on screen after a response.
        showProgressDialog(getString(R.string.footer_loading_text));

        mSubscriptions = new CompositeSubscription();
        // A missing "hall_id" extra sends id 0 to the server. The callbacks run on the main thread
        // and write to views, so they rely on initView having bound those fields before a response
        // arrives.
        Subscription subscription = RestAPI.getInstance().galriTraService().
                getHallInfo(GalriTraCommon.getUserId(this),getIntent().getLongExtra("hall_id", 0))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<Hall>>() {
                    @Override
                    public void call(ResponseData<Hall> hallResponseData) {
                        // Only code 0 fills the page; any other code leaves mHall null and
                        // mPagerAdapter unset, so the avatar click and the other handlers stay
                        // inert.
                        if (hallResponseData.state.code == 0){
                            mHall = hallResponseData.data;
                            // The hall background drawable covers both the loading phase and a
                            // null or empty URI; both images are cached in memory and on disk.
                            ImageLoader.getInstance().displayImage(mHall.backgroundImg,iv_hall_bg,new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.drawable.hall_background)
                                    .showImageForEmptyUri(R.drawable.hall_background)
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .build());
                            ImageLoader.getInstance().displayImage(mHall.userAvatar,iv_hall_avatar,new DisplayImageOptions.Builder()
                                    .showImageForEmptyUri(mHall.type == 0 ? R.drawable.ic_ifs_logo : (mHall.type == 1 ? R.drawable.ic_poc_logo : R.drawable.ic_voc_logo))
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .build());

                            tv_hall_name.setText(mHall.name);

                            Login login = getLoginInfo();

                            // Reset the set-up button to its default colour, label and hidden
                            // state; only the type 0 hall with viewer type 1 or 2 branch makes it
                            // visible again.
                            btn_set_up_shop.setBackgroundColor(0xFFFFBE4E);
                            btn_set_up_shop.setText(R.string.apply_setting_up_shop);
                            btn_set_up_shop.setVisibility(View.GONE);
                            // Actions shown depend on the hall type and the viewer's own hall type
                            if (mHall.type == 0){
                                // A viewer of type 0 gets the contact and favourite controls only
                                // when the hall's userID differs from their own; the comparison is
                                // by string, so a hall userID of 42 matches login.userID "42".
                                if (login.HallType == 0){
                                    if (!TextUtils.equals(login.userID,String.valueOf(mHall.userID))){
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                        mShoppingCartVisible = true;
                                    }
                                }else if (login.HallType == 1 || login.HallType == 2){
                                    // Viewers of type 1 or 2 always see the set-up button here; in
                                    // both the owner and non-owner cases the contact and favourite
                                    // controls show and the cart flag is set.
                                    btn_set_up_shop.setVisibility(View.VISIBLE);
                                    if (TextUtils.equals(login.userID,String.valueOf(mHall.userID))){
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        // For the owner, the button is greyed and its label gains
                                        // a leading icon.
                                        btn_set_up_shop.setBackgroundColor(0xFFC4C4C4);
                                        // The "*" is only a placeholder character; the ImageSpan
                                        // over index 0 to 1 draws the joined icon in its place
                                        // before the set-up text.
                                        SpannableString sp = new SpannableString("*"+getString(R.string.set_up));
                                        sp.setSpan(new ImageSpan(HallDetailActivity.this,R.drawable.ic_joined), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                        btn_set_up_shop.setText(sp);
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                    }else {
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                    }
                                    mShoppingCartVisible = true;
                                }else if (login.HallType == 3){
                                    btn_contact.setVisibility(View.VISIBLE);
                                    ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                    btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                }else if (login.HallType == 4 || login.HallType == 5){
                                    btn_contact.setVisibility(View.VISIBLE);
                                    ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                    btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                }
                            }else if (mHall.type == 1){
                                if (login.HallType == 0){
                                    // A type 0 viewer of a type 1 hall sees the franchise badge
                                    // and contact button but not the favourite container, which
                                    // stays at its layout default.
                                    ic_franchise.setVisibility(View.VISIBLE);
                                    btn_contact.setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                }else if (login.HallType == 1){
                                    if (!TextUtils.equals(login.userID,String.valueOf(mHall.userID))){
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        mShoppingCartVisible = true;
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                    }
                                }else if (login.HallType == 2){
                                    // Both outcomes of this owner check set the same controls, so
                                    // a type 2 viewer always gets contact and favourite here.
                                    if (TextUtils.equals(login.userID,String.valueOf(mHall.userID))){
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                    }else {
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                    }
                                    mShoppingCartVisible = true;
                                }else if (login.HallType == 3){
                                    btn_contact.setVisibility(View.VISIBLE);
                                    ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                    btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                }else if (login.HallType == 4 || login.HallType == 5){
                                    btn_contact.setVisibility(View.VISIBLE);
                                    ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                    btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                }
                            }else if (mHall.type == 2){
                                // Viewer types 0 and 1 see the franchise badge along with contact
                                // and favourite on a type 2 hall; a hall type other than 0, 1 or 2
                                // leaves every control at its default.
                                if (login.HallType == 0 || login.HallType == 1){
                                    ic_franchise.setVisibility(View.VISIBLE);
                                    btn_contact.setVisibility(View.VISIBLE);
                                    ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                    btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                }else if (login.HallType == 2){
                                    if (!TextUtils.equals(login.userID,String.valueOf(mHall.userID))){
                                        btn_contact.setVisibility(View.VISIBLE);
                                        ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                        mShoppingCartVisible = true;
                                        btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                    }
                                }else if (login.HallType == 3 || login.HallType == 4 || login.HallType == 5){
                                    btn_contact.setVisibility(View.VISIBLE);
                                    ((ViewGroup) btn_favorite.getParent()).setVisibility(View.VISIBLE);
                                    mShoppingCartVisible = true;
                                    btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                }
                            }

                            // Built only after the visibility rules have run, because the adapter
                            // reads mShoppingCartVisible when it creates the home fragment.
                            mPagerAdapter = new HallDetailAdapter(getSupportFragmentManager(),mHall);
                            vp_hall_detail.setAdapter(mPagerAdapter);
                            vpi_hall_detail.setViewPager(vp_hall_detail);

                        } else {
                            // On a non-zero code the server's message is shown, and the page keeps
                            // its default, mostly hidden controls.
                            StringsApp.getInstance().showToast(hallResponseData.state.message);
                        }
                        hideProgressDialog();
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network error only closes the dialog; no message is shown and mHall
                        // stays null.
                        hideProgressDialog();
                    }
                });
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onNavRightBtnClick() {
        // Sharing waits until the hall has loaded; before that, only the base class handler runs.
        if (mHall != null){
            // The share link carries the hall id and the current language as query parameters.
            final String url = "http://share.hallmarket.example//HallWeb/HallAllProduct?HallID="+mHall.id+"&lang="+GalriTraCommon.getLanguage();
            // The shared text joins the name, address, slogan and link with single spaces, for
            // example "Name Addr Slogan link".
            final String text = mHall.name+" "+mHall.hallAddress+" "+getString(R.string.hall_share_slogans)+" "+url;
            GalritraCenter.getInstance().helper.shareinfo(url, text, null, null, new PlatformActionSimpleListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    // Only completion produces feedback here; other outcomes fall through to
                    // whatever PlatformActionSimpleListener does by default.
                    showToast(R.string.ssdk_oks_share_completed);
                }
            });
        }
        // The base handler is called whether or not a share was started.
        super.onNavRightBtnClick();
    }

    @Override
    protected void initView() {
        iv_hall_bg = (ImageView) findViewById(R.id.iv_hall_bg);
        iv_hall_avatar = (ImageView) findViewById(R.id.iv_hall_avatar);
        tv_hall_name = (TextView) findViewById(R.id.tv_hall_name);
        ic_franchise = (ImageView) findViewById(R.id.ic_franchise);
        btn_favorite = (ImageButton) findViewById(R.id.btn_favorite);
        vpi_hall_detail = (PagerSlidingTabStrip) findViewById(R.id.vpi_hall_detail);
        vp_hall_detail = (ViewPager) findViewById(R.id.vp_hall_detail);
        btn_set_up_shop = (Button) findViewById(R.id.btn_set_up_shop);
        btn_contact = (Button) findViewById(R.id.btn_contact);
    }

    @Override
    protected void initVoid() {
        // Keeps tab titles in their original case and lets the tabs stretch to fill the strip's
        // width.
        vpi_hall_detail.setAllCaps(false);
        vpi_hall_detail.setShouldExpand(true);
        vpi_hall_detail.setIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.back_red, getTheme()));
        // Converts a 1dp indicator height to pixels and truncates it; at density 2.0 that gives 2
        // px, and at 1.5 it gives 1 px.
        vpi_hall_detail.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()));
        // With only three pages, a limit of 3 keeps every fragment alive, so switching tabs does
        // not rebuild them.
        vp_hall_detail.setOffscreenPageLimit(3);

        btn_set_up_shop.setOnClickListener(this);
        btn_contact.setOnClickListener(this);
        btn_favorite.setOnClickListener(this);
        iv_hall_avatar.setOnClickListener(this);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_hall_detail;
    }

    @Override
    protected void onDestroy() {
        // Null check covers a destroy that comes before onCreate has created the container.
        if (mSubscriptions != null){
            // Cancelling drops any pending hall, favourite or chat response, so no callback
            // touches views after the activity is gone.
            mSubscriptions.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_hall_avatar:
                if (mPagerAdapter != null){
                    // Jumps to the last page: getCount() is 3, so index 2, the hall info fragment.
                    vp_hall_detail.setCurrentItem(mPagerAdapter.getCount()-1);
                }
                break;
            case R.id.btn_favorite:
                if (mHall != null){
                    // Disabling the button stops a second toggle request while one is in flight;
                    // both callbacks re-enable it.
                    btn_favorite.setEnabled(false);
                    showProgressDialog(getString(R.string.footer_loading_text));
                    // The request asks for 0 when the hall is currently collected (state 1) and 1
                    // otherwise.
                    Subscription subscription = RestAPI.getInstance().galriTraService().
                            favouriteHall(GalriTraCommon.getUserId(this),mHall.id,(mHall.collectState == 1) ? 0 : 1)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<ResponseData<Object>>() {
                                           @Override
                                           public void call(ResponseData<Object> objectResponseData) {
                                               if (objectResponseData.state.code == 0){
                                                   // Locally the state flips between 1 and 2, and only
                                                   // 1 highlights the icon. Worked case: state 1 sends
                                                   // 0, becomes 2, and shows the plain icon with the
                                                   // cancel toast.
                                                   mHall.collectState =  (mHall.collectState == 1 ? 2 :1);
                                                   btn_favorite.setImageResource(mHall.collectState == 1 ? R.drawable.ic_favorite_highlight : R.drawable.ic_favorite);
                                                   StringsApp.getInstance().showToast(mHall.collectState == 1 ?R.string.collot_success : R.string.cancel_collot_success);
                                               }
                                               // On a non-zero code the state and icon stay
                                               // unchanged and no toast appears; the button and
                                               // dialog are still restored.
                                               btn_favorite.setEnabled(true);
                                               hideProgressDialog();
                                           }
                                       },new Action1<Throwable>() {
                                           @Override
                                           public void call(Throwable throwable) {
                                               btn_favorite.setEnabled(true);
                                               hideProgressDialog();
                                           }
                                       });
                    mSubscriptions.add(subscription);
                }
                break;
            case R.id.btn_set_up_shop:
                if (mHall != null){
                    // Only joinState 1 leads to a store application flow; any other value opens
                    // MyStoreActivity at position 1.
                    if (mHall.joinState == 1){
                        // A type 0 hall first asks for a store type, while other types go straight
                        // to the fill form with the type passed as text, for example type 2
                        // becomes "2".
                        if (mHall.type == 0) {
                            Intent intent = new Intent(this, ChooseStoreTypeActivity.class);
                            ChooseHall chooseHall = new ChooseHall();
                            chooseHall.HallID = mHall.id;
                            chooseHall.HallType = mHall.type;
                            chooseHall.HallName = mHall.name;
                            chooseHall.HallLog = mHall.logo;
                            intent.putExtra("chooseHall", chooseHall);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(this, ChooseStoreFillActivity.class);
                            ChooseHall chooseHall = new ChooseHall();
                            chooseHall.HallID = mHall.id;
                            chooseHall.HallType = mHall.type;
                            chooseHall.HallName = mHall.name;
                            chooseHall.HallLog = mHall.logo;
                            intent.putExtra("chooseHall", chooseHall);
                            intent.putExtra("ShopType", ""+mHall.type);
                            startActivity(intent);
                        }
                    }else {
                        startActivity(new Intent(this, MyStoreActivity.class).putExtra("position",1));
                    }
                }
                break;
            case R.id.btn_contact:
                if (mHall != null){
                    // Contacting runs a server call that creates or returns a chat room for this
                    // hall and the current user.
                    initProductChat();
                }
                break;
        }
    }

    /**
     * Gives three fixed tabs, home, products and info, each built from the hall captured at
     * construction.
     */
    private class HallDetailAdapter extends FragmentPagerAdapter {

        private Hall mHall;
        private HallDetailAdapter(FragmentManager fm,Hall hall) {
            super(fm);
            mHall = hall;
        }

        @Override
        public long getItemId(int position) {
            // Returning the position means each page keeps a stable id, which FragmentPagerAdapter
            // uses to find an existing fragment instead of creating a new one.
            return position;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for a position, so
            // a later change to mShoppingCartVisible does not reach an already created home page.
            // Any position other than 0 or 1 yields the info fragment.
            return position == 0 ? HallHomeFragment.newInstance(mHall.id,mShoppingCartVisible) : position == 1 ? HallProductsFragment.newInstance(mHall.id) : HallInfoFragment.newInstance(mHall);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same mapping as getItem, so tab labels line up with their pages.
            return position == 0 ? getString(R.string.hall_home) : position == 1 ? getString(R.string.all_products) : getString(R.string.hall_info);
        }
    }

    private void initProductChat(){
        // The hall id is sent as a string along with the logged-in user's id.
        Subscription subscription = RestAPI.getInstance().galriTraService()
                .SetHallChat(""+mHall.id,getLoginInfo().userID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<ProductChat>>() {
                    @Override
                    public void call(ResponseData<ProductChat> productChatResponseData) {

                        if (productChatResponseData.state.code == 0) {

                            ProductChat pc = productChatResponseData.data;
                            String o2oGroupId = pc.rooomId;
                            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();

                            // Only a newly created room is announced: a broadcast carries the room
                            // id and the buyer, seller and helper ids, and a room row is stored
                            // with 0.
                            if (pc.isNew) {
                                Intent invite = new Intent("com.galritra.o2o.invite_mADD_dfROsOM_dfsdNdfsf_event");
                                invite.putExtra("roomId", o2oGroupId);
                                List<String> uids = new ArrayList<>();
                                uids.add(pc.buyerId);
                                uids.add(pc.salerId);
                                uids.add(pc.helperId);
                                // ArrayList is Serializable; the cast picks the putExtra overload
                                // that takes a Serializable.
                                invite.putExtra("uids", (Serializable) uids);
                                StringsApp.getInstance().sendBroadcast(invite);

                                RoomTable roomTable = new RoomTable(db);
                                roomTable.insert(o2oGroupId, 0);
                            }

                            // The three members are written for new and existing rooms alike
                            // before the chat opens.
                            RoomUserTable roomUserTable = new RoomUserTable(db);
                            roomUserTable.insert(o2oGroupId, pc.buyerId, "");
                            roomUserTable.insert(o2oGroupId, pc.salerId, "");
                            roomUserTable.insert(o2oGroupId, pc.helperId, "");

                            // Opens the chat screen in room mode for this room id, with the owner
                            // flag set to 1.
                            Intent openGroup = new Intent(context, ChatMainActivity.class);
                            openGroup.putExtra("isRoom",1);
                            openGroup.putExtra("isOwner",1);
                            openGroup.putExtra("room", o2oGroupId);
                            context.startActivity(openGroup);

                        } else {
                            // A non-zero code shows the server's message and opens no chat; no
                            // progress dialog was shown for this request, so none needs hiding.
                            showToast(productChatResponseData.state.message);
                        }
                    }
                },new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A network failure shows the exception's message as a toast.
                        showToast(throwable.getMessage());
                    }
                });
        mSubscriptions.add(subscription);
    }
}
