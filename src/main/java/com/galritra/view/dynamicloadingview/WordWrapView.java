/*
 * Measures its visible children into rows 6 dp apart both ways. It lays them out with
 * DynamicLoadingLayout.layoutInRows using the same spacing, so the measured rows match the placed
 * ones. Each measure that changes the row count stores the count in Allrows and tells the word
 * listener.
 */
package com.galritra.view.dynamicloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out its children (word chips) left to right in rows, starting a new row where a chip no
 * longer fits. Allrows is the current row count; the word listener hears each change of it.
 */
public class WordWrapView extends ViewGroup {
    private static final int SPACING_DP = 6;
    public int Allrows;
    private IWordWrapView wordListener;
    private final int spacing;

    public WordWrapView(Context context) {
        this(context, null);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 6 dp in pixels, truncated to an int; 12 px at density 2.
        spacing = (int) (SPACING_DP * context.getResources().getDisplayMetrics().density);
    }

    public void setWordListener(IWordWrapView listener) {
        this.wordListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int x = 0, rows = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // The first visible child opens row 1 with no fit test, so a chip wider than the inner
            // width still gets a row of its own.
            if (rows == 0) {
                rows = 1;
            } else if (x > 0 && x + w > inner) {
                height += rowHeight + spacing;
                rows++;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
        // Measure can run many times, but the listener hears only a change, including the drop to
        // 0 when no child is visible.
        if (rows != Allrows) {
            Allrows = rows;
            if (wordListener != null) {
                wordListener.rowsChange(rows);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        DynamicLoadingLayout.layoutInRows(this, r - l, spacing, spacing);
    }
}
