package com.galritra.view.swiperecyclerview;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.adapter.baserecycler.entity.MultiItemEntity;

import java.util.List;

/**
 * A BaseQuickAdapter for items of several kinds: each item's getItemType picks the row layout given
 * by addItemType. In a SwipeMenuRecyclerView each new row also gets the swipe menus of its type
 * (see SwipeMenuRecyclerView); a recycled row shows its new item with the menu closed.
 */
public abstract class BaseSwipeMultiItemQuickAdapter<T extends MultiItemEntity> extends BaseQuickAdapter<T> {
    private final SparseIntArray layouts = new SparseIntArray();

    public BaseSwipeMultiItemQuickAdapter(List<T> data) {
        super(data);
    }

    /** Rows of items of type itemType are inflated from layoutResId. */
    protected void addItemType(int itemType, int layoutResId) {
        layouts.put(itemType, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int layoutResId = layouts.get(viewType, 0);
        if (layoutResId == 0) {
            throw new IllegalStateException("No layout added for item type " + viewType);
        }
        View row = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        if (parent instanceof SwipeMenuRecyclerView) {
            row = ((SwipeMenuRecyclerView) parent).createSwipeRow(row, viewType);
        }
        return new BaseViewHolder(row);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder.itemView instanceof SwipeMenuRecyclerView.SwipeRow) {
            ((SwipeMenuRecyclerView.SwipeRow) holder.itemView).closeMenu();
        }
        super.onBindViewHolder(holder, position);
    }
}
