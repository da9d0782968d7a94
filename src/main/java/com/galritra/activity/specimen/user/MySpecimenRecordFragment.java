/*
 * Shows a paged, pull-to-refresh list of received sample records for one type, loading pages in a
 * background task into a list shared with the adapter. The first load starts from initVoid, and
 * pull-down or refresh() go back to page 1. Rows are cleared and the page advanced only when a
 * response has entries, and an error response leaves the rows as they are. Tapping a row opens the
 * detail screen with both the sample id and the received id, and every successful response
 * forwards its counts to the host activity's tab titles.
 */
package com.galritra.activity.specimen.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.activity.specimen.center.SpecimenDetailActivity;
import com.galritra.adapter.sample.SampleRecordAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.sample.SampleRecord;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 样件申请列表
 */
public class MySpecimenRecordFragment extends GalritraBaseFragment implements AdapterView.OnItemClickListener {
    private Context context;
    private PullToRefreshListView listView;
    /**
     * Next page to request; it resets to 1 for a reload and advances only after a page with
     * entries arrives.
     */
    private int page = 1;
    private SampleRecordAdapter adapter;
    /**
     * List shared by reference with the adapter and changed in place by the task.
     */
    private List<SampleRecord.MySampleInfoEntity> items;

    /**
     * Set by the host activity to a value from 0 to 3 before loading, and sent with every request.
     */
    private int type;
    private boolean isGetData = true;

    @Override
    protected int mainLayout() {
        return R.layout.activity_sample_fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isGetData) {
            isGetData = false;
        }
    }

    @Override
    protected void initData() {
        context = getActivity();
        items = new ArrayList<>();
    }

    @Override
    protected void initView(View layoutView) {
        listView = (PullToRefreshListView) layoutView.findViewById(R.id.activity_sample_fragment_listview);
        // Pull-down reloads page 1, and pull-up requests the current page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new SampleRecordAdapter(context);
        adapter.setData(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                new GetListTask().execute();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                new GetListTask().execute();
            }
        });
    }

    @Override
    protected void initVoid() {
        // First load with page 1 and the type set by the activity.
        new GetListTask().execute();
    }

    public void setType(int type) {
        this.type = type;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are shifted by one because of the list view's header row, so position 1 maps
        // to items index 0.
        SampleRecord.MySampleInfoEntity sample = adapter.getItem(position - 1);
        if (sample != null) {
            Intent intent = new Intent(context, SpecimenDetailActivity.class);
            intent.putExtra("SampleId", String.valueOf(sample.getSampleID()));
            // The received id is passed along with the sample id.
            intent.putExtra("ReceviedID", String.valueOf(sample.getReceivedID()));
            startActivity(intent);
        }
    }

    /**
     * Called by the activity's refreshAll; the next non-empty result replaces the rows.
     */
    public void refresh() {
        page = 1;
        new GetListTask().execute();
    }


    private class GetListTask extends AsyncTask<Object, Object, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // The request uses the current page, the logged-in user id and the type; an
                // exception becomes a null result.
                String json = GalriTraCommon.getGalriTraInfo().GetMyReceivedSampleInfo(page, getLoginInfo().userID, type);
                if (json != null) {
                    return json;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            hideProgressDialog();
            if (StringHelper.isNullOrEmpty(s)) {
                listView.onRefreshComplete();
                return;
            }
            OstateEntity<SampleRecord> o = OstateEntity.getOstateEntity(s, new SampleRecord());
            if (o.code != 0) {
                //提示错误
                if (!StringHelper.isNullOrEmpty(o.message)) {
                    showToast(o.message);
                }
                // On an error the current rows stay, and only the indicator stops.
                listView.onRefreshComplete();
            } else {
                try {
                    // If page 1 returns 10 entries, the list is replaced and the page becomes 2; a
                    // pull-up then returns 3 entries, giving 13 rows and page 3. An empty page
                    // keeps both the rows and the page.
                    if (o.obj.getMySampleInfo() != null && o.obj.getMySampleInfo().size() > 0) {
                        if (page == 1) {
                            items.clear();
                        }
                        items.addAll(o.obj.getMySampleInfo());
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                    // Counts are forwarded even when the page had no entries.
                    if (context instanceof MySpecimenRecordActivity) {
                        ((MySpecimenRecordActivity) context).updateCount(o.obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The indicator is stopped after the try block, so it stops even when an exception
                // was caught.
                listView.onRefreshComplete();
            }
        }
    }
}
