package com.galritra.view.dynamicloadingview;

import android.view.View;
import android.widget.AdapterView;

/** Long click on an item of a DynamicLoadingLayout (parent is null; position is the item's index). */
public interface DynamicOnItemLongClickListener {
    void onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
