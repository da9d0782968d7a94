/*
 * Hosts the app's four bottom tabs and keeps them in step with a swipe-disabled pager of
 * fragments. initData builds the fragment list that initVoid hands to the pager adapter, so it has
 * to run first. A tab check moves the pager, and a page change checks the matching radio button;
 * both use the same index order set by getFragments. Two app-wide observers drive the
 * unread-message badge and the account tab's red dot, and they are removed in onDestroy. A login
 * ad list is also fetched in the background and cached once its first image has loaded.
 */
package com.galritra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseActivity;
import com.galritra.activity.join.ChooseMyStoreFillActivity;
import com.galritra.activity.join.ChooseStoreTypeActivity;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.GalritraMainAdapter;
import com.galritra.entity.home.Advertisement;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.fragment.osellmain.ChatTabFragment;
import com.galritra.fragment.osellmain.RecommendTabFragment;
import com.galritra.fragment.osellmain.SettingTabFragment;
import com.galritra.fragment.osellmain.TrendFragment;
import com.galritra.hall.HallDetailActivity;
import com.galritra.net.RestAPI;
import com.galritra.view.BadgeView;
import com.galritra.view.FlowRadioGroup;
import com.galritra.view.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/** 主界面，底部Tab的管理类 */

public class GalritraMainActivity extends GalritraBaseActivity implements
        FlowRadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener,
        View.OnClickListener {
    /**
     * Four values, in the same order as the tab buttons and the pages.
     */
    public static enum TabButton {
        POST, MESSAGE, FOUND, ACCOUNT;
    }

    private FlowRadioGroup tab_group;
    private NoScrollViewPager main_viewpager;
    private GalritraMainAdapter adapter;
    /**
     * Indexes 0 to 3 are the recommend, chat, trend and setting pages; tab ids and the page extra
     * both map onto these positions.
     */
    private List<GalritraBaseFragment> fragments;// tab
    /**
     * First child of the window's decor view; its top margin is shifted when the account tab is
     * shown.
     */
    private ViewGroup decorChild;
    private ImageView account_unlabel;
    private TextView set_shop_txt;
    private View set_shop;
    private View set_shop_bg;
    private RelativeLayout set_shop_layout;
    /**
     * Holds the ad request so onDestroy can unsubscribe it.
     */
    private Subscription subscription;
    // 未读消息
    private Observer mUnreadMsgCountObserver;
    private BadgeView unreadBadgeView;
    private Observer mUnreadSettingTabObserver;

    /**
     * A product id saved in shared preferences opens its detail screen once, and the key is
     * removed so the next start does not open it again.
     */
    protected void initData() {
        String pushProductID = center.sharedHelper.getString("galritra",
                "productId");
        if (!TextUtils.isEmpty(pushProductID)) {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("productID", pushProductID);
            startActivity(intent);
            center.sharedHelper.removeKeyValue("galritra", "productId");
        }
        isExit = true;
        // Must come before initVoid, which reads the fragments list.
        getFragments();
        getAdvertisement();
    }

    protected void initView() {
        main_viewpager = (NoScrollViewPager) findViewById(R.id.main_viewpager);
        set_shop_txt = (TextView) findViewById(R.id.set_shop_txt);
        set_shop = findViewById(R.id.set_shop);
        set_shop_bg = findViewById(R.id.set_shop_bg);
        set_shop_layout = (RelativeLayout) findViewById(R.id.set_shop_layout);
        initTabViews();
    }

    protected void initVoid() {
        // Takes the content root under the decor view so onCheckedChanged can pull the whole
        // layout up under the status bar.
        decorChild = (ViewGroup) ((ViewGroup) getWindow().getDecorView())
                .getChildAt(0);
        adapter = new GalritraMainAdapter(getSupportFragmentManager(), fragments);
        main_viewpager.setAdapter(adapter);
        // The limit equals the page count (4), so every tab fragment stays alive instead of being
        // rebuilt when the user switches tabs.
        main_viewpager.setOffscreenPageLimit(fragments.size());
        main_viewpager.addOnPageChangeListener(this);
        set_shop.setOnClickListener(this);
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_main;
    }

    /** 获取并初始化TabView */
    @Override
    protected void initTabViews() {
        tab_group = (FlowRadioGroup) findViewById(R.id.tab_group);
        tab_group.setOnCheckedChangeListener(this);
        unreadBadgeView = new BadgeView(this);
        // Badge sits on radio button index 1, the message tab, matching page 1 in getFragments.
        unreadBadgeView.setTargetView(tab_group.getRadioButton(1));
        unreadBadgeView.setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        unreadBadgeView.setBadgeMargin(10, 0, 0, 0);
        /* 我的menu上面的小红点 */
        account_unlabel = (ImageView) findViewById(R.id.account_unlabel);
        // The observers must exist before they are registered just below.
        initObservers();
        StringsApp.getInstance().getUnreadMessageObservable()
                .addObserver(mUnreadMsgCountObserver);
        StringsApp.getInstance().getmUnreadSettingTabObservable()
                .addObserver(mUnreadSettingTabObserver);
        // Called only after both observers are registered, so any update these calls publish
        // reaches this screen.
        StringsApp.getInstance().checkUnreadMessageCount();
        StringsApp.getInstance().updateSettingTab();
    }

    private void initObservers() {
        // Counts from 0 to 99 show as a number; anything else shows "...". For example, 5 shows
        // "5", and 120 shows "...".
        mUnreadMsgCountObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                StringsApp.UnreadMessageObservable unreadMsgObservable = (StringsApp.UnreadMessageObservable) observable;
                if (unreadMsgObservable.getUnreadMessageCount() >= 0
                        && unreadMsgObservable.getUnreadMessageCount() < 100) {
                    unreadBadgeView.setBadgeCount(unreadMsgObservable
                            .getUnreadMessageCount());
                } else {
                    unreadBadgeView.setText("...");
                }
            }
        };

        // Visibility changes go through post, so they run on the view's UI thread whichever thread
        // calls update.
        mUnreadSettingTabObserver = new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                if (mUnreadSettingTabObserver == null) {
                    return;
                }
                StringsApp.UnreadSettingTabObservable unreadSettingTabObservable = (StringsApp.UnreadSettingTabObservable) observable;
                if (unreadSettingTabObservable.getIsShow()) {
                    account_unlabel.post(new Runnable() {
                        @Override
                        public void run() {
                            account_unlabel.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    account_unlabel.post(new Runnable() {
                        @Override
                        public void run() {
                            account_unlabel.setVisibility(View.GONE);
                        }
                    });
                }
            }
        };
    }

    @Override
    public void onCheckedChanged(FlowRadioGroup group, int checkedId) {
        // The first three tabs reset the root's top margin to 0; the account tab sets it to minus
        // the status bar height, so its page draws up under the status bar.
        switch (checkedId) {
            /* 欧循 */
            case R.id.post_rb:
                setOConnectCool(true);
                setMargins(decorChild, 0, 0, 0, 0);
                main_viewpager.setCurrentItem(0);
                break;

            /* 我的消息 */
            case R.id.message_rb:
                setOConnectCool(true);
                setMargins(decorChild, 0, 0, 0, 0);
                main_viewpager.setCurrentItem(1);
                break;

            case R.id.found_rb:
                setOConnectCool(true);
                setMargins(decorChild, 0, 0, 0, 0);
                main_viewpager.setCurrentItem(2);
                break;

            case R.id.account_rb:
                setOConnectCool(false);
                setMargins(decorChild, 0, -getStatusBarHeight(), 0, 0);
                main_viewpager.setCurrentItem(3);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 means no page was asked for; it is written back as -1 after use so a later resume
        // does not jump again.
        int page = getIntent().getIntExtra("page", -1);
        if (page != -1) {
            toPage(page);
            getIntent().putExtra("page", -1);
        }
    }

    @Override
    public void onClick(View v) {
        // Hall types 0 to 2 open the user's hall, 4 and 5 open the two store setup flows, and any
        // other value does nothing.
        switch (getLoginInfo().HallType) {
            case 0:
            case 1:
            case 2:
                Intent intent = new Intent(this, HallDetailActivity.class);
                intent.putExtra("hall_id", getLoginInfo().HallID);
                startActivity(intent);
                break;
            case 4:
                toActivity(ChooseStoreTypeActivity.class);
                break;
            case 5:
                toActivity(ChooseMyStoreFillActivity.class);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar matched to the page: page index n checks radio button n.
        tab_group.check(tab_group.getRadioButton(position).getId());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void getFragments() {
        // The order here sets the page indexes used by onCheckedChanged, toPage and the badge.
        fragments = new ArrayList<GalritraBaseFragment>();
        RecommendTabFragment recommend = new RecommendTabFragment();
        fragments.add(recommend);
        ChatTabFragment message = new ChatTabFragment();
        fragments.add(message);
        TrendFragment trendFragment = new TrendFragment();
        fragments.add(trendFragment);
        SettingTabFragment setting = new SettingTabFragment();
        fragments.add(setting);
    }

    @Override
    protected void onDestroy() {
        // The observables belong to the app singleton and outlive this activity, so the observers
        // are removed here.
        StringsApp.getInstance().getUnreadMessageObservable()
                .deleteObserver(mUnreadMsgCountObserver);
        StringsApp.getInstance().getmUnreadSettingTabObservable()
                .deleteObserver(mUnreadSettingTabObserver);
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroy();
    }

    /** 获取验证之前的广告页面 */
    private void getAdvertisement() {
        // Requested on the IO scheduler, results handled on the main thread; errors are only
        // printed.
        this.subscription = RestAPI
                .getInstance()
                .galriTraService()
                .getLoginAdInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<ResponseData<List<Advertisement>>>() {
                            @Override
                            public void call(
                                    final ResponseData<List<Advertisement>> listResponseData) {
                                // A null or empty list stops here, so nothing is loaded or cached.
                                if (listResponseData.data == null
                                        || listResponseData.data.isEmpty())
                                    return;
                                // Only the first ad's image is loaded, and the full response is
                                // written to the cache as JSON only after that image finishes
                                // loading.
                                ImageLoader
                                        .getInstance()
                                        .loadImage(
                                                listResponseData.data.get(0).image,
                                                new SimpleImageLoadingListener() {
                                                    @Override
                                                    public void onLoadingComplete(
                                                            String imageUri,
                                                            View view,
                                                            Bitmap loadedImage) {
                                                        center.sharedHelper
                                                                .putString(
                                                                        "http_cache",
                                                                        "get_welcome_advertisements",
                                                                        new Gson()
                                                                                .toJson(listResponseData));
                                                    }
                                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                            }
                        });
    }

    private void setCenterIconVisable(boolean isVisable) {
        // The three shop views share one visibility, and the text always takes the opposite one.
        set_shop.setVisibility(isVisable ? View.VISIBLE : View.GONE);
        set_shop_bg.setVisibility(isVisable ? View.VISIBLE : View.GONE);
        set_shop_layout.setVisibility(isVisable ? View.VISIBLE : View.GONE);

        set_shop_txt.setVisibility(isVisable ? View.GONE : View.VISIBLE);
    }

    public void toPage(int page) {
        // A page at or past the fragment count (4 or more) is ignored, as is any call made before
        // the pager exists.
        if (main_viewpager != null && page < fragments.size())
            main_viewpager.setCurrentItem(page);
    }
}
