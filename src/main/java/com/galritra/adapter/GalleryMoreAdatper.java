/*
 * Backs a list of device image paths shown four to a row, where row zero also holds a camera tile,
 * and tracks which images the user has picked. Selection is kept in three places that move
 * together: a sparse boolean array keyed by image index, the list of chosen paths shared with the
 * caller through setInit, and the checkbox state set on each bind. Every toggle ends in
 * onCheckedChanged, which redraws the preview link and the send button from the size of the path
 * list. After a camera shot, carmerGet shifts the saved indices and reflash reloads the list and
 * re-adds the paths for those indices.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.web.OrderImageBrowse;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.ScreenUtils;
import com.galritra.view.SquareCenterImageView;
import com.galritra.view.SquareCenterRelativeLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GalleryMoreAdatper extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Index-to-checked map for the current image list; only true entries stay, because unchecking
     * deletes the key. The second array is scratch space used by carmerGet.
     */
    SparseBooleanArray mSparseBooleanArray,cSparseBooleanArray;
    private HorizontalScrollView gallery_scroll;
    private Button Button1;
    private TextView photo_preview;
    /**
     * Indices that must be re-checked after the list is reloaded, filled by carmerGet and drained
     * by reflash or setCheckBox.
     */
    private List<Integer> checkInt = new ArrayList<Integer>();
    /**
     * Paths of the chosen images in the order picked. After setInit this is the caller's own list
     * object, so the caller sees every add and remove.
     */
    private List<String> pathList = new ArrayList<String>();
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Paths to mark as chosen the first time they are bound, filled by setTempMap; each entry is
     * removed as it is used so a later rebind does not add its path again.
     */
    Map<String, String> temp_map;
    /**
     * Target file of the latest camera shot, read back through getPath once the capture result
     * reaches the host Activity.
     */
    private String mPhotoPath = "";

    public void reflash(ArrayList<String> imageList) {
        // After carmerGet, pathList is emptied because it is rebuilt below from checkInt.
        // Without this clear, every path that stayed selected would be added twice.
        if (isFromCarmer) {
            isFromCarmer = false;
            pathList.clear();
        }

        // The new list replaces the old one before paths are re-added, so the saved indices refer
        // to the reloaded list; an index past its end, such as a shifted index equal to the new
        // size, is skipped.
        mList = imageList;
        for (int idx : checkInt) {
            if (idx < mList.size()) {
                pathList.add(mList.get(idx));
                onCheckedChanged(idx, true);
            }
        }
        // checkInt is emptied once used so later binds through setCheckBox do not add the same
        // paths again.
        checkInt.clear();
        notifyDataSetChanged();
    }
    public String getPath(){
        return mPhotoPath;
    }
    // 选中图片的最大数
    private int mImageCount = 10;

    private final int TO_CARMER = 1;
    private String imageLimit = "";
    ArrayList<String> mList;

    private DisplayImageOptions options;
    private final int TYPE_COUNT = 2;

    private final int TYPE_1 = 0;
    private final int TYPE_2 = 1;

    private ViewHolder holder1;
    private ViewHolder holder2;

    /**
     * Called from the constructor before the context is stored, so it must not touch mContext; the
     * list it creates is replaced right after by the caller's list.
     */
    protected void init() {
        cSparseBooleanArray = new SparseBooleanArray();
        mSparseBooleanArray = new SparseBooleanArray();
        mList = new ArrayList<String>();
        temp_map = new HashMap<String, String>();
        options = ImageOptionsBuilder.getInstance().getOconnectPdtOptions();
    }

    /**
     * Views of one row: four frame slots, each holding a square image and a checkbox;
     * relativeLayout is the camera tile and is looked up only for row zero.
     */
    private class ViewHolder {
        SquareCenterRelativeLayout relativeLayout;
        FrameLayout layout1, layout2, layout3, layout4;
        SquareCenterImageView imageView1, imageView2, imageView3, imageView4;
        CheckBox checkBox1, checkBox2, checkBox3, checkBox4;
    }

    /**
     * Takes the image paths for the grid; the selection limit, shared path list and controls
     * arrive later through setInit.
     */
    public GalleryMoreAdatper(Context context, ArrayList<String> imageList) {
        init();

        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = imageList;
        // Format string for the limit toast, filled with mImageCount in setImageClick.
        imageLimit = mContext.getString(R.string.gallery_image_limit);

    }

    /**
     * Loads the image at index i from local storage into the slot, asking the loader for a square
     * target a quarter of the screen width wide, which matches four slots per row.
     */
    private void imageLoading(int i, ImageView imageView1) {
        imageLoader.displayImage("file://" + mList.get(i), new ImageViewAware(imageView1),
                options,new ImageSize(ScreenUtils.getScreenWidth()/4,ScreenUtils.getScreenWidth()/4),
                new ImageAnimationListener(mContext),null);
    }

    /**
     * Restores a slot's checkbox for index i. The state comes first from the sparse array; a path
     * still waiting in temp_map or an index still in checkInt then forces it on and records the
     * path and the new state, each only once because the entry is removed as it is used.
     */
    private void setCheckBox(int i, CheckBox checkBox1) {
        checkBox1.setTag(i);
        checkBox1.setChecked(mSparseBooleanArray.get(i, false));
        if (temp_map.containsKey(mList.get(i))) {
            checkBox1.setChecked(true);
            pathList.add(mList.get(i));
            temp_map.remove(mList.get(i));
            onCheckedChanged(i, true);
        }

        if (checkInt.contains(i)) {
            checkInt.remove(Integer.valueOf(i));
            checkBox1.setChecked(true);
            if (isClearView)
                isClearView = false;
            pathList.add(mList.get(i));
            onCheckedChanged(i, true);
        }
    }

    /**
     * Builds a thumbnail view for the chosen image at index i, tagged with that index. Its close
     * button unchecks the given grid checkbox, drops the path and then calls onCheckedChanged, in
     * that order so the button count already reflects the removal.
     */
    public View addGalleyItem(final CheckBox checkBox, int i) {
        RelativeLayout layout = (RelativeLayout) mInflater.inflate(R.layout.gallery_item, null);
        layout.setTag(i);
        ImageView cuteImg = (ImageView) layout.findViewById(R.id.gallery_image);


        Button btn = (Button) layout.findViewById(R.id.close_btn);

        cuteImg.setImageBitmap(scalePictureBitmap(mList.get(i)));

        btn.setTag(i);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int num = (Integer) v.getTag();
                checkBox.setChecked(false);
                removeItem(num);
                onCheckedChanged(num, false);
            }

        });
        return layout;
    }

    /**
     * mList.get returns a String, so the remove(Object) overload is used and the first equal path
     * is dropped, not the element at position num; a path not in the list leaves it unchanged.
     */
    public void removeItem(int num) {
        pathList.remove(mList.get(num));
    }

    /**
     * Unchecks each index whose path matches any given path by comparing every pair. A path that
     * appears twice in mList is unchecked at both indices, while each match removes one entry from
     * pathList.
     */
    public void removeImg(String[] paths) {
        for (int i = 0; i < mList.size(); i++) {
            for (int j = 0; j < paths.length; j++) {

                if (paths[j].equals(mList.get(i))) {
                    removeItem(i);
                    onCheckedChanged(i, false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Tapping the picture runs the same toggle as the logic below; i and checkBox are captured per
     * bind, so a recycled view gets fresh values each time it is bound.
     */
    private void setImageClick(final int i, ImageView imageview, final CheckBox checkBox) {
        imageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setImageClick(i, checkBox);
            }
        });
    }

    /**
     * Toggles index i. Unchecking always goes through; checking is refused with a toast once
     * pathList already holds mImageCount paths, for example the eleventh pick when the limit is
     * ten.
     */
    private void setImageClick(int i, CheckBox checkBox) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
            pathList.remove(mList.get(i));
            // 按下当前位置的时候
            onCheckedChanged(i, false);

        } else {
            if (pathList.size() >= mImageCount) {
                String msg = String.format(imageLimit, mImageCount + "");
                StringsApp.getInstance().showToast(msg);
                return;
            } else {
                checkBox.setChecked(true);
                pathList.add(mList.get(i));
                onCheckedChanged(i, true);

            }
        }
    }

    /**
     * Must run before any selection change, since onCheckedChanged writes to the button and
     * preview view stored here. The path list is kept by reference and the caller's map is emptied
     * by setTempMap.
     */
    public void setInit(int mImageCount, List<String> pathlist, Button btn, Map<String, String> map,
                        TextView photo_preview) {
        this.mImageCount = mImageCount;
        this.pathList = pathlist;
        this.Button1 = btn;
        this.photo_preview = photo_preview;
        setTempMap(map);

        notifyDataSetChanged();
    }

    /**
     * Copies the caller's map into temp_map with key and value swapped, so the map's values are
     * taken as the paths to pre-select; string concatenation turns a null key or value into the
     * text null. The source map is then cleared.
     */
    public void setTempMap(Map<String, String> map) {
        if (map != null) {
            // 遍历map中的键
            Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                temp_map.put(entry.getValue() + "", entry.getKey() + "");

            }
            map.clear();
        }
    }

    /**
     * Rows needed for four images each, rounded up: 11 images give 2.75 and so 3 rows. An empty
     * list still yields one row so the camera tile stays visible.
     */
    @Override
    public int getCount() {
        double i = (double) mList.size() / 4.0;
        int count = (int) Math.ceil(i);

        if (count == 0)
            count = 1;

        return count;

    }

    /**
     * No item object is exposed; rows are bound by position alone.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row zero uses the layout with the camera tile and every other row the plain four-slot
     * layout; with two view types the list recycles a view only into a row of the same type, so
     * the holder read from its tag matches.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_1 : TYPE_2;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }
    /**
     * Names the photo after the current time to the second, with an IMG prefix and a jpg
     * extension.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    /**
     * Inflates or reuses the row view for its type, then binds up to four images starting at index
     * position times four and hides the slots that have no image.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    holder1 = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.gallery_new_item, null);

                    holder1.relativeLayout = (SquareCenterRelativeLayout) convertView
                            .findViewById(R.id.btn_iamge);
                    holder1.layout1 = (FrameLayout) convertView.findViewById(R.id.a);
                    holder1.layout2 = (FrameLayout) convertView.findViewById(R.id.b);
                    holder1.layout3 = (FrameLayout) convertView.findViewById(R.id.c);
                    holder1.layout4 = (FrameLayout) convertView.findViewById(R.id.d);

                    holder1.checkBox1 = (CheckBox) holder1.layout1.findViewById(R.id.checkBox1);
                    holder1.checkBox2 = (CheckBox) holder1.layout2.findViewById(R.id.checkBox1);
                    holder1.checkBox3 = (CheckBox) holder1.layout3.findViewById(R.id.checkBox1);
                    holder1.checkBox4 = (CheckBox) holder1.layout4.findViewById(R.id.checkBox1);

                    holder1.imageView1 = (SquareCenterImageView) holder1.layout1
                            .findViewById(R.id.imageView1);
                    holder1.imageView2 = (SquareCenterImageView) holder1.layout2
                            .findViewById(R.id.imageView1);
                    holder1.imageView3 = (SquareCenterImageView) holder1.layout3
                            .findViewById(R.id.imageView1);
                    holder1.imageView4 = (SquareCenterImageView) holder1.layout4
                            .findViewById(R.id.imageView1);


                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    holder2 = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.gallery_more_sec_item, null);

                    holder2.layout1 = (FrameLayout) convertView.findViewById(R.id.a);
                    holder2.layout2 = (FrameLayout) convertView.findViewById(R.id.b);
                    holder2.layout3 = (FrameLayout) convertView.findViewById(R.id.c);
                    holder2.layout4 = (FrameLayout) convertView.findViewById(R.id.d);

                    holder2.checkBox1 = (CheckBox) holder2.layout1.findViewById(R.id.checkBox1);
                    holder2.checkBox2 = (CheckBox) holder2.layout2.findViewById(R.id.checkBox1);
                    holder2.checkBox3 = (CheckBox) holder2.layout3.findViewById(R.id.checkBox1);
                    holder2.checkBox4 = (CheckBox) holder2.layout4.findViewById(R.id.checkBox1);

                    holder2.imageView1 = (SquareCenterImageView) holder2.layout1
                            .findViewById(R.id.imageView1);
                    holder2.imageView2 = (SquareCenterImageView) holder2.layout2
                            .findViewById(R.id.imageView1);
                    holder2.imageView3 = (SquareCenterImageView) holder2.layout3
                            .findViewById(R.id.imageView1);
                    holder2.imageView4 = (SquareCenterImageView) holder2.layout4
                            .findViewById(R.id.imageView1);

                    convertView.setTag(holder2);
                    break;
            }

        } else {
            switch (type) {
                case TYPE_1:
                    holder1 = (ViewHolder) convertView.getTag();
                    break;

                case TYPE_2:
                    holder2 = (ViewHolder) convertView.getTag();
                    break;

            }
        }

        switch (type) {
            case TYPE_1:
                // Camera tile: builds a timestamped file at the root of external storage, creates
                // it if absent and asks the camera app to write into it through the output extra.
                // The context must be an Activity, which receives the result with request code 1
                // and can read the path through getPath.
                holder1.relativeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mPhotoPath = Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath() + "/" + getPhotoFileName();

                        File mPhotoFile = new File(mPhotoPath);
                        // If the file already exists, as when two shots fall in the same second,
                        // it is reused; a failure to create it is only printed and the camera is
                        // still started.
                        if (!mPhotoFile.exists()) {
                            try {
                                mPhotoFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }
                        intent.putExtra("output", Uri.fromFile(mPhotoFile));
                        ((Activity) mContext).startActivityForResult(intent, 1);
                    }
                });
                // All slots are made visible first because a recycled row may still have slots
                // hidden by an earlier bind with fewer images.
                holder1.relativeLayout.setVisibility(View.VISIBLE);
                holder1.layout1.setVisibility(View.VISIBLE);
                holder1.layout2.setVisibility(View.VISIBLE);
                holder1.layout3.setVisibility(View.VISIBLE);
                holder1.layout4.setVisibility(View.VISIBLE);

                // Row zero shows at most the first four images; with 2 images, indices 0 and 1 are
                // bound and slots three and four are hidden.
                if (mList.size() == 0) {
                    holder1.layout1.setVisibility(View.INVISIBLE);
                    holder1.layout2.setVisibility(View.INVISIBLE);
                    holder1.layout3.setVisibility(View.INVISIBLE);
                    holder1.layout4.setVisibility(View.INVISIBLE);
                } else if (mList.size() == 1) {
                    bindItem(0, holder1.imageView1, holder1.checkBox1);
                    holder1.layout2.setVisibility(View.INVISIBLE);
                    holder1.layout3.setVisibility(View.INVISIBLE);
                    holder1.layout4.setVisibility(View.INVISIBLE);
                } else if (mList.size() == 2) {
                    bindItem(0, holder1.imageView1, holder1.checkBox1);
                    bindItem(1, holder1.imageView2, holder1.checkBox2);
                    holder1.layout3.setVisibility(View.INVISIBLE);
                    holder1.layout4.setVisibility(View.INVISIBLE);
                } else if (mList.size() == 3) {
                    bindItem(0, holder1.imageView1, holder1.checkBox1);
                    bindItem(1, holder1.imageView2, holder1.checkBox2);
                    bindItem(2, holder1.imageView3, holder1.checkBox3);
                    holder1.layout4.setVisibility(View.INVISIBLE);
                } else {
                    bindItem(0, holder1.imageView1, holder1.checkBox1);
                    bindItem(1, holder1.imageView2, holder1.checkBox2);
                    bindItem(2, holder1.imageView3, holder1.checkBox3);
                    bindItem(3, holder1.imageView4, holder1.checkBox4);
                }

                break;

            case TYPE_2:
                // Index of the first image in this row, for example 12 for row 3.
                final int firstIndex = position * 4;

                // The last row may be partly filled. For example, with 11 images the last row is
                // position 2, firstIndex is 8, and firstIndex + 2 == 10 is the last index, so the third slot is
                // bound and the fourth hidden.
                holder2.layout1.setVisibility(View.VISIBLE);
                holder2.layout2.setVisibility(View.VISIBLE);
                holder2.layout3.setVisibility(View.VISIBLE);
                holder2.layout4.setVisibility(View.VISIBLE);
                // Only the last row can be partly filled, so only it checks where the list ends;
                // earlier rows always have four images because getCount rounds up.
                if (position == getCount() - 1) {
                    if (firstIndex == mList.size() - 1) {
                        bindItem(firstIndex, holder2.imageView1, holder2.checkBox1);
                        holder2.layout2.setVisibility(View.INVISIBLE);
                        holder2.layout3.setVisibility(View.INVISIBLE);
                        holder2.layout4.setVisibility(View.INVISIBLE);
                    } else {
                        bindItem(firstIndex, holder2.imageView1, holder2.checkBox1);

                        if (firstIndex + 1 == mList.size() - 1) {
                            bindItem(firstIndex + 1, holder2.imageView2, holder2.checkBox2);
                            holder2.layout3.setVisibility(View.INVISIBLE);
                            holder2.layout4.setVisibility(View.INVISIBLE);
                        } else {
                            bindItem(firstIndex + 1, holder2.imageView2, holder2.checkBox2);
                            if (firstIndex + 2 == mList.size() - 1) {
                                bindItem(firstIndex + 2, holder2.imageView3, holder2.checkBox3);
                                holder2.layout4.setVisibility(View.INVISIBLE);
                            } else {

                                bindItem(firstIndex + 2, holder2.imageView3, holder2.checkBox3);
                                bindItem(firstIndex + 3, holder2.imageView4, holder2.checkBox4);
                            }
                        }
                    }
                } else {
                    holder2.layout1.setVisibility(View.VISIBLE);
                    holder2.layout2.setVisibility(View.VISIBLE);
                    holder2.layout3.setVisibility(View.VISIBLE);
                    holder2.layout4.setVisibility(View.VISIBLE);
                    bindItem(firstIndex, holder2.imageView1, holder2.checkBox1);
                    bindItem(firstIndex + 1, holder2.imageView2, holder2.checkBox2);
                    bindItem(firstIndex + 2, holder2.imageView3, holder2.checkBox3);
                    bindItem(firstIndex + 3, holder2.imageView4, holder2.checkBox4);
                }

                break;
        }

        return convertView;
    }

    /**
     * Binds one slot in a fixed order: image load, checkbox state, then the click handler.
     */
    private void bindItem(int i, ImageView imageView, CheckBox checkBox) {
        imageLoading(i, imageView);
        setCheckBox(i, checkBox);
        setImageClick(i, imageView, checkBox);
    }

    /**
     * Records the new state for index i, deleting the key on uncheck so only checked indices stay
     * in the array. The preview and send controls are then redrawn from pathList, so callers
     * change pathList first; with 3 paths the button shows the send label followed by (3).
     */
    public void onCheckedChanged(int i, boolean ischecked) {

        mSparseBooleanArray.put(i, ischecked);
        if (ischecked) {
            mSparseBooleanArray.put(i, ischecked);
        } else {
            mSparseBooleanArray.delete(i);
        }

        if (pathList.size() > 0) {
            photo_preview.setEnabled(true);
            photo_preview.setTextColor(mContext.getResources().getColor(R.color.light_red));
            Button1.setEnabled(true);
            Button1.setText(mContext.getResources().getString(R.string.send) + "("
                    + pathList.size() + ")");
            Button1.setBackgroundResource(R.drawable.login_o2o_submit_btn_bg_round);
            Button1.setTextColor(mContext.getResources().getColor(R.color.white));
            // Opens the browser activity with an array of the chosen paths built at click time,
            // starting at the first; its result goes back to the host Activity with request code
            // 101.
            photo_preview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent_bro = new Intent(mContext,
                            OrderImageBrowse.class);
                    intent_bro.putExtra("imgurls",
                            pathList.toArray(new String[pathList.size()]));
                    intent_bro.putExtra("CurrentItem", 0);
                    ((Activity) mContext).startActivityForResult(intent_bro, 101);
                }
            });
        } else {
            // With nothing chosen both controls are disabled and greyed, and the button label
            // drops the count.
            photo_preview.setTextColor(mContext.getResources().getColor(R.color.gray));
            photo_preview.setEnabled(false);
            Button1.setEnabled(false);
            Button1.setTextColor(mContext.getResources().getColor(R.color.gray));
            Button1.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.backgroud_color));

            Button1.setText(mContext.getResources().getString(R.string.send));
        }
    }

    // 拍照判断
    private boolean isFromCarmer = false;
    private boolean isClearView = false;

    /**
     * Called before the list is reloaded after a camera shot. Each checked index moves up by one
     * and index 0 is checked, which fits a list where the new photo sits at position 0. For
     * example, checked {0, 3} becomes {1, 4} plus {0}. The indices also go into checkInt so
     * reflash re-adds their paths when the list is reloaded.
     */
    public void carmerGet() {
        isFromCarmer = true;
        isClearView = true;
        checkInt.clear();
        cSparseBooleanArray.clear();
        boolean isChecked = true;
        int key;
        // Keys are copied to the scratch array before shifting, because writing key + 1 into the
        // array being read would move entries under the loop; all values are true since unchecked
        // keys are deleted.
        for (int i = 0; i < mSparseBooleanArray.size(); i++) {
            key = mSparseBooleanArray.keyAt(i);
            cSparseBooleanArray.put(key, isChecked);
        }
        mSparseBooleanArray.clear();

        for (int i = 0; i < cSparseBooleanArray.size(); i++) {
            key = cSparseBooleanArray.keyAt(i);
            mSparseBooleanArray.put(key + 1, isChecked);
            checkInt.add(key + 1);
        }

        // The new photo at index 0 is pre-checked only while there is room: with a limit of 10 and
        // 10 shifted entries it stays unchecked.
        if (mSparseBooleanArray.size() < mImageCount) {
            mSparseBooleanArray.put(0, isChecked);
            checkInt.add(0);
        }

    }

    // 设置图片的毕缩放
    public Bitmap scalePictureBitmap(String path) {
        // Decodes the file at reduced size so its longer side ends at most 1024 pixels. A 3000 by
        // 2000 image gets inSampleSize 3000 / 1024 = 2, decodes near 1500 by 1000, then scales by
        // 1024 / 1500 to 1024 by 682.
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            // This first pass only fills outWidth and outHeight in opt; no pixels are decoded.
            bitmap = BitmapFactory.decodeFile(path, opt);
            int picWidth = opt.outWidth;
            int picHeight = opt.outHeight;
            // Integer division truncates, so an image under twice the limit, such as 2000 pixels
            // wide, keeps sample size 1 and is reduced only by the scaling step below.
            opt.inSampleSize = 1;
            int width = 1024;
            if (picWidth > picHeight) {
                if (picWidth > width) {
                    opt.inSampleSize = picWidth / width;
                }
            } else {
                if (picHeight > width) {
                    opt.inSampleSize = picHeight / width;
                }
            }
            opt.inJustDecodeBounds = false;
            // 这里一定要将其设置回false，因为之前我们将其设置成了true
            bitmap = BitmapFactory.decodeFile(path, opt);

            // If the file cannot be decoded, bitmap is null here, the call throws, the exception
            // is caught and null is returned.
            int afterwidth = bitmap.getWidth();
            int afterheight = bitmap.getHeight();
            float con = 1;
            int i = (afterheight > afterwidth) ? afterheight : afterwidth;
            if (i > width) {
                con = (float) width / i;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (afterwidth * con),
                    (int) (afterheight * con), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
