package com.galritra.view.swiperecyclerview;

/** Fills the swipe menus of a new row of a SwipeMenuRecyclerView. */
public interface SwipeMenuCreator {
    /**
     * @param swipeLeftMenu  the menu on the row's left, revealed by dragging the row right
     * @param swipeRightMenu the menu on the row's right, revealed by dragging the row left
     * @param viewType       the row's view type in the adapter
     */
    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
