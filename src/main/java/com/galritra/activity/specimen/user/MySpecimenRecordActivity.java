/*
 * Hosts four MySpecimenRecordFragment tabs in a pager, giving them types 0 to 3, with tab titles
 * that start as a label plus "(0)". The fragments report counts through updateCount, which
 * rebuilds every title on the handler's thread. refreshAll reloads every tab, and it also runs
 * when a screen started with FLAG_REFERSH returns RESULT_OK. The "item" intent extra chooses the
 * starting tab.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.ViewpageFragmentAdapter;
import com.galritra.entity.sample.SampleRecord;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.view.NoScrollViewPager;
import com.galritra.view.pagerslidingtabstrip.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的样件的所有记录
 */
public class MySpecimenRecordActivity extends GalritraBaseSwipeActivity {

    private ViewpageFragmentAdapter adapter;
    private Context context;
    private NoScrollViewPager viewPager;
    private List<GalritraBaseFragment> fragments;
    private PagerSlidingTabStrip slidview;
    /**
     * The adapter receives this list by reference in initView, so updateCount edits it in place
     * rather than replacing it.
     */
    private List<String> titles = new ArrayList<String>();
    /**
     * Request code that onActivityResult matches in order to reload all tabs.
     */
    public static final int FLAG_REFERSH = 7513;

    /**
     * Created with the activity, so posted title updates run on the main thread.
     */
    private Handler handler = new Handler();

    @Override
    protected int mainLayout() {
        return R.layout.activity_sample_manager;
    }

    @Override
    protected void initData() {
        context = this;
        titles = new ArrayList<>();
        titles.add(getString(R.string.sample_manager_1) + "(0)");
        titles.add(getString(R.string.sample_record_2) + "(0)");
        titles.add(getString(R.string.sample_record_3) + "(0)");
        titles.add(getString(R.string.sample_record_4) + "(0)");

        fragments = new ArrayList<GalritraBaseFragment>();
        MySpecimenRecordFragment fragment_1 = new MySpecimenRecordFragment();
        MySpecimenRecordFragment fragment_2 = new MySpecimenRecordFragment();
        MySpecimenRecordFragment fragment_3 = new MySpecimenRecordFragment();
        MySpecimenRecordFragment fragment_4 = new MySpecimenRecordFragment();
        // Types 0 to 3 follow the tab order of the titles added above, and each fragment sends its
        // type with its requests.
        fragment_1.setType(0);
        fragment_2.setType(1);
        fragment_3.setType(2);
        fragment_4.setType(3);

        fragments.add(fragment_1);
        fragments.add(fragment_2);
        fragments.add(fragment_3);
        fragments.add(fragment_4);
    }

    private void initHeader() {
        setNavigationTitle(R.string.sample_apply);
    }

    @Override
    protected void initView() {
        initHeader();
        viewPager = (NoScrollViewPager) findViewById(R.id.sample_manager_view_pager);
        adapter = new ViewpageFragmentAdapter(getSupportFragmentManager(), fragments);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 4 keeps every page alive once created, so each tab keeps its
        // list and paging state while the user switches tabs.
        viewPager.setOffscreenPageLimit(4);

        slidview = (PagerSlidingTabStrip) findViewById(R.id.slid);
        slidview.setAllCaps(false);
        slidview.setViewPager(viewPager);
        slidview.setIndicatorColor(getResources().getColor(R.color.back_red));
        slidview.setIndicatorHeight(dipToPx(context, 1.0F));
        // The starting tab comes from the "item" extra and defaults to the first tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("item", 0));//打开指定页面

    }

    /**
     * Fragments call this from their task results, and posting keeps the title change on the
     * handler's thread. The titles are rebuilt in tab order; for example, an all-count of 5 makes
     * the first title the label plus "(5)". If m is null, the title list ends up empty.
     */
    public void updateCount(final SampleRecord m) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<String> tempStr = new ArrayList<String>();
                if (m != null) {
                    tempStr.add(getString(R.string.sample_manager_1) + "(" + m.getAllCount() + ")");
                    tempStr.add(getString(R.string.sample_record_2) + "(" + m.getReferendumStausCount() + ")");
                    tempStr.add(getString(R.string.sample_record_3) + "(" + m.getIsTrueCount() + ")");
                    tempStr.add(getString(R.string.sample_record_4) + "(" + m.getFaildCount() + ")");
                }
                titles.clear();
                titles.addAll(tempStr);
                // The tab strip reads the changed titles again.
                slidview.notifyDataSetChanged();
            }
        });
    }


    /**
     * Each record fragment resets to page 1 and reloads.
     */
    public void refreshAll() {
        for (GalritraBaseFragment fragment : fragments) {
            if (fragment instanceof MySpecimenRecordFragment) {
                ((MySpecimenRecordFragment) fragment).refresh();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MySpecimenRecordActivity.FLAG_REFERSH:
                // Only a RESULT_OK result starts the reload.
                if (resultCode == RESULT_OK)
                    refreshAll();
                break;
            default:
                break;
        }
    }
}
