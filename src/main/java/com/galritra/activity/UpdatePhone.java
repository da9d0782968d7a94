/*
 * Lets a logged-in user enter a new phone number and starts verification of it. onCreate first
 * loads the countryphone.json asset into a list and a map of dialing prefixes. initview runs next
 * and fills the prefix label from the saved symbol or from that map. The saved number is then
 * shown with its prefix stripped. Tapping the prefix opens a picker over the same list. Confirm
 * sends the bare number on a worker thread, and the main-thread handler either opens
 * SafeVerifyByHtmlActivity with the number and chosen prefix or shows an error.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.regist.SafeVerifyByHtmlActivity;
import com.galritra.adapter.CounrtyPhoneListAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.CountryPhone;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdatePhone extends SwipeBackActivity{
	
	private TextView TitleName;
	private EditText PhoneEdit;
	private ImageView TitleRightbtn;
	private ImageButton DelPhone;
	private Button confirmbtn;
	private LinearLayout linearLayout;
	private TextView phonText;
	private LinearLayout countryPhoneLinearLayout;
	private AlertDialog dialog;
	/**
	 * Filled once in asset order by getCountryInforPhone; the picker adapter uses this list, so a
	 * click position indexes it directly.
	 */
	List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();
	/**
	 * Maps a lower-cased country code to its lower-cased prefix; a repeated code in the asset
	 * keeps the last prefix.
	 */
	Map<String,String> countryphoneMap = new HashMap<String, String>();
	/**
	 * Set by the worker thread before it posts 1600 or 1601; the handler reads it only for 1601.
	 */
	private GalriTraState result;
	private Context context = this;
	/**
	 * This runs on the main thread. 1600 opens the verification screen and closes this one,
	 * 1601 shows the server's error text from result, and 1602 a network error.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1600:
				hideProgressDialog();
				Intent intent = new Intent(context,SafeVerifyByHtmlActivity.class);
				// The verification screen receives the number as typed plus the prefix label's
				// current text, which may have been changed in the picker.
				intent.putExtra("regist_return_countyphone", PhoneEdit.getText().toString());
				intent.putExtra("regist_return_countypcode", phonText.getText().toString());
				intent.putExtra("ActivityTag", "XG");
				startActivity(intent);
				finish();
				break;
			case 1601:
				hideProgressDialog();
				showToast(result.errorMsg);
				break;
			case 1602:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_update);
		// Must run before initview, because initview reads countryphoneMap for the label; if the
		// asset fails to load, the map is empty and the label gets null.
		getCountryInforPhone();
		initview();
		if (!StringHelper.isNullOrEmpty(getLoginInfo().Phone)) {
			String phone;
			// strip the country dialing prefix from an international number
			if (getLoginInfo().Phone.startsWith("+")) {
				// The key is the lower-cased user country; with no entry for it in the asset the
				// number is shown as saved. replace removes every occurrence of the symbol; for
				// example, with "+44" mapped, "+441234567890" becomes "1234567890".
				String symbol = countryphoneMap.get(getLoginInfo().userCountry.toLowerCase());
				phone = symbol == null ? getLoginInfo().Phone : getLoginInfo().Phone.replace(symbol,"");
				} else {
					phone = getLoginInfo().Phone;	
				}
			PhoneEdit.setText(phone);
			// setText above has already run the text watcher, so a prefilled number also leaves
			// the confirm button enabled.
			DelPhone.setVisibility(View.VISIBLE);
		}
	}
	
	public void initview(){
		TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
		TitleName.setText(getString(R.string.phone_title));
		phonText = (TextView) findViewById(R.id.country_phone);
		phonText.setVisibility(View.VISIBLE);
		// A prefix saved in the login info wins; only without one is it looked up by the user's
		// lower-cased country.
		if (!TextUtils.isEmpty(getLoginInfo().phonesymbol)) {
			phonText.setText(getLoginInfo().phonesymbol);
		} else {
			phonText.setText(countryphoneMap.get(getLoginInfo().userCountry.toLowerCase()));
		}
		phonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showListdailog();
			}
		});
		PhoneEdit = (EditText) findViewById(R.id.phome_edit);
		PhoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps input at 12 characters, so a 13th digit is dropped; the number keypad keeps it to
		// digits.
		InputFilter[] filters={new InputFilter.LengthFilter(12)};
		PhoneEdit.setFilters(filters);
		TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);
		TitleRightbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DelPhone = (ImageButton) findViewById(R.id.del_phone);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalritraCenter.getInstance().helper.hidekeybo(PhoneEdit);
			}
		});
		PhoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if ("".equals(PhoneEdit.getText().toString())) {
					DelPhone.setVisibility(View.GONE);
					// Confirm is enabled only while the field has text; before the first change
					// its state comes from the layout.
					confirmbtn.setEnabled(false);
				} else {
					DelPhone.setVisibility(View.VISIBLE);
					confirmbtn.setEnabled(true);
				}
			}
		});
		DelPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneEdit.setText("");
			}
		});
		confirmbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (GalriTraCommon.verifyNetwork(UpdatePhone.this)== false) {
					showToast(R.string.network_error);
					return;
				} else if(PhoneEdit.getText().toString().length()>5){
					showProgressDialog(getString(R.string.footer_loading_text));
					new Thread(){
						@Override
						public void run() {
							super.run();
							try {
								// Only the bare number is sent, without the prefix. An exception
								// posts 1602.
								result = GalriTraCommon.getGalriTraInfo().registCom("", "", PhoneEdit.getText().toString());
								if (result.code == 0) {
									handler.sendEmptyMessage(1600);
								} else {
									handler.sendEmptyMessage(1601);
								}
							} catch (Exception e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1602);
							}
						}
					}.start();
				}
				else{
					showToast(R.string.chang_pass_hint);
				}
			}
		});
	}
	
	private void showListdailog() {
		// The dialog and its list are built on the first tap and reused afterwards, so the list is
		// never rebuilt.
		if (countryPhoneLinearLayout == null) {
			countryPhoneLinearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.country_phone_list, null);
			ListView phoneList = (ListView) countryPhoneLinearLayout.findViewById(R.id.country_phone);
			CounrtyPhoneListAdapter adapter = new CounrtyPhoneListAdapter(this, countryPhoneList);
			phoneList.setAdapter(adapter);
			phoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
						// Only the label changes; the chosen prefix is not saved to the login info
						// here and goes out only in the verification extras.
						phonText.setText(countryPhoneList.get(position).Phone);
						dialog.dismiss();
				}
			});
			dialog = new AlertDialog.Builder(this, R.style.item_dialog).setView(countryPhoneLinearLayout).setTitle("").create();
			dialog.show();
		} else {
			dialog.show();
		}
	}
	
	public void getCountryInforPhone(){
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(
					getResources().getAssets().open(
							"countryphone.json"));
			bufReader = new BufferedReader(inputStreamReader);
			String line = "";
			StringBuilder result = new StringBuilder();
			// Lines are joined without separators, which is harmless for JSON.
			while ((line = bufReader.readLine()) != null)
				result.append(line);
			JSONObject resultJson = new JSONObject(result.toString());
			// Expects a top-level object with a "data" array whose entries have countryname,
			// countrycode and phonesymbol. A missing key throws, which ends the loop but keeps the
			// entries already added.
			JSONArray resultDate = resultJson.getJSONArray("data");
			for (int i = 0; i < resultDate.length(); i++) {
				JSONObject jsonObject = resultDate.getJSONObject(i);
				CountryPhone countryPhone = new CountryPhone();
				countryPhone.country = jsonObject.getString("countryname").toLowerCase();
				countryPhone.countryID = jsonObject.getString("countrycode").toLowerCase();
				countryPhone.Phone = jsonObject.getString("phonesymbol").toLowerCase();
				countryphoneMap.put(countryPhone.countryID,countryPhone.Phone);
				countryPhoneList.add(countryPhone);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// bufReader stays null if opening the asset failed; closing it also closes the wrapped
			// stream.
			if (bufReader != null) {
				try { bufReader.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}
}
