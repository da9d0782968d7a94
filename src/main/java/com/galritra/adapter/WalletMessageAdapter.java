/*
 * Lists wallet messages in wallect_message_item_1 rows, using the inflater, list and context held
 * by MyBaseAdatper. getView reuses rows through a ViewHolder stored as the view tag. bindView sets
 * the read-state colors, the icon, the connector visibility and the name and date texts. The
 * holder records the layout's own colors and visibilities when a row is first inflated, so
 * bindView can restore them on a recycled row that an earlier item changed.
 */
package com.galritra.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.WalletMessageEntity;

/**
 * 消息
 * 
 */

public class WalletMessageAdapter extends MyBaseAdatper<WalletMessageEntity.StatusModelBean> {

    public WalletMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled one is offered; otherwise the holder comes
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.wallect_message_item_1, null);
            viewHolder = new ViewHolder(convertView);
            if (convertView != null) {
                convertView.setTag(viewHolder);
            }
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Binds the item at this position, and pos also decides which connector layout is hidden.
        bindView(list.get(position), viewHolder, position);
        return convertView;
    }

    /**
     * Every field is set in both branches, so nothing from the item previously shown in a recycled
     * row carries over.
     */
    private void bindView(WalletMessageEntity.StatusModelBean entry, ViewHolder hv, int pos) {
        // Check == 1 sets the red text colors. The other branch restores the layout's own colors.
        if (entry.Check==1){
            // Check == 1 also switches to the on icon, and any other value, e.g. 0, gets the off
            // icon.
            hv.wallet_message_iv.setImageResource(R.drawable.walletwithmessage_icon_on);
            hv.wallet_message_type.setTextColor(context.getResources().getColor(R.color.pro_red));
            hv.wallet_message_date.setTextColor(context.getResources().getColor(R.color.pro_red));
        }else {
            hv.wallet_message_iv.setImageResource(R.drawable.walletwithmessage_icon_off);
            hv.wallet_message_type.setTextColor(hv.defaultTypeColors);
            hv.wallet_message_date.setTextColor(hv.defaultDateColors);
        }
        // Rows 0 and 1 set the two connector layouts as opposites. Rows from 2 onward get the
        // layout's own visibility back.
        if (pos == 0) {
            hv.wallet_message_lin1.setVisibility(View.INVISIBLE);
            hv.wallet_message_lin2.setVisibility(View.VISIBLE);
        } else if (pos == 1) {
            hv.wallet_message_lin2.setVisibility(View.INVISIBLE);
            hv.wallet_message_lin1.setVisibility(View.VISIBLE);
        } else {
            hv.wallet_message_lin1.setVisibility(hv.defaultLin1Visibility);
            hv.wallet_message_lin2.setVisibility(hv.defaultLin2Visibility);
        }
        // An empty name or an empty date is cleared to "".
        if (!TextUtils.isEmpty(entry.name)){
            hv.wallet_message_type.setText(entry.name);
        }else {
            hv.wallet_message_type.setText("");
        }
        if (!TextUtils.isEmpty(entry.CreateTime)){
            hv.wallet_message_date.setText(entry.CreateTime);
        }else {
            hv.wallet_message_date.setText("");
        }
    }

    /**
     * Caches the row's views and the defaults read once from the freshly inflated layout.
     */
    private class ViewHolder {

        TextView wallet_message_type, wallet_message_date;

        ImageView wallet_message_iv;
        LinearLayout wallet_message_lin1,wallet_message_lin2;

        ColorStateList defaultTypeColors, defaultDateColors;
        int defaultLin1Visibility, defaultLin2Visibility;

        ViewHolder(View view) {
            wallet_message_type = (TextView) view.findViewById(R.id.wallet_message_type);
            wallet_message_date = (TextView) view.findViewById(R.id.wallet_message_date);
            wallet_message_iv = (ImageView) view.findViewById(R.id.wallet_message_iv);
            wallet_message_lin1 = (LinearLayout) view.findViewById(R.id.wallet_message_lin1);
            wallet_message_lin2 = (LinearLayout) view.findViewById(R.id.wallet_message_lin2);
            // These are read before any binding, so they hold the layout's own values. Read later
            // from a recycled row, they would return red or a changed visibility instead.
            defaultTypeColors = wallet_message_type.getTextColors();
            defaultDateColors = wallet_message_date.getTextColors();
            defaultLin1Visibility = wallet_message_lin1.getVisibility();
            defaultLin2Visibility = wallet_message_lin2.getVisibility();
        }
    }


}
