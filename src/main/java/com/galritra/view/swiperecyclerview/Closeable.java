package com.galritra.view.swiperecyclerview;

/** A row whose open swipe menu can be closed. */
public interface Closeable {
    /** Slides the row's open menu shut. */
    void smoothCloseMenu();
}
