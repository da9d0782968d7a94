package com.galritra.view.draggridview;

/**
 * The adapter side of a DragGridView: it moves an item when a dragged cell passes over another
 * cell, and hides the cell being dragged (its floating copy follows the finger).
 */
public interface DragGridBaseAdapter {
	/** Moves the item at oldPosition to newPosition, shifting the items between by one. */
	void reorderItems(int oldPosition, int newPosition);

	/** Draws the cell at hidePosition invisible; -1 shows every cell. */
	void setHideItem(int hidePosition);
}
