/*
 * Binds a list of category groups, where each item is itself a list of Category entries sharing
 * one parent. The first entry supplies the row's image and parent name. The whole list is handed
 * to a UserInfoDynameAdapter inside the row's DynamicLoadingLayout, so every bind builds a fresh
 * child adapter.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.Category;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.dynamicloadingview.DynamicLoadingLayout;

import java.util.List;

public class CompCategAdapter extends BaseAdapter {
    private List<List<Category>> categorySpArray;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater inflater;
    private Context mContext;
    private ViewHolder holder;
    public CompCategAdapter(Context context,List<List<Category>> categorySpArray) {
        inflater = LayoutInflater.from(context);
        this.mContext=context;
        this.categorySpArray=categorySpArray;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return categorySpArray==null ? 0 : categorySpArray.size();
    }

    @Override
    public List<Category> getItem(int position) {
        return categorySpArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.comp_categroy_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // get(0) requires each inner list to hold at least one Category; an empty group throws
        // here.
        imageLoader.displayImage(getItem(position).get(0).CategoryImg, holder.ctgImageView,
                ImageOptionsBuilder.getInstance().getProductOptions(), new ImageAnimationListener(mContext));
        holder.ctgTextView.setText(getItem(position).get(0).ParentName);
        // The layout gets a new adapter on each bind because the view may be recycled from another
        // group. The divider sizes are reapplied each time as well.
        holder.loadingLayout.setAdapter(new UserInfoDynameAdapter(mContext, getItem(position)));
        holder.loadingLayout.setDividerWidth(15);
        holder.loadingLayout.setDividerHeight(30);
        return convertView;
    }

    /**
     * Looks up the three subviews once in the constructor so recycled rows reuse them.
     */
    private class ViewHolder{
        ImageView ctgImageView;
        TextView ctgTextView;
        DynamicLoadingLayout loadingLayout;

        public ViewHolder(View view){
            this.ctgImageView = (ImageView)view.findViewById(R.id.ctg_image);
            this.ctgTextView = (TextView)view.findViewById(R.id.ctg_text);
            this.loadingLayout = (DynamicLoadingLayout)view.findViewById(R.id.comp_dynamicview);
        }
    }
}
