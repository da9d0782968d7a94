/*
 * Builds its view tree in code: a white box holding the message, a horizontal progress bar and a
 * right-aligned percent label, centred over a half-transparent black backdrop. Every setter routes
 * its change through onMainThread, and changes to max or progress recompute the label from the
 * values the bar has stored, via updatePercent.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog showing a download: a message, a progress bar and the progress as a percentage of the
 * maximum (setMax, in the same unit as setProgress, e.g. bytes). The setters may be called from a
 * download thread: they then take effect on the main thread.
 */
public class DownloadDialog extends Dialog {
	private final TextView messageView;
	private final ProgressBar progressBar;
	private final TextView percentView;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
		float density = context.getResources().getDisplayMetrics().density;
		// One spacing unit of 16 dp: it is the box's padding, half of it is the gap above the bar,
		// and twice it is the box's side margins.
		int pad = (int) (16 * density);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		box.setPadding(pad, pad, pad, pad);

		messageView = new TextView(context);
		messageView.setTextColor(Color.BLACK);
		box.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setIndeterminate(false);
		LinearLayout.LayoutParams barParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		barParams.topMargin = pad / 2;
		box.addView(progressBar, barParams);

		percentView = new TextView(context);
		percentView.setTextColor(Color.DKGRAY);
		percentView.setGravity(Gravity.RIGHT);
		box.addView(percentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		FrameLayout root = new FrameLayout(context);
		root.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
		FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		boxParams.leftMargin = boxParams.rightMargin = 2 * pad;
		root.addView(box, boxParams);
		setContentView(root);
		// Fills the label from the bar's starting values, so it shows a percentage before any
		// setter is called.
		updatePercent();
	}

	public void setMessage(final String message) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				messageView.setText(message);
			}
		});
	}

	public void setMax(final int max) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setMax(max);
				updatePercent();
			}
		});
	}

	public void setProgress(final int progress) {
		onMainThread(new Runnable() {
			@Override
			public void run() {
				progressBar.setProgress(progress);
				updatePercent();
			}
		});
	}

	/**
	 * On the main thread the action runs at once; from any other thread it is posted to the main
	 * looper and runs later. Posts run in order, so setMax then setProgress from a worker thread
	 * take effect in that same order.
	 */
	private void onMainThread(Runnable action) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			action.run();
		} else {
			mainHandler.post(action);
		}
	}

	private void updatePercent() {
		int max = progressBar.getMax();
		// The 100L makes the product a long, so large byte counts cannot overflow int: progress
		// 30,000,000 of max 60,000,000 gives 3,000,000,000 / 60,000,000 = 50%. A max of 0 or below
		// shows 0% instead of dividing by zero.
		int percent = max <= 0 ? 0 : (int) (100L * progressBar.getProgress() / max);
		percentView.setText(percent + "%");
	}
}
