package com.galritra.view.dynamicloadingview;

import android.view.View;
import android.widget.AdapterView;

/** Click on an item of a DynamicLoadingLayout (parent is null; position is the item's index). */
public interface DynamicOnItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
