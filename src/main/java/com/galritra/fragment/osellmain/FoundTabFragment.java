/*
 * Builds the discovery tab, a set of fixed entries that each open another screen, plus a
 * server-side switch that can hide the integral entry. initView binds the views, and initVoid sets
 * the title and click listeners on those views, so it needs initView to have run first. lazyLoad
 * starts a background check whose result reaches the view through mHandler. onClick routes by view
 * id, and for three entries it first records an operation code through center.helper before
 * starting the activity.
 */
package com.galritra.fragment.osellmain;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.CaptureActivity;
import com.galritra.R;
import com.galritra.activity.WaimaoFirstActivity;
import com.galritra.activity.integral.IntegralGetActivity;
import com.galritra.activity.oconnect.ShowOconnectListMain;
import com.galritra.activity.specimen.center.SpecimenCenterListActivity;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class FoundTabFragment extends GalritraBaseFragment implements View.OnClickListener {


    /**
     * Message code the worker thread sends once the CYD check has finished, whether it succeeded
     * or not.
     */
    private static final int CYD = 1001;
    private View mNavBackBtn;
    private RelativeLayout foreign_service_layout,integral_layout,sample_layout,Points_layout;
    /**
     * Raw switch value returned by the server. It is written on the worker thread and read in
     * mHandler after the CYD message arrives.
     */
    private String CheckIsOpenCYD;
    private TextView titleview;

    @Override
    protected int mainLayout() {
        return R.layout.found_tab_layout;
    }

    @Override
    protected void initView(View layoutView) {
        mNavBackBtn=layoutView.findViewById(R.id.nav_header_back_btn);
        titleview=(TextView)layoutView.findViewById(R.id.nav_header_title);
        foreign_service_layout=(RelativeLayout)layoutView.findViewById(R.id.foreign_service_layout);
        integral_layout=(RelativeLayout)layoutView.findViewById(R.id.integral_layout);
        // Only this entry gets its listener here; the other entries are wired in initVoid.
        integral_layout.setOnClickListener(this);
        sample_layout=(RelativeLayout)layoutView.findViewById(R.id.sample_layout);
        Points_layout=(RelativeLayout)layoutView.findViewById(R.id.Points_layout);
    }

    @Override
    protected void initVoid() {
        mNavBackBtn.setVisibility(View.GONE);
        titleview.setText(R.string.found_nav_title);
        layoutView.findViewById(R.id.museum_layout).setOnClickListener(this);
        layoutView.findViewById(R.id.richscan_layout).setOnClickListener(this);
        sample_layout.setOnClickListener(this);
        Points_layout.setOnClickListener(this);
        // Unless the app language is "zh", the foreign trade entry keeps its layout-defined
        // visibility and gets no click listener.
        if(GalriTraCommon.getLanguage().equals("zh")){
            foreign_service_layout.setVisibility(View.VISIBLE);
            foreign_service_layout.setOnClickListener(this);
        }
    }

    @Override
    protected void lazyLoad() {
        // Without a network connection the check is skipped, so the integral entry keeps its
        // default visibility.
        if(GalriTraCommon.verifyNetwork(getActivity())){
            CheckIsOpenCYD();
        }
    }

    /**
     * A Handler built with the default constructor binds to the looper of the thread that
     * constructs the fragment, so the visibility change below runs there and not on the worker
     * thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CYD:
                    // Only a non-empty value other than "true" hides the integral entry. A null or
                    // empty value, as after a failed call with no earlier value, leaves it
                    // unchanged.
                    if(!StringHelper.isNullOrEmpty(CheckIsOpenCYD)){
                        if(CheckIsOpenCYD.equals("true")){
                        }else{
                           integral_layout.setVisibility(View.GONE);
                        }
                    }
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent it;
        switch (v.getId()) {

            case R.id.museum_layout:
                // Operation code recorded before navigating. The museum, integral and scan entries
                // each record their own code; the others record none.
                center.helper.putOperationToSp("600101");
                it=new Intent(getActivity(),ShowOconnectListMain.class);
                // The museum and integral entries open the same list screen and differ only in the
                // Type extra.
                it.putExtra("Type","Experience pavilion");
                startActivity(it);
                break;
            case R.id.integral_layout:
                center.helper.putOperationToSp("600201");
                it=new Intent(getActivity(),ShowOconnectListMain.class);
                it.putExtra("Type","belt");
                startActivity(it);
                break;
            case R.id.foreign_service_layout:
                it=new Intent(getActivity(),WaimaoFirstActivity.class);
                startActivity(it);
                break;
            case R.id.sample_layout:
                it=new Intent(getActivity(),SpecimenCenterListActivity.class);
                startActivity(it);
                break;
            case R.id.Points_layout:
                it = new Intent(getActivity(), IntegralGetActivity.class);
                startActivity(it);
                break;
            case R.id.richscan_layout:
                center.helper.putOperationToSp("600401");
                it = new Intent(getActivity(), CaptureActivity.class);
                startActivity(it);
                break;
        }
    }



    /**
     * Runs the blocking server call on a new thread. The message is sent even when the call
     * throws, and in that case CheckIsOpenCYD keeps its previous value.
     */
    private void CheckIsOpenCYD(){
        new Thread(){
            public void run() {
                try {
                    CheckIsOpenCYD= GalriTraCommon.getGalriTraInfo().CheckIsOpenCYD();
                } catch (GalriTraException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(CYD);
            }
        }.start();
    }
}
