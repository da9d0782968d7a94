/*
 * Lists halls for the user to choose from, showing each one's name, logo and country flag. What a
 * tap does depends on productId, which is read when the tap happens rather than when the row is
 * bound. With no product set, the select button puts the hall into the caller's intent, returns it
 * as RESULT_OK and finishes. With a product set, it opens that product's detail for the tapped
 * hall and finishes. The info area opens hall details only when a product is set. Both paths need
 * the context to be an Activity.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.product.ProductDetailActivity;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ChooseHall;
import com.galritra.hall.HallDetailActivity;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class ChooseStoreTopAdapter extends BaseQuickAdapter<ChooseHall> {
    private Context context;
    /**
     * An empty or null value means selection mode, and a set value means product mode. Because the
     * click listeners read it at tap time, changing it also changes rows that are already bound.
     */
    private String productId;
    /**
     * The intent given by the caller; in selection mode it gets the chosen hall and is handed back
     * through setResult.
     */
    private Intent resultIntent;

    public ChooseStoreTopAdapter(Context ctx, List<ChooseHall> datas, Intent intent) {
        super(R.layout.choose_store_top_item, datas);
        context = ctx;
        resultIntent = intent;
    }

    public void setProductId(String id) {
        productId = id;
    }

    @Override
    protected void convert(BaseViewHolder helper, ChooseHall bean) {
        helper.setText(R.id.choose_store_top_comname, bean.HallName);
        final ImageView choose_store_top_ico = (ImageView) helper.getView(R.id.choose_store_top_ico);
        // With no logo URL, a built-in logo is picked by HallType 0, 1 or 2; any other type sets
        // no image in this branch.
        if(TextUtils.isEmpty(bean.HallLog)){
            if(bean.HallType == 0){
                choose_store_top_ico.setImageResource(R.drawable.ic_ifs_logo);
            }else if(bean.HallType == 1){
                choose_store_top_ico.setImageResource(R.drawable.ic_poc_logo);
            }else if(bean.HallType == 2){
                choose_store_top_ico.setImageResource(R.drawable.ic_voc_logo);
            }
        }else{
            com.galritra.app.GalritraCenter.getInstance().helper.setOconnectDefaultImage(bean.HallLog,
                    choose_store_top_ico, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        }

        ImageView country_top_flag = (ImageView) helper.getView(R.id.country_top_flag);
        country_top_flag.setImageResource(getImage(bean.CountyName));
        Button country_top_btn = (Button) helper.getView(R.id.country_top_btn);
        country_top_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(productId)) {
                    // The whole ChooseHall goes in under the key "ChooseHall", and the caller
                    // reads it from the result intent.
                    resultIntent.putExtra("ChooseHall", bean);
                    ((Activity) context).setResult(Activity.RESULT_OK, resultIntent);
                    ((Activity) context).finish();
                } else {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("productID", productId);
                    // The hall id is sent here as a string, so HallID 42 becomes "42", while
                    // HallDetailActivity gets the raw value under "hall_id".
                    intent.putExtra("hallID", "" + bean.HallID);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                }
            }
        });

        LinearLayout choose_store_cominfo_on = (LinearLayout) helper.getView(R.id.choose_store_cominfo_on);
        choose_store_cominfo_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the info area does nothing in selection mode.
                if(!TextUtils.isEmpty(productId)) {
                    Intent intent = new Intent(context, HallDetailActivity.class);
                    intent.putExtra("hall_id", bean.HallID);
                    context.startActivity(intent);
                }
            }
        });
    }

    /**
     * Turns a country name into a drawable name, e.g. "United States (US)" becomes
     * "united_states__us_". It is looked up in package "com.galritra.o2o". Returns 0 for a null name
     * or when no such drawable exists.
     */
    public int getImage(String CountyName) {
        int country_top_flag = 0;
        if (CountyName != null) {
            // replaceAll takes a regex, which a single space matches literally, while the
            // parentheses go through the literal replace because in a regex they would be group
            // metacharacters.
            String group = CountyName.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_");
            country_top_flag = context.getResources().getIdentifier(group, "drawable", "com.galritra.o2o");
        }
        return country_top_flag;
    }
}
