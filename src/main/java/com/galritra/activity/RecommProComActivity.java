/*
 * Runs a product or supplier search screen. It keeps past search terms in shared preferences as
 * one comma-terminated string and lists them under a blank first entry. Pressing enter, tapping
 * the header search button, tapping a past term or changing the filter rebuilds one results
 * fragment. That fragment gets the current text, category, country and shop type. The intent extra
 * "type" chooses product (0 or missing) or supplier mode, and the "pdata" or "cdata" extras can
 * supply results for the first fragment.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.adapter.OconnectSelectAdapter;
import com.galritra.entity.CateList;
import com.galritra.entity.Category;
import com.galritra.entity.Country;
import com.galritra.entity.RecommendEntity;
import com.galritra.entity.home.Hall;
import com.galritra.entity.home.Product;
import com.galritra.entity.home.ResponseData;
import com.galritra.fragment.recommselect.RecommSelectBaseFragment;
import com.galritra.fragment.recommselect.RecommSelectComFragment;
import com.galritra.fragment.recommselect.RecommSelectProFragment;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.SharedPreferencesHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.FilterView;
import com.galritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class RecommProComActivity extends OChatBaseActivity implements
        RecommSelectBaseFragment.TabSelectionListener {
    private Context context = this;
    private EditText ocon_select_et;
    private MyListView oconnect_act_lv;
    private TextView recomm_select_tv;
    /**
     * Backs the history list; index 0 is always an empty placeholder entry, so stored terms start
     * at index 1 and item clicks at position 0 are ignored.
     */
    private List<OconnectEntity> list;
    private OconnectSelectAdapter adapter;
    private SharedPreferencesHelper sharedPreferences;
    private PopupWindow popupWindow;
    private List<RecommendEntity> Dlist = new ArrayList<RecommendEntity>();
    /**
     * Filled in the background from the user's category list; the same list object is passed to
     * every fragment built in setTabSelection, including ones built before the response arrives.
     */
    private List<String> categroyList;
    private int page = 1;
    private static final int pageSize = 10;
    private final int SUSCC = 1;
    private final int FAILD = 2;
    /**
     * Holds either "Product" or "Supplier"; it picks fragment index 0 or 1 and filter type 1 or 2.
     */
    private String SelectType = "Product";

    private FrameLayout recomm_select_fragment;
    private ScrollView recomm_select_sv;
    private FragmentManager fragmentManager;
    private RecommSelectProFragment FragmentOne;
    private RecommSelectComFragment FragmentTwo;
    private FilterView filterView;
    private Country country;
    private Category category;
    /**
     * Starts at 0 and becomes -1 after a filter reset; setTabSelection treats -1 as no shop type
     * chosen when deciding whether to reuse the intent's preloaded data.
     */
    private int shopType;
    private Button select_claer;

    /**
     * setDate must run before initView, because initView hands the history list to the adapter and
     * reads it in the clear button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recomm_select_pro_com);
        setNavRightBtnVisibility(View.VISIBLE);
        sharedPreferences = new SharedPreferencesHelper(context);
        setDate();
        initView();
    }

    /**
     * Toggles the filter panel; the filter type is set again on each show because the popup can
     * change SelectType after the panel was created.
     */
    @Override
    protected void onNavRightBtnClick() {
        if (filterView != null) {
            if (filterView.getVisibility() == View.GONE) {
                filterView.setVisibility(View.VISIBLE);
                filterView.setType(SelectType.equals("Product") ? 1 : 2);
            } else {
                filterView.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        categroyList = new ArrayList<>();
        GalriTraService service = RestAPI.getInstance().galriTraService();

        // The request runs on the IO scheduler and its results are appended on the main thread;
        // the error handler does nothing, so a failed call leaves categroyList empty.
        Observable<ResponseData<List<CateList>>> cateList = service.GetUserCateList(getLoginInfo().userID);
        cateList
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseData<List<CateList>>>() {
                    @Override
                    public void call(ResponseData<List<CateList>> CateList) {
                        for (int i = 0; i < CateList.data.size(); i++) {
                            categroyList.add(CateList.data.get(i).Cname);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
        // A type of 0, or a missing extra, selects product mode; any other value selects supplier
        // mode.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            SelectType = "Product";
        } else {
            SelectType = "Supplier";
        }
        select_claer = (Button) findViewById(R.id.select_claer);
        select_claer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the stored history string and resets the in-memory list to just the
                // placeholder, so the screen matches what setDate would rebuild.
                sharedPreferences.removeKeyValue("RecommSearch", "SearchValue");
                list.clear();
                list.add(new OconnectEntity());
                adapter.notifyDataSetChanged();
            }
        });
        ocon_select_et = (EditText) findViewById(R.id.recomm_select_et);
        ocon_select_et.setOnKeyListener(onKeyListener);
        ocon_select_et
                .setHint(type == 0 ? R.string.product
                        : R.string.search_supplier);
        oconnect_act_lv = (MyListView) findViewById(R.id.oconnect_act_lv);
        adapter = new OconnectSelectAdapter(context, list);
        oconnect_act_lv.setAdapter(adapter);
        oconnect_act_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Skips the placeholder row; for a stored term it copies the term into the search
                // box, puts the cursor at its end, then reruns the search in the current mode.
                if (position != 0) {
                    recomm_select_sv.setVisibility(View.GONE);
                    recomm_select_fragment.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(list.get(position).getOconnect_Title())) {
                        ocon_select_et.setText(list.get(position)
                                .getOconnect_Title());
                        ocon_select_et.setSelection(list.get(position)
                                .getOconnect_Title().length());
                    }
                    if (SelectType.equals("Product")) {
                        setTabSelection(0);
                    } else {
                        setTabSelection(1);
                    }
                }
            }
        });
        recomm_select_sv = (ScrollView) findViewById(R.id.recomm_select_sv);
        recomm_select_tv = (TextView) findViewById(R.id.recomm_select_tv);
        recomm_select_tv.setOnClickListener(onClickListener);

        recomm_select_fragment = (FrameLayout) findViewById(R.id.recomm_select_fragment);
        fragmentManager = getSupportFragmentManager();
        findViewById(R.id.nav_header_right_btn_image).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String values = sharedPreferences.getString(
                                "RecommSearch", "SearchValue");
                        // A term is appended only when the box is non-empty and checkDate finds no
                        // exact match, so the string grows like "shoes," then "shoes,bag," with no
                        // duplicates.
                        if (!StringHelper
                                .isNullOrEmpty(ocon_select_et.getText()
                                        .toString())
                                && !checkDate(ocon_select_et.getText()
                                .toString())) {
                            sharedPreferences
                                    .putString(
                                            "RecommSearch",
                                            "SearchValue",
                                            values
                                                    + ocon_select_et.getText()
                                                    .toString() + ",");
                        }
                        recomm_select_sv.setVisibility(View.GONE);
                        recomm_select_fragment.setVisibility(View.VISIBLE);
                        if (SelectType.equals("Product")) {
                            setTabSelection(0);
                        } else {
                            setTabSelection(1);
                        }
                    }
                });
        initFilterView();

        // The results container is shown straight away, and isFirst true makes the first fragment
        // always marked as the first load.
        recomm_select_sv.setVisibility(View.GONE);
        recomm_select_fragment.setVisibility(View.VISIBLE);
        if (SelectType.equals("Product")) {
            setTabSelection(0, true);
        } else {
            setTabSelection(1, true);
        }
    }

    /**
     * Rebuilds the history list from the stored string by dropping the trailing comma and
     * splitting, e.g. "shoes,bag," becomes "shoes,bag" and gives [placeholder, shoes, bag].
     */
    private void setDate() {
        list = new ArrayList<OconnectEntity>();
        String values = sharedPreferences.getString("RecommSearch",
                "SearchValue");
        if (StringHelper.isNullOrEmpty(values)) {
            list.add(new OconnectEntity());
        } else {
            list.add(new OconnectEntity());
            String[] value_char = values.substring(0, values.length() - 1)
                    .split(",");
            for (int i = 0; i < value_char.length; i++) {
                OconnectEntity Entity = new OconnectEntity();
                Entity.setOconnect_Title(value_char[i]);
                list.add(Entity);
            }
        }
    }

    /**
     * Returns true only if words equals one stored term exactly (case-sensitive); the same
     * trailing-comma strip as setDate is applied before splitting.
     */
    private boolean checkDate(String words) {
        String values = sharedPreferences.getString("RecommSearch",
                "SearchValue");
        if (!TextUtils.isEmpty(values)) {
            String[] value_char = values.substring(0, values.length() - 1)
                    .split(",");
            for (int i = 0; i < value_char.length; i++) {
                if (words.equals(value_char[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected boolean isLoginRequired() {
        return true;
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of enter is handled and consumed by returning true, so the search
            // and history update run once per press rather than also on key-up.
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 隐藏软键盘
                hideSoftInput();
                String values = sharedPreferences.getString("RecommSearch",
                        "SearchValue");
                if (!StringHelper.isNullOrEmpty(ocon_select_et.getText()
                        .toString())
                        && !checkDate(ocon_select_et.getText().toString())) {
                    sharedPreferences.putString("RecommSearch", "SearchValue",
                            values + ocon_select_et.getText().toString() + ",");
                }
                recomm_select_sv.setVisibility(View.GONE);
                recomm_select_fragment.setVisibility(View.VISIBLE);
                if (SelectType.equals("Product")) {
                    setTabSelection(0);
                } else {
                    setTabSelection(1);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Shared by the mode label and the two popup rows; the popup rows exist only after
     * showPopupWindow has built popupWindow, so dismiss() here has a window to close.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.recomm_select_tv:
                    showPopupWindow(recomm_select_tv);
                    break;

                case R.id.recomm_select_pro:
                    recomm_select_tv.setText(getResources().getString(
                            R.string.newproduct));
                    // Changing the mode here does not refresh results; the new SelectType takes
                    // effect on the next search, item tap or filter change.
                    SelectType = "Product";
                    popupWindow.dismiss();
                    break;

                case R.id.recomm_select_com:
                    recomm_select_tv.setText(getResources().getString(
                            R.string.hall_shop));
                    SelectType = "Supplier";
                    popupWindow.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Builds a new popup on each call, wiring its two rows to the shared click listener, and
     * anchors it below the mode label.
     */
    private void showPopupWindow(TextView recomm_select_tv) {

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.recomm_select_item, null);
        TextView recomm_select_pro = (TextView) contentView
                .findViewById(R.id.recomm_select_pro);
        TextView recomm_select_com = (TextView) contentView
                .findViewById(R.id.recomm_select_com);
        recomm_select_pro.setOnClickListener(onClickListener);
        recomm_select_com.setOnClickListener(onClickListener);
        // -2 is WRAP_CONTENT for both width and height, and the final true makes the popup
        // focusable.
        popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.AnimationPreview);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets every touch go on to the popup's own handling.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.recomm_kuang));
        popupWindow.showAsDropDown(recomm_select_tv);
    }

    @Override
    public void tabselection(int position) {
        setTabSelection(position);
    }

    public void setTabSelection(final int index) {
        setTabSelection(index, false);
    }

    /**
     * Each call builds a fresh fragment and replaces the container's content with it; the previous
     * instances are hidden first, and only one case runs per index, with other values committing
     * an empty hide-only transaction.
     */
    private void setTabSelection(final int index, boolean isFirst) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                // The category id stays empty when no category is chosen, and that empty value is
                // part of the no-filter test below.
                String cid = "";
                FragmentOne = new RecommSelectProFragment();
                FragmentOne.setTabSelectionListener(this);
                FragmentOne.setcategroyList(categroyList);
                FragmentOne.setEditText(ocon_select_et);
                FragmentOne.setSelectText(ocon_select_et.getText().toString());
                if (category != null) {
                    cid = category.TypeID;
                }
                FragmentOne.setCid(cid);
                if (country != null) {
                    FragmentOne.setCountry(country.countryID);
                } else {
                    FragmentOne.setCountry("");
                }
                FragmentOne.setFilteItems(shopType);

                @SuppressWarnings("unchecked")
                List<Product> dl = (List<Product>) getIntent().getSerializableExtra("pdata");

                // Because && binds tighter than ||, this reads isFirst OR (dl is non-null AND no
                // text, no country, no category and shopType is -1); when true the fragment is
                // marked first and, if present, gets the intent's product list.
                if (isFirst
                        || dl != null
                        && (ocon_select_et.getText().toString().equals("") && country == null
                        && cid.equals("") && shopType == -1)) {
                    FragmentOne.setFirst(true);
                    if (dl != null) {
                        FragmentOne.setDataList(dl);
                    }
                }
                transaction.replace(R.id.recomm_select_fragment, FragmentOne);
                transaction.show(FragmentOne);
                break;
            case 1:
                // Same steps as the product case, but with the supplier fragment, setShopType
                // instead of setFilteItems, and the "cdata" hall list.
                String cid1 = "";
                FragmentTwo = new RecommSelectComFragment();
                FragmentTwo.setTabSelectionListener(this);
                FragmentTwo.setcategroyList(categroyList);
                FragmentTwo.setEditText(ocon_select_et);
                FragmentTwo.setSelectText(ocon_select_et.getText().toString());
                if (category != null) {
                    cid1 = category.TypeID;
                }
                FragmentTwo.setCid(cid1);
                if (country != null) {
                    FragmentTwo.setCountry(country.countryID);
                } else {
                    FragmentTwo.setCountry("");
                }
                FragmentTwo.setShopType(shopType);

                @SuppressWarnings("unchecked")
                List<Hall> halls = (List<Hall>) getIntent().getSerializableExtra("cdata");

                // Same precedence as the product case: isFirst alone, or preloaded halls with
                // every filter and the search text empty, marks the fragment as first.
                if (isFirst
                        || halls != null
                        && (ocon_select_et.getText().toString().equals("") && country == null
                        && cid1.equals("") && shopType == -1)) {
                    FragmentTwo.setFirst(true);
                    if (halls != null) {
                        FragmentTwo.setComInfos(halls);
                    }
                }
                transaction.replace(R.id.recomm_select_fragment, FragmentTwo);
                transaction.show(FragmentTwo);
                break;

            default:
                break;
        }
        transaction.commit();
    }

    /**
     * Hides whichever fragments were built earlier; the fields keep the most recent instances, so
     * both may be non-null here.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (FragmentOne != null) {
            transaction.hide(FragmentOne);
        }
        if (FragmentTwo != null) {
            transaction.hide(FragmentTwo);
        }
    }

    /**
     * Binds the filter panel: onReset only clears the stored filter values without searching
     * again, while onChange stores the new values and immediately rebuilds the results fragment
     * for the current mode.
     */
    private void initFilterView() {
        filterView = (FilterView) findViewById(R.id.filter_view);
        filterView.setActivity(this);
        filterView.setType(SelectType.equals("Product") ? 1 : 2);
        filterView
                .setListener(new FilterView.OnSelectChangeListener() {

                    @Override
                    public void onReset() {
                        country = null;
                        category = null;
                        // -1 is the value setTabSelection compares against to detect that no shop
                        // type is selected.
                        shopType = -1;
                    }

                    @Override
                    public void onChange(Country country, Category category, int shopType) {
                        // The qualified names are needed because the callback's parameters shadow
                        // the activity fields of the same names.
                        RecommProComActivity.this.country = country;
                        RecommProComActivity.this.category = category;
                        RecommProComActivity.this.shopType = shopType;
                        recomm_select_sv.setVisibility(View.GONE);
                        recomm_select_fragment.setVisibility(View.VISIBLE);
                        if (SelectType.equals("Product")) {
                            setTabSelection(0);
                        } else {
                            setTabSelection(1);
                        }
                    }
                });
    }

    /**
     * Passes every activity result on to the filter panel after the base class has handled it, if
     * the panel has been bound.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (filterView != null) {
            filterView.doOnResoult(requestCode, resultCode, data);
        }
    }
}
