/*
 * Shows a registration country picker. It loads country names, codes and phone prefixes from a
 * bundled JSON asset and returns the chosen entry to the caller. If anything loaded, onCreate
 * appends four '#'-prefixed copies of selected countries, built from map lookups, and sorts the
 * list before initView binds it. The side bar jumps to the touched letter, and tapping a row
 * returns that CountryPhone as 'regist_return_county' with RESULT_OK.
 */
package com.galritra.activity.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.NewCountryListAdapter;
import com.galritra.entity.CountryPhone;
import com.galritra.view.sidebarbychinese.CountryPinyinComparator;
import com.galritra.view.sidebarbychinese.SideBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册-选择地区
 */
public class RegistCountyActivity extends SwipeBackActivity {
   
	private NewCountryListAdapter adapter;
	
	private SideBar sideBar;
	private TextView dialog;
	
	private CountryPinyinComparator pinyinComparator;
	
	ListView listView;
	
	/**
	 * Passed to the adapter, and the click handler indexes it by row position.
	 */
	List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();
    /**
     * Keyed by the JSON countryname, so a duplicate name keeps only its last entry while the list
     * keeps both.
     */
    Map<String,CountryPhone> countryphoneMap = new HashMap<String,CountryPhone>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_country_layout);
		
		setNavigationTitle(getString(R.string.choose_country));
	
		getCountryInforPhone();
		
		pinyinComparator = new CountryPinyinComparator();
		
		//添加常用国家后排序
       if(countryPhoneList != null && !countryPhoneList.isEmpty()){
    	  countryPhoneList.add(addUseCountry("#China",countryphoneMap.get("China").Phone,countryphoneMap.get("China").countryID));
    	  countryPhoneList.add(addUseCountry("#Russia",countryphoneMap.get("Russia").Phone,countryphoneMap.get("Russia").countryID));
    	  countryPhoneList.add(addUseCountry("#United States of America",countryphoneMap.get("United States of America").Phone,countryphoneMap.get("United States of America").countryID));
    	  countryPhoneList.add(addUseCountry("#United Kingdom",countryphoneMap.get("United Kingdom").Phone,countryphoneMap.get("United Kingdom").countryID));
          // Sorting comes after the additions so the comparator also places the copies.
          Collections.sort(countryPhoneList, pinyinComparator);
       }
		initView();
	}
	
	private void initView() {
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// Only the first character is looked up, and -1 means no row starts that section,
				// so the list stays where it is.
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					listView.setSelection(position);
				}
			}
		});
		
		listView = (ListView) findViewById(R.id.country_list);
		adapter = new NewCountryListAdapter(this,countryPhoneList);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 
				 Intent data = getIntent();
				 setResult(RESULT_OK, data);
				 data.putExtra("regist_return_county", countryPhoneList.get(position));
				 finish();
			}
		});
	}
	
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	 /**
	  * Joins all asset lines without separators into one string, then turns each 'data' element
	  * into a CountryPhone stored in both map and list. Any exception is only printed, so entries
	  * parsed before a failure remain and later ones are lost.
	  */
	 public void getCountryInforPhone(){
			BufferedReader bufReader = null;
			try {
			    InputStreamReader inputReader = new InputStreamReader( getResources().getAssets().open("countryphone.json") );
			    bufReader = new BufferedReader(inputReader);
			    StringBuilder builder = new StringBuilder();
			    String line = "";
				while((line = bufReader.readLine()) != null)
			    {
			      builder.append(line);
			    }
			    
			    JSONObject un = new JSONObject(builder.toString());
				JSONArray jsonArray = un.getJSONArray("data");
                for(int i=0;i<jsonArray.length();i++){
                	JSONObject oContent = jsonArray.getJSONObject(i);
               	    CountryPhone countryPhone = new CountryPhone();
					countryPhone.country = oContent.getString("countryname");
               	    countryPhone.countryID = oContent.getString("countrycode");
               	    countryPhone.Phone = oContent.getString("phonesymbol");    
               	    countryphoneMap.put(countryPhone.country,countryPhone);
               	    countryPhoneList.add(countryPhone);
                }
			  } 
			  catch (Exception e) 
			  {
				e.printStackTrace();
			  } 
			  finally
			  {
				// Closed on every path, and a close failure is printed, not rethrown.
				if(bufReader != null){
					try {
						bufReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			  }
			
	}

	 /**
	  * Builds a standalone entry without adding it to the map, so lookups by a '#'-prefixed name
	  * find nothing.
	  */
	 public CountryPhone addUseCountry(String country,String Phone,String countryID){
	        CountryPhone countryPhone = new CountryPhone();
	        countryPhone.country = country;
	        countryPhone.Phone = Phone;
	        countryPhone.countryID = countryID;
	        return countryPhone;
	    }
}
