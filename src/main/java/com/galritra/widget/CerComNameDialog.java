/*
 * Builds a bottom-anchored dialog with one text field for editing a name, and passes the two
 * button taps to a subclass. The constructor inflates the layout and wires the listeners, so
 * setContent can be called right after construction and before show. The confirm button follows
 * the field: a watcher enables it only while the text is non-empty, and setContent turns it off
 * again so the dialog opens with confirm disabled until the user edits. The confirm callback
 * receives the dialog itself, so closing it is left to the subclass.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.util.StringHelper;

public abstract class CerComNameDialog {
	/**
	 * Only a starting value; the constructor replaces it with the context it is given.
	 */
	private Context context = StringsApp.getInstance();
	private LinearLayout layout;
	private Button leftButton;
	private Button rightButton;
	private EditText editText1;
	private Dialog dlg;
	private String title = "";
	private String text = "";

	public CerComNameDialog(Context context) {
		this.context = context;
		showChangeRoomDialog();
	}

	public void setContent(String name) {
		if (!StringHelper.isNullOrEmpty(name)) {
			editText1.setText(name);
			// Puts the cursor after the last character, e.g. a 5-character name places it at index
			// 5.
			editText1.setSelection(name.length());
		}
		// The setText above has already run the watcher, which enables confirm for non-empty text,
		// so this must come last to keep confirm off until the user changes something.
		rightButton.setEnabled(false);
	}

	/** The dialog edits the name only; the English name is not shown. */
	public void setContent(String name, String enName) {
		setContent(name);
	}

	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.update_com_name_dialog,
				null);
		if (layout != null) {

			layout.setMinimumWidth(10000); // 设置对话框的宽度为这个数就行

			leftButton = (Button) layout.findViewById(R.id.input_dialog_btn_left);
			rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
			editText1 = (EditText) layout.findViewById(R.id.com_dialog_edittext);
			editText1.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs after every edit, including the programmatic setText from setContent.
					if (StringHelper.isNullOrEmpty(s.toString())) {
						rightButton.setEnabled(false);
					} else {
						rightButton.setEnabled(true);
					}
				}
			});

			leftButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					leftOnClickEvent();
				}
			});
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the field at tap time, so the subclass gets the text as currently
					// edited.
					rightOnClickEvent(dlg,
							editText1.getText().toString());
				}
			});

		}
	}

	public void show() {
		// The window attributes are changed to anchor the dialog at the bottom edge before it is
		// displayed.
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
		// The layout is attached here, not at build time, so show needs the constructor to have
		// built it first.
		dlg.setContentView(layout);
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

	public abstract void leftOnClickEvent();

	public abstract void rightOnClickEvent(Dialog dlg, String text);
}
