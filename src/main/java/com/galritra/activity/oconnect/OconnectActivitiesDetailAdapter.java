/*
 * Binds OconnectEntity items into recycled rows showing an avatar, a name, a time and a content
 * text, reusing views through a HoldView kept in the tag. The avatar is loaded with displayImage,
 * using options that show avatar_default while loading, for an empty URL and on failure, and that
 * cache in memory and on disk. The avatar's setShowRZ flag is on only when the entry's auth status
 * is "2" and the shared helper does not report its id as a system user. setData only swaps the
 * list, so the caller must refresh the view.
 */
package com.galritra.activity.oconnect;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.widget.CircleImageView;

import java.util.List;

public class OconnectActivitiesDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Stays null until setData is called, and getCount reports 0 until then.
     */
    private List<OconnectEntity> list;

    public OconnectActivitiesDetailAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.avatar_default)
                .showImageOnFail(R.drawable.avatar_default).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(R.drawable.avatar_default).build();
    }

    public void setData(List<OconnectEntity> data) {
        this.list = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
            convertView = inflater.inflate(R.layout.show_oconnect_activities_detail_listview_item, null);
            hv.oconnect_act_det_avatar = (CircleImageView) convertView.findViewById(R.id.oconnect_act_det_avatar);
            hv.oconnect_act_det_avatar_name = (TextView) convertView.findViewById(R.id.oconnect_act_det_avatar_name);
            hv.oconnect_act_det_avatar_data = (TextView) convertView.findViewById(R.id.oconnect_act_det_avatar_data);
            hv.oconnect_act_det_avatar_text = (TextView) convertView.findViewById(R.id.oconnect_act_det_avatar_text);
            convertView.setTag(hv);
        } else {
            hv = (HoldView) convertView.getTag();
        }

        OconnectEntity entity = list.get(position);
        // displayImage binds the load to this view and applies the placeholder from options, so no
        // position tag is needed here.
        imageLoader.displayImage(entity.getOconnect_url(), hv.oconnect_act_det_avatar, options);
        // Both branches set the flag, so a recycled row never keeps the previous entry's value.
        // getAuthStatus must not return null.
        if (entity.getAuthStatus().equals("2") && !GalritraCenter.getInstance().helper.isSystemUser(entity.getOconnect_id())) {
            hv.oconnect_act_det_avatar.setShowRZ(true);
        } else {
            hv.oconnect_act_det_avatar.setShowRZ(false);
        }
        // The entry's title fills the name view, and its open time fills the data view.
        hv.oconnect_act_det_avatar_name.setText(entity.getOconnect_Title());
        hv.oconnect_act_det_avatar_data.setText(entity.getOconnect_opentime());
        hv.oconnect_act_det_avatar_text.setText(entity
                .getOconnect_content());

        return convertView;
    }

    /**
     * Holds the row's child views so findViewById runs only when a row is first inflated.
     */
    class HoldView {
        private CircleImageView oconnect_act_det_avatar;
        private TextView oconnect_act_det_avatar_name;
        private TextView oconnect_act_det_avatar_data;
        private TextView oconnect_act_det_avatar_text;
    }
}
