/*
 * Lists the reasons the server returns for a group key and gives the tapped one back to the caller
 * as the "reason" extra with RESULT_OK. A group key of "ReturnMoney" gives the refund-reason
 * title, and any other key gives the cancellation-reason title. The request starts in onCreate and
 * its callback fills the list. onDestroy cancels the request.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;
import com.galritra.order.Reason;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ReasonsActivity extends GalritraBaseSwipeActivity {

    private ListView lv_reasons;
    private Subscription mSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String groupKey = getIntent().getStringExtra("group_key");
        if ("ReturnMoney".equals(groupKey)) {
            setNavigationTitle(R.string.reason_for_refund);
        } else {
            setNavigationTitle(R.string.order_cancellation_reasons);
        }

        showProgressDialog(getString(R.string.footer_loading_text));
        // The callback sets the adapter on lv_reasons, so the list view must already be bound by
        // initView before the response arrives.
        mSubscription = RestAPI.getInstance().orderService().getReasons(groupKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<Reason>>>() {
                    @Override
                    public void call(ResponseData<List<Reason>> listResponseData) {
                        // A null data list is accepted; the adapter then reports zero rows.
                        lv_reasons.setAdapter(new CancellationReasonAdapter(listResponseData.data));
                        hideProgressDialog();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure only the dialog closes, and the list stays without an
                        // adapter.
                        hideProgressDialog();
                    }
                });


    }

    @Override
    protected void initView() {
        lv_reasons = (ListView) findViewById(R.id.lv_reasons);
    }

    @Override
    protected void initVoid() {
        lv_reasons.setDivider(new ColorDrawable(ResourcesCompat.getColor(getResources(), R.color.list_divider_color_gray, getTheme())));
        lv_reasons.setDividerHeight(1);
        lv_reasons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row item is the Reason from the adapter, so the caller gets the whole
                // object, not only its text.
                intent.putExtra("reason", (Reason) parent.getItemAtPosition(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_reasons;
    }

    @Override
    protected void onDestroy() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * Rows are plain TextViews built in code, so no row layout is needed.
     */
    private static class CancellationReasonAdapter extends BaseAdapter {

        private List<Reason> mReasons;

        public CancellationReasonAdapter(List<Reason> reasons) {
            mReasons = reasons;
        }

        @Override
        public int getCount() {
            return mReasons == null ? 0 : mReasons.size();
        }

        @Override
        public Object getItem(int position) {
            return mReasons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, since the reasons carry no id used here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows are styled once; reused rows only get new text.
            if (convertView == null) {
                convertView = new TextView(parent.getContext());
                ((TextView) convertView).setTextColor(ResourcesCompat.getColor(parent.getResources(), R.color.text_color_dark_gray, parent.getContext().getTheme()));
                ((TextView) convertView).setTextSize(16f);
                // Converts 16dp and 8dp padding to pixels for the current density; at density 2.0
                // these become 32px and 16px.
                int paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, parent.getResources().getDisplayMetrics());
                int paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, parent.getResources().getDisplayMetrics());
                convertView.setPadding(paddingH, paddingV, paddingH, paddingV);
            }
            ((TextView) convertView).setText(((Reason)getItem(position)).text);
            return convertView;
        }
    }
}
