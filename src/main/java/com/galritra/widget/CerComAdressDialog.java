/*
 * Abstract bottom dialog for editing an address line and picking a country from names read from
 * the countryphone.json asset. The constructor builds the views and wires the listeners before
 * loading the country list, so setContent and show are usable right after construction. The right
 * button is enabled only while both the address and country fields hold text, and its click passes
 * the dialog and both texts to rightOnClickEvent. The right click does not close the dialog; the
 * Dialog handed to the subclass is there for that, or dismiss can be called.
 */
package com.galritra.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.util.StringHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CerComAdressDialog {
	/**
	 * Replaced by the constructor argument before any view is built, so the views use the caller's
	 * context.
	 */
	private Context context=StringsApp.getInstance();
	private Dialog dlg;
	private LinearLayout layout;
	private Button leftButton, rightButton;
	private EditText editText1;
	private TextView coutryText;
	private String title = "";
	private String text = "";
	/**
	 * Stays null if reading the asset fails, and then tapping the country field does nothing.
	 */
	private String [] str;//国家名称
	AlertDialog contrydialog;
	//编辑公司地址Layout
	public CerComAdressDialog(Context context) {
		this.context = context;
		// Views must exist before getCountryInforPhone and setContent; the asset is read
		// synchronously on the constructing thread.
		showChangeRoomDialog();
		getCountryInforPhone();
	}
	
	//设置编辑框内容
	public void setContent(String text1,String text3) {

		// An empty argument leaves the field's current text rather than clearing it.
		if(!TextUtils.isEmpty(text1)){
			editText1.setText(text1);
			// Places the cursor after the last character.
			editText1.setSelection(text1.length());
		}

		if(!TextUtils.isEmpty(text3)){
			coutryText.setText(text3);
		}
		// Always disabled here, even when both fields are filled. Only a later edit of the address
		// or a chosen country can enable it again.
		rightButton.setEnabled(false);
	}

	/** The dialog edits the state and shows the country; the English state is not shown. */
	public void setContent(String state, String enState, String country) {
		// enState is ignored; only state and country reach the dialog.
		setContent(state, country);
	}

	//编辑公司地址
	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(
				R.layout.update_com_adress_dialog, null);

		if (layout != null) {
			// A minimum width far beyond any screen makes the layout take the full width the
			// window allows.
			layout.setMinimumWidth(10000); // 设置对话框的宽度
			leftButton = (Button) layout.findViewById(R.id.input_dialog_btn_left);
			rightButton = (Button) layout.findViewById(R.id.input_dialog_btn_right);
			
			editText1= (EditText) layout.findViewById(R.id.com_dialog_edittext);

			coutryText= (TextView) layout.findViewById(R.id.coutry_name);

			editText1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Address edits and choosing a country (showListdailog) both change the button.
					// It is enabled only while both fields hold text.
					if(StringHelper.isNullOrEmpty(s.toString())){
						rightButton.setEnabled(false);
					}else {
						// With an address but no country the button is left as it was, not
						// disabled.
						if(!TextUtils.isEmpty(coutryText.getText().toString())){
							rightButton.setEnabled(true);
						}

					}
				}
			});

			coutryText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showListdailog(str);
				}
			});
			
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					leftOnClickEvent();
				}
			});
			
			rightButton.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Both fields are checked again here, so a click with either field empty does
					// nothing and the dialog stays open.
					if(!TextUtils.isEmpty(editText1.getText().toString())&&!TextUtils.isEmpty(coutryText.getText().toString()))
					rightOnClickEvent(dlg, 
							editText1.getText().toString(),
							coutryText.getText().toString());
				}
			});
		}
	}

	public abstract void leftOnClickEvent();
	
	public abstract void rightOnClickEvent(Dialog obj, 
			String text1,String text3);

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
		// The same layout instance is set on every show.
		dlg.setContentView(layout);// 填充布局控件
		dlg.show();
	}

	// 关闭对话框
	public void dismiss() {
		dlg.dismiss();
	}

	//选择国家名称
	private void showListdailog(final String [] str){
		if(str!=null){
			// Each tap builds a new list dialog, and the field keeps the newest one so the item
			// handler can dismiss it.
			contrydialog=new AlertDialog.Builder(context,R.style.item_dialog).setItems(str, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The 'which' argument contains the index position
					// of the selected item
					coutryText.setText(str[which]);
					// Choosing a country enables the button only if the address is not empty.
					rightButton.setEnabled(!TextUtils.isEmpty(editText1.getText().toString()));
					contrydialog.dismiss();

				}
			}).setTitle("").create();
			contrydialog.show();

		}
	}

	//获取国家名称陈列
	public void getCountryInforPhone(){
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = null;
			inputReader = new InputStreamReader(context.getResources().getAssets().open("countryphone.json"));
			bufReader = new BufferedReader(inputReader);
			StringBuilder stringBuilder=new StringBuilder();
			String line="";
			// readLine drops line breaks, which does not affect JSON parsing.
			while((line=bufReader.readLine())!=null) {
				stringBuilder.append(line);
			}
			JSONObject json_obj=new JSONObject(stringBuilder.toString());
			// Expects an object whose "data" array holds objects with a "countryname" string; any
			// read or parse error is caught and only printed.
			JSONArray jsonArray=json_obj.getJSONArray("data");
			str =new String[jsonArray.length()];
			for(int i=0;i<jsonArray.length();i++){
				JSONObject object=jsonArray.getJSONObject(i);
				String countryname=object.getString("countryname");
				str[i]=countryname;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				// Closing the BufferedReader also closes the InputStreamReader and asset stream it
				// wraps.
				try { bufReader.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}

	}
}
