/*
 * Shows a port picker: ports are fetched from the order service, sorted by the first letter of
 * each name, and shown under sticky letter headers with a quick letter side bar. The side bar
 * jumps to the first port of a letter through the shared letters map, which updateView rebuilds on
 * each non-empty load. The first load filters by the logged-in user's country. A header view
 * offers a name search and a show-all option. Tapping a port name ends the screen with RESULT_OK
 * and the chosen port under the "port" extra.
 */
package com.galritra.activity.order;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.quicksidebar.QuickSideBarTipsView;
import com.bigkoo.quicksidebar.QuickSideBarView;
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.PortAdapter;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.entity.Login;
import com.galritra.entity.home.ResponseData;
import com.galritra.entity.order.TransportPort;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.OrderService;
import com.galritra.net.RestAPI;
import com.galritra.util.ScreenUtils;
import com.galritra.view.sidebarbychinese.CharacterParser;
import com.galritra.widget.DividerDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 港口选择
 */
public class PortChoiceActivity extends GalritraBaseSwipeActivity implements OnQuickSideBarTouchListener {

    RecyclerView recyclerView;
    QuickSideBarView quickSideBarView;
    QuickSideBarTipsView quickSideBarTipsView;
    PortAdapter adapter;
    TextView tv_current_port;
    LinearLayout ll_bottom;
    ImageView ivbtn_search;
    EditText et_search;

    /**
     * Maps each first letter to the adapter position of the first port with that letter; the
     * header view is counted, so positions start at 1.
     */
    HashMap<String, Integer> letters = new HashMap<>();
    LinearLayoutManager layoutManager;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    Login mLogin;

    OrderService galriTraService = RestAPI.getInstance().orderService();
    CompositeSubscription mCompositeSub = new CompositeSubscription();
    /**
     * Set once a search is run and never reset; while true, each later update hides the header's
     * bottom section.
     */
    private boolean isSearch = false;

