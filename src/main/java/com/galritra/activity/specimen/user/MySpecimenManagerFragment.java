/*
 * Shows a paged, pull-to-refresh list of the user's sample entries for one type value, loading
 * each page in a background task and writing it into one list that the adapter displays. Pull-down
 * and refresh() reset the page to 1 so the next result replaces the list, while pull-up requests
 * the current page. Tapping a row opens the detail screen unless its status is 1 or 3. The
 * adapter's cancel action asks for confirmation and then runs a cancel task, after which the host
 * activity is asked to refresh everything.
 */
package com.galritra.activity.specimen.user;

import android.app.AlertDialog;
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
import com.galritra.adapter.sample.SampleManagerAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.sample.SampleManager;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 样件申请列表
 */
public class MySpecimenManagerFragment extends GalritraBaseFragment implements AdapterView.OnItemClickListener {
    private Context context;
    private PullToRefreshListView listView;
    /**
     * Next page to request, starting at 1. It is reset to 1 for a full reload and incremented only
     * after a page with at least one entry arrives, so an empty page leaves it unchanged and the
     * next pull-up requests the same page again.
     */
    private int page = 1;
    private SampleManagerAdapter adapter;
    /**
     * List shared by reference with the adapter through setData; the tasks change it in place and
     * then call notifyDataSetChanged.
     */
    private List<SampleManager.MySampleInfoEntity> items;
    /**
     * Filter value sent with every list request; it must be set through setType before the first
     * load.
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
        // The host activity is kept as the context and later checked with instanceof to forward
        // counts and refresh requests.
        context = getActivity();
        items = new ArrayList<>();
    }

    @Override
    protected void initView(View layoutView) {
        listView = (PullToRefreshListView) layoutView.findViewById(R.id.activity_sample_fragment_listview);
        // The anonymous adapter subclass sends a row's cancel action to the confirmation dialog.
        adapter = new SampleManagerAdapter(context) {
            @Override
            public void OnItemCancle(SampleManager.MySampleInfoEntity s) {
                showCancleDialog(s);
            }
        };
        adapter.setData(items);
        listView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads from page 1, and pull-up, which loads the current
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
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
        // The first load runs as soon as the view is built, using page 1 and the current type.
        new GetListTask().execute();
    }

    @Override
    protected void initVoid() {

    }


    public void setType(int type) {
        this.type = type;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // PullToRefreshListView puts a header row above the data, so positions are shifted by one;
        // tapping position 1 reads items index 0.
        SampleManager.MySampleInfoEntity sample = adapter.getItem(position - 1);
        // Entries with status 1 or 3 are not opened.
        if (sample != null && (sample.getStatus() == 1 || sample.getStatus() == 3)) {
            return;
        }
        if (sample != null) {
            Intent intent = new Intent(context, SpecimenDetailActivity.class);
            intent.putExtra("SampleId", String.valueOf(sample.getSampleID()));
            startActivity(intent);
        }


    }

    /**
     * Full reload called from outside the list; resetting the page makes the next result replace
     * the rows instead of appending to them.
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
                // The request uses the current page, the logged-in user id and the type; any
                // exception is printed and becomes a null result.
                String json = GalriTraCommon.getGalriTraInfo().GetMySampleInfo(page, getLoginInfo().userID, type);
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
            // A null or empty response ends the refresh and returns here.
            if (StringHelper.isNullOrEmpty(s)) {
                listView.onRefreshComplete();
                return;
            }
            // The response is parsed into a status wrapper in which code 0 means success and other
            // codes carry an optional message.
            OstateEntity<SampleManager> o = OstateEntity.getOstateEntity(s, new SampleManager());
            if (o.code != 0) {
                //提示错误
                if (!StringHelper.isNullOrEmpty(o.message)) {
                    showToast(o.message);
                }
                listView.onRefreshComplete();
                // If a first-page load fails, the list is emptied so the screen shows no rows
                // instead of the old ones.
                if (page == 1) {
                    items.clear();
                    adapter.notifyDataSetChanged();
                }
            } else {
                try {
                    // Clearing happens before the empty check, so a successful first page with no
                    // entries also leaves the list empty.
                    if (page == 1) {
                        items.clear();
                    }
                    if (o.obj.getMySampleInfo() != null && o.obj.getMySampleInfo().size() > 0) {
                        items.addAll(o.obj.getMySampleInfo());
                        page++;
                    }
                    adapter.notifyDataSetChanged();
                    // Counts in the response go to the host activity only when it is
                    // MySpecimenManagerActivity.
                    if (context instanceof MySpecimenManagerActivity) {
                        ((MySpecimenManagerActivity) context).updateCount(o.obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The refresh indicator is stopped even when building the list threw an exception.
                listView.onRefreshComplete();
            }
        }
    }

    /**
     * Builds a two-button dialog with no title: the first button only dismisses it, and the second
     * starts a CancleTask for the given entry and then dismisses.
     */
    public void showCancleDialog(final SampleManager.MySampleInfoEntity s) {
        final AlertDialog canceldialog = new AlertDialog.Builder(context).create();
        canceldialog.show();
        AlertDialogUtil.setTowButAndNotitle(canceldialog, getResources().getString(R.string.if_delete_it), getString(R.string.login_out_cancel), getString(R.string.submit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        canceldialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CancleTask(s).execute();
                        canceldialog.dismiss();
                    }
                });
    }


    private class CancleTask extends AsyncTask<Object, Object, String> {
        /**
         * Entry to cancel, captured when the task is created.
         */
        SampleManager.MySampleInfoEntity s;

        CancleTask(SampleManager.MySampleInfoEntity s) {
            this.s = s;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(Object... params) {
            try {
                // The sample id is sent as a string, and any exception becomes a null result.
                String json = GalriTraCommon.getGalriTraInfo().CancelSample(String.valueOf(s.getSampleID()));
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
            // Here s is the response string, not the entry field.
            hideProgressDialog();
            if (StringHelper.isNullOrEmpty(s)) {
                return;
            }
            OstateNomalEntity o = new OstateNomalEntity(s);
            if (o.code != 0) {
                //提示错误
                if (!StringHelper.isNullOrEmpty(o.message)) {
                    showToast(o.message);
                }
                listView.onRefreshComplete();
            } else {
                // On success the host MySpecimenManagerActivity is asked to refresh everything so
                // that the cancelled entry's new state appears; nothing happens under any other
                // host.
                if (context instanceof MySpecimenManagerActivity) {
                    ((MySpecimenManagerActivity) context).refreshAll();
                }
            }
        }
    }
}
