/*
 * Country picker that loads a country list bundled in assets, shows it in a ListView and filters
 * it by name prefix as the user types. A tapped row sets the name and code fields. Unless the
 * "intent" extra is "14", these are sent to the server for the logged-in user on a worker thread,
 * and handler then saves them into the login info. On success both paths put the name and code on
 * the launching intent and return it as the RESULT_OK data. The "country", "O2Ocountry" and
 * "isShowCurrentCountry" extras only change the header area.
 */
package com.galritra.activity.regist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.CountryAdapter;
import com.galritra.entity.Country;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryListActivity extends SwipeBackActivity {
	ListView CountryList;
	TextView CountrySelect;
	EditText autoComplete;
	private Button confirmbtn;
	private TextView textView ;
	private ImageView flag;
	private OstateNomalEntity ostateNomalEntity;
	/**
	 * Full list, filled once in onCreate with OTHERS appended last; it is never filtered in place.
	 */
	List<Country> countryList = new ArrayList<Country>();
	/**
	 * Matches for the current search text; empty means the full list is on screen.
	 */
	List<Country> countryListSearch = new ArrayList<Country>();
	/**
	 * Selection from the last click, read later by the worker thread and by handler.
	 */
	String CountryName = "";
	String CountryCode = "";
	private Context mContext = this;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_countrylist);
		initview();
		// Filled before the adapter below is created over the same list object.
		getCountryInfor();
		setNavigationTitle(getString(R.string.activity_countrylist_o2o_head));
		Intent intent = getIntent();
		// A passed-in current country is shown as the selection and the confirm button is hidden.
		if(intent.getStringExtra("country")!=null){
			CountrySelect.setText(intent.getStringExtra("country"));
			confirmbtn.setVisibility(View.GONE);
		}
		if(intent.getStringExtra("O2Ocountry")!=null){
			textView = (TextView) findViewById(R.id.dibiao);
			textView.setText("");
			// getImage derives a drawable name from the country name, e.g. "United States" becomes
			// united_states.
			flag.setImageResource(getImage(intent.getStringExtra("O2Ocountry")));
		}
		CountryAdapter adapter = new CountryAdapter(this, countryList);
		CountryList.setAdapter(adapter);
		CountryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// A non-empty countryListSearch is what the list is showing (it is cleared when the
				// search box is emptied), so position indexes into it.
				if(!countryListSearch.isEmpty()){
					CountryName = countryListSearch.get(position).country;
					CountryCode = countryListSearch.get(position).countryID;					
				}else{
					CountryName = countryList.get(position).country;
					CountryCode = countryList.get(position).countryID;
				}
				if(!GalriTraCommon.verifyNetwork(mContext)){
					showToast(R.string.network_error);
				}else{
					showProgressDialog(getString(R.string.footer_loading_text));
					// The caller must pass an "intent" string extra; the value "14" skips the
					// server update and returns the pick straight away.
					if(!getIntent().getStringExtra("intent").equals("14")){
						new Thread(){
							public void run() {
								super.run();
								try {
									String responseString = GalriTraCommon.getGalriTraInfo().updateCountry(getLoginInfo().userID, CountryName,CountryCode);
									ostateNomalEntity = new OstateNomalEntity(responseString);
									if(ostateNomalEntity.code == 0){
										handler.sendEmptyMessage(1600);
									}else{
										handler.sendEmptyMessage(1601);
									}
								} catch (GalriTraException e) {
									e.printStackTrace();
									// On a network exception an entity is still built and given a
									// message, so the 1601 case has text to show.
									ostateNomalEntity = new OstateNomalEntity(null);
									ostateNomalEntity.message = getString(R.string.network_error);
									handler.sendEmptyMessage(1601);
								}
							};
						}.start();
					}else{
						handler.sendEmptyMessage(1600);
					}
					
				}
			}
		});
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// setResult keeps the same Intent object, so the extras put on it right after are
			// still returned to the caller.
			case 1600:
				hideProgressDialog();
				Intent intent = getIntent();
				setResult(RESULT_OK,intent);
				intent.putExtra("country", CountryName);
				intent.putExtra("code", CountryCode);

				// Only the server-update path writes the pick into the login info, saves it and
				// refreshes the settings tab.
				if(!getIntent().getStringExtra("intent").equals("14")){
					if(getLoginInfo()!=null){
						getLoginInfo().userCountryName = CountryName;
						getLoginInfo().userCountry = CountryCode;
					}
					GalriTraCommon.saveLoginResult(CountryListActivity.this, getLoginInfo());	
					StringsApp.getInstance().updateSettingTab();
					// An empty or "0" AddScore shows a success toast and closes the screen; any
					// other value leaves it open after another settings-tab refresh.
					if(TextUtils.isEmpty(ostateNomalEntity.data.optString("AddScore"))||ostateNomalEntity.data.optString("AddScore").equals("0")){
						showToast(R.string.remark_friend_success);
						finish();
					}else{
						StringsApp.getInstance().updateSettingTab();
					}
				}else{
					finish();
				}
				break;
			case 1601:
				hideProgressDialog();
				// ostateNomalEntity was set by the worker before 1601 was posted, on both the
				// error-code and the exception paths.
				showToast(ostateNomalEntity.message);
				break;
			default:
				break;
			}
		};
	};

	public void initview(){
		// The current-country row is shown unless the caller passes isShowCurrentCountry as false.
		if (getIntent().getBooleanExtra("isShowCurrentCountry", true)) {
			findViewById(R.id.rl_current).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.rl_current).setVisibility(View.GONE);
		}
		
		CountryList = (ListView) findViewById(R.id.listview_country);
		autoComplete = (EditText) findViewById(R.id.autocomplete);
		autoComplete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Matches names that start with the typed text as entered or, after lower-casing
				// the name, e.g. "Chi" and "chi" both match "China". A new adapter over the search
				// list is set on each edit.
				if(!"".equals(autoComplete.getText().toString())){
					countryListSearch.clear();
					String CountryName = autoComplete.getText().toString();
					for (int i = 0; i < countryList.size(); i++) {
						if(countryList.get(i).country.startsWith(CountryName)||countryList.get(i).country.toLowerCase().startsWith(CountryName)){
							countryListSearch.add(countryList.get(i));
						}
					}
					CountryAdapter adapter = new CountryAdapter(CountryListActivity.this,countryListSearch);
					CountryList.setAdapter(adapter);
				}else{
					// Clearing the search list here is what makes the click handler index into
					// countryList again.
					countryListSearch.clear();
					CountryAdapter adapter = new CountryAdapter(CountryListActivity.this, countryList);
					CountryList.setAdapter(adapter);
				}
			}
		});
		CountrySelect = (TextView) findViewById(R.id.country_select);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		textView = (TextView) findViewById(R.id.dibiao);
		flag = (ImageView) findViewById(R.id.imageview_flag);
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	/**
	 * 读取国家编号与名称文件，并附加"OTHERS"选项
	 */
	public void getCountryInfor(){
		try {
			// Reads the whole asset into one string; each array element must have "country" and
			// "code" keys.
			InputStreamReader inputReader = new InputStreamReader(getResources().getAssets().open("countrycode.json"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while((line=bufReader.readLine())!=null){
				sb.append(line);
			}
			JSONArray json = new JSONArray(sb.toString());
			for (int i = 0; i < json.length(); i++) {
				JSONObject object = json.getJSONObject(i);
				Country country = new Country();
				country.country = object.getString("country");
				country.countryID = object.getString("code");
				countryList.add(country);
			}
			// The OTHERS entry with an empty code is added after the file's entries when parsing
			// succeeds.
			Country country = new Country();
			country.country= "OTHERS";
			country.countryID = "";
			countryList.add(country);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getImage(String imageName) {
		String tempName = imageName.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_"); // 去除空格,并将大写变成小写,转换成可识别字符.
		// The lookup is resolved in package com.galritra.o2o. getIdentifier returns 0 when no
		// drawable matches.
		return CountryListActivity.this.getResources().getIdentifier(tempName, "drawable", "com.galritra.o2o");
	}
}
