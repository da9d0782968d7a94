/*
 * Shows a user's contact details (phone, fax, address, email, website, description) above a paged
 * product list. onCreateView inflates the layout. initView then binds the views, and initVoid
 * fills or hides each contact row and starts loading page 1 of products. getProductInfo fetches a
 * page on a background thread and posts the outcome to handler, which appends items to
 * productList, creates or refreshes the adapter, and rolls pagNum back on failure. When both the
 * contact info and the first product page are empty, the hosting UserInfoActivity is told through
 * isEmtryThridFragment.
 */
package com.galritra.fragment.userinfo;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.R;
import com.galritra.UserInfoActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.adapter.ProductStepAdapter;
import com.galritra.entity.NewProduct;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for toggles of the description checkbox and for taps on the phone and email values.
 */
public class UserThirdFragment extends UserBaseFragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    /**
     * 电话
     */
    private TextView com_phone;
    private TextView com_phone_text;
    /**
     * 传真
     */
    private TextView com_fax;
    private TextView com_fax_text;
    /**
     * 地址
     */
    private TextView com_dress;
    private TextView com_dress_text;
    /**
     * 邮箱
     */
    private TextView com_email;
    private TextView com_email_text;
    /**
     * 网站
     */
    private TextView com_wap;
    private TextView com_wap_text;
    /**
     * 企业介绍
     */
    private TextView com_info;
    private TextView com_info_text;
    /**
     * 企业简介布局
     */
    private RelativeLayout com_info_layout;
    private LinearLayout com_info_layout_text;

    private TextView product_textview;
    private CheckBox up_down_check;

    private PullToRefreshListView list_item;

    private View view;

    /**
     * Ends up true only when all six contact fields are empty, because each row's result is ANDed
     * into it.
     */
    private boolean isEmtryInfo = false;    //判断信息是否为空
    /**
     * Set only when the first successful page, the one that creates the adapter, has no items.
     */
    private boolean isProductEmtry = false; //商品是否为空

    /**
     * Message codes that the worker thread in getProductInfo sends and handler switches on.
     */
    private final int GET_PRODUCT_INFO_SUSS = 110;
    private final int GET_PRODUCT_INFO_FAILD = 111;
    private ProductStepAdapter productAdapter;
    /**
     * Holds only the most recently parsed product; the full set lives in productList.
     */
    private NewProduct newProduct;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_userinfo_third, null);
        // initView must run first, because initVoid reads every view field it assigns.
        initView();
        initVoid();
        return view;
    }

    private void initVoid() {
        com_phone_text.setOnClickListener(this);
        com_email_text.setOnClickListener(this);

        // Each call sits on the left of &&, so every row is filled or hidden even after the flag
        // turns false. For example, with a phone present and the rest empty, the first call
        // returns false, and the flag stays false while the other five rows are still hidden.
        isEmtryInfo = setIsEmtryVisable(userInfo.getPhone(), com_phone, com_phone_text); //电话
        isEmtryInfo = setIsEmtryVisable(userInfo.getFax(), com_fax, com_fax_text) && isEmtryInfo;//传真
        isEmtryInfo = setIsEmtryVisable(userInfo.getAddress(), com_dress, com_dress_text) && isEmtryInfo;//地址
        isEmtryInfo = setIsEmtryVisable(userInfo.getEmail(), com_email, com_email_text) && isEmtryInfo;//邮箱
        isEmtryInfo = setIsEmtryVisable(userInfo.getWebsite(), com_wap, com_wap_text) && isEmtryInfo;//网站
        isEmtryInfo = setIsEmtryVisable(userInfo.getDesc(), com_info, com_info_text) && isEmtryInfo;//企业简介

        // With no contact data at all, the whole info section and its text block are removed.
        if (isEmtryInfo) {
            com_info_layout.setVisibility(View.GONE);
            com_info_layout_text.setVisibility(View.GONE);
        }

        up_down_check.setOnCheckedChangeListener(this);

        // Pull-down does nothing, since initView allows only pulls from the end.
        list_item.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; the failure branch of handler moves it
                // back.
                pagNum = pagNum + 1;
                getProductInfo();
            }

        });

        list_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(), ShowByGetUrlAndNameActivity.class);
                // List positions run one ahead of productList indices, so i - 1 picks the tapped
                // product.
                intent.putExtra("url", productList.get(i - 1).getProductUrl());
                startActivity(intent);
            }
        });

        // Starts from the first page each time the view is built.
        pagNum = 1;
        getProductInfo();
    }

    private void initView() {

        com_phone = findTextView(R.id.com_phone, view);
        com_fax = findTextView(R.id.com_fax, view);
        com_dress = findTextView(R.id.com_dress, view);
        com_email = findTextView(R.id.com_email, view);
        com_wap = findTextView(R.id.com_wap, view);
        com_info = findTextView(R.id.com_info, view);
        product_textview = findTextView(R.id.product_textview, view);

        com_phone_text = findTextView(R.id.com_phone_text, view);
        com_fax_text = findTextView(R.id.com_fax_text, view);
        com_dress_text = findTextView(R.id.com_dress_text, view);
        com_email_text = findTextView(R.id.com_email_text, view);
        com_wap_text = findTextView(R.id.com_wap_text, view);
        com_info_text = findTextView(R.id.com_info_text, view);

        com_info_layout = (RelativeLayout) view.findViewById(R.id.com_info_layout);
        com_info_layout_text = (LinearLayout) view.findViewById(R.id.com_info_layout_text);

        up_down_check = (CheckBox) view.findViewById(R.id.up_down_check);

        list_item = (PullToRefreshListView) view.findViewById(R.id.list_item);
        // Allows only the pull-up gesture, which loads the next page.
        list_item.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        // Forwards the list's new bounds to onPullListListener, when one is set, after every
        // layout pass.
        list_item.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int left1, int top1, int right1, int bottom1) {
                Log.e("onlayout", "left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
                if (onPullListListener != null) {
                    onPullListListener.onLayoutChange(new Rect(left, top, right, bottom));
                }
            }
        });
    }

    /**
     * Checked hides the description layout and unchecked shows it again.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            com_info_layout.setVisibility(View.GONE);
        } else {
            com_info_layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the request off the UI thread and reports through handler. On success the raw JSON is
     * passed on whole. On code != 0 the server message is passed on. An empty response sends a
     * failure with no text, so no toast appears. An exception prints a trace and sends a
     * failure with no text.
     */
    private void getProductInfo() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                try {
                    // pagNum is read when the thread runs, so the requested page is whatever value
                    // it holds at that moment.
                    String productInfoJson = GalriTraCommon.getGalriTraInfo().getProductInfo(userInfo.getUserID() + "", "", pagNum + "");
                    if (!StringHelper.isNullOrEmpty(productInfoJson)) {
                        // The parsed code decides the outcome; the raw string, not this entity, is
                        // passed on for item parsing.
                        OstateNomalEntity nomalEntity = new OstateNomalEntity(productInfoJson);
                        Message msg = new Message();
                        if (nomalEntity.code == 0) {
                            msg.what = GET_PRODUCT_INFO_SUSS;
                            msg.obj = productInfoJson;
                            handler.sendMessage(msg);
                        } else {
                            msg.what = GET_PRODUCT_INFO_FAILD;
                            msg.obj = nomalEntity.message;
                            handler.sendMessage(msg);
                        }
                    } else {
                        handler.sendEmptyMessage(GET_PRODUCT_INFO_FAILD);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(GET_PRODUCT_INFO_FAILD);
                }

            }
        }.start();
    }


    /**
     * One-based page index shared by pull-up paging, the request thread and the failure rollback.
     */
    int pagNum = 1;
    /**
     * Accumulates products across pages, and the adapter is built on this same list, so
     * notifyDataSetChanged shows newly appended pages.
     */
    private List<NewProduct> productList = new ArrayList<>();
    /**
     * handleMessage runs on the thread that created this Handler, which here is the fragment's UI
     * thread, so it may touch views.
     */
    private Handler handler = new Handler() {


        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case GET_PRODUCT_INFO_SUSS:
                    String json = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A response without a "data" array throws JSONException; the dialog is
                        // then hidden and the refresh completed.
                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                        // Appends this page's items after those already loaded.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);
                            newProduct = new NewProduct(jo);
                            productList.add(newProduct);
                        }
                        // The adapter is created on the first successful response only; later
                        // pages just refresh it.
                        if (productAdapter == null) {
                            productAdapter = new ProductStepAdapter(getActivity(), productList);

                            // An empty first page collapses the list to zero height and hides the
                            // products heading.
                            if (productList.isEmpty()) {
                                isProductEmtry = true;

                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list_item.getLayoutParams();
                                params.height = 0;
                                list_item.setLayoutParams(params);

                                view.setBackgroundResource(R.color.white);

                                product_textview.setVisibility(View.GONE);
                            }

                            list_item.setAdapter(productAdapter);
                        } else {
                            productAdapter.notifyDataSetChanged();
                        }

                        hideProgressDialog();
                        list_item.onRefreshComplete();
                        // Both flags must be true, meaning no contact info and no products, before
                        // the activity is notified.
                        if (isEmtryInfo && isProductEmtry) {
                            if (getActivity() instanceof UserInfoActivity) {
                                ((UserInfoActivity) getActivity()).isEmtryThridFragment();
                            }
                        }

                    } catch (JSONException e) {
                        Log.e("JSONException", e.toString());
                        e.printStackTrace();
                        hideProgressDialog();
                        list_item.onRefreshComplete();
                    }
                    break;
                case GET_PRODUCT_INFO_FAILD:
                    // A toast appears only for a non-empty server message; failures from an empty
                    // response or an exception carry no text.
                    if (msg.obj != null && !TextUtils.isEmpty(msg.obj.toString())) {
                        showToast(msg.obj.toString());
                    }
                    // Undoes the increment from onPullUpToRefresh. For example, if page 3 fails,
                    // pagNum returns to 2 so the next pull requests page 3 again; it never drops
                    // below 1.
                    if (pagNum > 1) {
                        pagNum = pagNum - 1;
                    }
                    hideProgressDialog();
                    list_item.onRefreshComplete();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 判断信息是否为空，并做相应的效果和布局更改
     *
     * @param string      需要判断的字段
     * @param titleString 判断字段相对应的title，view的显示与隐藏
     */
    public boolean setIsEmtryVisable(String string, TextView titleString, TextView textView) {
        // Returns true when the value is empty and both views were hidden, false when the value
        // was shown.
        boolean assignment = false;
        if (TextUtils.isEmpty(string)) {
            titleString.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            assignment = true;
        } else {
            textView.setText(string);
        }
        return assignment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.com_phone_text:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + com_phone_text.getText().toString().trim()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.com_email_text:
                // EXTRA_EMAIL takes an array of recipient addresses, so the single address is
                // wrapped in one.
                String [] addr =  new String[]{com_email_text.getText().toString()};
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type narrows the chooser to apps that handle email.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, addr);
                startActivity(emailIntent);
                break;
            default:
                break;
        }
    }
}
