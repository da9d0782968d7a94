/*
 * Binds a list of SpecimenNum entries to rows, each showing an area name, a checkbox and an
 * AddAndSubView counter. Every change in a row is written back into the shared entity list.
 * Checked positions are mirrored in list_arr, which callers read through getList_arr. The owner is
 * told of changes by an empty message with what 0 sent to the given handler.
 */
package com.galritra.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.SpecimenNum;
import com.galritra.widget.AddAndSubView;

import java.util.List;

public class SpecimenNumAdapter extends BaseAdapter{
	private List<SpecimenNum> list;
	private ImageLoader imageLoader;
	private Context context;
	private  LayoutInflater inflater ;
	private CheckBox spe_num_rb;
	private TextView spe_num_name;
	private AddAndSubView spe_num_AddAndSubView;
	private boolean Checked = false;
	/**
	 * Holds only checked positions as true; unchecking deletes the key instead of storing false.
	 */
	private SparseBooleanArray list_arr = new SparseBooleanArray();
	/**
	 * Receives message 0 whenever a checkbox flips, or when the count of a checked row changes.
	 */
	private Handler handler ;
	public SpecimenNumAdapter(Context context, List<SpecimenNum> data ,Handler mhandler) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		imageLoader = ImageLoader.getInstance();
		this.list = data;
		handler = mhandler;
	}

	/**
	 * @return the checked positions
	 */
	public SparseBooleanArray getList_arr() {
		return list_arr;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is ignored, so the widget fields
		// always point at the row built last.
		View view = inflater.inflate(R.layout.specimen_num_item, null);
		spe_num_rb = (CheckBox) view.findViewById(R.id.spe_num_rb);
		spe_num_name = (TextView) view.findViewById(R.id.spe_num_name);
		spe_num_AddAndSubView = (AddAndSubView) view.findViewById(R.id.spe_num_AddAndSubView);
		
		SpecimenNum entity = list.get(position);
		spe_num_name.setText(entity.getAreaName());
		spe_num_AddAndSubView.setNum(entity.getSpeNum());
		if(entity.isCheck()){
			spe_num_rb.setChecked(true);
		}else{
			spe_num_rb.setChecked(false);
		}
		// This runs before the listener is attached to this new checkbox, so the setChecked calls
		// above send no handler message.
		if(spe_num_rb.isChecked()){
			list_arr.put(position, true);
		}
	spe_num_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			list.get(position).setIsCheck(isChecked);
			if (isChecked) {
				list_arr.put(position, true);
			}else{
				list_arr.delete(position);
			}
			handler.sendEmptyMessage(0);
		}
	});
	spe_num_AddAndSubView.setOnNumChangeListener(new AddAndSubView.OnNumChangeListener() {
		@Override
		public void onNumChange(View view, int num) {
			list.get(position).setSpeNum(num);
			// SparseBooleanArray.get returns false for absent keys, so count changes on unchecked
			// rows are stored silently.
			if(list_arr.get(position)){
			 handler.sendEmptyMessage(0);
			}
		}
	});
		return view;
	}

}
