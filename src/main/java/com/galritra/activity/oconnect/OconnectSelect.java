/*
 * Search screen that keeps a history of typed keywords under "OconSearch"/"SearchValue" as one
 * string with a comma after each term, for example "shoes,bags,". setDate rebuilds the row list
 * from that string before initView builds the adapter on it. Index 0 is always a blank entity that
 * taps ignore. Pressing Enter, or tapping a history row, ends the screen with RESULT_OK and a
 * keyWords extra holding the chosen text.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.OconnectSelectAdapter;
import com.galritra.util.SharedPreferencesHelper;
import com.galritra.util.StringHelper;
import com.galritra.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

public class OconnectSelect extends SwipeBackActivity {
	private Context context = this;
	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Acting only on ACTION_DOWN keeps one Enter press from running the search twice when
			// the key-up arrives.
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
				hideSoftInput();
				String value = sharedPreferences.getString("OconSearch", "SearchValue");
				// Appends the typed text plus a comma, so "shoes," becomes "shoes,bags,"; repeated
				// and empty terms are appended as well.
				sharedPreferences.putString("OconSearch", "SearchValue", value + ocon_select_et.getText().toString() + ",");
				Intent intent = new Intent(context, ShowOconnectListMain.class);
				intent.putExtra("keyWords", ocon_select_et.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
				// Returning true consumes the Enter key so the EditText does not also handle it.
				flag = true;
			}
			return flag;
		}
	};
	private List<OconnectEntity> list;
	private MyListView oconnect_act_lv;
	private OconnectSelectAdapter adapter;
	private EditText ocon_select_et;
	private Button select_claer;
	private SharedPreferencesHelper sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oconnect_select_main);
		sharedPreferences = new SharedPreferencesHelper(context);
		setNavigationTitle(getResources().getString(R.string.search));
		// setDate must come first because initView builds the adapter on the list it creates.
		setDate();
		initView();
	}

	private void initView() {

		select_claer = (Button) findViewById(R.id.select_claer);
		select_claer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sharedPreferences.removeKeyValue("OconSearch", "SearchValue");
				// After clearing, the blank entity is added back so index 0 stays the placeholder
				// the click handler skips.
				list.clear();
				list.add(new OconnectEntity());
				adapter.notifyDataSetChanged();
			}
		});

		ocon_select_et = (EditText) findViewById(R.id.ocon_select_et);
		ocon_select_et.setOnKeyListener(onKeyListener);
		oconnect_act_lv = (MyListView) findViewById(R.id.oconnect_act_lv);
		adapter = new OconnectSelectAdapter(context, list);
		oconnect_act_lv.setAdapter(adapter);
		oconnect_act_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the blank entity, so only the saved terms after it return a
				// keyword.
				if (position != 0) {
					Intent intent = new Intent(context, ShowOconnectListMain.class);
					intent.putExtra("keyWords", list.get(position).getOconnect_Title());
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	private void setDate() {
		list = new ArrayList<OconnectEntity>();
		String value = sharedPreferences.getString("OconSearch", "SearchValue");
		Log.e("@@@", value);
		if(StringHelper.isNullOrEmpty(value)){
			list.add(new OconnectEntity());
		}else{
			list.add(new OconnectEntity());
			// Drops the last character, the trailing comma, before splitting: "shoes,bags,"
			// becomes "shoes,bags" and then ["shoes", "bags"].
			String[] value_char = value.substring(0, value.length() - 1).split(",");
			for (int i = 0; i < value_char.length; i++) {
				OconnectEntity Entity = new OconnectEntity();
				Entity.setOconnect_Title(value_char[i]);
				list.add(Entity);
			}
		}
	}

	@Override
	protected boolean isLoginRequired() {
		// The screen requires a logged-in user.
		return true;
	}

}
