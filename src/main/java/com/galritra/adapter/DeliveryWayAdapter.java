/*
 * Lists delivery options from a String array, one text row each, using the country row layout and
 * its country text view. Row views are built once per position, kept in hashMap, and refilled from
 * the array on every getView call.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galritra.R;

import java.util.HashMap;

public class DeliveryWayAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private String[] mData;
    private Context mContext;
    private int mCurrentPos;
    /**
     * Holds one row view per position and never removes any, so the map grows up to the array
     * length and a position always returns its first view.
     */
    HashMap<Integer, View> hashMap;

    public DeliveryWayAdapter(Context context, String[] data) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mData = data;
        mContext = context;
        hashMap = new HashMap<Integer, View>();
    }


    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setCurrentPos(int postion) {
        mCurrentPos = postion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Rows are cached per position instead of being recycled
        View view = hashMap.get(position);
        if (view == null) {
            view = mInflater.inflate(R.layout.country_item, null);
            holder = new ViewHolder();
            holder.countryName = (TextView) view.findViewById(R.id.country);
            view.setTag(holder);
            hashMap.put(position, view);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Refilling here keeps a cached row in step with mData if an entry is replaced; the row
        // count stays at mData.length.
        holder.countryName.setText(mData[position]);
        return view;
    }

    static final class ViewHolder {
        TextView countryName;
        @Override
        public int hashCode() {
            return countryName.hashCode();
        }
    }

}
