/*
 * Builds a dialog in code and pins it to the bottom of its window. It has a title, a single-line
 * country field, a multi-line description field, and a row with cancel and confirm buttons of
 * equal width. One shared text watcher re-checks the confirm button after every edit to either
 * field. Subclasses supply both click handlers. Confirm passes the dialog, the trimmed description
 * and the trimmed country, in that order.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;

/**
 * Bottom-sheet dialog asking for a country and a description of it. Confirm is enabled once both
 * are filled and hands both to rightOnClickEvent; cancel calls leftOnClickEvent. Neither button
 * dismisses the dialog itself.
 */
public abstract class SpecimenCountryDialog extends Dialog {
	/**
	 * These are fields because the click listener, updateButton and setText read them after
	 * construction.
	 */
	private final EditText countryEdit;
	private final EditText descriptionEdit;
	private final Button rightButton;

	public SpecimenCountryDialog(Context context) {
		super(context, R.style.MMThem_DataSheet);
		float density = context.getResources().getDisplayMetrics().density;
		// This is 16 density-independent pixels, so at density 2.0 each side gets 32 px of
		// padding.
		int pad = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(pad, pad, pad, pad);
		// The very large minimum width makes the layout ask for more than its fields need, so it
		// fills the width the dialog window gives it.
		layout.setMinimumWidth(10000);

		TextView title = new TextView(context);
		title.setText(R.string.choose_country);
		title.setTextColor(Color.BLACK);
		title.setGravity(Gravity.CENTER);
		layout.addView(title, matchWidth());

		countryEdit = new EditText(context);
		countryEdit.setSingleLine();
		countryEdit.setHint(R.string.country_label);
		layout.addView(countryEdit, matchWidth());

		descriptionEdit = new EditText(context);
		descriptionEdit.setMinLines(3);
		descriptionEdit.setGravity(Gravity.TOP | Gravity.LEFT);
		layout.addView(descriptionEdit, matchWidth());

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button leftButton = new Button(context);
		leftButton.setText(R.string.cancel);
		rightButton = new Button(context);
		rightButton.setText(R.string.ok);
		// A zero width with weight 1 on each button splits the row's width equally between cancel
		// and confirm.
		buttons.addView(leftButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(rightButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		layout.addView(buttons, matchWidth());

		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leftOnClickEvent();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The argument order follows the abstract signature, description before country.
				// Both are trimmed, as in the check in updateButton.
				rightOnClickEvent(SpecimenCountryDialog.this, descriptionEdit.getText().toString().trim(),
						countryEdit.getText().toString().trim());
			}
		});
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateButton();
			}
		};
		// One watcher serves both fields, because an edit to either one can change whether confirm
		// is enabled.
		countryEdit.addTextChangedListener(watcher);
		descriptionEdit.addTextChangedListener(watcher);
		// Both fields start empty, so this disables confirm at once. Without it, confirm would
		// stay enabled until the first edit.
		updateButton();

		setCanceledOnTouchOutside(true);
		setContentView(layout);
		Window w = getWindow();
		if (w != null) {
			// getWindow may return null, so the bottom gravity is set only when a window exists.
			w.setGravity(Gravity.BOTTOM);
		}
	}

	private static LinearLayout.LayoutParams matchWidth() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void updateButton() {
		// Input that is only whitespace counts as empty: "   " trims to length 0 and keeps confirm
		// disabled.
		rightButton.setEnabled(countryEdit.getText().toString().trim().length() > 0
				&& descriptionEdit.getText().toString().trim().length() > 0);
	}

	/** Fills in what was entered before; null leaves a field empty. */
	public void setText(String countryName, String description) {
		countryEdit.setText(countryName == null ? "" : countryName);
		// Puts the cursor after the restored country text. Each setText also fires the watcher, so
		// the confirm state follows the new text.
		countryEdit.setSelection(countryEdit.getText().length());
		descriptionEdit.setText(description == null ? "" : description);
	}

	public abstract void rightOnClickEvent(Dialog dialog, String description, String countryName);

	public abstract void leftOnClickEvent();
}
