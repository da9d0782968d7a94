package com.galritra.view.scrollablelayout;

import android.view.View;

/**
 * Holds the contract between a scrollable page (a fragment, e.g. a web page) and the layout that
 * scrolls around it: the page names the view that scrolls its content.
 */
public class ScrollableHelper {

	/** A page whose content scrolls in the view it returns. */
	public interface ScrollableContainer {
		View getScrollableView();
	}
}
