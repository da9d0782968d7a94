/*
 * Feeds a grid of up to six image cells. Each cell loads its URL through Universal Image Loader
 * and has a delete button. An add tile follows the images while fewer than six exist. Delete taps
 * are passed back to the hosting activity by index, and the activity may update the list through
 * setImages, which notifies the adapter to redraw.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.CompanyImagesActivity;
import com.galritra.activity.specimen.center.SpecimenProveDataActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterRelativeLayout;
import com.galritra.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class ComImageAdapter extends BaseAdapter {
    private List<String> images = new ArrayList<String>();
    private Context context;
    private DisplayImageOptions options;
    private LayoutInflater inflater;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private TreeSet mSeparatorsSet = new TreeSet();
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private ViewHolder holder = null;

    public ComImageAdapter(Context context,List<String> images){
        this.context=context;
        this.images=images;
        inflater = LayoutInflater.from(context);
        options = ImageOptionsBuilder.getInstance().getNomalOptions();
    }

    /**
     * Replaces the list and redraws at once.
     */
    public void setImages(List<String> images){
        this.images=images;
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return mSeparatorsSet.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    public List<String> getImages(){
        return this.images;
    }

    @Override
    public int getCount() {
        // With fewer than six images there is one extra cell for the add tile. With six or more,
        // the count is capped at six and there is no add tile. For example, 3 images give 4 cells,
        // the last being the add tile, and 8 images give 6 cells showing the first six.
        return  images.size()<6 ? images.size()+1:6;
    }

    @Override
    public Object getItem(int i) {
        return images.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions shifted by one.
        return i+1;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            holder=new ViewHolder();
            view = inflater.inflate(R.layout.image_item_layout, null) ;
            holder.image=(AsyncImageView)view.findViewById(R.id.env_image);
            holder.firstLayout = (SquareCenterRelativeLayout)view.findViewById(R.id.first_item);
            holder.lastLayout = (SquareCenterRelativeLayout)view.findViewById(R.id.last_item);
            holder.delet=(ImageView)view.findViewById(R.id.delet);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        // The last cell becomes the add tile only while the list holds fewer than six images. For
        // that cell no image is loaded and no listeners are set.
        if(i==getCount()-1&&images.size()<6){
            holder.lastLayout.setVisibility(View.GONE);
            holder.firstLayout.setVisibility(View.VISIBLE);

        }else{
            holder.firstLayout.setVisibility(View.GONE);
            holder.lastLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(images.get(i),holder.image, options);
            // Captured so the image viewer can use the tapped cell as its source view.
            final View finalView = view;
            holder.lastLayout.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The context is cast to Activity, so this adapter must be built with an
                    // Activity context.
                    GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity)context, images.get(i), finalView);
                }});

            holder.delet.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Only the two listed host activities receive the removal, and any other
                    // context ignores the tap. Here i is a position in images, which works because
                    // image cells come before the add tile.
                    if(context instanceof CompanyImagesActivity){
                        ((CompanyImagesActivity)context).remvoeImage(i);
                    }else if(context instanceof SpecimenProveDataActivity){
                        ((SpecimenProveDataActivity)context).remvoeImage(i);
                    }
                }});
        }
        return view;
    }

    public class ViewHolder{
        AsyncImageView image;
        ImageView delet;
        SquareCenterRelativeLayout firstLayout;
        SquareCenterRelativeLayout lastLayout;
    }
}
