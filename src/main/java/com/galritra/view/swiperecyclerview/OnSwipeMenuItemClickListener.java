package com.galritra.view.swiperecyclerview;

/** Hears clicks on the menu items of the rows of a SwipeMenuRecyclerView. */
public interface OnSwipeMenuItemClickListener {
    /**
     * @param closeable       the row, to close its menu
     * @param adapterPosition the row's position in the adapter
     * @param menuPosition    the item's position in its menu
     * @param direction       the menu's side: SwipeMenuRecyclerView.LEFT_DIRECTION or RIGHT_DIRECTION
     */
    void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction);
}
