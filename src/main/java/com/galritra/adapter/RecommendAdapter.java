/*
 * Shows a capped list of recommended users, each row with an avatar, a verification mark and icon,
 * a country flag, a name, a category and a signature. The constructor loads a code-to-country-name
 * map once from the countrycode.json asset. getView turns a row's upper-cased country code into a
 * name through that map, then into a drawable through getImage. setIsWhite picks between two row
 * layouts, but it only affects rows inflated after the call, because recycled views keep the
 * layout they were built with.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Country;
import com.galritra.entity.Recommend;
import com.galritra.util.StringHelper;
import com.galritra.widget.CircleImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐用户 adapter
 * 
 */
public class RecommendAdapter extends BaseAdapter {

	/**
	 * Upper bound on rows shown; getCount takes the smaller of this and the list size.
	 */
	int count;
	List<Recommend> recommends;
	LayoutInflater inflater;
	Context context;
	/**
	 * Maps an upper-case country code to a country name, filled by getCountryInfor; it stays empty
	 * or partial if the asset fails to load or parse.
	 */
	public Map<String, String> country_map;
	ImageLoader imageLoader;
	/**
	 * When true, new rows use the white layout; it is read only at the moment a row view is
	 * inflated.
	 */
	Boolean isWhite;
	DisplayImageOptions userOption;

	public RecommendAdapter(int count, List<Recommend> recommends,
			Context context) {
		this.count = count;
		this.recommends = recommends;
		this.context = context;
		imageLoader = ImageLoader.getInstance();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		country_map = new HashMap<String, String>();
		imageLoader = ImageLoader.getInstance();
		userOption = getUserOption();
		isWhite=false;
		// Runs last so that context and country_map are already set when the asset is read.
		getCountryInfor();
	}
	
	public void setIsWhite(Boolean isWhite){
		this.isWhite=isWhite;
	}

	@Override
	public int getCount() {
		int size=0;
		// Example: count 5 with 3 recommendations gives 3; count 2 with 3 recommendations gives 2.
		if(count<=recommends.size()){
			size=count;
		}else{
			size=recommends.size();
		}
		return size;
	}

	public Object getItem(int position) {
		return recommends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated, so the layout follows isWhite at inflation time; a recycled
		// convertView is reused as it is.
		if (convertView == null) {
			if(isWhite){
				convertView = inflater.inflate(
						R.layout.chat_tab_recommend_item_white, null);
			}else{
				convertView = inflater.inflate(
						R.layout.chat_tab_recommend_item, null);
			}
			
		}

		Recommend recommend = recommends.get(position);

		CircleImageView header = (CircleImageView) convertView
				.findViewById(R.id.chat_tab_img_head);
		ImageView flag = (ImageView) convertView
				.findViewById(R.id.chat_tab_img_flag);
		TextView name_text = (TextView) convertView
				.findViewById(R.id.chat_tab_img_text_name);
		TextView cat_text = (TextView) convertView
				.findViewById(R.id.chat_tab_cat);
		TextView sign_text = (TextView) convertView
				.findViewById(R.id.chat_tab_img_text_content);
		ImageView authstatus = (ImageView) convertView
				.findViewById(R.id.chat_tab_img_authstatus);

		if (!StringHelper.isNullOrEmpty(recommend.Faceimage)) {
			
			imageLoader.displayImage(recommend.Faceimage, header, userOption);
			// The mark on the avatar shows only for verified users who are not system users, and
			// both avatar branches apply the same rule.
			if(recommend.authstatus==true&&!GalritraCenter.getInstance().helper.isSystemUser(recommend.UserID)){
				header.setShowRZ(true);
			}else{
				header.setShowRZ(false);
			}
		}else{
			
			header.setImageResource(R.drawable.avatar_default);
			if(recommend.authstatus==true&&!GalritraCenter.getInstance().helper.isSystemUser(recommend.UserID)){
				header.setShowRZ(true);
			}else{
				header.setShowRZ(false);
			}
		}

		

		if (!StringHelper.isNullOrEmpty(recommend.Category)) {
			cat_text.setText(recommend.Category);
		} else {
			cat_text.setText("");
		}

		// Upper-cases the code on the Recommend object itself so it matches the upper-cased map
		// keys; for example "cn" becomes "CN".
		if (!StringHelper.isNullOrEmpty(recommend.CountryCode)) {
			recommend.CountryCode = recommend.CountryCode.toUpperCase();
		}
		if (!StringHelper.isNullOrEmpty(recommend.CountryCode)
				&& country_map.containsKey(recommend.CountryCode)) {
			int id = getImage(country_map.get(recommend.CountryCode));
			flag.setImageResource(id);
			flag.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the flag's space, so rows stay aligned when no flag
			// is known.
			flag.setVisibility(View.INVISIBLE);
		}

		if (!StringHelper.isNullOrEmpty(recommend.NickName)) {
			name_text.setText(recommend.NickName);
		} else {
			name_text.setText("");
		}

		if (!StringHelper.isNullOrEmpty(recommend.sign)) {
			sign_text.setText(recommend.sign);
		} else {
			// An empty signature shows the no_set string instead of blank text.
			sign_text.setText(context.getString(R.string.no_set));
		}

		// Unlike the avatar mark, this icon ignores the system-user check.
		if (recommend.authstatus == true) {
			authstatus.setImageResource(R.drawable.icon_stu_org);
		} else {
			authstatus.setImageResource(R.drawable.icon_stu_gray);
		}

		return convertView;
	}

	/**
	 * Reads the whole asset into one string and parses it as a JSON array of objects with country
	 * and code fields, storing each upper-cased code against its name. Any exception is printed,
	 * and entries parsed before it stay in the map.
	 */
	public void getCountryInfor() {
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(context
					.getResources().getAssets().open("countrycode.json"));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			StringBuilder builder = new StringBuilder();
			while ((line = bufReader.readLine()) != null) {
				builder.append(line);
			}
			JSONArray array = new JSONArray(builder.toString());
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				Country country = new Country();
				country.country = object.getString("country");
				country.countryID = object.getString("code");
				country.countryID = country.countryID.toUpperCase();
				country_map.put(country.countryID, country.country);
			}

			Country country = new Country();
			country.country = "OTHERS";
			country.countryID = "";
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed whether or not parsing succeeded.
			if (bufReader != null) {
				try { bufReader.close(); } catch (Exception e) { e.printStackTrace(); }
			}
		}
	}
	
	/**
	 * Avatars show the default picture while loading and when the URL is empty, and they are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions getUserOption(){
		return new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnLoading(R.drawable.avatar_default)
		.cacheInMemory(true).cacheOnDisc(true).build();
	}
	
	/**
	 * Turns a country name into a drawable name: "Korea (South)" becomes "korea__south_". The
	 * lookup uses package com.galritra.o2o and returns 0 when no such drawable exists.
	 */
	public int getImage(String country) {
		// Only spaces and parentheses are replaced; other characters, such as apostrophes or
		// hyphens, pass through unchanged.
		String sm = country.toLowerCase().replaceAll(" ", "_")
				.replace("(", "_").replace(")", "_");
		int resId = context.getResources().getIdentifier(sm, "drawable",
				"com.galritra.o2o");
		return resId;
	}
}
