/*
 * Lets the user pick areas and a quantity for each, then returns the choice to the caller as
 * "sendData". getCominfo fetches the area list on a worker thread, parses it into ostateEntityList
 * and posts SUSCC or FAILD to the handler. On SUSCC, the main thread appends the areas to
 * comInfos, re-checks areas from an earlier choice passed in as "RsendData" by matching area IDs,
 * and builds the adapter. The adapter receives the handler, whose message 0 sets the send button
 * from the size of the adapter's selection. On send, each selected row is copied into sendInfos
 * and returned through setResult.
 */
package com.galritra.activity.specimen.center;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.SpecimenNumAdapter;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.SpecimenNum;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 申请发样->发样->用户选择发样个数
 *
 *
 */
public class SpecimenNumActivity extends GalritraBaseSwipeActivity {
    private ListView spe_num_listview;
    private Button spe_apply_send_btn;
    private Context context = this;
    private SpecimenNumAdapter adapter;
    /**
     * Backs the adapter; the keys of the adapter's selection index into this list.
     */
    private List<SpecimenNum> comInfos = new ArrayList<>();
    private OstateEntityList ostateEntityList;
    /**
     * An earlier choice handed in by the caller, or null when none was passed.
     */
    private List<SpecimenNum> RsendData;
    private List<SpecimenNum> sendInfos = new ArrayList<>();

    /**
     * Worker-thread outcomes; message 0 is kept apart for selection changes.
     */
    private final int SUSCC = 1;
    private final int FAILD = 2;

    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            switch (what) {
                case 0:
                    // The button is enabled while at least one row is selected.
                    if (adapter.getList_arr().size() > 0) {
                        spe_apply_send_btn.setEnabled(true);
                    } else {
                        spe_apply_send_btn.setEnabled(false);
                    }

                    break;

                case SUSCC:
                    hideProgressDialog();
                    // The worker thread sets ostateEntityList before sending SUSCC, so it is
                    // filled when read here.
                    comInfos.addAll(ostateEntityList.objs);

                    if (RsendData != null) {
                        // Restores an earlier choice: if RsendData has area ID 5 with quantity 3,
                        // the row with area ID 5 becomes checked with quantity 3.
                        for (int i = 0; i < RsendData.size(); i++) {
                            for (int j = 0; j < comInfos.size(); j++) {
                                if (RsendData.get(i).getAreaID() == comInfos.get(j).getAreaID()) {
                                    comInfos.get(j).setIsCheck(true);
                                    comInfos.get(j).setSpeNum(RsendData.get(i).getSpeNum());

                                }
                            }
                        }
                    }
                    // The adapter exists only after the list arrives and receives the handler so
                    // it can post to it.
                    adapter = new SpecimenNumAdapter(context, comInfos, handler);
                    spe_num_listview.setAdapter(adapter);

                    break;
                case FAILD:
                    // On failure only the progress dialog closes; no adapter is built and the list
                    // stays empty.
                    hideProgressDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        setNavigationTitle(R.string.spc_apple_send_txypsl);
        spe_num_listview = (ListView) findViewById(R.id.spe_num_listview);
        spe_apply_send_btn = (Button) findViewById(R.id.spe_apply_send_btn);

        spe_apply_send_btn.setOnClickListener(onClickListener);
        if (getIntent() != null) {
            // The extra is cast unchecked to a list of SpecimenNum.
            RsendData = (List<SpecimenNum>) getIntent().getSerializableExtra("RsendData");

        }

        getCominfo();
    }

    @Override
    protected int mainLayout() {
        return R.layout.specimen_num_main;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.spe_apply_send_btn:
                    for (int i = 0; i < adapter.getList_arr().size(); i++) {
                        // The checked rows are the keys of the adapter's selection.
                        SpecimenNum picked = comInfos.get(adapter.getList_arr().keyAt(i));
                        // Only the ID, quantity and name are copied into a fresh object, not the
                        // adapter's row.
                        SpecimenNum comInfo = new SpecimenNum();
                        comInfo.setAreaID(picked.getAreaID());
                        // A checked row with quantity 0 is sent as 1, so a row with 0 gives 1 and
                        // a row with 4 gives 4.
                        if (picked.getSpeNum() == 0) {
                            comInfo.setSpeNum(1);
                        } else {
                            comInfo.setSpeNum(picked.getSpeNum());
                        }
                        comInfo.setAreaName(picked.getAreaName());
                        sendInfos.add(comInfo);
                    }

                    Intent intent = new Intent(context, SpecimenApplySendActivity.class);
                    intent.putExtra("sendData", (Serializable) sendInfos);
                    // The intent only carries the result back to the caller's onActivityResult;
                    // the class named on it is not started here.
                    setResult(RESULT_OK, intent);
                    finish();

                    break;

                default:
                    break;
            }

        }
    };


    /**
     * 获取国家列表
     */
    private void getCominfo() {
        showProgressDialog(getString(R.string.footer_loading_text));
        new Thread() {
            public void run() {
                super.run();
                try {
                    // The network call runs on this worker thread, never on the main thread.
                    String str = GalriTraCommon.getGalriTraInfo().GetAreaList();
                    if (!StringHelper.isNullOrEmpty(str)) {


                        ostateEntityList = OstateEntityList.getOstateEntityList(str, new SpecimenNum());
                        // A code of 0 counts as success; any other code, an empty response or a
                        // GalriTraException sends FAILD.
                        if ((ostateEntityList.code) == 0) {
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

            ;
        }.start();
    }

}
