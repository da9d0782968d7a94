/*
 * Keeps one int, num, in step with the EditText between the two buttons. Clicks and setNum go
 * through changeTo with showText true. That rewrites the text while updating is set, so the
 * TextWatcher ignores its own echo. Typed text goes through changeTo with showText false, so the
 * text and caret the user is editing stay as they are.
 */
package com.galritra.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A number with a "-" and a "+" button. The buttons step the number within [minNum, maxNum]; the
 * number may also be typed. Each change of the number is reported to the listener.
 */
public class AddAndSubView extends LinearLayout {

	public interface OnNumChangeListener {
		void onNumChange(View view, int num);
	}

	/**
	 * Starts at 0, so the setNum(minNum) at the end of the constructor counts as a change.
	 */
	private int num;
	private int minNum = 1;
	private int maxNum = Integer.MAX_VALUE;
	private OnNumChangeListener listener;
	private final EditText numText;
	private final Button subButton;
	private final Button addButton;
	private boolean updating;

	public AddAndSubView(Context context) {
		this(context, null);
	}

	public AddAndSubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		subButton = new Button(context);
		subButton.setText("-");
		numText = new EditText(context);
		numText.setInputType(InputType.TYPE_CLASS_NUMBER);
		numText.setGravity(Gravity.CENTER);
		numText.setMinEms(2);
		addButton = new Button(context);
		addButton.setText("+");
		addView(subButton);
		addView(numText);
		addView(addButton);
		subButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps only while strictly above the bound: with num 1 and minNum 1 the click
				// does nothing.
				if (num > minNum) {
					setNum(num - 1);
				}
			}
		});
		addButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (num < maxNum) {
					setNum(num + 1);
				}
			}
		});
		numText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field leaves num at its last value instead of parsing to an error.
				if (updating || s.length() == 0) {
					return;
				}
				try {
					changeTo(Integer.parseInt(s.toString()), false);
				} catch (NumberFormatException e) {
					setNum(num);
				}
			}
		});
		setNum(minNum);
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		changeTo(num, true);
	}

	private void changeTo(int value, boolean showText) {
		// The comparison is taken before num is overwritten, so setting the same value again does
		// not call the listener.
		boolean changed = value != num;
		num = value;
		if (showText) {
			updating = true;
			numText.setText(String.valueOf(value));
			// Moves the caret to the end of the new digits.
			numText.setSelection(numText.getText().length());
			updating = false;
		}
		if (changed && listener != null) {
			listener.onNumChange(this, value);
		}
	}

	public void setMinNum(int minNum) {
		this.minNum = minNum;
		// Raising the minimum pulls a smaller current value up to it. Lowering it leaves num
		// alone.
		if (num < minNum) {
			setNum(minNum);
		}
	}

	public void setMaxnum(Integer maxNum) {
		this.maxNum = maxNum;
		if (num > maxNum) {
			setNum(maxNum);
		}
	}

	public void setOnNumChangeListener(OnNumChangeListener listener) {
		this.listener = listener;
	}
}
