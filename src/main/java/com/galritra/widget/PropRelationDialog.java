/*
 * Shows a bottom-anchored product sheet with an image, name, price and quantity stepper, and
 * reports the chosen quantity to a subclass. The constructor stores only the context and call
 * type. setContent saves the product data and builds the views, so it must run before show or
 * dismiss. Each quantity change rewrites numText and, when the price text is a range, recomputes
 * the total from the tier list. The right button passes numText to rightOnClickEvent, while the
 * left button and the delete icon both call leftOnClickEvent.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ProductDetailEntry;
import com.galritra.entity.PropRelation;
import com.galritra.util.ImageOptionsBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class PropRelationDialog {

    private Context context = StringsApp.getInstance();
    /**
     * A value of 1 hides the bottom button bar.
     */
    private int state;
    /**
     * A value of 1 or 2 hides the left button and relabels the right one; any other value keeps
     * both buttons.
     */
    private int callType;
    /**
     * Quantity as text. It is parsed with Integer.parseInt when the views are built, so it must
     * hold a decimal integer.
     */
    private String numText = "";
    private String imgurl = "";
    private String title = "";
    private String price = "";
    private String currency = "";
    private Button leftButton;
    private Button rightButton;
    private Dialog dlg;
    private LinearLayout layout;
    private AddAndSubView spe_num_AddAndSubView;
    private ImageView propre_product_img;
    private ImageView propre_product_delete;
    private TextView propre_title;
    private TextView propre_price;
    private TextView propre_minnum;
    private LinearLayout bottom_layout;
    /**
     * Price tiers. They are read only when the price text contains a dash, and the list must then
     * be non-null.
     */
    private List<ProductDetailEntry.ProductPriceListBean> priceList;

    public PropRelationDialog(Context context, int calltype) {
        this.context = context;
        this.callType = calltype;
    }

    /**
     * Each call creates a new Dialog and inflates a fresh layout, replacing the ones held in dlg
     * and layout.
     */
    public void setContent(int state, String currency, String num, String url, String proname, String proprice, List<ProductDetailEntry.ProductPriceListBean> ProductPriceList) {
        this.state = state;
        this.currency = currency;
        this.title = proname;
        this.imgurl = url;
        this.numText = num;
        this.price = proprice;
        this.priceList = ProductPriceList;
        showChangeRoomDialog();
    }

    private void showChangeRoomDialog() {
        dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(
                R.layout.product_proprelation_dialog, null);
        if (layout != null) {
            layout.setMinimumWidth(10000);
            leftButton = (Button) layout.findViewById(R.id.product_detail_addshopcar);
            rightButton = (Button) layout.findViewById(R.id.product_detail_remind);
            spe_num_AddAndSubView = (AddAndSubView) layout.findViewById(R.id.spe_num_AddAndSubView);
            propre_product_img = (ImageView) layout.findViewById(R.id.propre_product_img);
            propre_product_delete = (ImageView) layout.findViewById(R.id.propre_product_delete);
            propre_title = (TextView) layout.findViewById(R.id.propre_title);
            propre_price = (TextView) layout.findViewById(R.id.propre_price);
            propre_minnum = (TextView) layout.findViewById(R.id.propre_minnum);
            bottom_layout = (LinearLayout) layout.findViewById(R.id.bottom_layout);
            if (state == 1) {
                bottom_layout.setVisibility(View.GONE);
            }
            GalritraCenter.getInstance().helper.setOconnectDefaultImage(imgurl, propre_product_img, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
            propre_title.setText(title);
            propre_price.setText(price);
            // product_minnum is a format string filled once with the initial quantity text; it
            // does not follow later stepper changes.
            propre_minnum.setText(String.format(context.getString(R.string.product_minnum), numText));
            spe_num_AddAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                @Override
                public void onNumChange(View view, int num) {
                    numText = "" + num;
                    double priceone = 0;
                    // A dash in the price text triggers the tier lookup. A single price leaves
                    // priceone at 0, so the price label is left unchanged.
                    if (price.contains("-")) {
                        for (ProductDetailEntry.ProductPriceListBean item : priceList) {
                            // A tier whose MaxNum is below its MinNum is open-ended from MinNum;
                            // otherwise the range runs from MinNum inclusive to MaxNum exclusive,
                            // and the first match wins. Example: tiers (MinNum 1, MaxNum 10, Price
                            // 5.0) and (10, 0, 4.0) with num 12. The first tier fails because 12 <
                            // 10 is false; the second is open-ended and 12 >= 10, so priceone is
                            // 4.0.
                            if (item.MaxNum < item.MinNum) {
                                if (num >= item.MinNum) {
                                    priceone = item.Price;
                                    break;
                                }
                            } else {
                                if (num >= item.MinNum && num < item.MaxNum) {
                                    priceone = item.Price;
                                    break;
                                }
                            }
                        }
                    }
                    if (priceone != 0) {
                        // Concatenates the currency with a double, so 12 * 4.0 displays as the
                        // currency followed by "48.0". When no tier matches, the label keeps its
                        // previous text.
                        propre_price.setText(currency + num * priceone);
                    }
                }
            });
            spe_num_AddAndSubView.setNum(Integer.parseInt(numText));
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftOnClickEvent();
                }
            });
            // Cases 1 and 2 fall through to the same handling; other call types keep the layout's
            // own labels and visibility.
            switch (callType) {
                case 1:
                case 2:
                    leftButton.setVisibility(View.GONE);
                    rightButton.setText(R.string.send_ok);
                    break;
            }
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // numText holds the last quantity reported by the stepper listener, or the
                    // setContent value if the stepper has not reported one.
                    rightOnClickEvent(dlg, numText);
                }
            });
            // The delete icon raises the same event as the left button, so leftOnClickEvent cannot
            // tell the two apart.
            propre_product_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leftOnClickEvent();
                }
            });
        }
    }

    public void show() {
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        int top = -1000;
        lp.y = top;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    public void dismiss() {
        dlg.dismiss();
    }

    //去除list重复数据
    public static List<String> removeDuplicate(List<String> list) {
        // LinkedHashSet keeps first occurrences in order, so ["Color", "Size", "Color"] becomes
        // ["Color", "Size"]. The argument list itself is cleared, refilled and returned.
        Set set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Returns a new empty list on every call; this dialog offers no attribute choices.
     */
    public List<PropRelation> getSelectAttribute() {
        return new ArrayList<>();
    }

    public abstract void rightOnClickEvent(Dialog dlg, String cotent);

    public abstract void leftOnClickEvent();

}
