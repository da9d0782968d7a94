/*
 * Switches a frame between a content view and an empty view by making the one that matches the
 * current state visible and the other gone. The two views are picked from the children after
 * inflation, and the empty view is built on first need when no child is tagged for it. Every
 * change of state or of the views ends in showState, which applies mViewState to whichever views
 * exist.
 */
package com.galritra.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;

/**
 * A frame that shows the view of its current state and hides the others. In a layout, its child
 * tagged "empty" (android:tag) is the empty view, any other child the content. Without an
 * "empty" child it makes the plain empty view that EmptyDataView reads (an image, a text and two
 * buttons, the second with the ids empty_btn_1, empty_btn_img_1, empty_btn_text_1, both hidden).
 */
public class MultiStateView extends FrameLayout {

	public enum ViewState {
		CONTENT, EMPTY
	}

	static final String TAG_EMPTY = "empty";

	private View mContentView;
	private View mEmptyView;
	/**
	 * Starts at CONTENT, so after inflation the content shows and any empty child is hidden.
	 */
	private ViewState mViewState = ViewState.CONTENT;

	public MultiStateView(Context context) {
		super(context);
	}

	public MultiStateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultiStateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findStateViews();
		showState();
	}

	private void findStateViews() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// A later child tagged "empty" replaces an earlier one; only the first untagged child
			// becomes the content, and further untagged children keep their own visibility.
			if (TAG_EMPTY.equals(child.getTag())) {
				mEmptyView = child;
			} else if (mContentView == null) {
				mContentView = child;
			}
		}
	}

	public View getView(ViewState state) {
		// Searches the children only while neither view is known, which covers a frame built in
		// code; once either is set, later children are not searched.
		if (mContentView == null && mEmptyView == null) {
			findStateViews();
		}
		if (state == ViewState.EMPTY) {
			if (mEmptyView == null) {
				mEmptyView = createEmptyView(getContext());
				addView(mEmptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				// Gives the new view the visibility of the current state, so it stays gone unless
				// the state is EMPTY.
				showState();
			}
			return mEmptyView;
		}
		// May be null when the frame has no untagged child.
		return mContentView;
	}

	public void setViewState(ViewState state) {
		mViewState = state;
		if (state == ViewState.EMPTY) {
			// Makes sure an empty view exists before the state is applied.
			getView(ViewState.EMPTY);
		}
		showState();
	}

	private void showState() {
		if (mContentView != null) {
			mContentView.setVisibility(mViewState == ViewState.CONTENT ? View.VISIBLE : View.GONE);
		}
		if (mEmptyView != null) {
			mEmptyView.setVisibility(mViewState == ViewState.EMPTY ? View.VISIBLE : View.GONE);
		}
	}

	private static View createEmptyView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 16 dp cut to whole pixels, e.g. 32 px at density 2; the text and the buttons use half of
		// it vertically, 16 px.
		int pad = (int) (16 * density);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		root.setPadding(pad, pad, pad, pad);
		root.setTag(TAG_EMPTY);

		ImageView img = new ImageView(context);
		img.setTag(EmptyDataView.TAG_IMG);
		root.addView(img, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(context);
		text.setTag(EmptyDataView.TAG_TEXT);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setPadding(0, pad / 2, 0, pad / 2);
		root.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Only the first button carries the tags EmptyDataView looks up; the second is reached by
		// its ids, and both stay gone until a caller shows them.
		root.addView(createButton(context, View.NO_ID, View.NO_ID, View.NO_ID, true, pad));
		root.addView(createButton(context, R.id.empty_btn_1, R.id.empty_btn_img_1, R.id.empty_btn_text_1, false, pad));
		return root;
	}

	private static View createButton(Context context, int id, int imgId, int textId, boolean tagged, int pad) {
		LinearLayout btn = new LinearLayout(context);
		btn.setOrientation(LinearLayout.HORIZONTAL);
		btn.setGravity(Gravity.CENTER);
		btn.setPadding(pad, pad / 2, pad, pad / 2);
		btn.setVisibility(View.GONE);
		btn.setClickable(true);
		ImageView img = new ImageView(context);
		TextView text = new TextView(context);
		text.setTextColor(Color.DKGRAY);
		// A tagged button gets no ids, so the NO_ID values passed for it go unused.
		if (tagged) {
			btn.setTag(EmptyDataView.TAG_BTN);
			img.setTag(EmptyDataView.TAG_BTN_IMG);
			text.setTag(EmptyDataView.TAG_BTN_TEXT);
		} else {
			btn.setId(id);
			img.setId(imgId);
			text.setId(textId);
		}
		btn.addView(img);
		btn.addView(text);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = pad / 2;
		btn.setLayoutParams(lp);
		return btn;
	}
}
