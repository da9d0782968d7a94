/*
 * Shows a list of Category items, each with a checkbox, a name, an image when ParentID is "0", and
 * an arrow driven by the activity's parentArray. The context must be a TextCategoryActivity:
 * getView casts to it to read parentArray and to report each check or uncheck through addList or
 * removeList. Each Category's isCheck field holds the checked state, and the checkbox mirrors it
 * on every bind.
 */
package com.galritra.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.TextCategoryActivity;
import com.galritra.entity.Category;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends BaseAdapter
{
	
/**
 * Starts empty, so getCount works before setArray is called.
 */
private List<Category> cateArray=new ArrayList<Category>();
	
	private Context context;
	
	private Handler handler=new Handler();
	
	private LayoutInflater inflater;


	public TextAdapter(Context context,Handler handler)
	{
		this.context=context;
		this.handler=handler;
		inflater=LayoutInflater.from(context);
	}
	
	public Category getItemCat(int i)
	{
		return cateArray.get(i);
	}
	
	public void setArray(List<Category> cateArray)
	{
		this.cateArray=cateArray;
		this.notifyDataSetChanged();
	}
	
	/**
	 * True when every category is checked. An empty list also gives true, since zero checked
	 * equals zero items.
	 */
	public boolean isSelectAll()
	{
		int j = 0;
		for (int i = 0; i < cateArray.size(); i++) {
			if (cateArray.get(i).isCheck) {
				j++;
			}
		}
		return j == cateArray.size();
	}
	
	/**
	 * True as soon as one category is checked; false for an empty list.
	 */
	public boolean isCheck()
	{
		for (int i = 0; i < cateArray.size(); i++) {
			if (cateArray.get(i).isCheck) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int getCount() {
		return cateArray.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.new_cat_item_layout, null);
			holder.cat_Image = (AsyncImageView) convertView.findViewById(R.id.cat_image);
			holder.cate_name = (TextView) convertView.findViewById(R.id.cate_name);
			holder.checkBox=(CheckBox) convertView.findViewById(R.id.xuanzhe_check);
			holder.jiantou=(ImageView) convertView.findViewById(R.id.jiantou);
			holder.xuanzhe=convertView.findViewById(R.id.xuanzhe);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.checkBox.setTag(position);
		// A new listener is set on each bind to capture this row's position and holder. A tap
		// toggles both the checkbox and the model, then tells the activity which category changed
		// and whether any category is still checked.
		holder.xuanzhe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(holder.checkBox.isChecked()){
					holder.checkBox.setChecked(false);
					cateArray.get(position).isCheck=false;
					((TextCategoryActivity)context).removeList(cateArray.get(position),isCheck());
				}else{
					holder.checkBox.setChecked(true);
					cateArray.get(position).isCheck=true;
					((TextCategoryActivity)context).addList(cateArray.get(position),isCheck());
				}
			}
		});
		// The checkbox is set from the model on every bind, so a recycled row does not show the
		// previous row's state.
		holder.checkBox.setChecked(cateArray.get(position).isCheck);
		holder.cate_name.setText(cateArray.get(position).CategoryName);
		if(cateArray.get(position).ParentID.equals("0")){
			holder.cat_Image.setVisibility(View.VISIBLE);
			holder.cat_Image.setRemoteImageURL(cateArray.get(position).CategoryImg);
		}
		else{
			holder.cat_Image.setVisibility(View.GONE);
		}
		// The arrow shows when the activity's parentArray has a non-empty entry for this
		// category's TypeID parsed as an int. A non-numeric TypeID throws NumberFormatException.
		if(((TextCategoryActivity)context).parentArray.get(Integer.parseInt(cateArray.get(position).TypeID))!=null
		&&((TextCategoryActivity)context).parentArray.get(Integer.parseInt(cateArray.get(position).TypeID)).size()>0){
			holder.jiantou.setVisibility(View.VISIBLE);
		}else{
			holder.jiantou.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	public class ViewHolder{
		public AsyncImageView cat_Image;
		public TextView cate_name;
		public CheckBox checkBox;
		public ImageView jiantou;
		View xuanzhe;
	}
	

}
