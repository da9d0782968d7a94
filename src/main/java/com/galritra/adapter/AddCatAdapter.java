/*
 * Base list adapter for rows holding a category name and a delete icon. It inflates rows and
 * recycles them, and subclasses fill each row through convert, which receives the row's holder,
 * item and position.
 */
package com.galritra.adapter;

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
    private LayoutInflater inflater;
    private Context con;
    private List<T> list;


    public AddCatAdapter(Context con, List<T> list) {
        this.con = con;
        this.list = list;
        inflater = LayoutInflater.from(con);
    }

    // ===========================================================
    // Item
    // ===========================================================
    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return list == null ? 0 : list.size();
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
        ViewHolder hodl;
        // A new convertView is inflated once and its holder stored as the tag; later calls reuse
        // that holder and skip the view lookups.
        if (convertView == null) {
            hodl = new ViewHolder();
            convertView = inflater.inflate(R.layout.choose_item_layout, null);
            hodl.tv = (TextView) convertView.findViewById(R.id.cat_name);
            hodl.delet = (ImageView) convertView.findViewById(R.id.del_image);
            convertView.setTag(hodl);
        } else {
            hodl = (AddCatAdapter<T>.ViewHolder) convertView.getTag();
        }
        // convert runs on every bind, so it has to set every field of the holder, or a recycled
        // row keeps the previous item's values.
        convert(hodl, getItem(position), position);
        return convertView;
    }

    public abstract <T> void convert(AddCatAdapter<T>.ViewHolder viewHolder, T item, int postion);

    public class ViewHolder {
        public TextView tv;
        public ImageView delet;
    }
}
