/*
 * Lists entities as rows with a round avatar, title, open time and content text. getView reuses
 * convertView through a HoldView tag, and the shared universal image loader displays each avatar
 * with avatar_default as the loading, empty and failure image. The flag on the avatar view is
 * turned on only for auth status "2" when the id is not a system user.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.app.GalritraCenter;
import com.galritra.widget.CircleImageView;

import java.util.List;

public class OconnectActivitiesDetailAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public OconnectActivitiesDetailAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.avatar_default)
		.showImageOnFail(R.drawable.avatar_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(R.drawable.avatar_default)
		.build();
	}

	/**
	 * Null until setData; getCount then returns 0.
	 */
	private List<OconnectEntity> list;

	public void setData(List<OconnectEntity> list) {
		this.list = list;
	}
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hv;
		if (convertView == null) {
			hv = new HoldView();
			convertView = inflater.inflate(R.layout.show_oconnect_activities_detail_listview_item, null);
			hv.oconnect_act_det_avatar = (CircleImageView) convertView.findViewById(R.id.oconnect_act_det_avatar);
			hv.oconnect_act_det_avatar_name = (TextView) convertView.findViewById(R.id.oconnect_act_det_avatar_name);
			hv.oconnect_act_det_avatar_data = (TextView) convertView.findViewById(R.id.oconnect_act_det_avatar_data);
			hv.oconnect_act_det_avatar_text = (TextView) convertView.findViewById(R.id.oconnect_act_det_avatar_text);
			convertView.setTag(hv);
		} else {
			hv = (HoldView) convertView.getTag();

		}
		OconnectEntity entity=list.get(position);
		// The constructor's options turn on memory and disc caching and EXACTLY scaling for these
		// avatars.
		imageLoader.displayImage(entity.getOconnect_url(), hv.oconnect_act_det_avatar, options);
		// Both tests must hold: getAuthStatus() equals "2" and isSystemUser is false for the id.
		// The else branch clears the flag, which a recycled row may still have set.
		if(entity.getAuthStatus().equals("2")&&!GalritraCenter.getInstance().helper.isSystemUser(entity.getOconnect_id())){
			hv.oconnect_act_det_avatar.setShowRZ(true);
		}else{
			hv.oconnect_act_det_avatar.setShowRZ(false);
		}
		hv.oconnect_act_det_avatar_name.setText(entity.getOconnect_Title());
		hv.oconnect_act_det_avatar_data.setText(entity.getOconnect_opentime());
		hv.oconnect_act_det_avatar_text.setText(entity.getOconnect_content());
		return convertView;
	}
	/**
	 * Holds the row's subviews, stored as the convertView tag so that rebinding skips
	 * findViewById.
	 */
	class HoldView {
		private CircleImageView oconnect_act_det_avatar;
		private TextView oconnect_act_det_avatar_name; 
		private TextView oconnect_act_det_avatar_data;
		private TextView oconnect_act_det_avatar_text;
	}
}
