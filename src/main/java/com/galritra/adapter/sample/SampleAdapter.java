/*
 * Lists sample-centre entries in a ListView, alternating two row layouts by position parity. Each
 * row caches its ViewHolder in the view tag, so views are looked up only once when the row is
 * inflated. bindView then fills in the name, a struck-through base price, an HTML-formatted count
 * and a comma-joined area list, and loads the image through the shared ImageLoader.
 */
package com.galritra.adapter.sample;

import android.content.Context;
import android.graphics.Paint;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.MyBaseAdatper;
import com.galritra.entity.hall.SampleCenterEntity;
import com.galritra.util.ImageOptionsBuilder;

import java.text.DecimalFormat;

public class SampleAdapter extends MyBaseAdatper<SampleCenterEntity> {
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 0;
    private static final int TYPE_COUNT = 2;

    public SampleAdapter(Context c) {
        super(c);
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give 0 (TYPE_2, sample_item_2) and odd positions give 1 (TYPE_1,
        // sample_item_1). Both values stay below TYPE_COUNT, as ListView requires.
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
        // item is a field of the base adapter, not a local, and it is overwritten on every call.
        item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            switch (type) {
                case TYPE_2:
                    convertView = inflater.inflate(R.layout.sample_item_2, null);
                    break;
                case TYPE_1:
                    convertView = inflater.inflate(R.layout.sample_item_1, null);
                    break;
                default:
                    break;
            }
            viewHolder = new ViewHolder(convertView);
            if (convertView != null)
                convertView.setTag(viewHolder);
        } else {
            // ListView recycles a view only into a row of the same view type, so the holder in the
            // tag always matches this layout.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(item, viewHolder);
        return convertView;
    }

    private void bindView(SampleCenterEntity item, ViewHolder viewHolder) {
        viewHolder.nameText.setText(item.SampleName);
        DecimalFormat df = new DecimalFormat("0.00");
        // Always two decimals after a dollar sign; for example, 3.5 becomes "$3.50".
        String priceStr = "$" + df.format(item.BasePrice);
        viewHolder.priceText.setText(priceStr);
        String countFormat = context.getString(R.string.sample_list);
        // The sample_list resource is a format string that takes the count. The result is parsed
        // as HTML, so the resource can carry markup.
        String countHtml = String.format(countFormat, item.SampleCount);
        viewHolder.countText.setText(Html.fromHtml(countHtml));
        String area = "";
        // Adds a comma after every entry, and the next line trims the last one. For example,
        // ["A","B"] becomes "A,B," and then "A,B"; an empty list leaves "".
        for (String s : item.AreaList) {
            area += s + ",";
        }
        if (area.length() > 0) area = area.substring(0, area.length() - 1);
        viewHolder.areaText.setText(area);
        ImageLoader.getInstance().displayImage(item.SampleImg, viewHolder.img, ImageOptionsBuilder.getInstance().getProductOptions());
    }

    private class ViewHolder {
        TextView nameText;
        TextView priceText;
        TextView countText;
        TextView areaText;
        TextView textFree;
        ImageView img;

        ViewHolder(View v) {
            nameText = (TextView) v.findViewById(R.id.sample_item_text_1);
            priceText = (TextView) v.findViewById(R.id.sample_item_text_2);
            // The strike-through is set once when the holder is created and stays on the recycled
            // view.
            priceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            priceText.getPaint().setAntiAlias(true);
            countText = (TextView) v.findViewById(R.id.sample_item_text_3);
            areaText = (TextView) v.findViewById(R.id.sample_item_text_4);
            textFree = (TextView) v.findViewById(R.id.sample_item_free);
            img = (ImageView) v.findViewById(R.id.sample_item_img);
        }
    }
}
