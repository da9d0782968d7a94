/*
 * Shows one hall's pages: it reads a hall id, a type and a title from the starting intent, fetches
 * the hall record once, puts its main image in the header and shows one of two fragments under two
 * tab labels. The fetched HallShopEntity is the shared state: getData stores it, setTabSelection
 * hands it to each fragment when that fragment is first built, and the header click uses it to
 * open a full image view. Fragments are created lazily and afterwards only hidden or shown in the
 * same container, so each keeps the entity it received at creation. A handler loop fades the
 * trends icon in and out every second until onDestroy removes the pending runnables and cancels
 * the request.
 */
package com.galritra.activity.oconnect;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.exhibition.TrendsActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.hall.HallShopEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.OconnectFragmentOne;
import com.galritra.fragment.OconnectFragmentTwo;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.ImageOptionsBuilder;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ShowOconnectMain extends SwipeBackActivity {
    /**
     * Alias of the activity, used as the Context when starting other activities.
     */
    private Context content = this;

    private FragmentManager fragmentManager;

    /**
     * Built the first time index 0 (the xq label) is selected and reused after that; null until
     * then.
     */
    private OconnectFragmentOne FragmentOne;
    /**
     * Built the first time index 1 is selected, which getData does after a successful load; null
     * until then.
     */
    private OconnectFragmentTwo FragmentTwo;

    private ImageView TitleRightbtn;
    private TextView TitleText;
    private TextView oconnect_main_nr;
    private TextView oconnect_main_xq;
    /**
     * Picks the tab labels and the trend icon's visibility in initView, and the flag passed to
     * each fragment; only "Experience pavilion" and "belt" are matched, and any other value leaves
     * the layout's own texts and visibility.
     */
    private String Type;
    private String hallID;
    /**
     * Null until a successful response with data arrives; a later response whose data is null
     * keeps the previous value.
     */
    private HallShopEntity Entity;
    private ImageLoader imageLoader;
    private ImageView oconnect_header_image;
    private DisplayImageOptions options;
    private GalriTraService galriTraService;
    private Subscription mSubscription;
    private Animation animHide;
    private Animation animShow;

    /**
     * getData sends getLoginInfo().userID with its request, so a logged-in user is expected on
     * this screen.
     */
    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    /**
     * The intent extras are read before initView because initView compares Type; the nr label
     * starts selected to match FragmentTwo, the tab that getData opens on success.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.show_oconnect_main);
        super.onCreate(savedInstanceState);
        Type = getIntent().getStringExtra("Type");
        hallID = getIntent().getStringExtra("hallID");
        setNavigationTitle((getIntent().getStringExtra("name")));
        fragmentManager = getFragmentManager();
        galriTraService = RestAPI.getInstance().galriTraService();
        initView();
        getData();
        oconnect_main_nr.setSelected(true);
        oconnect_main_xq.setSelected(false);

    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.oconnect_addres_watch:

                    break;
                case R.id.oconnect_Plan:
                    Intent intent = new Intent(content,
                            ShowOconnectActivities.class);
                    startActivity(intent);
                    break;
                case R.id.oconnect_Situation:
                    Intent intent2 = new Intent(content,
                            ShowOconnectActivitiesImg.class);
                    startActivity(intent2);
                    break;
                // The nr label maps to index 1 (FragmentTwo) and xq to index 0 (FragmentOne); the
                // selected states are set here so the highlighted label follows the visible
                // fragment.
                case R.id.oconnect_main_nr:
                    oconnect_main_nr.setSelected(true);
                    oconnect_main_xq.setSelected(false);
                    setTabSelection(1);
                    break;
                case R.id.oconnect_main_xq:
                    oconnect_main_nr.setSelected(false);
                    oconnect_main_xq.setSelected(true);
                    setTabSelection(0);
                    break;
                // Does nothing until the entity has loaded, because the image to browse comes from
                // Entity.mainImage.
                case R.id.oconnect_header_image:
                    if (Entity != null) {
                        GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(ShowOconnectMain.this, Entity.mainImage, oconnect_header_image);
                    }
                    break;
                case R.id.oconnect_zone:
                    // Passes the hall id to the trends screen under the key "id".
                    Intent zone = new Intent(ShowOconnectMain.this, TrendsActivity.class);
                    zone.putExtra("id", hallID);
                    startActivity(zone);
                    break;
                default:
                    break;
            }

        }
    };

    private void initView() {
        imageLoader = ImageLoader.getInstance();
        final ImageView trendImgView = (ImageView) findViewById(R.id.oconnect_zone);
        trendImgView.setOnClickListener(onClickListener);
        oconnect_header_image = (ImageView) findViewById(R.id.oconnect_header_image);
        oconnect_header_image.setOnClickListener(onClickListener);
        oconnect_main_nr = (TextView) findViewById(R.id.oconnect_main_nr);
        oconnect_main_nr.setOnClickListener(onClickListener);
        oconnect_main_xq = (TextView) findViewById(R.id.oconnect_main_xq);
        oconnect_main_xq.setOnClickListener(onClickListener);
        if (Type.equals("Experience pavilion")) {
            oconnect_main_nr.setText(getResources().getString(
                    R.string.pavilioncontent));
            oconnect_main_xq.setText(getResources().getString(
                    R.string.pavilionDetails));
            trendImgView.setVisibility(View.VISIBLE);
        } else if (Type.equals("belt")) {
            oconnect_main_nr.setText(getResources().getString(R.string.content));
            oconnect_main_xq.setText(getResources().getString(R.string.Details));
            trendImgView.setVisibility(View.GONE);
        }

        // Two linear fades of 1000 ms each, one from transparent to opaque and one back.
        animShow = new AlphaAnimation(0f, 1f);
        animHide = new AlphaAnimation(1f, 0f);

        animShow.setInterpolator(new LinearInterpolator());
        animShow.setDuration(1000);

        animHide.setInterpolator(new LinearInterpolator());
        animHide.setDuration(1000);

        // show and hide post each other with a 1000 ms delay, equal to the animation length, so
        // the icon fades in for one second, out for the next, and repeats; the loop is started
        // even when the icon is GONE for the belt type.
        show = new Runnable() {

            public void run() {
                trendImgView.startAnimation(animShow);
                handler.postDelayed(hide, 1000);
            }

        };
        hide = new Runnable() {

            public void run() {
                trendImgView.startAnimation(animHide);
                handler.postDelayed(show, 1000);
            }

        };
        handler.post(show);
    }

    private Runnable hide, show;
    /**
     * Main-thread handler used only to schedule the show and hide runnables; no messages are sent
     * to it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void getData() {
        showProgressDialog(getString(R.string.footer_loading_text));
        // Cancels any request still pending, so only one response can update Entity and the
        // header.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The request runs on the io scheduler and the callback on the main thread, where views
        // and fragments may be touched.
        mSubscription = galriTraService.GetPavilionContent(getLoginInfo().userID, hallID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<HallShopEntity>>() {

                    @Override
                    public void call(ResponseData<HallShopEntity> responseData) {
                        hideProgressDialog();
                        // Code 0 means success; any other code only shows the server message when
                        // one is present, and no fragment is added.
                        if (responseData.state.code == 0) {
                            if (responseData.data != null) {
                                Entity = responseData.data;
                            }
                            // Runs after Entity is assigned, so the first fragment built here
                            // receives the loaded data.
                            setTabSelection(1);
                            if (Entity != null) {
                                GalritraCenter.getInstance().helper.setOconnectDefaultImage(Entity.mainImage, oconnect_header_image, imageLoader, ImageOptionsBuilder.getInstance().getOconnectOptions());
                            }
                        } else {
                            if (!TextUtils.isEmpty(responseData.state.message)) {
                                ShowOconnectMain.this.showToast(responseData.state.message);
                            }
                        }

                    }
                }, new Action1<Throwable>() {

                    @Override
                    public void call(Throwable throwable) {
                        // On a network or parsing error the progress dialog is closed and nothing
                        // else changes, so no fragment shows until a tab is tapped.
                        hideProgressDialog();
                        throwable.printStackTrace();
                    }
                });

    }


    /**
     * Hides every fragment that exists, then adds the requested one on first use or shows it
     * again, all in one transaction. Index 0 is FragmentOne and 1 is FragmentTwo; any other value
     * only hides. The second sethallID argument is true only for the belt type.
     */
    private void setTabSelection(int index) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        hideFragments(fragmentTransaction);
        switch (index) {
            case 0:
                if (FragmentOne == null) {
                    FragmentOne = new OconnectFragmentOne();
                    // setData runs only when the fragment is created, so a fragment built before
                    // the response arrives holds the Entity value of that moment, which may be
                    // null.
                    FragmentOne.setData(Entity);
                    if (Type.equals("belt")) {
                        FragmentOne.sethallID(hallID, true);
                    } else {
                        FragmentOne.sethallID(hallID, false);
                    }
                    fragmentTransaction
                            .add(R.id.oconnect_list_fragment, FragmentOne);
                } else {
                    fragmentTransaction.show(FragmentOne);
                }
                break;
            case 1:
                if (FragmentTwo == null) {
                    FragmentTwo = new OconnectFragmentTwo();
                    FragmentTwo.setData(Entity);
                    if (Type.equals("belt")) {
                        FragmentTwo.sethallID(hallID, true);
                    } else {
                        FragmentTwo.sethallID(hallID, false);
                    }
                    fragmentTransaction
                            .add(R.id.oconnect_list_fragment, FragmentTwo);
                } else {
                    fragmentTransaction.show(FragmentTwo);
                }
                break;

        }
        fragmentTransaction.commit();
    }

    private void hideFragments(FragmentTransaction fragmentTransaction) {
        if (FragmentOne != null) {
            fragmentTransaction.hide(FragmentOne);
        }
        if (FragmentTwo != null) {
            fragmentTransaction.hide(FragmentTwo);
        }
    }


    /**
     * Unsubscribing keeps a late response from updating this destroyed activity, and removing all
     * callbacks ends the fade loop, which would otherwise keep reposting itself and holding the
     * icon view.
     */
    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
