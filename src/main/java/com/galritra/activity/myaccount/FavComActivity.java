/*
 * Lists the companies the logged-in user has marked as favourites, and fetches them again on each
 * resume when the network check passes. getCominfo runs the request on a worker thread, parses it
 * into ostateEntityList and posts SUSCC or FAILD to handler. handler runs on the main thread and
 * copies the parsed rows into comInfos, the list the adapter shows, then switches MultiStateView
 * between content and empty. Tapping a row opens CompInfoActivity with that company's supplier ID.
 */
package com.galritra.activity.myaccount;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.adapter.FavComAdapter;
import com.galritra.entity.FavComInfo;
import com.galritra.entity.OstateEntityList;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.EmptyDataView;
import com.galritra.view.MultiStateView;

import java.util.ArrayList;
import java.util.List;

public class FavComActivity extends SwipeBackActivity {
    private ListView FavList;
    private FavComAdapter adapter;
    /**
     * The adapter holds this same list object. It is refilled in place with clear and addAll,
     * never replaced, so notifyDataSetChanged shows the new rows.
     */
    private List<FavComInfo> comInfos = new ArrayList<FavComInfo>();
    /**
     * Written by the worker thread before it sends SUSCC, and read by handler on the main thread
     * when it gets that message.
     */
    private OstateEntityList<FavComInfo> ostateEntityList;
    /**
     * Message codes: SUSCC means a parsed list is ready, FAILD means the fetch produced nothing to
     * show.
     */
    private final int SUSCC = 1;
    private final int FAILD = 2;
    private MultiStateView multiStateView;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fave_com_layout);
        setNavigationTitle(R.string.fav_com);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no network nothing is fetched. A toast is shown and the list keeps whatever it
        // showed before.
        if (GalriTraCommon.verifyNetwork(this)) {
            getCominfo();
        } else {
            showToast(R.string.network_error);
        }
    }

    private void initMultiStateView(){
        // Sets up the view MultiStateView shows in its EMPTY state, so an empty result shows the
        // no_fav_com text.
        EmptyDataView emptyView = new EmptyDataView(multiStateView.getView(MultiStateView.ViewState.EMPTY));
        emptyView.getEmptyText().setText(getResources().getString(R.string.no_fav_com));
    }

    private void initView() {
        FavList = (ListView) findViewById(R.id.fav_com_list);
        adapter = new FavComAdapter(this, comInfos);
        FavList.setAdapter(adapter);
        multiStateView = (MultiStateView)findViewById(R.id.multistateview);
        // Must come after multiStateView is assigned on the line above, because initMultiStateView
        // reads it.
        initMultiStateView();
        FavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(FavComActivity.this, CompInfoActivity.class);
                // The position is used directly as the index into comInfos, so the rows map one to
                // one to the list entries.
                intent.putExtra("userid", comInfos.get(i).getSupplierID());
                startActivity(intent);
            }
        });
    }


    private void getCominfo() {
        // The dialog is shown before the thread starts, and handler hides it when SUSCC or FAILD
        // arrives.
        showProgressDialog(getString(R.string.footer_loading_text));
        new Thread() {
            @Override
            public void run() {
                super.run();
                String data = null;
                try {
                    // The favourites are looked up by the logged-in user's userID.
                    data = GalriTraCommon.getGalriTraInfo().getFavComInfo(getLoginInfo().userID);
                    if (!StringHelper.isNullOrEmpty(data)) {
                        ostateEntityList = OstateEntityList.getOstateEntityList(data, new FavComInfo());
                        // Code 0 is success. A non-zero code, an empty response or an
                        // GalriTraException all send FAILD. That only hides the dialog and leaves the
                        // previous rows and view state as they were.
                        if (ostateEntityList.code == 0) {
                            handler.sendEmptyMessage(SUSCC);
                        } else {
                            handler.sendEmptyMessage(FAILD);
                        }
                    } else {
                        handler.sendEmptyMessage(FAILD);
                    }
                } catch (GalriTraException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(FAILD);
                }

            }
        }.start();
    }

    /**
     * Built on the main thread when the activity is created, so handleMessage runs there and can
     * touch views and the adapter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SUSCC:
                    hideProgressDialog();
                    // Replaces the rows instead of adding to them, so each resume shows only the
                    // latest result.
                    comInfos.clear();
                    comInfos.addAll(ostateEntityList.objs);
                    // The size picks the state. For example, 3 rows show CONTENT and 0 rows show
                    // the EMPTY view set up in initMultiStateView.
                    if (comInfos.size() > 0){
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }else{
                        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case FAILD:
                    hideProgressDialog();
                    break;
            }
        }
    };
}
