/*
 * Binds a list of Login entries to contact rows and shows a letter header above the first row of
 * each run of equal section keys. getView reuses rows through a holder kept in the view tag. It
 * then compares getSectionForPosition with getPositionForSection to decide whether this row starts
 * its group. Avatar, RZ marker, country flag and name colour come from the Login and the shared
 * GalritraCenter helper. Headers appear only at the first matching index, so grouping reads
 * correctly only when the list is already ordered by sort letters.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;
import com.galritra.widget.AsyncImageView;

import java.util.List;

public class ContactsTabAdapter extends BaseAdapter {

	private List<Login> logins;
	private Context context;
	
	private LayoutInflater inflater;

	public ContactsTabAdapter(Context context,List<Login> logins){
		this.context = context;
		this.logins = logins;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return logins.size();
	}

	@Override
	public Object getItem(int position) {
		return logins.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids do not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vHolder;
		// A recycled row keeps whatever the previous row set, so every visibility, text, image and
		// colour below is set on both sides of each branch.
		if(convertView == null){
			vHolder = new viewHolder();
			convertView = inflater.inflate(R.layout.contact_tab_item, null);
			vHolder.root= (LinearLayout)convertView.findViewById(R.id.layout_root);
			vHolder.mHeaderImageView=(AsyncImageView)convertView.findViewById(R.id.headerimage);
			vHolder.flag=(ImageView)convertView.findViewById(R.id.contract_item_flag);
			vHolder.userName=(TextView)convertView.findViewById(R.id.username);
			vHolder.tvLetter = (TextView) convertView
					.findViewById(R.id.letter_text);
			vHolder.line = convertView.findViewById(R.id.letter_line);
			
			convertView.setTag(vHolder);
		}else{
			vHolder = (viewHolder) convertView.getTag();
		}
		// 根据position获取分类的首字母的Char ascii值
		int section = getSectionForPosition(position);
		// 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
		if (position == getPositionForSection(section)) {
			// Example: if the conversion leaves A and B unchanged, rows with sort letters A, A, B
			// give sections 65, 65, 66, and getPositionForSection returns 0 and 2, so only rows 0
			// and 2 show a header.
			vHolder.tvLetter.setVisibility(View.VISIBLE);
			vHolder.line.setVisibility(View.VISIBLE);
			String str = logins.get(position).getSortLetters().substring(0, 1);
			str = CharacterParser.getInstance().getSelling(str);
			if ("#".equals(str)) {
				vHolder.tvLetter.setText("#");
			} else {
				vHolder.tvLetter.setText(str);
			}
		} else {
			vHolder.line.setVisibility(View.GONE);
			vHolder.tvLetter.setVisibility(View.GONE);
		}
		
		Login login=logins.get(position);
		if(login!=null)
		{
			vHolder.userName.setText(login.getShowName());
			// A remote URL is loaded asynchronously, otherwise the default avatar is shown; in
			// both cases the RZ marker shows only when authstatus is 2 and the user is not a
			// system user.
			if(login.userFace!=null)
			{
				vHolder.mHeaderImageView.setRemoteImageURL(login.userFace);
				
				if(login.authstatus==2 && !GalritraCenter.getInstance().helper.isSystemUser(login.userID))
				{
					vHolder.mHeaderImageView.setShowRZ(true);
				}
				else
				{
					vHolder.mHeaderImageView.setShowRZ(false);
				}
			}
			else
			{
				vHolder.mHeaderImageView.setImageResource(R.drawable.avatar_default);
				
				if(login.authstatus==2 && !GalritraCenter.getInstance().helper.isSystemUser(login.userID))
				{
					vHolder.mHeaderImageView.setShowRZ(true);
				}
				else
				{
					vHolder.mHeaderImageView.setShowRZ(false);
				}
			}
			// Writes the resolved country name back into the Login on every bind; the flag is
			// cleared when the country code is empty so a recycled row does not keep an earlier
			// flag.
			login.userCountryName = GalritraCenter.getInstance().helper.getCountryName(login.userCountry);
			if(!StringHelper.isNullOrEmpty(login.userCountry))
			{
				vHolder.flag.setImageResource(GalritraCenter.getInstance().helper.getImage(login.userCountryName, context));
			}
			else
			{
				vHolder.flag.setImageDrawable(null);
			}
			// System users get the red name colour; the else resets grey so a recycled row does
			// not stay red.
			if(GalritraCenter.getInstance().helper.isSystemUser(login.userID))
			{
				vHolder.userName.setTextColor(context.getResources().getColor(R.color.text_red_color));
			}
			else
			{
				vHolder.userName.setTextColor(context.getResources().getColor(R.color.text_color_dark_gray));
			}
		}
		
		return convertView;
	}

	public class viewHolder {
		LinearLayout root;
		AsyncImageView mHeaderImageView;
		ImageView flag;
		TextView userName;
		 TextView tvLetter;
		View line;
	}
	
	
	/**
	 * Linear scan that returns the first index whose converted first character, uppercased, equals
	 * the section, or -1 when none does; getView calls it for every bound row, so binding cost
	 * grows with list length.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = logins.get(i).getSortLetters()
					.substring(0, 1).toUpperCase();
			char firstChar = CharacterParser.getInstance()
					.getSelling(sortStr).toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * The key is the character code of the uppercased first sort letter, without the
	 * CharacterParser conversion; an empty sort string throws here.
	 */
	public int getSectionForPosition(int position) {
		Login user = logins.get(position);
		String name = user.getSortLetters();
		return name.toUpperCase().charAt(0);
	}

}
