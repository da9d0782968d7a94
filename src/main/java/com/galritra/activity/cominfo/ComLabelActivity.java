/*
 * Shows company labels fetched for the logged-in user in a DynamicLoadingLayout through
 * ComLabelAdapter, and lets the user add custom labels and save a selection. The adapter reports
 * the selected count through sizeChange, which enables the next button only for 1 to 50
 * selections. The add control opens an input dialog only while that button is disabled; otherwise
 * it shows an alert. Pressing next posts the selected labels as JSON, and on success the activity
 * returns them under the "labellist" extra with RESULT_OK and finishes.
 */
package com.galritra.activity.cominfo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.dynamic.ComLabelAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ComLabel;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.JSONHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;
import com.galritra.widget.SecInputDialog;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class ComLabelActivity extends GalritraBaseSwipeActivity implements View.OnClickListener, ComLabelAdapter.SelectListSizeChangeListener {

    /**
     * The same instance is handed to the adapter, so it is only changed in place (add, clear,
     * addAll) and followed by notifyDataSetChanged; reassigning it would detach it from the
     * adapter.
     */
    private List<ComLabel> labelList;
    private ComLabelAdapter adapter;
    private DynamicLoadingLayout enterprise_label_layout;
    private Button next_step_btn;
    private TextView comlabel_msg_tv;

    @Override
    protected void initData() {
        labelList = new ArrayList<ComLabel>();
        // Passing this as the third argument registers the activity as the
        // SelectListSizeChangeListener that drives sizeChange.
        adapter = new ComLabelAdapter(this, labelList, this);
    }

    @Override
    protected void initView() {
        enterprise_label_layout = (DynamicLoadingLayout) findViewById(R.id.enterprise_label_layout);
        // The adapter must already exist here, so this relies on initData having run before
        // initView.
        enterprise_label_layout.setAdapter(adapter);
        enterprise_label_layout.setDividerHeight(dipToPx(this,10));
        enterprise_label_layout.setDividerWidth(dipToPx(this,20));
        next_step_btn = (Button) findViewById(R.id.next_step_btn);
        comlabel_msg_tv = (TextView)findViewById(R.id.comlabel_msg_tv);
        comlabel_msg_tv.setText(Html.fromHtml(getString(R.string.enterprise_label_ex)));
    }

    @Override
    protected void initVoid() {
        findViewById(R.id.add_text).setOnClickListener(this);
        next_step_btn.setOnClickListener(this);
        setNavigationTitle(R.string.enterprise_label);
        // When offline, the load is skipped and the layout stays empty apart from labels the user
        // adds.
        if (GalriTraCommon.verifyNetwork(this)) {
            new GetComLabelTask().execute();
        } else {
            showToast(R.string.network_error);
        }
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_comlabel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step_btn:
                new SaveComLabelTask().execute();
                break;
            case R.id.add_text:
                // Custom labels can be added only while the button is disabled, which sizeChange
                // sets when the selected count is 0 or above 50.
                if (!next_step_btn.isEnabled()) {
                    SecInputDialog dialog = new SecInputDialog(this, getString(R.string.please_input_label)) {
                        @Override
                        public void leftOnClickEvent(Dialog dialog, String text) {

                        }

                        @Override
                        public void rightOnClickEvent(Dialog dialog, String text) {
                            if (!StringHelper.isNullOrEmpty(text)) {
                                // The label is appended at the end without a duplicate check, so
                                // the same text can be added twice.
                                labelList.add(new ComLabel(text, 0, 1));
                                adapter.notifyDataSetChanged();
                            } else {
                                showToast(R.string.no_empty);
                            }
                        }
                    };
                    dialog.getEditText().setHint(R.string.almost_20_size);
                    // Input is capped by the filter built for 20, which matches the hint set just
                    // above.
                    dialog.getEditText().setFilters(new InputFilter[]{GalritraCenter.getInstance().helper.getfilter(20)});
                    dialog.show();
                }else {
                    AlertDialog dialog = new AlertDialog.Builder(this).create();
                    dialog.show();
                    AlertDialogUtil.setNoButNoTitleAndTextAlert(dialog, getResources().getString(R.string.comlab_aready_select), true);
                }
                break;
        }
    }

    @Override
    public void sizeChange(int size) {
        // Worked values: size 0 gives false, 1 and 50 give true, and 51 gives false.
        next_step_btn.setEnabled(size > 0 && size < 51);
    }

    /**
     * Fetches the user's label list as a JSON string off the main thread; a GalriTraException is
     * printed and turns into a null result.
     */
    private class GetComLabelTask extends AsyncTask<Object, Object, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... objects) throws UnsupportedEncodingException {
            String jsonString = null;
            try {
                jsonString = GalriTraCommon.getGalriTraInfo().getCompanyLable(getLoginInfo().userID);
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return jsonString;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog();
            // A null or empty result, including a swallowed GalriTraException, leaves the list as it
            // is and shows no message.
            if (!TextUtils.isEmpty(result)) {
                // Parses the JSON into ComLabel objects; a code of 0 is treated as success, and
                // any other code shows the server message.
                OstateEntityList entity = OstateEntityList.getOstateEntityList(result, new ComLabel());
                if (entity.code == 0) {
                    // Clearing and refilling in place replaces all labels, including any custom
                    // ones added before the load finished.
                    labelList.clear();
                    labelList.addAll(entity.objs);
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(entity.message);
                }
            }
        }
    }

    /**
     * Saves the adapter's current selection; unlike the load, it runs without a network check, and
     * a null or empty result shows network_error.
     */
    private class SaveComLabelTask extends AsyncTask<Object, Object, String> {
        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.footer_loading_text));
        }

        @Override
        protected String doInBackground(Object... objects) throws UnsupportedEncodingException {
            String jsonString = null;
            try {
                jsonString = GalriTraCommon.getGalriTraInfo().saveCompanyLable(getLoginInfo().userID, JSONHelper.toJSON(adapter.getSelectList()));
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return jsonString;
        }

        protected void onPostExecute(String result) {
            hideProgressDialog();
            if (!TextUtils.isEmpty(result)) {
                OstateNomalEntity entity = new OstateNomalEntity(result);
                if (entity.code == 0) {
                    showToast(R.string.add_block_success);
                    Intent intent = new Intent();
                    // The cast requires getSelectList to return a Serializable list
                    // implementation, otherwise this throws ClassCastException.
                    intent.putExtra("labellist", (Serializable) adapter.getSelectList());
                    setResult(RESULT_OK, intent);
                    // setResult comes before finish so the caller receives RESULT_OK together with
                    // the selected labels.
                    finish();
                } else {
                    showToast(entity.message);
                }
            } else {
                showToast(R.string.network_error);
            }
        }
    }

}
