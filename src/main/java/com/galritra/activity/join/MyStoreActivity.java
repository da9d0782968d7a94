/*
 * Shows the user's store page as a single page in a pager, with the tab strip hidden. Each refresh
 * cancels any pending request and fetches the user's hall list status over REST. On success it
 * installs a fresh adapter over the same fragment list; on failure it shows a toast. RxBus events
 * "refresh" and "refresh2" start another refresh, and onDestroy unsubscribes both the request and
 * the bus listener.
 */
package com.galritra.activity.join;

import android.support.v4.app.Fragment;
import android.view.View;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.MoneyDetailPagerAdapter;
import com.galritra.entity.hall.HallListStatusEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.myaccount.MyStoreFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.RxBus;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 我的店铺
 */
public class MyStoreActivity extends GalritraBaseSwipeActivity {

    /**
     * Starts from the "position" extra. Bus events set it to 0 or 1, and a successful response
     * with 0 replaces it with the pager's current item.
     */
    private int position;

    /**
     * Stays empty here and is handed to each new adapter as its titles.
     */
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments;
    private NoScrollViewPager viewPager;

    private MoneyDetailPagerAdapter adapter;

    private PagerSlidingTabStrip pagerSlidingTabStrip;

    /**
     * The pending status request; refresh() unsubscribes it before starting another.
     */
    private Subscription mSubscription;

    /**
     * Holds both the bus subscription and the connection made by connect().
     */
    private CompositeSubscription mSubscriptions;

    @Override
    protected void initData() {
        super.initData();
        // Defaults to 0 when the intent has no "position" extra.
        position = getIntent().getIntExtra("position",0);
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.my_shop);
        setNavRightBtnText(R.string.apply_setting_up_shop);

        viewPager = (NoScrollViewPager) findViewById(R.id.money_detail_viewpager);
        fragments=new ArrayList<>();
        // Only one fragment, built with argument 2. The offscreen limit equals the list size, so
        // that page is kept alive.
        fragments.add(MyStoreFragment.newInstance(2));
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerSlidingTabStrip=(PagerSlidingTabStrip)findViewById(R.id.slid);
        // With one page the tab strip is not needed, so it is hidden.
        pagerSlidingTabStrip.setVisibility(View.GONE);
        refresh();

        //刷新监听列表
        mSubscriptions = new CompositeSubscription();
        // publish() emits nothing until connect() is called. The listener is subscribed first and
        // connect() comes after, so no event slips past in between.
        ConnectableObservable<Object> eventEmitter = RxBus.getDefault().toObservable().publish();
        mSubscriptions.add(eventEmitter.subscribe(new Action1<Object>() {
            @Override
            public void call(Object event) {
                String objstr = event.toString();
                // "refresh2" sets position 1 and "refresh" sets 0; any other event is ignored.
                if("refresh2".equals(objstr)){
                    position = 1;
                    refresh();
                }else if("refresh".equals(objstr)){
                    position = 0;
                    refresh();
                }
            }
        }));

        //连接观察者
        mSubscriptions.add(eventEmitter.connect());
    }

    @Override
    protected void onNavRightBtnClick() {
        super.onNavRightBtnClick();
        toActivity(ChooseStoreTypeActivity.class);
    }

    private void refresh(){
        // Cancelling the earlier request means only the latest response updates the pager.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The dialog is hidden on both paths, success and error, below.
        showProgressDialog(getString(R.string.footer_loading_text));
        // The request runs on the io scheduler and its result arrives on the main thread, because
        // the callback touches views.
        mSubscription = RestAPI.getInstance().galriTraService()
                .getMyHallListStatus(GalriTraCommon.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<HallListStatusEntity>>() {
                    @Override
                    public void call(ResponseData<HallListStatusEntity> listResponseData) {
                        // A state code of 0 counts as success; any other code shows the server's
                        // message.
                        if (listResponseData.state.code == 0) {
                            if(position==0){
                                position=viewPager.getCurrentItem();
                            }
                            adapter = new MoneyDetailPagerAdapter(getSupportFragmentManager(), fragments);
                            adapter.setTitles(titles);

                            viewPager.setAdapter(adapter);
                        } else {
                            StringsApp.getInstance().showToast(listResponseData.state.message);
                        }
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        hideProgressDialog();
                        String message = throwable.getMessage();
                        // Falls back to the throwable's toString() when it carries no message.
                        StringsApp.getInstance().showToast(message != null ? message : throwable.toString());
                    }
                });
    }

    @Override
    protected int mainLayout() {
        return R.layout.money_detail_layout;
    }

    @Override
    protected void onDestroy() {
        // Both subscriptions are released before super, so no late response or bus event reaches
        // the destroyed activity.
        if(mSubscription != null){
            mSubscription.unsubscribe();
        }
        if(mSubscriptions != null){
            mSubscriptions.unsubscribe();
        }
        super.onDestroy();
    }
}
