package com.galritra.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Reads the parts of a MultiStateView's empty view: its image, its text and its button (with the
 * button's image and text). In a layout the parts carry the android:tag values below.
 */
public class EmptyDataView {
	public static final String TAG_IMG = "empty_img";
	public static final String TAG_TEXT = "empty_text";
	public static final String TAG_BTN = "empty_btn";
	public static final String TAG_BTN_IMG = "empty_btn_img";
	public static final String TAG_BTN_TEXT = "empty_btn_text";

	private final View emptyView;

	public EmptyDataView(View emptyView) {
		this.emptyView = emptyView;
	}

	public View getEmptyView() {
		return emptyView;
	}

	public TextView getEmptyText() {
		return (TextView) emptyView.findViewWithTag(TAG_TEXT);
	}

	public ImageView getEmptyImg() {
		return (ImageView) emptyView.findViewWithTag(TAG_IMG);
	}

	public View getEmptyBtn() {
		return emptyView.findViewWithTag(TAG_BTN);
	}

	public TextView getEmptyBtnText() {
		return (TextView) emptyView.findViewWithTag(TAG_BTN_TEXT);
	}

	public View getEmptyBtnImg() {
		return emptyView.findViewWithTag(TAG_BTN_IMG);
	}
}
