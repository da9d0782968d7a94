/*
 * Collects a six-digit number in a transparent edit text laid over six boxes and shows one dot per
 * typed digit. A text watcher redraws the boxes after every change and compares the new length
 * with the last one it saw: a shorter text calls the delete-listener, and a text that reaches six
 * from fewer calls the complete-listener with the digits.
 */
package com.galritra.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A six-digit password field: the digits are typed into a hidden edit text and each shows as a dot
 * in its own box. The complete-listener gets the six digits once all are typed; the delete-listener
 * hears every deletion.
 */
public class SecurityPasswordEditText extends FrameLayout {
	public static final int LENGTH = 6;

	public interface SecurityEditCompleListener {
		void onNumCompleted(String num);
	}

	public interface SecurityEditDeleteListener {
		void onDeleteCompleted();
	}

	private EditText securityEdit;
	private final TextView[] boxes = new TextView[LENGTH];
	private LinearLayout boxLayout;
	private SecurityEditCompleListener compleListener;
	private SecurityEditDeleteListener deleteListener;
	/**
	 * Text length at the previous change; the watcher updates it so each listener fires once per
	 * change.
	 */
	private int lastLength;

	public SecurityPasswordEditText(Context context) {
		super(context);
		init(context);
	}

	public SecurityPasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		boxLayout = new LinearLayout(context);
		boxLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < LENGTH; i++) {
			boxes[i] = new TextView(context);
			boxes[i].setGravity(Gravity.CENTER);
			boxes[i].setTextColor(Color.BLACK);
			// Zero width with weight 1 splits the width evenly, e.g. 60 px per box at 360 px.
			boxLayout.addView(boxes[i], new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setBG(true);

		// The edit text lies over the boxes, invisible, and takes the touches and the typing.
		securityEdit = new EditText(context);
		securityEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		// Caps the text at six characters, so a box exists for every dot.
		securityEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(LENGTH) });
		securityEdit.setCursorVisible(false);
		securityEdit.setTextColor(Color.TRANSPARENT);
		securityEdit.setBackgroundColor(Color.TRANSPARENT);
		addView(securityEdit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		securityEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = s.length();
				for (int i = 0; i < LENGTH; i++) {
					// Boxes beyond the length are emptied, so a deletion removes its dot.
					boxes[i].setText(i < length ? "\u25CF" : "");
				}
				int previous = lastLength;
				lastLength = length;
				// Example: five digits to six calls onNumCompleted once; deleting one then calls
				// onDeleteCompleted, and retyping it completes again.
				if (length < previous && deleteListener != null) {
					deleteListener.onDeleteCompleted();
				} else if (length == LENGTH && previous < LENGTH && compleListener != null) {
					compleListener.onNumCompleted(s.toString());
				}
			}
		});
	}

	public EditText getSecurityEdit() {
		return securityEdit;
	}

	public void clearSecurityEdit() {
		// Clearing counts as a deletion when text was there, so the delete-listener hears it.
		securityEdit.setText("");
	}

	/** enabled boxes have a dark frame, disabled ones a light grey one. */
	public void setBG(boolean enabled) {
		// Changes only the boxes' colours; the edit text still takes input. Each box gets its own
		// drawable with a 1 px stroke.
		int stroke = enabled ? Color.DKGRAY : Color.LTGRAY;
		for (TextView box : boxes) {
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(enabled ? Color.WHITE : Color.rgb(0xF2, 0xF2, 0xF2));
			bg.setStroke(1, stroke);
			box.setBackgroundDrawable(bg);
		}
	}

	public void setSecurityEditCompleListener(SecurityEditCompleListener listener) {
		this.compleListener = listener;
	}

	public void setSecurityEditDeleteListener(SecurityEditDeleteListener listener) {
		this.deleteListener = listener;
	}
}
