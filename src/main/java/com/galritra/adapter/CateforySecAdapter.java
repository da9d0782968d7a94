/*
 * ListView adapter for picking several categories held in a Bundle. Row i shows the value stored
 * under the i-th key of bundle.keySet(), and checked rows are copied into the code Bundle under
 * the same key. Checked states are kept in a SparseBooleanArray keyed by row, so they survive the
 * view being inflated fresh on each getView call. Rows whose name appears in CateforyList start
 * checked, and getcode returns the selection.
 */
package com.galritra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class CateforySecAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Replaced by the constructor argument; a null bundle gives zero rows.
     */
    Bundle bundle = new Bundle();
    List<String> CateforyList = new ArrayList<String>();
    /**
     * Maps row position to checked state; a missing entry reads as false and also marks the row as
     * not yet pre-checked.
     */
    private SparseBooleanArray array;
    /**
     * Holds the selected key–value pairs, added and removed as rows are toggled.
     */
    Bundle code = new Bundle();

    public CateforySecAdapter(Context context, Bundle bundle, List<String> CateforyList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.bundle = bundle;
        this.CateforyList = CateforyList;
        this.array = new SparseBooleanArray();
    }

    @Override
    public int getCount() {
        return bundle != null ? bundle.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public Bundle getcode() {
        return code;
    }

    @SuppressWarnings("ResourceType")
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call, so the listeners below capture this call's i and
        // checkBox.
        view = inflater.inflate(R.layout.category_item_second, null);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.xuanzhe_check);
        TextView catName = (TextView) view.findViewById(R.id.cate_name);
        final Set keyValues = bundle.keySet();
        // Pre-checks the row when its name appears in CateforyList and records it in code. Only
        // rows not yet marked are pre-checked, so a later choice by the user is kept.
        for (int j = 0; j < CateforyList.size(); j++) {
            if (array.indexOfKey(i) < 0 && !StringHelper.isNullOrEmpty(CateforyList.get(j)) && CateforyList.get(j).equals(bundle.get((String) keyValues.toArray()[i]))) {
                array.put(i, true);
                code.putString(keyValues.toArray()[i].toString(), bundle.get((String) keyValues.toArray()[i]).toString());
            }

        }
        checkBox.setTag(i);
        checkBox.setChecked(array.get(i));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                int j = (Integer) compoundButton.getTag();
                if (i == j) {
                    array.put(j, b);
                }
            }
        });
        catName.setText((String) bundle.get((String) keyValues.toArray()[i]));
        // Tapping the row toggles the box, and the box's own listener then updates array and code
        // as well, so both paths end in the same state.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                    code.remove((String) keyValues.toArray()[i]);
                } else {
                    checkBox.setChecked(true);
                    code.putString((String) keyValues.toArray()[i], bundle.get((String) keyValues.toArray()[i]).toString());
                }
            }
        });
        // Keeps array and code in step with the box, whether the user toggled it directly or
        // through the row click above.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                array.put(i, b);
                if (b) {
                    code.putString((String) keyValues.toArray()[i], bundle.get((String) keyValues.toArray()[i]).toString());
                } else {
                    code.remove((String) keyValues.toArray()[i]);
                }
            }
        });

        return view;
    }

}
