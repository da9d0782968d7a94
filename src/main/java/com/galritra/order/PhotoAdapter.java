/*
 * Shows a list of image URLs as square, centre-cropped image views, loading each through the
 * shared image loader with the common display options. Views bound inside a MyGridView are also
 * recorded by position in a SparseArray, which getPhotoViews returns next to the backing list.
 */
package com.galritra.order;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterImageView;
import com.galritra.widget.MyGridView;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    /** 数据源 */
    private List<String> mPhotos;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;
    private SparseArray<ImageView> mPhotoViews;

    public PhotoAdapter(List<String> photos) {
        mImageLoader = ImageLoader.getInstance();
        mOptions = ImageOptionsBuilder.getInstance().getNomalOptions();
        mPhotoViews = new SparseArray<>();
        mPhotos = photos;
    }

    public SparseArray<ImageView> getPhotoViews() {
        return mPhotoViews;
    }

    public List<String> getPhotos() {
        return mPhotos;
    }

    @Override
    public int getCount() {
        return mPhotos == null ? 0 : mPhotos.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing. Negative positions are not
        // checked.
        return position < mPhotos.size() ? mPhotos.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = new SquareCenterImageView(parent.getContext());
            ((SquareCenterImageView) convertView).setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Called on every bind, so a recycled view is pointed at this position's URL.
        mImageLoader.displayImage(mPhotos.get(position), (ImageView) convertView, mOptions);

        if (parent instanceof MyGridView) {
            // Recorded only for MyGridView parents. A later bind at the same position overwrites
            // the entry, and a recycled view can end up stored under several positions.
            mPhotoViews.put(position, (SquareCenterImageView) convertView);
        }

        return convertView;
    }
}
