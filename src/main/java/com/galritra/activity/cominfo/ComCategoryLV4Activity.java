/*
 * Presents a four-level category picker as three sliding panes inside a drawer layout (level-1
 * list, level-2 list, level-3/4 expandable list), with the chosen categories shown as removable
 * tags above them, and saves the choice. Tapping a level-1 or level-2 entry starts GetCarTask,
 * which fetches or reuses the cached JSON for that TypeID, merges the categories into listAll and
 * refills the per-level lists the adapters draw. Taps on categories and pane headers go through
 * doOnCaClick, which edits showCgList, the one selection list that all four adapters and the tag
 * row read. Choosing a category drops its chosen descendants, and unchoosing part of a chosen
 * ancestor swaps that ancestor for its remaining loaded entries. The save button uploads the
 * comma-joined TypeIDs through the profile edit call, or, when the intent carries a "regist"
 * extra, only returns them as the activity result.
 */
package com.galritra.activity.cominfo;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.adapter.CategoryLv1NewAdapter;
import com.galritra.adapter.CategoryLv2NewAdapter;
import com.galritra.adapter.CategoryLv34NewAdapter;
import com.galritra.adapter.dynamic.AddCatAdapter;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.O2OLoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;
import com.galritra.view.mydrawerlayout.MyDrawerLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 获取四级类目
 */
public class ComCategoryLV4Activity extends GalritraBaseSwipeActivity {

    /**
     * Every category loaded so far, keyed by its numeric TypeID. GetCarTask reuses the stored
     * object when a TypeID arrives again, so the level lists and the selection share one instance
     * per TypeID, and doOnCaClick finds ancestors here through ParentID.
     */
    public SparseArray<Category> listAll = new SparseArray<>();
    /**
     * Filled by GetCarTask; each level list is replaced only when a response holds entries of that
     * level, so loading level-2 children leaves listLv1 untouched.
     */
    public List<Category> listLv1 = new ArrayList<>();
    public List<Category> listLv2 = new ArrayList<>();
    public List<Category> listLv3 = new ArrayList<>();
    public List<Category> listLv4 = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private MyDrawerLayout drawerLayout0;
    private ListView listViewLv1;
    private ListView listViewLv2;
    private ExpandableListView expandableListView;
    private CheckBox catShowCheck;
    private CategoryLv1NewAdapter lv1Adapter;
    private CategoryLv2NewAdapter lv2Adapter;
    private CategoryLv34NewAdapter lv34Adapter;

    /**
     * Draws showCgList as tags with a delete button inside category_dllayout.
     */
    private AddCatAdapter showAdapter;
    private DynamicLoadingLayout category_dllayout;
    private ScrollView scrollView;

    //show的
    protected List<Category> showCgList = new ArrayList<>();
    /**
     * Values are raw JSON response strings. The entry for a TypeID is written only after its
     * response has been applied, and access is synchronized because doInBackground reads it on a
     * worker thread.
     */
    public SparseArray<String> existList = new SparseArray<>();    //各级类目，0的type-ids存放到内存,点击查看没有再去请求

    @Override
    protected int mainLayout() {
        return R.layout.activity_categroy_lv4;
    }

