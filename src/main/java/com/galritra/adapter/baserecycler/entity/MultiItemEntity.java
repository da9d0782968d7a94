package com.galritra.adapter.baserecycler.entity;

/**
 * An item of a list with several row kinds: itemType chooses the row layout (see
 * BaseSwipeMultiItemQuickAdapter.addItemType).
 */
public class MultiItemEntity {
	protected int itemType;

	public int getItemType() {
		return itemType;
	}
}
