/*
 * Keeps one radio button checked among all radio buttons found anywhere below this layout. Each
 * lookup walks the view tree depth first, collects the buttons in layout order and attaches the
 * shared child listener to each, so buttons added later join the group once any lookup runs. When
 * a button becomes checked, the child listener unchecks every other found button and then reports
 * the checked button's id to the group listener.
 */
package com.galritra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose radio buttons may sit at any depth below it (e.g. each in its own frame):
 * checking one unchecks the others and reports the checked id.
 */
public class FlowRadioGroup extends LinearLayout {

	public interface OnCheckedChangeListener {
		void onCheckedChanged(FlowRadioGroup group, int checkedId);
	}

	private OnCheckedChangeListener mListener;
	/**
	 * Set while the child listener unchecks the other buttons, so the callbacks those changes fire
	 * return at once.
	 */
	private boolean mProtectFromCheckedChange;
	private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks are ignored, so only a newly checked button drives the group.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			mProtectFromCheckedChange = true;
			for (RadioButton button : getRadioButtons()) {
				if (button != buttonView) {
					button.setChecked(false);
				}
			}
			mProtectFromCheckedChange = false;
			if (mListener != null) {
				mListener.onCheckedChanged(FlowRadioGroup.this, buttonView.getId());
			}
		}
	};

	public FlowRadioGroup(Context context) {
		super(context);
	}

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Attaches the child listener to each inflated button, so taps are grouped before any
		// other call.
		getRadioButtons();
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.mListener = listener;
	}

	/** The index-th radio button below this group, in layout order. */
	public RadioButton getRadioButton(int index) {
		return getRadioButtons().get(index);
	}

	/**
	 * Checking a button that was unchecked fires the child listener, which unchecks the rest and
	 * reports the id; if several buttons share the id, each is checked in turn and the last stays
	 * checked, and an unknown id changes nothing.
	 */
	public void check(int id) {
		for (RadioButton button : getRadioButtons()) {
			if (button.getId() == id) {
				button.setChecked(true);
			}
		}
	}

	private List<RadioButton> getRadioButtons() {
		List<RadioButton> buttons = new ArrayList<RadioButton>();
		collect(this, buttons);
		for (RadioButton button : buttons) {
			button.setOnCheckedChangeListener(mChildListener);
		}
		return buttons;
	}

	private static void collect(ViewGroup group, List<RadioButton> out) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				out.add((RadioButton) child);
			} else if (child instanceof ViewGroup) {
				collect((ViewGroup) child, out);
			}
		}
	}
}
