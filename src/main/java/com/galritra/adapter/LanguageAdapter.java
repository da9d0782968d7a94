/*
 * Shows a fixed two-row language picker, Chinese at index 0 and English at index 1, each with its
 * name and flag. A row shows its check mark when the given language code is "zh" or "en"
 * respectively. Each getView inflates a fresh row and ignores the view passed in.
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

public class LanguageAdapter extends BaseAdapter{
	Context context;
	LayoutInflater inflater;
	/**
	 * Must not be null, since getView calls equals on it.
	 */
	String language;
	
	public LanguageAdapter(Context context,String language){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.language = language;
	}
	
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		View v = inflater.inflate(R.layout.language_layout, null);
		TextView name = (TextView) v.findViewById(R.id.country_name);
		ImageView flag = (ImageView) v.findViewById(R.id.country_flag);
		ImageView xuanzhong = (ImageView)v.findViewById(R.id.language_choosed);
		if(index == 0){
			name.setText(R.string.language_chinese);
			flag.setBackgroundResource(R.drawable.china);
			// The check mark is only ever made visible here and never hidden, which is enough
			// because every row is newly inflated.
			if(language.equals("zh")){
				xuanzhong.setVisibility(View.VISIBLE);
			}
		} else if(index == 1){
			name.setText(R.string.language_english);
			flag.setBackgroundResource(R.drawable.united_kingdom);
			if(language.equals("en")){
				xuanzhong.setVisibility(View.VISIBLE);
			}
		}
		return v;
	}

}
