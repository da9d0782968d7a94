/*
 * Shows CountryPhone entries as single text rows of the country and its phone code, reusing rows
 * through a ViewHolder stored in the view tag.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.CountryPhone;

import java.util.ArrayList;
import java.util.List;

public class CounrtyPhoneListAdapter extends BaseAdapter{

	/**
	 * The empty initial list is replaced by the constructor argument, which is held by reference
	 * rather than copied.
	 */
	private List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();
	Context context;
	LayoutInflater inflater;
	public CounrtyPhoneListAdapter(Context context, List<CountryPhone> countryPhoneList){
		
			this.context = context;
			this.countryPhoneList = countryPhoneList;
			inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() 
	{
		
		return countryPhoneList.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return countryPhoneList.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder vh;
		if(convertView == null)
		{
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.country_phone_list_item, null);
			vh.tv = (TextView) convertView.findViewById(R.id.phone);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		CountryPhone cp = countryPhoneList.get(position);
		// Example: country "France" with Phone "+33" renders as "France   ( +33 )"; a null field
		// prints as "null".
		vh.tv.setText(cp.country+"   ( "+cp.Phone+" )");
		return convertView;
	}
	
	public class ViewHolder
	{
		public TextView tv;
	}

}
