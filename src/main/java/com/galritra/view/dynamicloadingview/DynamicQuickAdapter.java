/*
 * An adapter for items that share one layout. The data list gives the count and the items, and an
 * item's id is its position. getViewHolder gets a holder for layoutId and hands it to convert with
 * the item and its position.
 */
package com.galritra.view.dynamicloadingview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** DynamicLoadingAdapter whose items all use layoutId; each item view is bound by convert. */
public abstract class DynamicQuickAdapter<T> extends DynamicLoadingAdapter {
    protected Context context;
    protected int layoutId;
    protected List<T> datas;

    public DynamicQuickAdapter(Context context, int layoutId, List<T> datas) {
        this.context = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId);
        convert(holder, getItem(position), position);
        return holder;
    }

    public abstract <E> void convert(DynamicLoadingAdapter.ViewHolder holder, E item, int position);
}
