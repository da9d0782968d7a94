/*
 * Lists the user's own samples. Each row shows the name, a struck-through price, an image and a
 * red status label, and status decides which action buttons appear. Status 1 shows a cancel button
 * that calls OnItemCancle, which does nothing in this class. Status 2 shows detail and share
 * actions: detail opens the sample's detail screen, and share passes a link built from the sample
 * id and the current language. Status 3 shows only its status text.
 */
package com.galritra.adapter.sample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.specimen.center.SpecimenDetailActivity;
import com.galritra.adapter.MyBaseAdatper;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.sample.SampleManager;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.ImageOptionsBuilder;

import java.text.DecimalFormat;

public class SampleManagerAdapter extends MyBaseAdatper<SampleManager.MySampleInfoEntity> {
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 0;
    private static final int TYPE_COUNT = 2;

    public SampleManagerAdapter(Context c) {
        super(c);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 and odd positions give 1. Both cases inflate sample_item_1_send.
        return position % 2;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // item is a field of the base adapter, overwritten on every call.
        item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            switch (type) {
                case TYPE_2:
                    convertView = inflater.inflate(R.layout.sample_item_1_send, null);
                    break;
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.sample_item_1_send, null);
                    break;
                default:
                    break;
            }
            viewHolder = new ViewHolder(convertView);
            if (convertView != null)
                convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(item, viewHolder);
        return convertView;
    }

    private class ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView statusText;
        TextView applyTimeText;
        TextView textFree;
        ImageView img;
        TextView tCancle, tShare, tDetail;
        View btnRoot, btnRootFinsh;

        ViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.sample_item_text_1);
            priceText = (TextView) v.findViewById(R.id.sample_item_text_2);
            // The price is struck through once, when the holder is created.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.getPaint().setAntiAlias(true);
            statusText = (TextView) v.findViewById(R.id.sample_item_text_3);
            applyTimeText = (TextView) v.findViewById(R.id.sample_item_text_4);
            textFree = (TextView) v.findViewById(R.id.sample_item_free);
            img = (ImageView) v.findViewById(R.id.sample_item_img);

            tCancle = (TextView) v.findViewById(R.id.sample_item_text_cancle);
            tShare = (TextView) v.findViewById(R.id.sample_item_text_share);
            tDetail = (TextView) v.findViewById(R.id.sample_item_text_detail);

            btnRoot = v.findViewById(R.id.sample_item_btn_root);
            btnRootFinsh = v.findViewById(R.id.sample_item_btn_finish_root);

        }
    }

    private void bindView(final SampleManager.MySampleInfoEntity item, ViewHolder viewHolder) {
        viewHolder.nameText.setText(item.getSampleName());
        DecimalFormat df = new DecimalFormat("0.00");
        String priceStr = "$" + df.format(item.getBasePrice());
        viewHolder.priceText.setText(priceStr);
        viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.text_red_color));
        // The apply time view is hidden on every bind, so the text set on it below is not shown.
        viewHolder.applyTimeText.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(item.getSampleImg(), viewHolder.img, ImageOptionsBuilder.getInstance().getProductOptions());
        viewHolder.applyTimeText.setText(context.getString(R.string.sample_apply_time) + item.getOnLinTime());

        // Every button group is hidden before the status switch, so a recycled row does not keep
        // the buttons of the item it showed before.
        viewHolder.btnRoot.setVisibility(View.GONE);
        viewHolder.btnRootFinsh.setVisibility(View.GONE);
        viewHolder.tCancle.setVisibility(View.GONE);

        switch (item.getStatus()) {
            // Status 1 shows the button row with only cancel visible, and cancel calls the hook
            // below with this item.
            case 1:
                viewHolder.statusText.setText(context.getString(R.string.sample_manager_2));
                viewHolder.btnRoot.setVisibility(View.VISIBLE);
                viewHolder.tCancle.setVisibility(View.VISIBLE);
                viewHolder.tCancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnItemCancle(item);
                    }

                });
                break;
            // Status 2 shows both button rows and wires detail and share. Cancel stays hidden from
            // the reset above.
            case 2:
                viewHolder.statusText.setText(context.getString(R.string.sample_manager_3));
                viewHolder.btnRoot.setVisibility(View.VISIBLE);
                viewHolder.btnRootFinsh.setVisibility(View.VISIBLE);
                viewHolder.tDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, SpecimenDetailActivity.class);
                        // The detail screen receives the sample id as a string under "SampleId".
                        intent.putExtra("SampleId", String.valueOf(item.getSampleID()));
                        context.startActivity(intent);
                    }
                });
                // The share link is built from the sample id and the language at bind time, and it
                // is final so the click listener can capture it.
                final String url = "http://oc.samplehub.example/Sample/SampleDetail?SID=" + item.getSampleID() + "&lang=" + GalriTraCommon.getLanguage();
                viewHolder.tShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share text is the sample_share string, a comma, then the link. An
                        // empty image string is passed when the sample has no image.
                        GalritraCenter.getInstance().helper.shareinfo(url, context.getString(R.string.sample_share) + "," + url, !TextUtils.isEmpty(item.getSampleImg()) ? item.getSampleImg() : "");
                    }
                });
                break;
            // Status 3 sets only the status text; every button stays hidden.
            case 3:
                viewHolder.statusText.setText(context.getString(R.string.sample_manager_4));
                break;
            default:
                break;
        }
    }

    /**
     * A public hook that the cancel button calls; in this class it returns without doing anything.
     */
    public void OnItemCancle(SampleManager.MySampleInfoEntity item) {
        return;
    }
}
