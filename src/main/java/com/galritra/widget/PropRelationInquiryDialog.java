/*
 * Shows a bottom-anchored sheet where the user picks one value for each product property plus a
 * quantity, then reports the quantity to a subclass. setContent clears earlier state and builds
 * the views. Entries are grouped by Pname: each distinct name gets a caption and a WallRadioGroup
 * tagged with that name, and each entry becomes a radio button in the group whose tag matches. The
 * first button of every group is checked at build time, and each button's listener keeps
 * selectList in step, so getSelectAttribute reflects the current picks. Quantity changes update
 * numText, which the right button passes to rightOnClickEvent; setContent must run before show or
 * dismiss.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.entity.PropRelation;
import com.galritra.util.ScreenUtils;
import com.galritra.view.WallRadioGroup;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class PropRelationInquiryDialog {
    private Context context = StringsApp.getInstance();
    private String numText = "";
    /**
     * Source entries; each supplies a property name (Pname) and a value label (Vname).
     */
    private List<PropRelation> PropRelationList = new ArrayList<>();
    /**
     * Items of the currently checked buttons, in the order they were last checked.
     * getSelectAttribute returns this same list object.
     */
    private List<PropRelation> selectList = new ArrayList<>();
    private Button leftButton;
    private Button rightButton;
    private Dialog dlg;
    private LinearLayout layout;
    private LinearLayout product_rela_con;
    private ScrollView product_rela_con_sv;
    private AddAndSubView spe_num_AddAndSubView;
    private List<String> titleA = new ArrayList<>();
    /**
     * titleA collects every Pname. titleB becomes the same list object after removeDuplicate
     * deduplicates it in place.
     */
    private List<String> titleB = new ArrayList<>();
    /**
     * Groups in creation order, one per distinct Pname. createRadioGroup fills this list, and
     * button placement searches it by tag.
     */
    private List<WallRadioGroup> FlowRadiolist = new ArrayList<>();

    public PropRelationInquiryDialog(Context context) {
        this.context = context;
    }

    /**
     * Clearing titleA also clears its titleB alias. Clearing FlowRadiolist and selectList drops
     * groups and picks from an earlier call before the new Dialog and layout are built.
     */
    public void setContent(List<PropRelation> list, String num) {
        PropRelationList = list;
        numText = num;
        titleA.clear();
        FlowRadiolist.clear();
        selectList.clear();
        showChangeRoomDialog();
    }

    public List<PropRelation> getSelectAttribute() {
        return selectList;
    }

    private void showChangeRoomDialog() {
        dlg = new Dialog(context, R.style.MMThem_DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = (LinearLayout) inflater.inflate(
                R.layout.product_proprelation_inquiry_dialog, null);
        if (layout != null) {
            layout.setMinimumWidth(10000);
            leftButton = (Button) layout.findViewById(R.id.input_dialog_btn_left);
            rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
            product_rela_con = (LinearLayout) layout.findViewById(R.id.product_rela_con);
            spe_num_AddAndSubView = (AddAndSubView) layout.findViewById(R.id.spe_num_AddAndSubView);
            // numText must hold a decimal integer, or parseInt throws NumberFormatException.
            spe_num_AddAndSubView.setNum(Integer.parseInt(numText));
            product_rela_con_sv = (ScrollView) layout.findViewById(R.id.product_rela_con_sv);
            if (PropRelationList != null) {
                if (PropRelationList.size() > 0) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // Whenever there is at least one entry, the scroll area's height is fixed at
                    // 40% of the screen height, overriding WRAP_CONTENT. On a 2000-pixel screen
                    // that is (int)(2000 * 0.4) = 800 pixels.
                    params.height = (int) (ScreenUtils.getScreenHeight() * 0.4);
                    product_rela_con_sv.setLayoutParams(params);
                }
                for (int i = 0; i < PropRelationList.size(); i++) {
                    PropRelation entry = PropRelationList.get(i);
                    titleA.add(entry.Pname);
                }
                titleB = PropRelationInquiryDialog.removeDuplicate(titleA);

                // Captions and groups are added in pairs, so each group sits under its property
                // name, in first-seen order.
                for (int i = 0; i < titleB.size(); i++) {
                    product_rela_con.addView(createTextview(titleB.get(i)));
                    product_rela_con.addView(createRadioGroup(titleB.get(i)));
                }
                // Matching by tag places buttons in list order within each group. Since the groups
                // come from these same names, every group receives at least one button.
                for (int i = 0; i < PropRelationList.size(); i++) {
                    PropRelation entry = PropRelationList.get(i);
                    for (int j = 0; j < FlowRadiolist.size(); j++) {
                        if (entry.Pname.equals(FlowRadiolist.get(j).getTag())) {
                            FlowRadiolist.get(j).addView(createRadioButton(entry, false));
                        }
                    }
                }
            }
            // Checking the first button fires its listener, which adds that entry to selectList,
            // so each property starts with its first value selected. getChildAt(0) has a button
            // here because every group received one.
            for (int i = 0; i < FlowRadiolist.size(); i++) {
                RadioButton radio = (RadioButton) FlowRadiolist.get(i).getChildAt(0);
                radio.setChecked(true);
            }
            spe_num_AddAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
                @Override
                public void onNumChange(View view, int num) {
                    // Only numText changes; the stepper does not touch the selections.
                    numText = "" + num;
                }
            });
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leftOnClickEvent();
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rightOnClickEvent(dlg, numText);
                }
            });
        }
    }

    /**
     * Property caption at text size 14 in the order_title_color color.
     */
    public TextView createTextview(String content) {
        TextView textView = new TextView(context);
        textView.setTextColor(context.getResources().getColor(R.color.order_title_color));
        textView.setTextSize(14);
        textView.setText(content);
        return textView;
    }

    /**
     * Registers the group in FlowRadiolist as a side effect; the tag is the property name later
     * used to place buttons.
     */
    public WallRadioGroup createRadioGroup(String title) {
        WallRadioGroup RadioGroup = new WallRadioGroup(context);
        RadioGroup.setTag(title);
        FlowRadiolist.add(RadioGroup);
        return RadioGroup;
    }

    /**
     * disabled true adds the button unchecked and disabled. Every call in this class passes false.
     * Margins and padding are in pixels.
     */
    public RadioButton createRadioButton(PropRelation item, boolean disabled) {
        RadioButton radioButton = new RadioButton(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 5, 5, 10);
        radioButton.setPadding(5, 0, 5, 0);
        // A transparent button drawable hides the radio circle, so the checked state shows only
        // through the selector background.
        radioButton.setButtonDrawable(android.R.color.transparent);
        radioButton.setTextColor(context.getResources().getColor(R.color.order_title_color));
        radioButton.setTextSize(14);
        radioButton.setBackgroundResource(R.drawable.prorelation_radiobutton_selector);
        radioButton.setText(item.Vname);
        radioButton.setGravity(Gravity.CENTER);
        radioButton.setLayoutParams(params);
        if (disabled) {
            radioButton.setChecked(false);
            radioButton.setEnabled(false);
        }
        // The tag carries the entry so the listener can recover it from the CompoundButton it
        // receives.
        radioButton.setTag(item);
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                PropRelation item = (PropRelation) compoundButton.getTag();
                if (b) {
                    // Removing before adding keeps at most one copy per equal item and moves a
                    // rechecked item to the end. Unchecking removes the first equal element.
                    selectList.remove(item);
                    selectList.add(item);
                } else {
                    selectList.remove(item);
                }
            }
        });
        return radioButton;
    }

    public void show() {
        int top = -1000;
        Window w = dlg.getWindow();
        // As in the other dialogs, the params are changed in place, pushed back with
        // onWindowAttributesChanged and anchored to the screen bottom.
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = top;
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

    //去除list重复数据
    public static List<String> removeDuplicate(List<String> list) {
        // showChangeRoomDialog calls this on titleA. First-occurrence order is kept, and the input
        // list is modified and returned, so [Color, Size, Color] becomes [Color, Size].
        Set set = new LinkedHashSet<String>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;
    }

    /**
     * Receives the dialog and the current quantity text; the chosen properties are read separately
     * through getSelectAttribute.
     */
    public abstract void rightOnClickEvent(Dialog dlg, String cotent);

    public abstract void leftOnClickEvent();

}
