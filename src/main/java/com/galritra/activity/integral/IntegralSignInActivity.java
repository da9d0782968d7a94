/*
 * Records a daily sign-in for the logged-in user as soon as the screen opens, then shows the
 * result. initVoid starts GetDataTask, which calls the sign-in service in the background. On
 * success, fillData writes the total and the getNum value into two text views and passes the
 * sign-in times to the grid adapter. A refusal that carries a message shows a toast; other
 * failures leave the screen unfilled.
 */
package com.galritra.activity.integral;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.widget.GridView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.intergral.IntergralSignInAdapter;
import com.galritra.entity.OstateEntity;
import com.galritra.entity.SignInData;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

public class IntegralSignInActivity extends GalritraBaseSwipeActivity {

    private GridView gridView;
    private Context context;
    private IntergralSignInAdapter adapter;

    @Override
    protected int mainLayout() {
        return R.layout.integral_sign_in;
    }

    @Override
    protected void initData() {
        context = this;
    }

    @Override
    protected void initView() {
        setNavigationTitle(R.string.intergral_sign_in_everyday);
        gridView = (GridView) findViewById(R.id.sign_in_gridview);
        adapter = new IntergralSignInAdapter(context);
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initVoid() {
        // A transparent selector, color 0, hides the grid's press highlight.
        gridView.setSelector(new ColorDrawable(0));
        // The sign-in request is sent when the screen is set up, not on a button press.
        new GetDataTask().execute();
    }

    private void fillData(SignInData obj) {
        // A null obj, such as a success reply without data, leaves the views as they were.
        if (obj != null) {
            TextView tCount = (TextView) findViewById(R.id.integral_sign_in_count);
            // The total fills the placeholder in the count format, and the next line turns getNum
            // into text for the second format.
            tCount.setText(String.format(getString(R.string.intergral_sign_in_count), Integer.valueOf(obj.getTotal())));
            TextView tNext = (TextView) findViewById(R.id.integral_sign_in_next);
            tNext.setText(String.format(getString(R.string.intergral_sign_in_twomrror), "" + obj.getNum()));
            // Passes the sign-in times to the grid adapter through setCheck so the grid can
            // reflect them.
            adapter.setCheck(obj.getSignTime());
        }
    }

    private class GetDataTask extends AsyncTask<Object, Object, String> {
        @Override
        protected String doInBackground(Object... params) {
            try {
                String jsonStr = GalriTraCommon.getGalriTraInfo().SaveSign(getLoginInfo().userID);
                if (jsonStr != null) {
                    return jsonStr;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog(getString(R.string.chat_group_loading));
        }

        @Override
        protected void onPostExecute(String result) {
            hideProgressDialog();
            if (!StringHelper.isNullOrEmpty(result)) {
                OstateEntity<SignInData> ostateEntity = OstateEntity.getOstateEntity(result, new SignInData());
                // A nonzero code means the sign-in was refused; the message is shown only if
                // present, and the views stay unfilled.
                if (ostateEntity.code != 0) {
                    if (!StringHelper.isNullOrEmpty(ostateEntity.message)) {
                        showToast(ostateEntity.message);
                    }
                } else {
                    fillData(ostateEntity.obj);
                }
            }

        }
    }
}
