/*
 * Shows user avatars for a sample's detail page, with the same image string also set as the row
 * text. The list is capped at five rows.
 */
package com.galritra.adapter.sample;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.sample.SampleDetail;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class SampleDetailImgAdapter extends VelocityQuickAdapter<SampleDetail.UserInfoEntity> {


    public SampleDetailImgAdapter(Context context, List<SampleDetail.UserInfoEntity> datas) {
        super(context, R.layout.sample_detail_img_item, datas);
    }

    @Override
    public <T> void convert(VelocityBaseAdapter.ViewHolder helper, T entity, int position) {
        ImageView image = (ImageView) helper.findViewById(R.id.sample_detail_img_header);
        TextView text = (TextView) helper.findViewById(R.id.sample_detail_img_text);
        // convert is generic, so the entity is cast to the type this adapter was built with.
        SampleDetail.UserInfoEntity item = (SampleDetail.UserInfoEntity) entity;
        ImageLoader.getInstance().displayImage(item.faceImg, image, ImageOptionsBuilder.getInstance().getUserOptions());
        text.setText(item.faceImg);
    }

    @Override
    public int getCount() {
        // With no data list it returns the parent's count. With more than five items it returns 5,
        // so 8 items show 5 rows; otherwise it returns the parent's count.
        return datas == null ? super.getCount() : datas.size() > 5 ? 5 : super.getCount();
    }
}
