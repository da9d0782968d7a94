/*
 * Backs a grid of product cards in which every cell is the same width: the screen width split
 * evenly by the column count, worked out once in the constructor. Each bind sets the card's
 * margins and fills in the minimum order, the name and a price range. It hides the image label and
 * the favourite icon, makes the image square at the cell width, and loads it through the app-wide
 * image helper.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ProductNew;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.lableview.LabelImageView;

import java.util.List;

public class ChooseProductAdapter extends SolidRVBaseAdapter<ProductNew> {
    private Context context;
    private int item_width;
    private int item_heigh;

    public ChooseProductAdapter(Context ctx, List<ProductNew> datas, int column) {
        super(ctx, datas);
        context = ctx;
        // The context must be an Activity or this cast throws. The cell width is the screen width
        // divided by the column count with integer division, so 1080 px over 3 columns gives 360.
        // A column count of zero throws ArithmeticException.
        item_width = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth()
                / column;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.o2o_product_list_wall_item;
    }

    @Override
    protected void onBindDataToView(SolidCommonViewHolder holder, ProductNew bean) {
        CardView wallView = (CardView) holder.getItemView();
        // The card's layout params are replaced with fresh ones on every bind, so the 10-pixel
        // margin on each side is reapplied each time a card is bound.
        LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LParams.setMargins(10, 10, 10, 10);
        wallView.setLayoutParams(LParams);
        holder.setText(R.id.o2o_product_moq_tv, "MOQ:" + bean.getBatchNum());
        holder.setText(R.id.o2o_product_context_tv, bean.getProductName());
        // Joins the two prices into a range with a fullwidth tilde between them, each with its
        // currency: currency "$", min 2 and max 9 give "$2～$9".
        holder.setText(R.id.com_pro, bean.getCurrency() + bean.getMinPrice() + "\uff5e" + bean.getCurrency() + bean.getMaxPrice());
        LabelImageView imageView = (LabelImageView) holder.getView(R.id.o2o_product_img);
        imageView.setLabelVisual(false);
        ImageView isFav = (ImageView) holder.getView(R.id.is_fav);
        isFav.setVisibility(View.GONE);

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(item_width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Setting the height to the cell width makes the image square.
        rParams.height = item_width;
        imageView.setLayoutParams(rParams);

        com.galritra.app.GalritraCenter.getInstance().helper.setOconnectDefaultImage(bean.getImageUrl(),
                imageView, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
    }
}
