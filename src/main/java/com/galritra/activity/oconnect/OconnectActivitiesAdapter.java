/*
 * Binds OconnectEntity items into recycled rows of an AdapterView: image, title, two time fields,
 * address, count and state text. Rows are reused through a HoldView kept in the view's tag. Images
 * are fetched with loadImage rather than shown directly, so that when the bitmap arrives the view
 * can be sized to item_width with a height that keeps the bitmap's aspect ratio. Loads can finish
 * after a row has been recycled, so each image view is tagged with its position, and the callback
 * applies a bitmap only while that position still holds the same URL. setData only swaps the list,
 * so the caller must refresh the view.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galritra.R;

import java.util.List;

public class OconnectActivitiesAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<OconnectEntity> list;
    /**
     * Target image width in pixels, and the base from which each image's height is scaled.
     */
    private int item_width;

    public OconnectActivitiesAdapter(Context context, int width) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.bg_02)
                .showImageOnFail(R.drawable.bg_02).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.bg_02).build();
        item_width = width;
    }

    public void setData(List<OconnectEntity> data) {
        // Keeps the caller's list itself, so the rows reflect it only after the adapter is
        // notified.
        this.list = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, which avoids calls to getItem or getView before setData.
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
    public View getView(int position, View convertView, ViewGroup parent) {
        HoldView hv = null;
        if (convertView == null) {
            hv = new HoldView();
            // Inflated without a parent, so the item layout's root layout attributes are not
            // applied.
            convertView = inflater.inflate(R.layout.show_oconnect_activities_listview_item, null);
            hv.oconnect_act_item_img = (ImageView) convertView.findViewById(R.id.oconnect_act_item_img);
            hv.oconnect_act_item_title = (TextView) convertView.findViewById(R.id.oconnect_act_item_title);
            hv.oconnect_act_item_jbtime = (TextView) convertView.findViewById(R.id.oconnect_act_item_jbtime);
            hv.oconnect_act_item_bmtime = (TextView) convertView.findViewById(R.id.oconnect_act_item_bmtime);
            hv.oconnect_act_item_addres = (TextView) convertView.findViewById(R.id.oconnect_act_item_addres);
            hv.oconnect_act_item_num = (TextView) convertView.findViewById(R.id.oconnect_act_item_num);
            hv.oconnect_act_item_state = (TextView) convertView.findViewById(R.id.oconnect_act_item_state);
            hv.oconnect_act_2 = (LinearLayout) convertView.findViewById(R.id.oconnect_act_2);
            convertView.setTag(hv);
        } else {
            hv = (HoldView) convertView.getTag();
        }

        OconnectEntity entity = list.get(position);
        // Records which position this view now shows, for the check made when the image finishes
        // loading.
        hv.oconnect_act_item_img.setTag(position);
        // Resets to the placeholder so a recycled row does not show the previous entry's image
        // while the new one loads.
        hv.oconnect_act_item_img.setImageResource(R.drawable.bg_02);
        setImageLoader(entity.getOconnect_url(), hv.oconnect_act_item_img);
        hv.oconnect_act_item_title.setText(entity.getOconnect_Title());
        hv.oconnect_act_item_jbtime.setText(entity.getOconnect_jbtime());
        hv.oconnect_act_item_bmtime.setText(entity.getOconnect_bmtime());
        hv.oconnect_act_item_addres.setText(entity.getOconnect_addres());
        hv.oconnect_act_item_num.setText(entity.getOconnect_num());
        hv.oconnect_act_item_state.setText(entity.getOconnect_state());

        // A state tag of "2" gets the gray background and any other value gets red. The tag must
        // not be null.
        if (entity.getOconnect_state_tag().equals("2")) {
            hv.oconnect_act_2.setBackgroundResource(R.drawable.act_bg_gray);
        } else {
            hv.oconnect_act_2.setBackgroundResource(R.drawable.act_bg_red);
        }

        return convertView;
    }

    private void setImageLoader(final String url, final ImageView item_img) {

        // loadImage only fetches the bitmap. Nothing changes on screen until onLoadingComplete,
        // and on failure or cancel the placeholder stays.
        imageLoader.loadImage(url, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                // Only apply the bitmap if the view still shows the item this URL was loaded for
                int pos = (Integer) item_img.getTag();
                // The size check covers a list that was replaced by a shorter one, and the URL
                // check covers a row that was reused for a different entry.
                if (list != null && pos < list.size()
                        && list.get(pos).getOconnect_url().equals(url)) {
                    // These are RelativeLayout params, so the image must sit directly inside a
                    // RelativeLayout in the row layout.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // Example: with item_width 720 and a 360×240 bitmap, the scale is 2.0 and the
                    // height is 480. Casting to double avoids integer division, which would give 0
                    // for any bitmap wider than item_width.
                    double scale = item_width / (double) loadedImage.getWidth();
                    params.height = (int) (loadedImage.getHeight() * scale);
                    // These margins are 5 raw pixels on every side, not dp.
                    params.setMargins(5, 5, 5, 5);
                    item_img.setLayoutParams(params);
                    item_img.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    class HoldView {
        public ImageView oconnect_act_item_img;
        public TextView oconnect_act_item_title;
        public TextView oconnect_act_item_jbtime;
        public TextView oconnect_act_item_bmtime;
        public TextView oconnect_act_item_addres;
        public TextView oconnect_act_item_num;
        public TextView oconnect_act_item_state;
        public LinearLayout oconnect_act_2;
    }
}
