package com.galritra.view.lableview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a label across its top-left corner: a diagonal band of the label colour with the
 * label text along it. The label shows while it is visual (the default) and has a text.
 */
public class LabelImageView extends ImageView {
	private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path band = new Path();
	private final float density;
	private String labelText = "";
	private boolean labelVisual = true;

	public LabelImageView(Context context) {
		this(context, null);
	}

	public LabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		bandPaint.setColor(Color.rgb(0xF5, 0x7C, 0x00));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(11 * density);
	}

	public void setLabelText(String text) {
		this.labelText = text == null ? "" : text;
		invalidate();
	}

	public void setLabelBackgroundColor(int color) {
		bandPaint.setColor(color);
		invalidate();
	}

	public void setLabelTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void setLabelVisual(boolean visual) {
		this.labelVisual = visual;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!labelVisual || labelText.length() == 0) {
			return;
		}
		// The band runs from (0, start) to (start, 0) and is `height` wide along both edges.
		float height = 20 * density;
		float start = 20 * density;
		band.reset();
		band.moveTo(0, start);
		band.lineTo(start, 0);
		band.lineTo(start + height, 0);
		band.lineTo(0, start + height);
		band.close();
		canvas.drawPath(band, bandPaint);
		float mid = start + height / 2f;
		canvas.save();
		canvas.translate(mid / 2f, mid / 2f);
		canvas.rotate(-45);
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		canvas.drawText(labelText, 0, -(fm.ascent + fm.descent) / 2f, textPaint);
		canvas.restore();
	}
}
