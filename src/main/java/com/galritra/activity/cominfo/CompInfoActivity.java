/*
 * Shows a supplier's profile, picked by a user id or a user name from the launching intent. Each
 * time the page resumes, it reloads the profile through RestAPI and passes the result to two
 * fragments, the friend buttons and the favorite icon. Adding or deleting a friend and toggling
 * favorite each run a blocking call on a new thread and report back through handler message codes.
 * The local UserTable row for the supplier is kept in step with its friend status. compInfo is the
 * shared state that the click, navigation and handler code read; it stays null until a load
 * succeeds.
 */
package com.galritra.activity.cominfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.compInfo.CompInfo;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 供应商信息页面
 */
public class CompInfoActivity extends GalritraBaseActivity implements View.OnClickListener {
    /**
     * Animation codes for turnToFragment; any other value commits the switch with no custom
     * animation.
     */
    private int FRAGMENT_VERICAL_IN = 1111;
    private int FRAGMENT_VERICAL_OUT = 1112;
    private CompInfoFragment1 fragment1;
    private CompInfoFragment2 fragment2;
    private CompInfo compInfo;
    private Activity context;
    private Button delete_friend;
    private Button contact_now;
    private LinearLayout bottom_layout;
    private Login login;
    private Subscription mSubscription;
    /**
     * initData fills only one of these. The other stays "" and both are still sent to the supplier
     * lookup in getData.
     */
    private String vistorId = "";
    private String vistorName = "";
    private SparseArray<List<Category>> categorySpArray = new SparseArray<List<Category>>();
    private List<List<Category>> list = new ArrayList<List<Category>>();

    /**
     * Values for Message.what, dispatched in handler; they only need to differ from one another.
     */
    private final int GETINFOSUCCESS = 34;
    private final int GETINFOFAIL = 35;
    private final int DELETE_FRIEND_SUCCESS = 123;
    private final int DELETE_FRIEND_FAILED = 124;
    private final int ADD_FRIEND_SEND_SUCCESS = 125;
    private final int ADD_FRIEND_SEND_FAILED = 126;
    private final int ATTENTION_SUCCESS = 127;
    private final int ATTENTION_FAILED = 128;

    @Override
    protected void initData() {
        // The activity itself, kept so worker threads can reach the database, resources and
        // broadcasts.
        context = this;
        fragment1 = new CompInfoFragment1();
        fragment2 = new CompInfoFragment2();
        login = getLoginInfo();
        // userid wins over userName. For example, extras userid "42" and userName "abc" give
        // vistorId "42" and leave vistorName "".
        if (!TextUtils.isEmpty(getIntent().getStringExtra("userid"))) {
            vistorId = getIntent().getStringExtra("userid");
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("userName"))) {
            vistorName = getIntent().getStringExtra("userName");
        } else {
            // With neither extra present the page has nothing to look up, so it asks to close.
            finish();
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.company_info_activity_new;
    }

    @Override
    protected void initView() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The summary fragment is shown first; fragment2 is added on demand by turnToFragment.
        // Fragments restored after a recreation are removed, so they don't lie under the new ones.
        if (fm.getFragments() != null) {
            for (Fragment restored : fm.getFragments()) {
                if (restored != null && restored.getId() == R.id.fragment_place) ft.remove(restored);
            }
        }
        // Only the summary fragment is put in the container at start.
        ft.add(R.id.fragment_place, fragment1);
        ft.commit();
        setNavRightBtnVisibility(View.GONE);
        setNavigationTitle(R.string.credentials);
        delete_friend = (Button) findViewById(R.id.delete_friend);
        contact_now = (Button) findViewById(R.id.contact_now);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        // Cached for the delete confirmation dialog, which onClick builds later.
        isDeleteFriend = getResources().getString(R.string.delete_friend_prompt);
        yes = getResources().getString(R.string.send_ok);
        no = getResources().getString(R.string.cancel);
        // Registered here and removed in onDestroy; the isRegister flag links the two.
        registerFriend();
    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    /**
     * 切换到详细页面信息
     *
     * @param page
     */
    public void toPage(int page) {

        // Only 2 opens the detail fragment. Any other value returns to the summary, so toPage(1)
        // hides fragment2 and shows fragment1.
        if (page == 2) {
            turnToFragment(fragment1, fragment2, FRAGMENT_VERICAL_IN);
        } else {
            turnToFragment(fragment2, fragment1, FRAGMENT_VERICAL_OUT);
        }
    }

