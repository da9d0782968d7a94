package com.galritra.view.swiperecyclerview;

import java.util.ArrayList;
import java.util.List;

/** The items of one side's swipe menu of a row, in order. */
public class SwipeMenu {
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
