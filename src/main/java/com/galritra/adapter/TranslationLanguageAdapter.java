/*
 * Lists translation languages by name and marks the one whose code equals the language string
 * given at construction, with the flag image always hidden. Row views are reused through
 * convertView.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.language.TransLanguage;

import java.util.List;

public class TranslationLanguageAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	List<TransLanguage> lanList;
	String language;
	public TranslationLanguageAdapter(Context context ,String language,List<TransLanguage> list){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.language = language;
		this.lanList = list;
	}
	
	@Override
	public int getCount() {
		return lanList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the TransLanguage, so callers look the entry up
		// in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView  = inflater.inflate(R.layout.translation_language_layout, null);
		}
		TextView name=  (TextView) convertView.findViewById(R.id.country_name);
		ImageView flag = (ImageView) convertView.findViewById(R.id.country_flag);
		ImageView xuanzhong = (ImageView) convertView.findViewById(R.id.language_choosed);
		flag.setVisibility(View.INVISIBLE);
		
		TransLanguage lan = lanList.get(position);
		
		name.setText(lan.getName());
		// Both branches set visibility, so a reused row never keeps the marker from an earlier
		// language; a null language would make equals throw here.
		if(language.equals(lan.getCode())){
			xuanzhong.setVisibility(View.VISIBLE);
		}else{
			xuanzhong.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
