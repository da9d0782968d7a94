/*
 * Shows the user's point records in two tabs, income and spending. Each tab is an
 * IntegralRecordFragment given its type through setMoneyType: "1" for income, "2" for spending. It
 * reuses the money detail layout and pager adapter, and a sliding tab strip is bound to the pager
 * to switch between the two pages.
 */
package com.galritra.activity.integral;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.MoneyDetailPagerAdapter;
import com.galritra.fragment.IntegralRecordFragment;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class IntegralRecordActivity extends GalritraBaseSwipeActivity {

    private PagerSlidingTabStrip pagerSlidingTabStrip;
    private NoScrollViewPager viewPager;
    private Context context = this;

    @Override
    protected int mainLayout() {
        return R.layout.money_detail_layout;
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.exchange_record_title);
        viewPager = (NoScrollViewPager) findViewById(R.id.money_detail_viewpager);
        // Fragments and titles are added in the same order, so index 0 is income and index 1 is
        // spending in both lists.
        List<Fragment> fragments = new ArrayList<>();
        IntegralRecordFragment incomeFragment = new IntegralRecordFragment();
        incomeFragment.setMoneyType("1");
        IntegralRecordFragment spendingFragment = new IntegralRecordFragment();
        spendingFragment.setMoneyType("2");
        fragments.add(incomeFragment);
        fragments.add(spendingFragment);
        MoneyDetailPagerAdapter adapter = new MoneyDetailPagerAdapter(getSupportFragmentManager(), fragments);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.income_title));
        titles.add(getString(R.string.spending_title));
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // The limit equals the page count, 2, so the off-screen fragment stays alive when the
        // other tab is shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        pagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.slid);
        pagerSlidingTabStrip.setShouldExpand(true);
        pagerSlidingTabStrip.setDividerColor(getResources().getColor(R.color.black));
        pagerSlidingTabStrip.setDividerPadding(dip2px(context, 10));
        // The strip builds its tabs from the pager's adapter, so the adapter is set on the pager
        // before this call.
        pagerSlidingTabStrip.setViewPager(viewPager);
        pagerSlidingTabStrip.setIndicatorColor(getResources().getColor(R.color.back_red));
        pagerSlidingTabStrip.setIndicatorHeight(dip2px(context, 1));
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Density is pixels per dp, and adding 0.5 before the int cast rounds to the nearest
        // pixel. Example: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, which becomes 3 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