    /**
     * Must run before initVoid, which reads mLogin.userCountry for the first query.
     */
    @Override
    protected void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mLogin = GalriTraCommon.getLoginResult(this);
    }

    @Override
    protected void initView() {
        setNavigationTitle(getResources().getString(R.string.port_select));
        recyclerView = (RecyclerView) $(R.id.recyclerView);
        quickSideBarView = (QuickSideBarView) $(R.id.quickSideBarView);
        quickSideBarTipsView = (QuickSideBarTipsView) $(R.id.quickSideBarTipsView);

        // Starts with an empty list so the header and decorations can be attached before any data
        // arrives.
        adapter = new PortAdapter(new ArrayList<TransportPort>());
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter.addHeaderView(getHeadView());
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);//头部
        recyclerView.addItemDecoration(new DividerDecoration(this));
        recyclerView.setAdapter(adapter);
    }

    private View getHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.view_prot_head, null);
        tv_current_port = (TextView) headView.findViewById(R.id.tv_current_port);
        ivbtn_search = (ImageView) headView.findViewById(R.id.ivbtn_search);
        ll_bottom = (LinearLayout) headView.findViewById(R.id.ll_bottom);
        et_search = (EditText) headView.findViewById(R.id.et_search);

        // Search ignores the country and filters only by the typed text.
        ivbtn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isSearch = true;
                queryPort("", et_search.getText().toString());
            }
        });

        // Both filters empty asks for every port.
        headView.findViewById(R.id.tv_show_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryPort("", "");
            }
        });
        // The caller may pass the currently chosen port; it is shown in the header only when
        // present.
        TransportPort current = (TransportPort) getIntent().getSerializableExtra("port");
        if (current != null) {
            tv_current_port.setVisibility(View.VISIBLE);
            tv_current_port.setText(current.protName);
        } else {
            tv_current_port.setVisibility(View.GONE);
        }

        return headView;
    }

    @Override
    protected void initVoid() {
        quickSideBarView.setOnQuickSideBarTouchListener(this);
        adapter.setOnRecyclerViewItemChildClickListener(new BaseQuickAdapter.OnRecyclerViewItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View convertView, int position) {
                switch (convertView.getId()) {
                    case R.id.tv_name:
                        // The port is read from the view's tag, so the adapter must tag each name
                        // view with its port.
                        TransportPort item = (TransportPort) convertView.getTag();
                        Intent intent = new Intent();
                        intent.putExtra("port", item);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }
        });
        // First load is limited to the user's country with no name filter.
        queryPort(mLogin.userCountry, "");

    }

    @Override
    protected int mainLayout() {
        return R.layout.activity_order_prot_choice;
    }

    @Override
    public void onLetterChanged(String letter, int position, float y) {
        quickSideBarTipsView.setText(letter, position, y);
        //有此key则获取位置并滚动到该位置
        if (letters.containsKey(letter)) {
            layoutManager.scrollToPositionWithOffset(letters.get(letter), 0);
        }
    }

    @Override
    public void onLetterTouching(boolean touching) {
        //可以自己加动画效果渐显渐隐
        quickSideBarTipsView.setVisibility(touching ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Each request is added to mCompositeSub so onDestroy can cancel it and no callback touches
     * views afterwards.
     */
    private void queryPort(String country, String prot) {
        showProgressDialog(getResources().getString(R.string.footer_loading_text));
        Subscription subscribe = galriTraService.getTransportPortList(country, prot).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseData<List<TransportPort>>>() {
                    @Override
                    public void call(ResponseData<List<TransportPort>> listResponseData) {
                        hideProgressDialog();
                        if (listResponseData != null) {
                            // A non-zero state code leaves the list as it was and only shows the
                            // server message; a null response is treated as empty data.
                            if (listResponseData.state.code == 0) {
                                updateView(listResponseData.data);
                            } else {
                                showToast(listResponseData.state.message);
                            }
                        } else {
                            updateView(null);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed request only closes the progress dialog and leaves the list
                        // unchanged.
                        hideProgressDialog();

                    }
                });
        mCompositeSub.add(subscribe);
    }

    private void updateView(List<TransportPort> data) {
        if (data != null && data.size() > 0) {
            adapter.removeAllFooterView();
            letters.clear();
            for (TransportPort port : data) {
                // The first letter must be set on every port before sorting, because the
                // comparator reads only this field.
                port.firstLetter = characterParser.getSelling(port.protName).substring(0, 1).toUpperCase();
            }

            // Collections.sort is stable, so ports sharing a letter keep the server's order.
            Collections.sort(data, pinyinComparator);
            int position = 0;
            List<String> quickList = new ArrayList<>();
            for (TransportPort item : data) {
                // Only the first port of each letter is recorded. For sorted names starting A, A,
                // B the map becomes A→1, B→3 and the side bar gets [A, B].
                if (!letters.containsKey(item.firstLetter)) {
                    quickList.add(item.firstLetter);
                    letters.put(item.firstLetter, position + 1);
                }
                position++;
            }

            quickSideBarView.setLetters(quickList);
            adapter.setNewData(data);
        } else {
            // Empty or null data shows a centred 50dp grey hint as a footer in place of the list.
            adapter.removeAllFooterView();
            TextView tv = new TextView(this);
            tv.setWidth(ScreenUtils.getScreenWidth());
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor("#959595"));
            tv.setTextSize(14);
            tv.setHeight(ScreenUtils.dp2px(50));
            tv.setText(getString(R.string.replace_keys));
            adapter.addFooterView(tv);
            adapter.setNewData(data);
        }
        if (isSearch) {
            ll_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * Orders ports only by firstLetter, ignoring case; the rest of the name does not affect order.
     */
    class PinyinComparator implements Comparator<TransportPort> {

        public int compare(TransportPort o1, TransportPort o2) {
            String str1 = o1.firstLetter;
            String str2 = o2.firstLetter;
            return str1.compareToIgnoreCase(str2);
        }
    }

    @Override
    protected void onDestroy() {
        if (mCompositeSub != null) {
            mCompositeSub.unsubscribe();
        }
        super.onDestroy();
    }
}
