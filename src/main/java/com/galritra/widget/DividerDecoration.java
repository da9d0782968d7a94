/*
 * Leaves a strip of height pixels below each list item and paints it light grey across the list's
 * padded width; getItemOffsets makes room that onDraw then fills, so both must use the same
 * height.
 */
package com.galritra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A one-pixel grey line under each row of a vertical list. */
public class DividerDecoration extends RecyclerView.ItemDecoration {
	private final Paint paint = new Paint();
	private final int height;

	public DividerDecoration(Context context) {
		paint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
		// The cast binds to density before dividing, so the result is whole pixels rounded down:
		// density 3.0 gives 1, 4.0 gives 2, and 1.5 gives 0, which is raised to 1.
		height = Math.max(1, (int) context.getResources().getDisplayMetrics().density / 2);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		outRect.set(0, 0, 0, height);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			c.drawRect(left, top, right, top + height, paint);
		}
	}
}
