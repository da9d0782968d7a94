/*
 * Shows recommended halls in a recycler list, binding each Hall's background image, address and
 * distance into recommend_hall_item. One listener per row serves two targets. A tap on the row
 * opens the hall's detail screen, and a tap on the address starts navigation to the hall.
 */
package com.galritra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Hall;
import com.galritra.hall.HallDetailActivity;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;
import java.util.Locale;

public class CommSelectComAdapter extends BaseQuickAdapter<Hall> {
    private Context context;

    public CommSelectComAdapter(Context context, List<Hall> comInfos) {
        super(R.layout.recommend_hall_item, comInfos);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, final Hall hall) {
        ImageView iv_hall_image = helper.getView(R.id.iv_hall_image);
        TextView tv_hall_address = helper.getView(R.id.tv_hall_address);
        TextView tv_hall_distance = helper.getView(R.id.tv_hall_distance);

        ImageLoader.getInstance().displayImage(hall.backgroundImg,
                iv_hall_image,
                ImageOptionsBuilder.getInstance().getRecommendOptions());
        tv_hall_address.setText(hall.address);
        // %f prints six decimals, so a distance of 1.5 reads "1.500000km". The default locale may
        // use a comma as the decimal separator.
        tv_hall_distance.setText(String.format(Locale.getDefault(), "%fkm", hall.distance));

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // This case matches only when the item's root view has the ll_hall_item id,
                    // because the listener is also attached to helper.convertView.
                    case R.id.ll_hall_item:
                        // The hall id is passed under the "hall_id" extra.
                        context.startActivity(new Intent(v.getContext(), HallDetailActivity.class)
                                .putExtra("hall_id", hall.id));
                        break;
                    case R.id.tv_hall_address:
                        GalritraCenter.getInstance().helper
                                .navigate(v.getContext(), hall);
                        break;
                }
            }
        };

        tv_hall_address.setOnClickListener(onClickListener);
        helper.convertView.setOnClickListener(onClickListener);
    }
}
