package com.galritra.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for text views in list rows: a tap on a link runs the link; a tap elsewhere is
 * left to the row (not consumed), so the row's own click still works.
 */
public class LinkMovementClick extends LinkMovementMethod {
	private static LinkMovementClick instance;

	public static LinkMovementClick getInstance() {
		if (instance == null) {
			instance = new LinkMovementClick();
		}
		return instance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
			int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);
			ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
			if (links.length > 0) {
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				}
				return true;
			}
			return false;
		}
		return false;
	}
}