    @Override
    protected void initData() {
        // The selection starts from the saved login's CategoryList; any exception is only printed
        // and leaves the selection empty.
        context = this;
        inflater = LayoutInflater.from(context);
        try {
            showCgList.addAll(getLoginInfo().CategoryList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setLayoutIsNoScroll(true);
        // The save button stays hidden until the selection changes, through doOnCaClick with
        // isShowRight or a tag deletion.
        setNavRightBtnText(R.string.save);
        setNavRightBtnVisibility(View.GONE);
        setNavigationTitle(R.string.category_title);


        listViewLv1 = (ListView) findViewById(R.id.list_lv1);
        listViewLv2 = (ListView) findViewById(R.id.first_list);
        expandableListView = (ExpandableListView) findViewById(R.id.two_three_exlist);
        category_dllayout = (DynamicLoadingLayout) findViewById(R.id.category_dllayout);
        scrollView = (ScrollView) findViewById(R.id.category_scro);




        lv1Adapter = new CategoryLv1NewAdapter(context, listLv1);
        lv1Adapter.setShowCgList(showCgList);
        lv2Adapter = new CategoryLv2NewAdapter(context, listLv2, listAll);
        lv2Adapter.setShowCgList(showCgList);

        // Header row of the level-2 pane: a tap toggles the level-1 category whose children are
        // shown, acting as select-all for that pane.
        LinearLayout lv2Header = (LinearLayout) inflater.inflate(R.layout.com_category_item_lv2_header_new, null);
        TextView lv2checkAll = (TextView) lv2Header.findViewById(R.id.com_car_item_img);
        lv2Adapter.setChcekAllBtn(lv2checkAll);
        lv2Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnCaClick(lv1Adapter.getCaShown());
            }
        });
        lv34Adapter = new CategoryLv34NewAdapter(context,listAll, listLv3,listLv4);
        lv34Adapter.setShowCgList(showCgList);

