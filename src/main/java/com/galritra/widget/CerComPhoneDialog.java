/*
 * Builds a bottom-anchored dialog with two text fields, a phone number or prefix first and a name
 * second, and passes the button taps to a subclass. Both fields share one rule in setButton:
 * confirm is enabled only while both hold text. getCountryInforPhone fills a
 * country-code-to-prefix map from a bundled JSON asset, and setContent uses that map to prefill
 * the first field when no phone is given. The map must therefore be loaded before that setContent
 * call for the lookup to find anything.
 */
package com.galritra.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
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
import com.galritra.entity.CountryPhone;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class CerComPhoneDialog {

	/**
	 * Only a starting value; the constructor replaces it with the context it is given.
	 */
	private Context context = StringsApp.getInstance();
	private LinearLayout layout;
	private Button leftButton;
	private Button rightButton;
	private EditText editText1;
	private EditText editText2;
	private Dialog dlg;
	private String title = "";
	private String text = "";


	/**
	 * Every country parsed from the asset, in file order; filled only by getCountryInforPhone.
	 */
	List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();

	/**
	 * Maps the lowercased country code to the lowercased prefix; a later entry with the same code
	 * overwrites an earlier one.
	 */
	Map<String, String> countryphoneMap = new HashMap<String, String>();

	public CerComPhoneDialog(Context context) {
		this.context = context;
		showChangeRoomDialog();
	}

	public void setContent(String phone, String name, String Country) {
		if (!TextUtils.isEmpty(phone)) {
			// Every "+" is removed before display, e.g. "+86123" becomes "86123", and the cursor
			// goes after the shortened text.
			if (phone.contains("+")) {
				editText1.setText(phone.replace("+", ""));
				editText1.setSelection(phone.replace("+", "").length());
			} else {
				editText1.setText(phone);
				editText1.setSelection(phone.length());
			}
		} else {
			// Keys are stored lowercased, so Country must be lowercase to match, e.g. "cn" finds
			// the entry read from code "CN".
			editText1.setText(countryphoneMap.get(Country));
		}
		if (!TextUtils.isEmpty(name)) {
			editText2.setText(name);
			editText2.setSelection(name.length());
		}
		// Both setText calls have already run the watchers and may have enabled confirm, so
		// disabling it last keeps it off until the user edits.
		rightButton.setEnabled(false);
	}

	/** The phone prefix into the first field and the number into the second. */
	public void setContent(String phonesymbol, String phone) {
		// The second argument lands in the second field; with no country given, an empty first
		// argument finds nothing in the map.
		setContent(phonesymbol, phone, null);
	}

	private void showChangeRoomDialog() {
		dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = (LinearLayout) inflater.inflate(R.layout.update_com_phone_dialog,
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
					// Rechecks confirm against both fields whenever either one changes.
					setButton();
				}
			});
			editText2 = (EditText) layout.findViewById(R.id.com_en_dialog_edittext);
			editText2.addTextChangedListener(new TextWatcher() {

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
					setButton();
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
					// The subclass is called only when both fields have text; otherwise the tap
					// does nothing.
					if (!TextUtils.isEmpty(editText1.getText().toString())
							&& !TextUtils.isEmpty(editText2.getText().toString())) {
						rightOnClickEvent(dlg,
								editText1.getText().toString(), editText2.getText()
										.toString());
					}
				}
			});

		}
	}

	public void setPhone(String countryCode, String phone) {
		// Unlike setContent, this leaves the watchers' result in place, so confirm ends up enabled
		// when both values are non-empty.
		editText1.setText(countryCode);
		editText2.setText(phone);
	}

	/**
	 * Shared by both watchers, so the button state always reflects the two fields together.
	 */
	private void setButton() {
		if (TextUtils.isEmpty(editText1.getText().toString())
				|| TextUtils.isEmpty(editText2.getText().toString())) {
			rightButton.setEnabled(false);
		} else {
			rightButton.setEnabled(true);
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
		dlg.setContentView(layout);
		dlg.show();
	}

	public void dismiss() {
		dlg.dismiss();
	}

	public void getCountryInforPhone() {
		BufferedReader bufferedreader = null;
		try {
			// Line breaks are dropped while reading; the lines are joined into one string and
			// parsed as a whole.
			InputStream inputstream = context.getResources().getAssets()
					.open("countryphone.json");
			InputStreamReader inputsreamreader = new InputStreamReader(inputstream);
			bufferedreader = new BufferedReader(inputsreamreader);

			String line = "";
			StringBuilder builder = new StringBuilder();

			while ((line = bufferedreader.readLine()) != null) {
				builder.append(line);
			}
			JSONObject jsonObject = new JSONObject(builder.toString());
			// Expects a top-level object whose "data" array holds objects with countryname,
			// countrycode and phonesymbol strings; all three are lowercased before being stored.
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject itemObject = jsonArray.getJSONObject(i);

				CountryPhone country = new CountryPhone();
				country.country = itemObject.getString("countryname")
						.toLowerCase();
				country.countryID = itemObject.getString("countrycode")
						.toLowerCase();
				country.Phone = itemObject.getString("phonesymbol").toLowerCase();
				// For example, an item with countrycode "CN" and phonesymbol "+86" stores "cn"
				// mapped to "+86".
				countryphoneMap.put(country.countryID, country.Phone);
				countryPhoneList.add(country);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Stays null if opening the asset failed; closing the outer reader also closes the
			// wrapped stream.
			if (bufferedreader != null) {
				try { bufferedreader.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}

	public abstract void leftOnClickEvent();

	/**
	 * Receives the first field as phone and the second as name, only when both are non-empty.
	 */
	public abstract void rightOnClickEvent(Dialog dlg, String phone,
			String name);
}
