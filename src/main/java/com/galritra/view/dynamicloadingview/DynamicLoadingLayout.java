/*
 * Wraps its children into rows, hides the rows beyond maxRow, and tells a listener the height of
 * its first rows. onMeasure measures every child, decides the row breaks and visibility, and calls
 * the listener. onLayout then places the children that are not GONE with layoutInRows, which
 * breaks rows by the same rule, so the rows laid out match the rows measured. The generation
 * counter is static and shared by every instance: setAddChildType(true) makes each layout report
 * its height at its next measure even when the height is unchanged.
 */
package com.galritra.view.dynamicloadingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays out the item views of its DynamicLoadingAdapter left to right in rows, dividerWidth apart,
 * rows dividerHeight apart. With maxRow above 0 only the first maxRow rows show. The height
 * listener hears the height of the first five rows (all rows when fewer) whenever it changes.
 */
public class DynamicLoadingLayout extends ViewGroup {
    private static final int LISTENER_ROWS = 5;
    /** Set when an adapter has just (re)added the children: each layout reports its height again at its next measure. */
    private static boolean addChildType;
    /**
     * Bumped by each setAddChildType(true); each layout compares it with seenAddChildGeneration to
     * know whether it has reported since.
     */
    private static int addChildGeneration;
    private int seenAddChildGeneration;

    public interface OnHeightChangeListener {
        void onChang(int height);
    }

    private DynamicLoadingAdapter adapter;
    private DynamicOnItemClickListener itemClickListener;
    private OnHeightChangeListener heightListener;
    private int dividerWidth;
    private int dividerHeight;
    private int maxRow = -1;
    /**
     * The last height passed to the listener, padding included; -1 makes the next measure report.
     */
    private int reportedHeight = -1;

    public DynamicLoadingLayout(Context context) {
        super(context);
    }

    public DynamicLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void setAddChildType(boolean type) {
        addChildType = type;
        if (type) {
            addChildGeneration++;
        }
    }

    public void setAdapter(DynamicLoadingAdapter adapter) {
        this.adapter = adapter;
        adapter.notifyDynamicLoadingLayout(this);
        // The click listener reaches the adapter whichever of the two setters runs first.
        if (itemClickListener != null) {
            adapter.setOnItemClickListener(itemClickListener);
        }
    }

    public DynamicLoadingAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemClickListener(DynamicOnItemClickListener listener) {
        this.itemClickListener = listener;
        if (adapter != null) {
            adapter.setOnItemClickListener(listener);
        }
    }

    public void setHightLister(OnHeightChangeListener listener) {
        this.heightListener = listener;
        // Cleared so that the new listener hears the current height at the next measure even if
        // that height is unchanged.
        reportedHeight = -1;
        requestLayout();
    }

    public void setDividerWidth(int dividerWidth) {
        this.dividerWidth = dividerWidth;
        requestLayout();
    }

    public void setDividerHeight(int dividerHeight) {
        this.dividerHeight = dividerHeight;
        requestLayout();
    }

    /** rows above 0 limit the rows shown; 0 or less shows all. */
    public void setMaxRow(int maxRow) {
        this.maxRow = maxRow;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode, so the measured width is always the
        // width the parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int x = 0, row = 0, rowHeight = 0, height = 0, listenerHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children may be as wide as the inner width and as tall as they like.
            measureChild(child, MeasureSpec.makeMeasureSpec(inner, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // x already includes the divider after the previous child, so the gap counts towards
            // the fit. With inner width 300, children 100 wide and dividers of 10, the third child
            // would end at 320 and starts a new row, giving two per row. The first child of a row
            // is placed even when it is too wide.
            if (x > 0 && x + w > inner) {
                height += rowHeight + dividerHeight;
                row++;
                // When the sixth row begins, height holds the first five rows plus a trailing
                // divider, which is taken off.
                if (row == LISTENER_ROWS) {
                    listenerHeight = height - dividerHeight;
                }
                x = 0;
                rowHeight = 0;
            }
            // Children in rows past maxRow become GONE, so layoutInRows skips them; they have
            // still been measured, which rowsHeight relies on.
            boolean shown = maxRow <= 0 || row < maxRow;
            child.setVisibility(shown ? View.VISIBLE : View.GONE);
            x += w + dividerWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // No children means zero rows and a height of zero.
        int rows = getChildCount() == 0 ? 0 : row + 1;
        height += rowHeight;
        // With exactly five rows the row-five branch is never reached, so listenerHeight is still
        // 0 and takes the full height, which is then the height of five rows.
        if (rows < LISTENER_ROWS || listenerHeight == 0) {
            listenerHeight = height;
        }
        int shownHeight = height;
        // height covers every row, hidden ones included, so the shown height is worked out again
        // for only the first maxRow rows.
        if (maxRow > 0 && rows > maxRow) {
            shownHeight = rowsHeight(maxRow, inner);
        }
        setMeasuredDimension(width, resolveSize(shownHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        int report = listenerHeight + getPaddingTop() + getPaddingBottom();
        // Reports when the height differs from the last one reported, or when
        // setAddChildType(true) has been called since this layout last reported.
        if (heightListener != null && (report != reportedHeight || seenAddChildGeneration != addChildGeneration)) {
            reportedHeight = report;
            seenAddChildGeneration = addChildGeneration;
            addChildType = false;
            heightListener.onChang(report);
        }
    }

    /** The height of the first rows rows, with the dividers between them. */
    private int rowsHeight(int rows, int inner) {
        // Repeats onMeasure's row breaking with the widths measured there, so it must run after
        // that pass. For rows = 2 it returns at the start of the third row with first row +
        // dividerHeight + second row.
        int x = 0, row = 0, rowHeight = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > 0 && x + w > inner) {
                row++;
                if (row == rows) {
                    return height + rowHeight;
                }
                height += rowHeight + dividerHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w + dividerWidth;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        return height + rowHeight;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutInRows(this, r - l, dividerWidth, dividerHeight);
    }

    /** Places the group's visible children left to right, starting a new row where the next one doesn't fit. */
    static void layoutInRows(ViewGroup group, int width, int gapX, int gapY) {
        // A right bound in view coordinates. Because x starts at the left padding, x + w > width −
        // right padding is the same test onMeasure makes with x from 0 against the inner width.
        int inner = width - group.getPaddingRight();
        int x = group.getPaddingLeft(), y = group.getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // GONE children, such as those in rows past maxRow, take no room and do not advance x.
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            if (x > group.getPaddingLeft() && x + w > inner) {
                x = group.getPaddingLeft();
                y += rowHeight + gapY;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + gapX;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