    public void turnToFragment(Fragment fromFragment, Fragment toFragment,
                               int animtype) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animtype == FRAGMENT_VERICAL_IN)
            ft.setCustomAnimations(R.anim.slide_fragment_vertical_right_in_anim, R.anim.slide_fragment_vertical_left_out_anim);
        else if (animtype == FRAGMENT_VERICAL_OUT)
            ft.setCustomAnimations(R.anim.slide_fragment_vertical_left_in_anim, R.anim.slide_fragment_vertical_right_out_anim);
        // The first trip to a fragment adds it to the container. Later trips only hide and show,
        // so the fragment and its state are kept rather than rebuilt.
        if (!toFragment.isAdded()) {
            ft.hide(fromFragment).add(R.id.fragment_place, toFragment);
        } else {
            ft.hide(fromFragment).show(toFragment);
        }
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so profile, friend and favorite state refresh each time the
        // page comes back to the front.
        getData();
    }

    @Override
    protected void onNavBackBtnClick() {
        if (compInfo != null) {
            // RESULT_OK is set only when the loaded supplier is a friend. If no profile has
            // loaded, the result is left untouched.
            if (compInfo.getIsFriend() == 1) {
                setResult(RESULT_OK);
            }
        }
        super.onNavBackBtnClick();
    }

    @Override
    protected void onNavRightBtnClick() {
        super.onNavRightBtnClick();
        // A current isFavorite of 1 sends "0", and any other value sends "1". The local flag flips
        // only after the server confirms, in ATTENTION_SUCCESS.
        attention(compInfo.getIsFavorite() == 1 ? "0" : "1");
    }

    /**
     * Gives the button its delete look and shows the contact button, the reverse of the non-friend
     * branch in setAddDeleteView.
     */
    public void setDeleteFriend() {
        delete_friend.setText(R.string.delete_friend_);
        delete_friend.setBackgroundResource(R.drawable.o2o_submit_btn_bg_unclick_round);
        contact_now.setVisibility(View.VISIBLE);
    }


    private void deleteFriend() {
        if (GalriTraCommon.verifyNetwork(context)) {
            // The blocking call runs off the main thread. Results travel back as handler messages,
            // so views are touched only on the main thread.
            new Thread() {
                @Override
                public void run() {
                    try {
                        GalriTraState state = GalriTraCommon.getGalriTraInfo().deleteFriend("" + compInfo.getUid());
                        // Code 0 is success. The local row is then marked not-friend and moved to
                        // group -999 before the page closes.
                        if (state != null && state.code == 0) {
                            SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
                            UserTable table = new UserTable(db);
                            Login mLogin = table.query("" + compInfo.getUid());
                            if (mLogin == null) {
                                // If there is no local row for this uid, one is built from
                                // compInfo so the update has a record to write.
                                mLogin = center.helper.newCompInfoToLogin(new Login(), compInfo);
                            }
                            mLogin.isFriend = 0;
                            mLogin.groupId = -999;
                            table.update(mLogin);
                            // A sticky broadcast stays available to receivers that register for
                            // that action later.
                            context.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));
                            handler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);

                        } else {
                            Message message = new Message();
                            message.what = DELETE_FRIEND_FAILED;
                            // The server text is attached only when it is non-empty; otherwise the
                            // handler shows the generic delete-failed string.
                            if (state != null && state.errorMsg != null && !state.errorMsg.equals("")) {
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
            showToast(R.string.network_error);
        }
    }

    private void addFriend() {
        if (GalriTraCommon.verifyNetwork(context)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        GalriTraState state = GalriTraCommon.getGalriTraInfo().addFriend("" + compInfo.getUid());
                        if (state != null && state.code == 0) {
                            handler.sendEmptyMessage(ADD_FRIEND_SEND_SUCCESS);
                        } else {
                            // This exact server reply for an existing friendship is replaced by
                            // the localized add-success text. It is still sent as a failure, so it
                            // appears as a toast rather than the success dialog.
                            if (state != null && "already friend, don't need to add again".equals(state.errorMsg)) {
                                state.errorMsg = context.getResources().getString(R.string.add_friend_success);
                            }

                            Message message = new Message();
                            message.what = ADD_FRIEND_SEND_FAILED;
                            // A null state leaves obj null, and the handler then falls back to the
                            // generic apply-failed text.
                            message.obj = state != null ? state.errorMsg : null;
                            handler.sendMessage(message);
                        }
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(ADD_FRIEND_SEND_FAILED);
                    }
                }
            }.start();
        } else {
            showToast(R.string.network_error);
        }
    }


    /**
     * Set by registerFriend, so onDestroy unregisters only a receiver that was registered.
     */
    private boolean isRegister = false;

    private void registerFriend() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("userInfo");
        context.registerReceiver(receiver, intentFilter);
        isRegister = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the exact action "userInfo" is acted on. It marks the shown supplier as a
            // friend.
            if (intent != null && intent.getAction().equals("userInfo")) {
                setbeFriend();
            }
        }
    };

    /**
     * Reached from the receiver and from each favorite result that ends with isFavorite set. The
     * database is written only when the row is missing or not yet a friend, so repeated calls
     * leave the row alone. Friends get group 0, while deletion uses -999.
     */
    private void setbeFriend() {
        compInfo.setIsFriend(1);
        setDeleteFriend();
        SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
        UserTable table = new UserTable(db);
        Login mLogin = table.query("" + compInfo.getUid());
        if (mLogin == null || mLogin.isFriend != 1) {
            if (mLogin == null) {
                mLogin = center.helper.newCompInfoToLogin(new Login(), compInfo);
            }
            mLogin.isFriend = 1;
            mLogin.groupId = 0;
            table.update(mLogin);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (isRegister) {
            context.unregisterReceiver(receiver);
        }
        isRegister = false;
        // Unsubscribing drops a load still in flight, so its callback cannot reach views after
        // destroy.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }


    private void setAddDeleteView(CompInfo compInfo) {
        contact_now.setOnClickListener(this);
        delete_friend.setOnClickListener(this);
        // A friend keeps the button text from the layout. A system user's friendship cannot be
        // removed, so the button is disabled and greyed.
        if (compInfo.getIsFriend() == 1) {
            if (GalritraCenter.getInstance().helper.isSystemUser("" + compInfo.getUserID())) {
                delete_friend.setEnabled(false);
                delete_friend.setBackgroundResource(R.drawable.gray_unpress_round_bg);
            }
        } else {
            // For a non-friend, the same button sends a friend request and chat is hidden.
            delete_friend.setText(getString(R.string.add_friends));
            delete_friend.setBackgroundResource(R.drawable.login_o2o_submit_btn_bg_round);
            contact_now.setVisibility(View.GONE);
        }
    }

    /**
     * The Handler is created with the activity on the main thread, so handleMessage runs there and
     * may update views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GETINFOSUCCESS://网络获取商家信息成功
                    fragment1.setMsg(msg);
                    // 0 shows the unliked icon. Any other value is normalized to 1, shows the
                    // liked icon and also records the supplier as a friend.
                    if (compInfo.getIsFavorite() == 0)
                        setNavRightBtnImageRes(R.drawable.product_like_false);
                    else {
                        compInfo.setIsFavorite(1);
                        setNavRightBtnImageRes(R.drawable.product_like_true);
                        setbeFriend();
                    }
                    bottom_layout.setVisibility(View.VISIBLE);
                    break;
                case GETINFOFAIL:
                    fragment1.setMsg(msg);
                    break;
                case DELETE_FRIEND_SUCCESS:
                    showToast(R.string.delete_friend_success);
                    // A successful delete closes the page. onNavBackBtnClick is not used, so no
                    // result is set.
                    context.finish();
                    break;
                case DELETE_FRIEND_FAILED:
                    if (msg.obj == null)
                        showToast(R.string.delete_friend_failed);
                    else {
                        showToast(msg.obj.toString());
                    }
                    break;
                case ADD_FRIEND_SEND_SUCCESS:
                    center.helper.setAppflyer("galritra_add_friends");
                    final AlertDialog deldialog = new AlertDialog.Builder(context).create();
                    // The dialog is shown only while the activity is not finishing, since the
                    // request may return after the user has left.
                    if (context != null && !context.isFinishing()) {
                        deldialog.show();
                        AlertDialogUtil.setOneButAndNotitle(deldialog, getResources().getString(R.string.send_friend_apply_success),
                                getResources().getString(R.string.submit), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        deldialog.dismiss();
                                    }
                                });
                    }

                    break;
                case ADD_FRIEND_SEND_FAILED:
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        showToast(msg.obj.toString());
                    } else {
                        showToast(R.string.send_friend_apply_failed);
                    }

                    break;
                case ATTENTION_SUCCESS:
                    hideProgressDialog();
                    // Flips from the previous state, matching onNavRightBtnClick, which sent the
                    // opposite of the current value.
                    if (compInfo.getIsFavorite() == 1) {
                        setNavRightBtnImageRes(R.drawable.product_like_false);
                        compInfo.setIsFavorite(0);
                    } else {
                        compInfo.setIsFavorite(1);
                        setNavRightBtnImageRes(R.drawable.product_like_true);
                        setbeFriend();

                    }
                    break;
                case ATTENTION_FAILED:
                    hideProgressDialog();
                    if (msg.obj == null)
                        showToast(R.string.operate_failed);
                    else {
                        showToast(msg.obj.toString());
                    }
                    break;


                default:
                    break;
            }
        }

    };

    private String isDeleteFriend;
    private String yes;
    private String no;
    private AlertDialog deleteDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.delete_friend:
                // A friend gets a confirmation first. The dialog is built on the first press and
                // reused after that.
                if (compInfo.getIsFriend() == 1) {
                    if (deleteDialog == null) {
                        deleteDialog = new AlertDialog.Builder(context).create();
                        deleteDialog.show();
                        AlertDialogUtil.setTowButAndNotitle(deleteDialog, isDeleteFriend, yes, no,
                                new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        deleteFriend();
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        deleteDialog.dismiss();
                                    }
                                });
                    }
                    deleteDialog.show();
                } else {
                    // A non-friend gets the request sent at once, with no confirmation.
                    addFriend();
                }

                break;
            case R.id.contact_now:
                // Chat is opened with the supplier's uid, the same id used for the friend calls.
                center.helper.toChatWith(String.valueOf(compInfo.getUid()), context);
                break;

            default:
                break;
        }
    }

    private void attention(final String isDelete) {
        // The progress dialog is hidden by both ATTENTION results.
        showProgressDialog(getResources().getString(R.string.add_more_loading));
        if (GalriTraCommon.verifyNetwork(context)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        // Sends vistorId, or the loaded supplier's user id when the page was opened by user name.
                        String str = GalriTraCommon.getGalriTraInfo().attention("" + (TextUtils.isEmpty(vistorId) ? compInfo.getUserID() : vistorId), getLoginInfo().userID,
                                isDelete);
                        // A null reply counts as failure with the generic text. Otherwise the
                        // string is parsed and code 0 means success.
                        if (str != null) {
                            OstateNomalEntity ostateNomalEntity = new OstateNomalEntity(str);
                            if (ostateNomalEntity.code == 0) {
                                handler.sendEmptyMessage(ATTENTION_SUCCESS);
                            } else {
                                Message message = new Message();
                                message.what = ATTENTION_FAILED;
                                // The parsed server message goes to the handler, and a null one
                                // falls back to operate_failed.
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
            showToast(R.string.network_error);
        }

    }

    @Override
    public void hideProgressDialog() {
        super.hideProgressDialog();
    }


    /**
     * 获取供应商信息
     */
    private void getData() {
        showProgressDialog(getResources().getString(R.string.refreshloading));
        // Only one of vistorId and vistorName is non-empty, so the service finds the supplier by
        // whichever was given. Work runs on the io scheduler and the callbacks on the main thread.
        mSubscription = RestAPI.getInstance().galriTraService().GetSupplierInfo(vistorId, login.userID, vistorName).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<CompInfo>>() {
            @Override
            public void call(ResponseData<CompInfo> compInfoResponseData) {
                hideProgressDialog();
                // With no data, the server's message is toasted if present, and compInfo keeps its
                // previous value (null on the first load).
                if (compInfoResponseData.data == null) {
                    if (!StringHelper.isNullOrEmpty(compInfoResponseData.state.message)) {
                        showToast(compInfoResponseData.state.message);
                    }
                } else {
                    // Each successful load replaces compInfo, which the click and navigation
                    // handlers read later.
                    compInfo = compInfoResponseData.data;
                    if (fragment1 != null) {
                        fragment1.setCompInfo(compInfo);
                    }
                    // fragment2 gets the user id now, even before turnToFragment first adds it.
                    fragment2.setUserId(compInfo.getUserID() + "");
                    Message message = new Message();
                    message.what = GETINFOSUCCESS;
                    // The success code goes straight to fragment1 here, not through handler.
                    fragment1.setMsg(message);
                    setAddDeleteView(compInfo);
                    // Same favorite handling as GETINFOSUCCESS: any nonzero value is stored as 1
                    // and the supplier is recorded as a friend.
                    if (compInfo.getIsFavorite() == 0)
                        setNavRightBtnImageRes(R.drawable.product_like_false);
                    else {
                        compInfo.setIsFavorite(1);
                        setNavRightBtnImageRes(R.drawable.product_like_true);
                        setbeFriend();
                    }
                    bottom_layout.setVisibility(View.VISIBLE);
                    if (compInfo.getIsvip() == 2) {
                        setNavRightBtnVisibility(View.GONE);
                    } else {
                        setNavRightBtnVisibility(View.GONE);
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // A failed load only hides the progress and logs; the user sees no message, and
                // compInfo is unchanged.
                hideProgressDialog();
                throwable.printStackTrace();
            }
        });
    }

}
