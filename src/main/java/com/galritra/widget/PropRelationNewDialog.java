/*
 * Builds a bottom-anchored dialog where the user picks a product's color, size and quantity, then
 * passes the quantity text and the matching spec id to subclass callbacks. setContent stores the
 * product, formats the price text, groups specList by color and by size, and inflates the views;
 * show() must come after it to position and display the dialog. Each option row is a
 * DynamicLoadingLayout of checkboxes that share selectColor/selectSize and the tempColor/tempSize
 * lists. Checking a color limits which sizes stay enabled, and the reverse. Every row adapter is
 * then refreshed together so both rows re-render.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ProductDetailEntry;
import com.galritra.entity.home.SpecType;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.WallRadioGroup;
import com.galritra.view.dynamicloadingview.DynamicLoadingAdapter;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;
import com.galritra.view.dynamicloadingview.DynamicQuickAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PropRelationNewDialog {
    /**
     * Starts as the application instance, but the constructor always overwrites it with the
     * caller's context.
     */
    private Context context = StringsApp.getInstance();
    private Dialog dlg;
    private LinearLayout layout;
    private LinearLayout bottom_layout;
    private Button leftButton;
    private Button rightButton;
    private TextView propre_price, propre_minnum, propre_title;
    private List<WallRadioGroup> FlowRadiolist = new ArrayList<WallRadioGroup>();
    /**
     * Quantity as text: it starts at MinNum, the quantity view updates it, and both button
     * callbacks receive it.
     */
    private String numText = "";
    /**
     * Either a single price or a range joined by "-"; onNumChange uses that dash to decide whether
     * tier pricing applies.
     */
    private String price = "";
    private ImageView propre_product_img;
    private ImageView propre_product_delete;
    private boolean isNoColor, isNoSize;
    /**
     * Buckets of specs that share a color, so a chosen color yields its allowed sizes and
     * getSpecId can search a single bucket.
     */
    private Map<String, List<SpecType>> mapColor = new HashMap<>();// key:color↓value:SpecType
    private Map<String, List<SpecType>> mapSize = new HashMap<>();// key:size↓value:SpecType
    private List<String> colorList = new ArrayList<>();
    private List<String> sizeList = new ArrayList<>();
    /**
     * Colors allowed by the currently chosen size; an empty list means no size is chosen, so every
     * color stays enabled.
     */
    private List<String> tempColor = new ArrayList<>();
    private List<String> tempSize = new ArrayList<>();
    /**
     * These only tag which row an adapter serves, so convert knows whether to consult tempColor or
     * tempSize.
     */
    private final int TYPECOLOR = 1349;
    private final int TYPESIZE = 1350;
    /**
     * An empty string means nothing is chosen; getSpecId treats it that way.
     */
    private String selectColor = "";
    private String selectSize = "";
    private ProductDetailEntry product;
    /**
     * Holds every option row's adapter; a change in one row must redraw the other so its enabled
     * states follow.
     */
    private List<DynamicLoadingAdapter> adapters = new ArrayList<>();
    private int callType;

    public PropRelationNewDialog(Context context, int callType) {
        this.context = context;
        this.callType = callType;
    }

    /**
     * Resets all selection state and builds a fresh dialog on each call. For example, with
     * MinPrice 5 and MaxPrice 8 the price text is Currency, 5, "-", Currency, 8; when the two are
     * equal it is just Currency and the price.
     */
    public void setContent(ProductDetailEntry product) {
        this.product = product;
        numText = product.MinNum + "";
        price = product.MinPrice == product.MaxPrice ? product.Currency + product.MinPrice : product.Currency + product.MinPrice + "-" + product.Currency + product.MaxPrice;
        initSpecData();
        showChangeRoomDialog();
    }

    private void initSpecData() {
        mapColor.clear();
        mapSize.clear();
        colorList.clear();
        sizeList.clear();
        tempColor.clear();
        tempSize.clear();
        selectColor = "";
        selectSize = "";
        // Each spec goes into exactly one color bucket and one size bucket, keeping specList order
        // inside each bucket.
        for (SpecType s : product.specList) {
            if (mapColor.containsKey(s.color)) {
                mapColor.get(s.color).add(s);
            } else {
                List<SpecType> sl = new ArrayList<>();
                sl.add(s);
                mapColor.put(s.color, sl);
            }
            if (mapSize.containsKey(s.size)) {
                mapSize.get(s.size).add(s);
            } else {
                List<SpecType> sl = new ArrayList<>();
                sl.add(s);
                mapSize.put(s.size, sl);
            }
        }
        // The options on screen, and their order, come from specOrder and not from the map keys.
        colorList.addAll(product.specOrder.colorList);
        sizeList.addAll(product.specOrder.sizeList);
        // When a dimension has no options, its row is not built and getSpecId does not require a
        // choice for it.
        isNoColor = colorList.size() == 0;
        isNoSize = sizeList.size() == 0;
    }

    private void showChangeRoomDialog() {
        dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(R.layout.product_proprelation_dialog, null);
        if (layout != null) {
            // A minimum width larger than any screen makes the content ask for the full width the
            // window allows.
            layout.setMinimumWidth(10000);
            leftButton = (Button) layout
                    .findViewById(R.id.product_detail_addshopcar);
            rightButton = (Button) layout.findViewById(R.id.product_detail_remind);
            LinearLayout product_rela_con = (LinearLayout) layout.findViewById(R.id.product_rela_con);
            AddAndSubView spe_num_AddAndSubView = (AddAndSubView) layout.findViewById(R.id.spe_num_AddAndSubView);
            spe_num_AddAndSubView.setNum(Integer.parseInt(numText));
            // The color label and row come before the size label and row, and each pair is skipped
            // when it has no options.
            if (!isNoColor) {
                product_rela_con.addView(createTextview(context.getString(R.string.spec_color)));
                product_rela_con.addView(createDynamicLoadinglayout(colorList, TYPECOLOR));
            }
            if (!isNoSize) {
                product_rela_con.addView(createTextview(context.getString(R.string.spec_size)));
                product_rela_con.addView(createDynamicLoadinglayout(sizeList, TYPESIZE));
            }
            propre_product_img = (ImageView) layout.findViewById(R.id.propre_product_img);
            propre_product_delete = (ImageView) layout.findViewById(R.id.propre_product_delete);
            propre_title = (TextView) layout.findViewById(R.id.propre_title);
            propre_price = (TextView) layout.findViewById(R.id.propre_price);
            propre_minnum = (TextView) layout.findViewById(R.id.propre_minnum);
            bottom_layout = (LinearLayout) layout.findViewById(R.id.bottom_layout);

            if (product.State == 1) {
                bottom_layout.setVisibility(View.GONE);
            }
            // Only the first image is loaded, and only when the list is non-empty.
            if (product.ImageUrl != null && product.ImageUrl.size() > 0) {
                GalritraCenter.getInstance().helper.setOconnectDefaultImage(product.ImageUrl.get(0),
                        propre_product_img, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            }
            propre_title.setText(product.ProductName);
            propre_price.setText(price);
            propre_minnum.setText(String.format(context.getString(R.string.product_minnum), numText));

            spe_num_AddAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                @Override
                public void onNumChange(View view, int num) {
                    numText = num + "";
                    double priceone = 0;
                    // Tier lookup only runs for a price range. Tiers are scanned in list order,
                    // and the first tier whose range holds num wins.
                    if (price.contains("-")) {
                        for (ProductDetailEntry.ProductPriceListBean item : product.ProductPriceList) {
                            // For example, with tiers [1,10)→5, [10,50)→4 and a last tier of
                            // MinNum 50 with MaxNum 0 →3, a num of 20 picks 4 and shows Currency +
                            // 80.0, because num times a double prints as a double.
                            if (item.MaxNum < item.MinNum) { // 最后一级阶梯
                                if (num >= item.MinNum) {
                                    priceone = item.Price;
                                    break;
                                }
                            } else if (num >= item.MinNum && num < item.MaxNum) {
                                priceone = item.Price;
                                break;
                            }
                        }
                    }
                    // With a single price, or when no tier matches, the price text stays as it was
                    // and is not multiplied by the quantity.
                    if (priceone != 0) {
                        propre_price.setText(product.Currency + (num * priceone));
                    }
                }
            });

            leftButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The spec id is read at click time, so it is 0 if a required color or size is
                    // still unchosen.
                    leftOnClickEvent(numText, getSpecId());
                }
            });
            propre_product_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

            rightButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog is handed to the callback and is not dismissed here; closing it
                    // is left to the subclass.
                    rightOnClickEvent(dlg, numText, getSpecId());
                }
            });
            // Call types 1 and 2 keep only the right button, with a different label; any other
            // value shows both buttons.
            switch (callType){
                case 1:
                case 2:
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(R.string.ok_right_head);
                    break;
            }
        }
    }

    public TextView createTextview(String text) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.order_title_color));
        textView.setTextSize(14);
        textView.setText(text);
        return textView;
    }

    /**
     * Builds one option row and registers its adapter in adapters, so any row's check change
     * redraws all rows.
     */
    public DynamicLoadingLayout createDynamicLoadinglayout(final List<String> lists, final int type) {
        DynamicLoadingLayout dynamicLoadingLayout = new DynamicLoadingLayout(context);
        dynamicLoadingLayout.setDividerHeight(10);
        dynamicLoadingLayout.setDividerWidth(10);
        dynamicLoadingLayout.setPadding(0, 10, 0, 10);
        dynamicLoadingLayout.setAdapter(new DynamicQuickAdapter<String>(context, R.layout.spectype_item, lists) {
            @SuppressWarnings("unchecked")
            @Override
            public <T> void convert(DynamicLoadingAdapter.ViewHolder holder, T item, int position) {
                CheckBox checkBox = (CheckBox) holder.findViewById(R.id.spectype_check);
                checkBox.setText(item.toString());
                // The old listener is removed before setChecked, so re-binding during
                // notifyDataSetChanged does not fire onCheckedChanged and loop back into another
                // refresh.
                checkBox.setOnCheckedChangeListener(null);
                // A checkbox is checked if its text equals either selection. A color and a size
                // with the same text would therefore both show as checked.
                boolean ischeck = TextUtils.equals(item.toString(), selectColor) || TextUtils.equals(item.toString(), selectSize);
                if (!ischeck) {
                    if (TextUtils.equals(item.toString(), selectColor))
                        selectColor = "";
                    if (TextUtils.equals(item.toString(), selectSize))
                        selectSize = "";
                }
                checkBox.setChecked(ischeck);
                switch (type) {
                    case TYPECOLOR:
                        // For example, with specs (red,S), (red,M) and (blue,M), choosing S makes
                        // tempColor [red], so blue is disabled until S is unchecked.
                        checkBox.setEnabled(tempColor.isEmpty() || tempColor.contains(item.toString()));
                        break;
                    case TYPESIZE:
                        checkBox.setEnabled(tempSize.isEmpty() || tempSize.contains(item.toString()));
                        break;
                }
                checkBox.setOnCheckedChangeListener(new SpecCheckChangeListener(position));
            }

            class SpecCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
                private int position;

                public SpecCheckChangeListener(int position) {
                    this.position = position;
                }

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The label is resolved by position from this adapter's list, the same list
                    // that was bound in convert.
                    String select = getItem(position).toString();
                    if (isChecked) {
                        // Row membership is decided by the contents of colorList and sizeList, not
                        // by type. A value present in both lists updates both selections.
                        if (colorList.contains(select)) {
                            selectColor = select;
                            tempSize.clear();
                            for (SpecType st : mapColor.get(select)) {
                                tempSize.add(st.size);
                            }
                        }
                        if (sizeList.contains(select)) {
                            selectSize = select;
                            tempColor.clear();
                            for (SpecType st : mapSize.get(select)) {
                                tempColor.add(st.color);
                            }
                        }
                    } else {
                        // Unchecking clears the selection and empties the other row's allow-list,
                        // so every option there becomes enabled again.
                        if (colorList.contains(select)) {
                            selectColor = "";
                            tempSize.clear();
                        }
                        if (sizeList.contains(select)) {
                            selectSize = "";
                            tempColor.clear();
                        }
                    }
                    // Redraws every row so the checked and enabled states follow the new
                    // selection.
                    for (DynamicLoadingAdapter adapter : adapters) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        adapters.add(dynamicLoadingLayout.getAdapter());
        return dynamicLoadingLayout;
    }

    /**
     * This depends on setContent having created dlg and layout. It pins the window to the bottom,
     * and a touch outside or the back key closes it.
     */
    public void show() {
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        Log.e("@@@@@@@@@@", "" + lp.height);
        dlg.show();
    }

    public void dismiss() {
        dlg.dismiss();
    }

    public abstract void rightOnClickEvent(final Dialog dlg, String numText, long specId);

    public abstract void leftOnClickEvent(String numText, long specId);

    /**
     * Returns 0 when a required color or size is unchosen. Otherwise, for example, choosing red
     * and M with the specs above returns the id of (red,M).
     */
    public long getSpecId() {
        if (StringHelper.isNullOrEmpty(selectColor) && !isNoColor || StringHelper.isNullOrEmpty(selectSize) && !isNoSize)//必选没选中
            return 0;
        // Searches only the chosen color's bucket for a spec whose size equals the chosen size; if
        // none matches, the result is 0.
        for (SpecType st : mapColor.get(selectColor)) {
            if (st.size.equals(selectSize))
                return st.id;
        }
        return 0;
    }

    public String getSelectColor() {
        return selectColor;
    }

    public String getSelectSize() {
        return selectSize;
    }

}