        // Header of the level-3/4 pane toggles the level-2 category currently shown, in the same
        // way.
        LinearLayout lv34Header = (LinearLayout) inflater.inflate(R.layout.com_category_item_lv34_header_new, null);
        TextView lv34checkAll = (TextView) lv34Header.findViewById(R.id.com_car_item_img);
        lv34Adapter.setChcekAllBtn(lv34checkAll);
        lv34Header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doOnCaClick(lv2Adapter.getCaShown());
            }
        });
        // As a header it occupies position 0 of listViewLv2, which the item click listener offsets
        // by one.
        listViewLv2.addHeaderView(lv2Header);
        expandableListView.addHeaderView(lv34Header);
        expandableListView.setAdapter(lv34Adapter);

        catShowCheck = (CheckBox) findViewById(R.id.up_down_check);
        catShowCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanShow();
            }
        });
        // Starts unchecked, and isCanShow applies the row limit that matches that state.
        catShowCheck.setChecked(false);
        isCanShow();
        drawerLayout0 = (MyDrawerLayout) findViewById(R.id.car_draw_layout_0);
        // The level-1 pane is open from the start; the deeper panes open over it on item taps.
        drawerLayout0.openDrawer(listViewLv1);
        drawerLayout0.setDisCaptureView(listViewLv1);
        // Each deeper pane is 60dp narrower than the one below it, so part of the previous pane
        // stays visible. Example: a 1080px-wide screen at density 3 gives 1080, 900 and 720px.
        ViewGroup.LayoutParams params = listViewLv1.getLayoutParams();
        params.width = getWindowManager().getDefaultDisplay().getWidth();
        listViewLv2.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth()
                - dip2px(context, 60);
        expandableListView.getLayoutParams().width = getWindowManager().getDefaultDisplay().getWidth()
                - dip2px(context, 120);
        listViewLv1.setAdapter(lv1Adapter);
        listViewLv2.setAdapter(lv2Adapter);
        lv2Adapter.setCheckAll();

        // Shows the initial count of the selection loaded in initData.
        updateCount();
    }

    @Override
    protected void initVoid() {
        category_dllayout.setDividerWidth(dipToPx(this, 10));
        category_dllayout.setDividerHeight(dipToPx(this, 20));

        // The tag adapter reads showCgList directly, so every change to the list needs
        // notifyDataSetChanged here too.
        showAdapter = new AddCatAdapter<Category>(this,showCgList) {
            @Override
            public <T> void convert(ViewHolder holder, T item,int posi) {
                final Category category = (Category) item;
                holder.tv.setText(category.CategoryName);
                holder.delet.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing a tag refreshes all three pane adapters as well, because they
                        // mark chosen rows from the same list.
                        showCgList.remove(category);
                        lv1Adapter.notifyDataSetChanged();
                        lv2Adapter.notifyDataSetChanged();
                        lv34Adapter.notifyDataSetChanged();
                        showAdapter.notifyDataSetChanged();
                        updateCount();
                        setNavRightBtnVisibility(View.VISIBLE);
                    }
                });
            }
        };
        category_dllayout.setAdapter(showAdapter);
        // Row limit 0 matches the unchecked state of catShowCheck set in initView.
        category_dllayout.setMaxRow(0);

        category_dllayout.setHightLister(new DynamicLoadingLayout.OnHeightChangeListener() {
            @Override
            public void onChang(int fiveLineHeight) {
                // The scroll view around the tags takes whatever height the layout reports, so the
                // tag area grows or shrinks with it.
                scrollView.getLayoutParams().height = fiveLineHeight;
            }
        });
        listViewLv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Category ca = lv1Adapter.getItem(position);
                lv1Adapter.setCaShown(position);
                // Loads the tapped category's children; the response refills listLv2 because
                // GetCarTask replaces a level list only when it receives entries of that level.
                new GetCarTask(ca.TypeID).execute();

                // If the level-3/4 pane is open, a new level-1 tap closes it rather than opening
                // the level-2 pane.
                if (drawerLayout0.isDrawerOpen(expandableListView)) {
                    drawerLayout0.closeDrawer(expandableListView);
                } else {
                    drawerLayout0.openDrawer(listViewLv2);
                }
            }
        });
        listViewLv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Groups are expanded now and again in onPostExecute once the new level-3 and
                // level-4 data has been applied.
                for(int i = 0; i < lv34Adapter.getGroupCount(); i++){
                    expandableListView.expandGroup(i);
                }
                // Minus one skips the header row at position 0.
                Category ca = lv2Adapter.getItem(position-1);
                lv2Adapter.setCaShown(position-1);
                new GetCarTask(ca.TypeID).execute();
                drawerLayout0.openDrawer(expandableListView);
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the tap, so the group does not collapse; the tap only
                // toggles its selection.
                Category ca = lv34Adapter.getGroup(groupPosition);
                doOnCaClick(ca);
                return true;
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Category ca = lv34Adapter.getChild(groupPosition, childPosition);
                doOnCaClick(ca);
                return true;
            }
        });

        // Slide offsets drive the arrow state in the adapter of the pane being covered. When the
        // level-3/4 pane is fully closed (offset 0), listViewLv2 is removed through
        // removeDisCaptureView; while it is open, it is set again.
        drawerLayout0.setDrawerListener(new MyDrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                if (drawerView.getId() == listViewLv2.getId()) {
                    lv1Adapter.setArrChang(slideOffset);
                } else if(drawerView.getId() == expandableListView.getId()){
                    lv2Adapter.setArrChang(slideOffset);
                    if (slideOffset == 0) {
                        drawerLayout0.removeDisCaptureView(listViewLv2);
                    } else {
                        drawerLayout0.setDisCaptureView(listViewLv2);
                    }
                }
                Log.d("DrawerListener", "onDrawerSlide  " + slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                Log.d("DrawerListener", "onDrawerOpened  ");
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                Log.d("DrawerListener", "onDrawerClosed  ");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                Log.d("DrawerListener", "onDrawerStateChanged  " + newState);
            }
        });
        // TypeID "0" loads the top level and is the only load that shows a progress dialog.
        new GetCarTask("0").execute();
    }

    /**
     * Used by the pane headers and by level-3/4 taps: it shows the save button and applies level-1
     * and level-2 toggles, which the task-driven calls skip.
     */
    private void doOnCaClick(Category ca) {
        doOnCaClick(ca,true,false);
    }

    /**
     * Edits showCgList for one tapped category, then refreshes every adapter and the count.
     * isFromTask skips the changes for levels 1 and 2 only. isShowRight reveals the save button.
     * ParentID is parsed with Integer.valueOf, so a non-numeric value throws
     * NumberFormatException.
     */
    protected void doOnCaClick(Category ca, boolean isShowRight, boolean isFromTask) {
        Category parerentCa ;
        if(ca.Level == 1) {
            parerentCa = null;
        } else {
            parerentCa = listAll.get(Integer.valueOf(ca.ParentID));
        }

        switch (ca.Level) {
            case 1:
                if (!isFromTask) {
                    if (showCgList.contains(ca)) {
                        showCgList.remove(ca);
                    } else {
                        List<Category> tempList = new ArrayList<>();
                        for (Category c : showCgList) {
                            // Entries whose CategoryId (index code) starts with the clicked one's,
                            // its descendants, are dropped before the clicked category is added,
                            // so choosing a category replaces its chosen descendants.
                            if (c.CategoryId.startsWith(ca.CategoryId)) {
                                tempList.add(c);
                            }
                        }
                        showCgList.removeAll(tempList);
                        showCgList.add(ca);
                    }

                }
                break;
            case 2:
                if (!isFromTask) {
                    // A chosen level-1 parent is swapped for all loaded level-2 entries before the
                    // toggle. Example: A chosen with B1, B2, B3 loaded; tapping B2 removes A, adds
                    // B1 to B3, then finds B2 present and removes it, leaving B1 and B3.
                    if (showCgList.contains(parerentCa)) {
                        showCgList.remove(parerentCa);
                        showCgList.addAll(listLv2);
                    }
                    if (showCgList.contains(ca)) {
                        showCgList.remove(ca);
                    } else {
                        List<Category> tempList = new ArrayList<>();
                        for (Category c : showCgList) {
                            if (c.CategoryId.startsWith(ca.CategoryId)) {
                                tempList.add(c);
                            }
                        }
                        showCgList.removeAll(tempList);
                        showCgList.add(ca);
                    }
                }
                break;
            case 3:
                // When the level-2 parent is not in listAll, the method returns without refreshing
                // adapters or the count.
                if (parerentCa != null) {
                    //当前为3级类目，改变界面
                    Category caLv1 = listAll.get(Integer.valueOf(parerentCa.ParentID));
                    // A chosen level-1 grandparent is expanded into every loaded level-2, 3 and 4
                    // entry. The grandparent, the parent, the clicked category and every level-4
                    // entry are then removed.
                    if (caLv1 != null && showCgList.contains(caLv1)) {
                        showCgList.addAll(listLv2);
                        showCgList.addAll(listLv3);
                        showCgList.addAll(listLv4);
                        showCgList.remove(caLv1);
                        showCgList.remove(parerentCa);
                        showCgList.remove(ca);
                        showCgList.removeAll(listLv4);
                    } else if (showCgList.contains(parerentCa)) {
                        showCgList.remove(parerentCa);
                        showCgList.addAll(listLv3);
                        showCgList.addAll(listLv4);
                        showCgList.remove(ca);
                        showCgList.removeAll(listLv4);
                    } else {
                        // With no chosen ancestor this is a plain toggle; adding also drops any of
                        // its chosen children as the adapter lists them.
                        if (showCgList.contains(ca)) {
                            showCgList.remove(ca);
                        } else {
                            showCgList.add(ca);
                            showCgList.removeAll(lv34Adapter.getChildList(ca));
                        }
                    }
                } else {
                    return;
                }
                break;
            case 4:
                // Walks three ancestors. The first chosen one, checked from level 1 downward, is
                // removed and replaced by the loaded entries of each level below it, minus the
                // whole chain from that ancestor down to the tapped category.
                if (parerentCa != null) {
                    //当前为4级类目，改变界面
                    Category caLv2 = listAll.get(Integer.valueOf(parerentCa.ParentID));
                    if (caLv2 != null) {
                        Category caLv1 = listAll.get(Integer.valueOf(caLv2.ParentID));
                        if (caLv1 != null && showCgList.contains(caLv1)) {
                            showCgList.addAll(listLv2);
                            showCgList.addAll(listLv3);
                            showCgList.addAll(lv34Adapter.getChildList(parerentCa));
                            showCgList.remove(caLv1);
                            showCgList.remove(caLv2);
                            showCgList.remove(parerentCa);
                            showCgList.remove(ca);
                        } else if (showCgList.contains(caLv2)) {
                            showCgList.addAll(listLv3);
                            showCgList.addAll(lv34Adapter.getChildList(parerentCa));
                            showCgList.remove(caLv2);
                            showCgList.remove(parerentCa);
                            showCgList.remove(ca);
                        } else if (showCgList.contains(parerentCa)) {
                            showCgList.addAll(lv34Adapter.getChildList(parerentCa));
                            showCgList.remove(parerentCa);
                            showCgList.remove(ca);
                        } else {
                            // No chosen ancestor: a plain toggle of the level-4 category.
                            if (!showCgList.contains(ca)) {
                                showCgList.add(ca);
                            } else {
                                showCgList.remove(ca);
                            }
                        }
                    } else {
                        // A missing level-2 ancestor ends the call with no refresh, like the
                        // missing-parent cases.
                        return;
                    }
                } else {
                    return;
                }
                break;
        }
        // Every view reads showCgList, so each one is refreshed after any change.
        lv1Adapter.notifyDataSetChanged();
        lv2Adapter.notifyDataSetChanged();
        lv34Adapter.notifyDataSetChanged();
        showAdapter.notifyDataSetChanged();

        updateCount();
        if (isShowRight)
            setNavRightBtnVisibility(View.VISIBLE);
    }


    /**
     * Returns the TypeIDs to preselect. Only with a non-empty "regist" extra is the "updateString"
     * extra read; otherwise the string stays empty, and splitting it gives a single empty element,
     * which matches no category with a non-empty TypeID.
     */
    protected List<String> getDefaultChoosen() {
        String updateString = "";
        if(!StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))){
             updateString = getIntent().getStringExtra("updateString");
        } else  if(!StringHelper.isNullOrEmpty(getLoginInfo().userCategory)){

        }

        String[] str = updateString.split(",");
        return new ArrayList<String>(Arrays.asList(str));
    }

    //是否显示全部
    public void isCanShow() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
        // Checked passes -1 and unchecked passes 0 as the tag layout's row limit.
        if (catShowCheck.isChecked()) {
            category_dllayout.setMaxRow(-1);

        } else {
            category_dllayout.setMaxRow(0);
        }

    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 45dp at density 1.5 gives 67.5
        // + 0.5 = 68.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onNavRightBtnClick() {
        // Without a "regist" extra the selection is uploaded to the profile; with one it is only
        // handed back to the caller.
        if(StringHelper.isNullOrEmpty(getIntent().getStringExtra("regist"))){
            if (!GalriTraCommon.verifyNetwork(context)) {
                return;
            }
            // An empty selection saves nothing and leaves the activity open.
            if(showCgList.size() == 0 || showCgList == null){
                return;
            }
            String updateString = "";
            final List<String> Imagelist = new ArrayList<>();

            // Joins the TypeIDs with commas and no trailing comma, e.g. 12, 34, 56 gives
            // "12,34,56", and collects the images in the same order.
            for(int i = 0;i < showCgList.size();i++){
                if(i == showCgList.size() - 1){
                    updateString += showCgList.get(i).TypeID;
                } else {
                    updateString += showCgList.get(i).TypeID + ",";
                }
                Imagelist.add(showCgList.get(i).CategoryImg);
            }

            showProgressDialog(getString(R.string.footer_loading_text));
            final String finalUpdateString = updateString;
            final String finalUpdateString1 = updateString;
            // The blocking profile call runs on its own thread; success returns to the main thread
            // through handler.post, and failure through message 1802.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        O2OLoginResult result = GalriTraCommon.getGalriTraInfo()
                                .O2OEditProfile(getLoginInfo(), "", "", "", finalUpdateString, "", "", "", "category");
                        // State code 0 is success; any other code and a GalriTraException both end
                        // in the 1802 failure toast.
                        if (result.mState.code == 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = getIntent();
                                    Login login = getLoginInfo();
                                    login.userCategory = finalUpdateString1;
                                    // The stored login now refers to showCgList itself, the same
                                    // list object returned in "cateList".
                                    login.CategoryList = showCgList;
                                    GalriTraCommon.saveLoginResult(context, login);
                                    intent.putExtra("images", (Serializable) Imagelist);
                                    intent.putExtra("catestring", finalUpdateString1);
                                    intent.putExtra("cateList", (Serializable) showCgList);
                                    setResult(RESULT_OK, intent);
                                    hideProgressDialog();
                                    Intent sendIntent = new Intent();
                                    // Notifies listeners of this action that the category choice
                                    // changed before the activity closes.
                                    sendIntent.setAction("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO");
                                    sendBroadcast(sendIntent);
                                    finish();
                                }
                            });
                        } else {
                            handler.sendEmptyMessage(1802);
                        }
                    } catch (GalriTraException e) {
                        handler.sendEmptyMessage(1802);
                        e.printStackTrace();
                    }
                }
            }.start();
        }else{
            // Registration flow: nothing is uploaded or stored, and the result carries images and
            // catestring but no cateList.
            Intent intent = getIntent();
            String updateString = "";
            final List<String> Imagelist = new ArrayList<>();

            for(int i = 0;i < showCgList.size();i++){
                if(i == showCgList.size() - 1){
                    updateString += showCgList.get(i).TypeID;
                } else {
                    updateString += showCgList.get(i).TypeID + ",";
                }
                Imagelist.add(showCgList.get(i).CategoryImg);
            }
            intent.putExtra("images", (Serializable) Imagelist);
            intent.putExtra("catestring", updateString);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private TextView textViewCount;

    /**
     * The TextView is looked up once and cached. The format string gets the selection size and is
     * rendered as HTML.
     */
    private void updateCount() {
        if (textViewCount == null) {
            textViewCount = (TextView) findViewById(R.id.category_count_text);
        }
        textViewCount.setText(Html.fromHtml(String.format(getString(R.string.choose_cats), showCgList.size())));
    }

    /**
     * Created together with the activity on the main thread, so handleMessage runs there. Only
     * 1802, the save failure, is handled: it hides the dialog and shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what == 1802) {
                hideProgressDialog();
                showToast(R.string.operate_failed);
            }
        }

    };

    /**
     * Loads the children of one TypeID, or the top level for "0", then merges them into listAll,
     * the level lists and, on first load, the preselection.
     */
    private class GetCarTask extends AsyncTask<Object, Object, String> {

        private String typeID;

        GetCarTask(String TypeID) {
            typeID = TypeID;
        }

        @Override
        protected String doInBackground(Object... params) {
            // Stays null when the call throws GalriTraException, and onPostExecute then only hides
            // the dialog.
            String s = null;
            try {
                String cached;
                synchronized (existList) {
                    cached = existList.get(Integer.valueOf(typeID));
                }
                // A cached response skips the network; onPostExecute still parses and applies it
                // again.
                if(cached != null){
                    s = cached;
                } else {
                    s = GalriTraCommon.getGalriTraInfo().GetItemTopTypeListByNew(typeID);
                }
            } catch (GalriTraException e) {
                e.printStackTrace();
            }
            return s;
        }

        @Override
        protected void onPreExecute() {
            // Only the root load shows a dialog; onPostExecute hides it on every path.
            if(typeID.equals("0")){
                showProgressDialog(getString(R.string.chat_group_loading));
            }
        }

        @Override
        protected void onPostExecute(String s) {

            if (!StringHelper.isNullOrEmpty(s)) {
                try {
                    JSONObject object = new JSONObject(s);
                    JSONObject objectState = object.getJSONObject("state");
                    List<Category> tempLv1 = new ArrayList<>();
                    List<Category> tempLv2 = new ArrayList<>();
                    List<Category> tempLv3 = new ArrayList<>();
                    List<Category> tempLv4 = new ArrayList<>();

                    // Responses whose state code is not 0 change nothing.
                    if (objectState.getInt("code") == 0) {
                        List<String> choosenIds = getDefaultChoosen();
                        List<Category> tempChoosen = new ArrayList<>();

                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            Category ca = new Category(array.getString(i));

                            // Keeps the first instance seen for a TypeID, so selection checks keep
                            // working against the same objects.
                            if (listAll.get(Integer.valueOf(ca.TypeID)) != null) {
                                ca = listAll.get(Integer.valueOf(ca.TypeID));
                            } else {
                                listAll.append(Integer.valueOf(ca.TypeID), ca);
                            }
                            if (choosenIds.contains(ca.TypeID)) {
                                tempChoosen.add(ca);
                            }
                            // Categories with a level outside 1 to 4 are stored in listAll but put
                            // in no list.
                            switch (ca.Level) {
                                case 1:
                                    tempLv1.add(ca);
                                    break;
                                case 2:
                                    tempLv2.add(ca);
                                    break;
                                case 3:
                                    tempLv3.add(ca);
                                    break;
                                case 4:
                                    tempLv4.add(ca);
                                    break;
                            }
                        }

                        hideProgressDialog();
                        if (tempLv1.size() > 0) {
                            listLv1.clear();
                            listLv1.addAll(tempLv1);
                            lv1Adapter.notifyDataSetChanged();
                        }

                        if (tempLv2.size() > 0) {
                            listLv2.clear();
                            listLv2.addAll(tempLv2);
                            lv2Adapter.notifyDataSetChanged();
                        }

                        // Levels 3 and 4 are replaced together, so an empty level-4 part still
                        // clears level-4 entries left from an earlier level-2 category.
                        if (tempLv3.size() > 0 || tempLv4.size() > 0) {
                            listLv3.clear();
                            listLv3.addAll(tempLv3);
                            listLv4.clear();
                            listLv4.addAll(tempLv4);
                            lv34Adapter.updateLv3Map();
                            lv34Adapter.setLv2Id(typeID);
                            for(int i = 0; i < lv34Adapter.getGroupCount(); i++){
                                expandableListView.expandGroup(i);
                            }
                        }

                        // Categories named in the preselection string are applied through
                        // doOnCaClick on the first response for each TypeID. For levels 3 and 4
                        // this toggles them, and levels 1 and 2 are skipped.
                        if (existList.get(Integer.valueOf(typeID)) == null) {
                            for (Category ca : tempChoosen) {
                                doOnCaClick(ca, false, true);
                            }
                        }

                        // Re-applies the tapped category. For level-1 and level-2 TypeIDs, which
                        // are all that reach here, isFromTask leaves the selection unchanged, but
                        // the adapters and count are refreshed and the save button is shown.
                        if(!typeID.equals("0") && listAll.get(Integer.valueOf(typeID)) != null){
                            doOnCaClick(listAll.get(Integer.valueOf(typeID)),true,true);
                        }

                        // Written only after the response is applied, so the preselection check
                        // above finds no entry on the first response for this TypeID and an entry
                        // on later ones.
                        synchronized (existList) {
                            if(existList.get(Integer.valueOf(typeID)) == null){
                                existList.put(Integer.valueOf(typeID),s);
                            }
                        }

                    }
                } catch (Exception e) {
                    // A malformed response is only printed; lists already changed before the
                    // failure stay changed.
                    e.printStackTrace();
                }

            }

            // Runs on every path, including a null or failed response.
            hideProgressDialog();
        }
    }
}
