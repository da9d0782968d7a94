/*
 * Shows countries with their Phone value in a list, putting a letter header above the first row of
 * each starting letter. getView reuses rows through a tag holder. It asks getSectionForPosition
 * for the row's uppercased first character and getPositionForSection for the first row that has
 * it, and shows the header only where the two match. A country string starting with "#" gets the
 * R.string.userful header and has the "#" dropped from its row text.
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

public class NewCountryListAdapter extends BaseAdapter {
	/**
	 * The empty list set here is replaced by whatever the constructor receives.
	 */
	List<CountryPhone> countryPhoneList = new ArrayList<CountryPhone>();
	private Context context;
	private LayoutInflater inflater;

	public NewCountryListAdapter(Context context,
			List<CountryPhone> countryPhoneList) {
		this.context = context;
		this.countryPhoneList = countryPhoneList;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return countryPhoneList.size();
	}

	@Override
	public Object getItem(int position) {
		return countryPhoneList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = inflater.inflate(R.layout.textview_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.tvLetter = (TextView) convertView.findViewById(R.id.catalog);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Show the letter header only on the first item of each section
		int section = getSectionForPosition(position);
		// For "Albania" and "Algeria" at rows 0 and 1, both have section 'A', so only row 0 shows
		// the "A" header.
		if (position == getPositionForSection(section)) {
			holder.tvLetter.setVisibility(View.VISIBLE);
			String catalog = countryPhoneList.get(position).country.substring(
					0, 1);
			// Rows whose country starts with "#" are grouped under a string resource rather than a
			// letter.
			if ("#".equals(catalog)) {
				holder.tvLetter.setText(context.getString(R.string.userful));
			} else {
				holder.tvLetter.setText(countryPhoneList.get(position).country
						.substring(0, 1).toUpperCase());
			}
		} else {
			holder.tvLetter.setVisibility(View.GONE);
		}

		// A "#Foo" country with Phone "1" is shown as "Foo (1)". Every other country is shown as
		// its full text with the Phone value in brackets.
		if (countryPhoneList.get(position).country.startsWith("#")) {
			holder.name.setText(countryPhoneList.get(position).country
					.substring(1)
					+ " ("
					+ countryPhoneList.get(position).Phone
					+ ")");
		} else {
			holder.name.setText(countryPhoneList.get(position).country + " ("
					+ countryPhoneList.get(position).Phone + ")");
		}

		return convertView;
	}

	public int getSectionForPosition(int position) {
		return countryPhoneList.get(position).country.toUpperCase().charAt(0);
	}

	/**
	 * This is a linear scan from the start, and it returns -1 when no country starts with the
	 * section's character.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = countryPhoneList.get(i).country.substring(0, 1)
					.toUpperCase();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public class viewHolder {
		TextView name;
		TextView tvLetter;
	}

}
