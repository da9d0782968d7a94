/*
 * Shows picked local photo paths in a grid followed by an add cell, so the user can append photos
 * from a gallery picker, delete one, or pass them all to an image-browsing helper. The inner
 * adapter owns the path list, the limit and a position-to-image-view map, and the outer view
 * refreshes the grid after each change it forwards. Tapping the add cell starts the picker with
 * request code 1000, and the picked paths are added only when that result reaches
 * onActivityResult.
 */
package com.galritra.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterImageView;
import com.galritra.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class AddPhotoView extends MyGridView {

    private AddPhotoAdapter mAddPhotoAdapter;

    public AddPhotoView(Context context) {
        super(context);
        init();
    }

    public AddPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mAddPhotoAdapter = new AddPhotoAdapter();
        setAdapter(mAddPhotoAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item marks the trailing add cell, and the picker is told how many slots
                // remain: a limit of 9 with 3 photos asks for at most 6.
                if (mAddPhotoAdapter.getItem(position) == null) {
                    Intent intent = new Intent(parent.getContext(), GalleryMoreActivity.class);
                    intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", mAddPhotoAdapter.getMaxPhotoCount() - mAddPhotoAdapter.getPhotos().size());
                    intent.putExtra("flag", "returnpath");
                    ((Activity)parent.getContext()).startActivityForResult(intent, 1000);
                } else {
                    // Hands the helper the full path list, the image views recorded while binding,
                    // and the tapped position.
                    GalritraCenter.getInstance().helper.toBrowseViewpagerImageActivity(parent.getContext(), mAddPhotoAdapter.getPhotos(), mAddPhotoAdapter.mPhotoViews, position);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled picks are ignored, and the returned "pathlist" paths
        // go after the existing ones.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            addPhotos(data.getStringArrayListExtra("pathlist"));
        }
    }

    /**
     * The grid refreshes at once because the limit decides whether the add cell is shown.
     */
    public void setMaxPhotoCount(int maxPhotoCount) {
        mAddPhotoAdapter.setMaxPhotoCount(maxPhotoCount);
        mAddPhotoAdapter.notifyDataSetChanged();
    }

    public void addPhotos(List<String> photos) {
        mAddPhotoAdapter.addPhotos(photos);
        mAddPhotoAdapter.notifyDataSetChanged();
    }

    public List<String> getPhotos() {
        return mAddPhotoAdapter.getPhotos();
    }

    private class AddPhotoAdapter extends BaseAdapter {

        private ImageLoader mImageLoader = ImageLoader.getInstance();
        private DisplayImageOptions mOptions = ImageOptionsBuilder.getInstance().getNomalOptions();
        private List<String> mPhotos = new ArrayList<String>();
        private SparseArray<ImageView> mPhotoViews = new SparseArray<ImageView>();
        private int mMaxPhotoCount = 9;

        private void setMaxPhotoCount(int maxPhotoCount) {
            mMaxPhotoCount = maxPhotoCount;
        }

        private void addPhotos(List<String> photos) {
            mPhotos.addAll(photos);
        }

        private int getMaxPhotoCount() {
            return mMaxPhotoCount;
        }

        private List<String> getPhotos() {
            return mPhotos;
        }

        @Override
        public int getCount() {
            // With a limit of 9, three photos give 4 cells, the fourth being the add cell, while
            // nine photos give 9 cells and no add cell.
            return mPhotos == null ? 1 : mPhotos.size() == mMaxPhotoCount ? mPhotos.size() : mPhotos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the list map to null, which the click handler reads as the add cell.
            return position < mPhotos.size() ? mPhotos.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so the image, the delete button's visibility and its listener
            // are all set again on every bind below.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_photo_item, parent, false);
            }
            final SquareCenterImageView iv_photo = (SquareCenterImageView) convertView.findViewById(R.id.iv_photo);
            Button btn_delete_photo = (Button) convertView.findViewById(R.id.btn_delete_photo);
            if (position < mPhotos.size()) {
                mImageLoader.displayImage("file://" + mPhotos.get(position), iv_photo, mOptions);
                btn_delete_photo.setVisibility(View.VISIBLE);
            } else {
                // trailing "add photo" placeholder cell
                mImageLoader.displayImage("drawable://" + R.drawable.jaitu, iv_photo, mOptions);
                btn_delete_photo.setVisibility(View.INVISIBLE);
            }
            // Keeps the view last bound at each position for the browse helper, and rebinding
            // overwrites entries rather than clearing them.
            mPhotoViews.put(position, iv_photo);
            btn_delete_photo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the path at the position captured when this cell was bound, then
                    // refreshes so later photos and the add cell move up.
                    mPhotos.remove(position);
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

    }

}
