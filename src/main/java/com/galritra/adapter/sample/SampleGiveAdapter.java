/*
 * Lists samples given to users. Each row shows the sample's name, struck-through price, image, the
 * receiving user's avatar and name, the give time, and an optional report link. Tapping the avatar
 * or the name looks the user up by name in a background AsyncTask and, if found, opens the chat
 * screen with the result. Tapping the report link opens the report screen with the sample and
 * report ids. Both parity view types inflate the same layout, so the split only affects how
 * ListView pools recycled rows.
 */
package com.galritra.adapter.sample;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.specimen.user.MySpecimenCheckReprotActivity;
import com.galritra.adapter.MyBaseAdatper;
import com.galritra.entity.LoginResult;
import com.galritra.entity.sample.Sample;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleGiveAdapter extends MyBaseAdatper<Sample> {
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 0;
    private static final int TYPE_COUNT = 2;


    /**
     * A Handler tied to the Looper of the thread that builds the adapter; it queues the start of
     * the chat screen.
     */
    Handler handler = new Handler();

    public SampleGiveAdapter(Context c) {
        super(c);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 and odd positions give 1. Both cases below inflate
        // sample_item_1_give.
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
                    convertView = inflater.inflate(R.layout.sample_item_1_give, null);
                    break;
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.sample_item_1_give, null);
                    break;
                default:
                    break;
            }
            viewHolder = new ViewHolder(convertView);
            if (convertView != null) convertView.setTag(viewHolder);
        } else {
            // Rows are recycled within the same view type, so the tag always holds a holder for
            // this layout.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(item, viewHolder);
        return convertView;
    }

    private void bindView(final Sample sample, ViewHolder viewHolder) {
        viewHolder.nameText.setText(sample.getSampleName());
        DecimalFormat df = new DecimalFormat("0.00");
        // Two decimals after a dollar sign; for example, 12 becomes "$12.00".
        String priceStr = "$" + df.format(sample.getBasePrice());
        viewHolder.priceText.setText(priceStr);
        // Every given sample shows a fixed count of "X1", and the extra text line is hidden.
        viewHolder.countText.setText("X1");
        viewHolder.extraText.setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(sample.getSampleImg(), viewHolder.img, ImageOptionsBuilder.getInstance().getProductOptions());
        ImageLoader.getInstance().displayImage(sample.getUserFaceImg(), viewHolder.imgUser, ImageOptionsBuilder.getInstance().getUserOptions());
        viewHolder.textUser.setText(sample.getUserName());

        // createTime is parsed as a long of epoch milliseconds. A value that is not numeric throws
        // inside the try, and the time is cleared.
        if (StringHelper.isNullOrEmpty(sample.getCreateTime())) {
            viewHolder.textTime.setText("");
        } else {
            try {
                Date date = new Date(Long.valueOf(sample.getCreateTime()));
                // The two leading spaces in the pattern separate the date from the
                // sample_give_time label placed before it.
                SimpleDateFormat dateFormat = new SimpleDateFormat("  yyyy-MM-dd HH:mm:ss");
                String time = context.getString(R.string.sample_give_time) + dateFormat.format(date);
                viewHolder.textTime.setText(time);
            } catch (Exception e) {
                e.printStackTrace();
                viewHolder.textTime.setText("");
            }
        }

        // Listeners are set again on every bind, so a recycled row acts on the sample it now shows
        // and not the previous one.
        viewHolder.imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat(String.valueOf(sample.getUserNameTrue()));
            }
        });
        viewHolder.textUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chat(String.valueOf(sample.getUserNameTrue()));
            }
        });

        // A report id of 0 means there is no report, and the link is hidden.
        viewHolder.reportView.setVisibility(sample.getReportID() != 0 ? View.VISIBLE : View.GONE);
        viewHolder.reportView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sample.getReportID() != 0) {
                    Intent intent = new Intent(context, MySpecimenCheckReprotActivity.class);
                    intent.putExtra("SampleId", sample.getSampleID());
                    // The report id is sent as a string under "ReceivedID", next to the sample id
                    // under "SampleId".
                    intent.putExtra("ReceivedID", String.valueOf(sample.getReportID()));
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the user by name off the main thread and opens the chat screen when the lookup
     * returns a login. A null or empty name shows the no_manager toast and starts no task.
     */
    public void chat(final String userName) {
        if (!StringHelper.isNullOrEmpty(userName)) {
            new AsyncTask<Object, Object, LoginResult>() {
                @Override
                protected LoginResult doInBackground(Object... params) {
                    LoginResult result = null;
                    try {
                        // A GalriTraException is printed and leaves result null, so onPostExecute
                        // does nothing.
                        result = GalriTraCommon.getGalriTraInfo().searchName(userName);
                    } catch (GalriTraException e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(final LoginResult result) {
                    if (result != null && result.mLogin != null) {
                        // onPostExecute runs on the main thread; posting queues the activity start
                        // as a later message on the handler's thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent_single = new Intent(context, ChatMainActivity.class);
                                // The looked-up login goes to the chat screen under the "data"
                                // extra.
                                intent_single.putExtra("data", result.mLogin);
                                context.startActivity(intent_single);
                            }
                        });
                    }
                }
            }.execute();
        } else {
            StringsApp.getInstance().showToast(R.string.no_manager);
        }
    }

    private class ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView countText;
        TextView extraText;
        TextView textFree;
        ImageView img;
        TextView textTime;
        TextView textUser;
        ImageView imgUser;
        View userLayout;
        View reportView;

        ViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.sample_item_text_1);
            priceText = (TextView) v.findViewById(R.id.sample_item_text_2);
            // The strike-through and anti-alias flags are set once, when the holder is created.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.getPaint().setAntiAlias(true);
            countText = (TextView) v.findViewById(R.id.sample_item_text_3);
            extraText = (TextView) v.findViewById(R.id.sample_item_text_4);
            textFree = (TextView) v.findViewById(R.id.sample_item_free);
            img = (ImageView) v.findViewById(R.id.sample_item_img);
            textTime = (TextView) v.findViewById(R.id.sample_item_text_time);
            textUser = (TextView) v.findViewById(R.id.sample_item_text_user);
            imgUser = (ImageView) v.findViewById(R.id.sample_item_img_user);
            userLayout = v.findViewById(R.id.sample_item_user_layout);
            reportView = v.findViewById(R.id.sample_item_report);
        }
    }
}
