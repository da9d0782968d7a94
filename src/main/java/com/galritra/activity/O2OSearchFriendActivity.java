/*
 * Screen with a country picker row and a pull-to-refresh list. Tapping the row opens
 * CountryListActivity for a result. When that returns RESULT_OK, its "country" string is turned
 * into a flag drawable by getImage, shown in img_flag, and stored in country.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.regist.CountryListActivity;

public class O2OSearchFriendActivity extends OChatBaseActivity implements
		View.OnClickListener {

	Context mContext;
	/**
	 * Request code that onActivityResult matches to recognise the country picker's reply.
	 */
	private static final int GET_COUNTRY_ACTIVITY_REQUEST = 1001;

	LinearLayout country_layout;
	ImageView img_flag;
	PullToRefreshListView listView;
	String sex;//性别
	String location;
	String country;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_search_friend);
		setNavigationTitle(R.string.about_nav_title);
		initViews();
	}

	private void initViews() {
		country_layout = (LinearLayout) findViewById(R.id.country_layout);
		country_layout.setOnClickListener(this);
		img_flag = (ImageView) findViewById(R.id.country_flag);
		listView = (PullToRefreshListView) findViewById(R.id.search_friend_listview);
		// With PULL_FROM_END the list can be pulled only at its bottom, not at its top.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	
	/**
	 * Turns a country name into a drawable name: lower case, with spaces and parentheses replaced
	 * by underscores. For example, "Hong Kong (China)" becomes "hong_kong__china_". Returns 0 for
	 * null or when package com.galritra.o2o has no drawable of that name.
	 */
	public int getImage(String name) {
		int resID = 0;
		if (name != null) {
			String resName = name.toLowerCase().replaceAll(" ", "_")
					.replace("(", "_").replace(")", "_");
			resID = getResources().getIdentifier(resName, "drawable",
					"com.galritra.o2o");
		}
		return resID;
	}
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.country_layout:
			Intent intent = new Intent(mContext, CountryListActivity.class);
			// CountryListActivity receives the string "14" under the extra key "intent".
			intent.putExtra("intent", "14");
			startActivityForResult(intent, GET_COUNTRY_ACTIVITY_REQUEST);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves both the flag and country unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case GET_COUNTRY_ACTIVITY_REQUEST:
				// The name is read twice, once for the flag and once for the field; getImage gives
				// 0 when no drawable matches the name.
				img_flag.setImageResource(getImage(data.getStringExtra("country")));
				country = data.getStringExtra("country");
				break;
			}
		}
	}

}
