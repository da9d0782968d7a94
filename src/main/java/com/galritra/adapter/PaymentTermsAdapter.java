/*
 * Lists payment methods as radio rows where a single row is shown checked, and exposes the code of
 * the checked method. Selection lives in a map from row position, as a string, to a flag. A row
 * click clears every recorded flag, marks its own row and rebinds all rows, and each bind writes
 * the code of a checked row into paycode. Before any click, row 0 is kept as the default.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.velocity.VelocityBaseAdapter;
import com.galritra.adapter.velocity.VelocityQuickAdapter;
import com.galritra.entity.payment.PaymentEntity;
import com.galritra.util.ImageOptionsBuilder;

import java.util.HashMap;
import java.util.List;

public class PaymentTermsAdapter extends VelocityQuickAdapter<PaymentEntity> {
    /**
     * Keys are row positions as strings; a row that is absent from the map or mapped to false
     * shows unchecked.
     */
    private HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    private boolean fisht = true; //第一次进入设置默认选中状态
    private Context mContext;
    private double orderMoney;
    private String paycode;

    public PaymentTermsAdapter(Context ct, List<PaymentEntity> data, double orderMoney) {
        super(ct, R.layout.payment_terms_item, data);
        this.orderMoney = orderMoney;
        mContext = ct;
    }

    /**
     * Returns the code recorded by the most recent bind of a checked row, or null until such a row
     * has been bound.
     */
    public String payCode() {
        return this.paycode;
    }

    @Override
    public <T> void convert(VelocityBaseAdapter.ViewHolder holder, T item, final int position) {
        final PaymentEntity entity = (PaymentEntity) item;
        final RadioButton spe_num_rb = (RadioButton) holder.findViewById(R.id.spe_num_rb);
        final RelativeLayout payment_terms_lay = (RelativeLayout) holder.findViewById(R.id.payment_terms_lay);

        payment_terms_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the first-entry flag stops later binds from forcing row 0 on, so only
                // the clicked row stays checked.
                fisht = false;
                spe_num_rb.setChecked(true);
                // Only keys already in the map are cleared; each bind records its row, so every
                // row shown so far has a key.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(position), spe_num_rb.isChecked());
                notifyDataSetChanged();
            }
        });
        boolean res = false;
        if (null != states.get(String.valueOf(position))
                && states.get(String.valueOf(position)) == true) {
            res = true;
        } else {
            res = false;
            // Recording false puts the row's key in the map, so a later click can clear it.
            states.put(String.valueOf(position), false);
        }
        // Until a row is clicked, row 0 is kept selected and is shown as selected on this bind.
        if (fisht) {
            states.put("0", true);
            res = res || position == 0;
        }
        spe_num_rb.setChecked(res);

        //设置默认支付方式
        if (spe_num_rb.isChecked()) {
            // Every checked row that is bound overwrites paycode, so it follows the last checked
            // row drawn.
            paycode = entity.code;
        }
        ImageView payment_card_img = (ImageView) holder.findViewById(R.id.payment_card_img);
        ImageLoader.getInstance().displayImage(entity.imgUrl, payment_card_img, ImageOptionsBuilder.getInstance().getNomalOptions());

        TextView payment_card_tv = (TextView) holder.findViewById(R.id.payment_card_tv);
        TextView spe_num_rb_tv = (TextView) holder.findViewById(R.id.spe_num_rb_tv);
        spe_num_rb_tv.setVisibility(View.GONE);
        payment_card_tv.setTextColor(mContext.getResources().getColor(R.color.order_title_color));
        payment_card_tv.setText(entity.name);
        payment_terms_lay.setBackgroundResource(R.color.white);

    }

}
