/*
 * Abstract bottom dialog holding two text fields that a subclass fills through setContent and
 * reads back when the right button is clicked. The constructor builds the views and wires both
 * buttons, so setContent and show can be called right after construction. The left button calls
 * leftOnClickEvent, and the right button passes the dialog and both texts to rightOnClickEvent
 * without checking them. The dialog stays open after either click until the subclass or caller
 * dismisses it.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galritra.R;
import com.galritra.StringsApp;

public abstract class CerComEmailDialog {
	private Context context=StringsApp.getInstance();
	private Dialog dlg;
	private LinearLayout layout;
	private Button leftButton, rightButton;
	private EditText editText1,editText2;
	private String title = "";
	private String text = "";
	 
	//编辑公司邮箱Layout
	public CerComEmailDialog(Context context) {
		this.context = context;
		this.title=title;
		showChangeRoomDialog();
	}
	
	//设置编辑框内容
	public void setContent(String text1,String text2) {
		// Both fields are overwritten, including with empty text.
		editText1.setText(text1);
		editText2.setText(text2);
	}

	//编辑公司邮箱
	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(
				R.layout.update_com_email_dialog, null);

		if (layout != null) {
			// A minimum width far beyond any screen makes the layout take the full width the
			// window allows.
			layout.setMinimumWidth(10000); // 设置对话框的宽度
			leftButton = (Button) layout.findViewById(R.id.input_dialog_btn_left);
			rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
			
			editText1= (EditText) layout.findViewById(R.id.com_dialog_edittext);
			editText2= (EditText) layout.findViewById(R.id.com_en_dialog_edittext);
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					leftOnClickEvent();
				}
			});
			
			rightButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The texts are passed as they are, even when empty, and the Dialog is handed
					// over so the subclass can dismiss it.
					rightOnClickEvent(dlg, 
							editText1.getText().toString(),
							editText2.getText().toString());
				}
			});
		}
	}

	public abstract void leftOnClickEvent();
	
	public abstract void rightOnClickEvent(Dialog obj, 
			String text1,String text2);

	// 显示Dialog
	public void show() {
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;// 新位置X坐标
		lp.y = -1000; // 新位置Y坐标
		lp.gravity = Gravity.BOTTOM;
		// Pushes the changed position and gravity to the dialog's window.
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		// The same layout instance is set each time show is called.
		dlg.setContentView(layout);// 填充布局控件
		dlg.show();
	}

	// 关闭对话框
	public void dismiss() {
		dlg.dismiss();
	}

}
