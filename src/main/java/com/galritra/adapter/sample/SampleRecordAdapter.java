/*
 * Fills list rows for a user's sample records: getView inflates or reuses a row, caches its child
 * views in a ViewHolder stored as the row's tag, and hands the current item to bindView. bindView
 * writes the name, the struck-through price, the image and the formatted creation time. It then
 * uses the record's status to pick a status text. For status 2 it also shows a button row whose
 * share and detail clicks open other screens, passing ids as intent extras. Parts of the row are
 * reset before each bind because rows are recycled.
 */
package com.galritra.adapter.sample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.specimen.user.MySpecimenCheckReprotActivity;
import com.galritra.activity.specimen.user.MySpecimenGetWayAcitivity;
import com.galritra.activity.specimen.user.MySpecimenRecordActivity;
import com.galritra.activity.specimen.user.MySpecimenSubmitReprotActivity;
import com.galritra.adapter.MyBaseAdatper;
import com.galritra.entity.sample.SampleRecord;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleRecordAdapter extends MyBaseAdatper<SampleRecord.MySampleInfoEntity> {

    public SampleRecordAdapter(Context context) {
        super(context);
    }
    /**
     * Both view types inflate the same layout; getItemViewType maps odd positions to TYPE_1 and
     * even positions to TYPE_2.
     */
    private static final int TYPE_1 = 0x01;
    private static final int TYPE_2 = 0x00;
    private static final int TYPE_COUNT = 2;

    @Override
    public int getItemViewType(int position) {
        // Alternates 0 and 1, e.g. position 4 gives 0 (TYPE_2) and position 5 gives 1 (TYPE_1);
        // the result must stay below TYPE_COUNT for the list's view recycling.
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

        // Stored in the base class field item, which is then passed straight to bindView.
        this.item = getItem(position);

        ViewHolder viewHolder;
        // A new row is inflated and its views looked up once; a recycled row gets its holder back
        // from the tag set here.
        if(convertView == null)
        {
            switch (type) {
                case TYPE_1:
                    convertView =inflater.inflate(R.layout.sample_item_1_record, null);
                    break;
                case TYPE_2:
                    convertView =inflater.inflate(R.layout.sample_item_1_record, null);
                    break;

                default:
                    break;
            }

            viewHolder=new ViewHolder(convertView);


            if(convertView != null){
                convertView.setTag(viewHolder);
            }
        }else{
            viewHolder  = (ViewHolder)convertView.getTag();
        }

        bindView(item, viewHolder);
        return convertView;
    }

    private void bindView(final SampleRecord.MySampleInfoEntity s,ViewHolder holder) {
        holder.sampleNameText.setText(s.getSampleName());
        // Formats to two decimals, e.g. 5 becomes "$5.00" and 0.5 becomes "$0.50".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        holder.priceText.setText("$" + decimalFormat.format(s.getBasePrice()));
        holder.statusText.setTextColor(context.getResources().getColor(R.color.text_red_color));
        holder.timeText.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(s.getSampleImg(), holder.img, ImageOptionsBuilder.getInstance().
                getProductOptions());
        String timeStr = "";
        // createTime is a string of epoch milliseconds; when it is null or empty the time text is
        // left blank.
        if (StringHelper.isNullOrEmpty(s.getCreateTime())) {
            holder.timeText.setText("");
        } else {
            try {
                // A non-numeric string makes Long.valueOf throw, and the catch turns that into a
                // blank time instead of a crash.
                Date date = new Date(Long.valueOf(s.getCreateTime()));
                SimpleDateFormat df = new SimpleDateFormat(" yyyy-MM-dd HH:mm:ss");
                timeStr = context.getString(R.string.sample_record_time) + df.format(date);
                holder.timeText.setText(timeStr);
            } catch (Exception e) {
                e.printStackTrace();
                holder.timeText.setText("");
            }

        }

        // Hidden on every bind so that a recycled row from a status 2 record doesn't keep its
        // buttons; only case 2 shows them again.
        holder.btnRoot.setVisibility(View.GONE);
        holder.cancelText.setVisibility(View.GONE);

        //判断检测报告是否上传

        holder.shareText.setOnClickListener(null);
        // The share listener is cleared just above for the same reason; statuses 1 and 3 only set
        // text, and any other status sets no status text.
        switch (s.getStatus()){
            case 1:
                holder.statusText.setText(context.getString(R.string.sample_record_2));
                break;
            case 2:
                holder.statusText.setText(context.getString(R.string.sample_record_3));
                holder.btnRoot.setVisibility(View.VISIBLE);
                // A zero report id means no report yet, so the share text offers an upload. It is
                // shown in the lighter grey when isSure is 0, the one case in which the click
                // below does nothing.
                if(s.getReportID()==0){
                    holder.shareText.setText(context.getString(R.string.sample_record_upload_report));
                    if (s.getIsSure()==0){
                        holder.shareText.setTextColor(context.getResources().getColor(R.color.text_color_light_gray));
                    }else{
                        holder.shareText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    }
                }else{
                    holder.shareText.setTextColor(context.getResources().getColor(R.color.text_color_gray));
                    holder.shareText.setText(context.getString(R.string.sample_record_scan_report));
                }

                holder.shareText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                         // Checked in this order: an existing report opens the viewer, otherwise a
                         // nonzero isSure opens the submit screen, and both being zero leads to no
                         // action.
                         if(s.getReportID()!=0){
                            Intent intent = new Intent(context, MySpecimenCheckReprotActivity.class);
                            intent.putExtra("SampleId", s.getSampleID());
                            intent.putExtra("ReceivedID",String.valueOf(s.getReportID()));
                            context.startActivity(intent);
                        }else if(s.getIsSure()!=0){
                            Intent intent = new Intent(context, MySpecimenSubmitReprotActivity.class);
                            intent.putExtra("SampleId", String.valueOf(s.getSampleID()));
                            intent.putExtra("ReceivedID", String.valueOf(s.getReceivedID()));
                            intent.putExtra("time",s.getVerificationTime());
                            // Inside MySpecimenRecordActivity the submit screen is started for a
                            // result with request code 7513, so that activity's result handler can
                            // react; other contexts start it plainly.
                            if (context instanceof MySpecimenRecordActivity){
                                ((MySpecimenRecordActivity)context).startActivityForResult(intent,7513);
                            }
                            else{
                                context.startActivity(intent);
                            }


                        }
                    }
                });

                // Set only in the status 2 case, when the button row is visible.
                holder.detailText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, MySpecimenGetWayAcitivity.class);
                        intent.putExtra("ReceivedID", String.valueOf(s.getReceivedID()));
                        context.startActivity(intent);
                    }
                });
                break;
            case 3:
                holder.statusText.setText(context.getString(R.string.sample_record_4));
                break;
        }
    }

    /**
     * Caches a row's child views so that findViewById runs once per inflated row, not once per
     * bind.
     */
    private class ViewHolder{
         TextView sampleNameText;
         TextView priceText;
         TextView statusText;
         TextView timeText;
         TextView freeText;
         ImageView img;
         TextView cancelText;
         TextView shareText;
         TextView detailText;
         View btnRoot,finishButtonRoot;
        ViewHolder(View view){

            sampleNameText = (TextView) view.findViewById(R.id.sample_item_text_1);
            priceText =  (TextView) view.findViewById(R.id.sample_item_text_2);
            // setFlags replaces the paint's flags with strike-through alone, so anti-aliasing is
            // switched back on in the next line.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.getPaint().setAntiAlias(true);
            statusText =  (TextView) view.findViewById(R.id.sample_item_text_3);
            timeText = (TextView) view.findViewById(R.id.sample_item_text_4);
            freeText = (TextView) view.findViewById(R.id.sample_item_free);
            img = (ImageView) view.findViewById(R.id.sample_item_img);
            cancelText = (TextView) view.findViewById(R.id.sample_item_text_cancle);
            shareText = (TextView) view.findViewById(R.id.sample_item_text_share);
            detailText = (TextView) view.findViewById(R.id.sample_item_text_detail);
            btnRoot = view.findViewById(R.id.sample_item_btn_root);
            finishButtonRoot = view.findViewById(R.id.sample_item_btn_finish_root);
        }
    }
}
