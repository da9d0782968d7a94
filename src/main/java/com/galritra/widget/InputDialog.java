/*
 * Shows a bottom-anchored dialog with a title and one text field, where both buttons pass the
 * dialog and the current text to a subclass. The title given to the constructor is applied while
 * the views are built, so it must be known at construction. Neither button closes the dialog by
 * itself; the subclass receives the Dialog and closes it when it chooses. setText prefills the
 * field, and getEditText exposes the field itself.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.util.StringHelper;

/**
 * 弹出提示框
 * 
 */

public abstract class InputDialog {

	/**
	 * Only a starting value; the constructor replaces it with the context it is given.
	 */
	private Context context = StringsApp.getInstance();
	private LinearLayout layout;
	private Button leftButton;
	private Button rightButton;
	private EditText editText;
	private Dialog dlg;
	private String title = "";
	private String text = "";
	private TextView titleView;

	public InputDialog(Context context, String title) {
		this.context = context;
		// Set before the views are built, because building reads it to fill the title view.
		this.title = title;
		showChangeRoomDialog();
	}

	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.input_dialog, null);
		if (layout != null) {

			layout.setMinimumWidth(10000); // 设置对话框的宽度为这个数就行
			titleView = (TextView) layout.findViewById(R.id.input_dialog_title);
			leftButton = (Button) layout.findViewById(R.id.input_dialog_btn_left);
			rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
			editText = (EditText) layout.findViewById(R.id.input_dialog_edittext);
			// A null or empty title clears the title view.
			if (StringHelper.isNullOrEmpty(title)) {
				titleView.setText("");
			} else {
				titleView.setText(title);
			}

			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field at tap time, so the value includes the user's edits after
					// setText.
					leftOnClickEvent(dlg, editText.getText().toString());
				}
			});
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rightOnClickEvent(dlg, editText.getText().toString());
				}
			});

		}
	}

	public void show() {
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		// Tapping outside or pressing back closes the dialog without calling either callback.
		dlg.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		dlg.setCancelable(true);
		// The layout is attached on each show, so show needs the constructor to have built it
		// first.
		dlg.setContentView(layout);
		dlg.show();
	}

	public void setText(String value) {
		// A null or empty value leaves the field's current text unchanged.
		if (!StringHelper.isNullOrEmpty(value)) {
			editText.setText(value);
		}
	}

	public EditText getEditText() {
		// Returns the same field both buttons read, so changes made through it reach both
		// callbacks.
		return editText;
	}

	public abstract void leftOnClickEvent(Dialog dlg, String value);

	public abstract void rightOnClickEvent(Dialog dlg, String value);
}
