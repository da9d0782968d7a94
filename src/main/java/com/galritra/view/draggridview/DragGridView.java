package com.galritra.view.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells can be reordered: a long press lifts the cell under the finger, a copy of it
 * follows the finger, and each time it passes over another cell the adapter (a
 * DragGridBaseAdapter) moves the item there. The cell given by setUnDragPosition (e.g. an "add"
 * cell) can neither be lifted nor take a dragged item.
 */
public class DragGridView extends GridView {
	private final Handler handler = new Handler();
	private final Paint dragPaint = new Paint();
	private final int touchSlop;
	private int unDragPosition = -1;
	private int dragPosition = AdapterView.INVALID_POSITION;
	private Bitmap dragBitmap;
	private float downX, downY;
	private float touchX, touchY;
	private float offsetX, offsetY;

	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			startDrag((int) downX, (int) downY);
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		dragPaint.setAlpha(200);
	}

	/** The position that can't be dragged or dropped on; -1 for none. */
	public void setUnDragPosition(int position) {
		this.unDragPosition = position;
	}

	public boolean isDragging() {
		return dragPosition != AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging() && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
				handler.removeCallbacks(longPress);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handler.removeCallbacks(longPress);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isDragging() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			dragTo((int) ev.getX(), (int) ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		return true;
	}

	/** Lifts the cell at (x, y); returns false when there is none or it may not be dragged. */
	public boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		DragGridBaseAdapter adapter = getDragAdapter();
		if (position == AdapterView.INVALID_POSITION || position == unDragPosition || adapter == null) {
			return false;
		}
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null) {
			return false;
		}
		if (cell.getWidth() > 0 && cell.getHeight() > 0) {
			dragBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
			cell.draw(new Canvas(dragBitmap));
		}
		offsetX = x - cell.getLeft();
		offsetY = y - cell.getTop();
		touchX = x;
		touchY = y;
		dragPosition = position;
		requestDisallowInterceptTouchEvent(true);
		adapter.setHideItem(position);
		invalidate();
		return true;
	}

	/** Moves the lifted cell to (x, y), moving its item to the cell found there. */
	public void dragTo(int x, int y) {
		if (!isDragging()) {
			return;
		}
		touchX = x;
		touchY = y;
		int position = pointToPosition(x, y);
		DragGridBaseAdapter adapter = getDragAdapter();
		if (adapter != null && position != AdapterView.INVALID_POSITION && position != dragPosition
				&& position != unDragPosition) {
			adapter.reorderItems(dragPosition, position);
			dragPosition = position;
			adapter.setHideItem(position);
		}
		invalidate();
	}

	/** Drops the lifted cell where it is. */
	public void stopDrag() {
		if (!isDragging()) {
			return;
		}
		dragPosition = AdapterView.INVALID_POSITION;
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
		DragGridBaseAdapter adapter = getDragAdapter();
		if (adapter != null) {
			adapter.setHideItem(-1);
		}
		invalidate();
	}

	private DragGridBaseAdapter getDragAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (isDragging() && dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, touchX - offsetX, touchY - offsetY, dragPaint);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(longPress);
		super.onDetachedFromWindow();
	}
}
