/*
 * Stand-in for Android-QuickSideBar (com.bigkoo.quicksidebar), no longer served by any registry.
 * Working code written from the project's callers: told which letter of the side bar is under the
 * finger, and when touching starts and ends.
 */
package com.bigkoo.quicksidebar.listener;

public interface OnQuickSideBarTouchListener {
	/** The finger moved onto letter, the position-th of the bar, at height y in the bar. */
	void onLetterChanged(String letter, int position, float y);

	void onLetterTouching(boolean touching);
}
