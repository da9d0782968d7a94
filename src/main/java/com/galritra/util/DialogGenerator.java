package com.galritra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialogs of the order screens: a panel from a layout at the bottom of the screen, and a prompt
 * with up to three buttons.
 */
public class DialogGenerator {

	/**
	 * Shows the layout in a dialog across the bottom of the screen; the listener sets up its views
	 * (and dismisses the dialog) before it shows.
	 */
	public static void showBottomDialog(Activity activity, int layoutId, OnEventListener<Dialog> listener) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = activity.getLayoutInflater().inflate(layoutId, null);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
		dialog.setCanceledOnTouchOutside(true);
		if (listener != null) {
			listener.eventListener(view, dialog);
		}
		dialog.show();
	}

	/**
	 * A prompt with a title (may be null), a message and the buttons whose text is not null:
	 * left, center, right; a click closes the dialog and calls the button's method.
	 */
	public static void showPromptDialog(Activity activity, String title, String message, String left,
			String center, String right, final OnMenuClick onMenuClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		if (left != null) {
			builder.setNegativeButton(left, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (onMenuClick != null) {
						onMenuClick.onLeftMenuClick();
					}
				}
			});
		}
		if (center != null) {
			builder.setNeutralButton(center, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (onMenuClick != null) {
						onMenuClick.onCenterMenuClick();
					}
				}
			});
		}
		if (right != null) {
			builder.setPositiveButton(right, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (onMenuClick != null) {
						onMenuClick.onRightMenuClick();
					}
				}
			});
		}
		builder.show();
	}

	/** Sets up the views of a dialog's layout. */
	public interface OnEventListener<T> {
		void eventListener(View parentView, T window);
	}

	/** The buttons of a prompt. */
	public interface OnMenuClick {
		void onLeftMenuClick();

		void onCenterMenuClick();

		void onRightMenuClick();
	}
}
