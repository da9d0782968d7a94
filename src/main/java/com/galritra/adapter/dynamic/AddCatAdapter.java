/*
 * Abstract list adapter that inflates a row holding a name text and a delete icon, and reuses rows
 * through a holder kept in the view's tag. All binding is left to the subclass's convert. The
 * number of rows shown can be capped by maxCount.
 */
package com.galritra.adapter.dynamic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.view.dynamicloadingview.DynamicLoadingAdapter;

import java.util.List;

public abstract class AddCatAdapter<T> extends DynamicLoadingAdapter {
	private List<T> list;
	private LayoutInflater inflater;
	private Context con;

	public AddCatAdapter(Context con, List<T> list) {
		this.con = con;
		this.list = list;
		inflater = LayoutInflater.from(con);
	}
	
	@Override
	public int getCount() {
		if (list == null) {
			return 0;
		}
		// A maxCount of zero or less means no cap; for example, maxCount 3 with 5 items shows 3
		// rows, and with 2 items shows 2.
		if (maxCount <= 0 || maxCount >= list.size()) {
			return list.size();
		} else {
			return maxCount;
		}
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			 vh = new ViewHolder();
			 convertView = inflater.inflate(R.layout.choose_item_layout, null);
			 vh.tv = (TextView) convertView.findViewById(R.id.cat_name);
			 vh.delet =(ImageView)convertView.findViewById(R.id.del_image);
			 // The holder is stored as the row's tag so recycled rows skip the findViewById
			 // lookups.
			 convertView.setTag(vh);
		} else {
			vh = (AddCatAdapter<T>.ViewHolder) convertView.getTag();
		}
		convert(vh, getItem(position),position);
		return convertView;
	}

	/**
	 * Returns null because rows are built in getView, and the base class's holder path is not
	 * used.
	 */
	@Override
	public DynamicLoadingAdapter.ViewHolder getViewHolder(View convertView,
                                                          ViewGroup parent, int position) {
		return null;
	}
	/**
	 * Declares its own type parameter T, separate from the class's T.
	 */
	public abstract <T> void convert(ViewHolder vh,T item,int position);

	public class ViewHolder{
		public TextView tv;
		public ImageView delet;
	}

    @Override
    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }
}
