/*
 * Binds product entities into wall cards of a recycler list, each card showing a square image, the
 * minimum order quantity, the name and a price range. Item width comes once from the screen width
 * divided by the column count. Each bind reapplies the card margins and the image size before
 * passing the first product image to the shared loader helper.
 */
package com.galritra.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ProductBaseEntity;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.ScreenUtils;
import com.galritra.view.lableview.LabelImageView;

import java.util.List;

public class ProductWallAdapter extends BaseQuickAdapter<ProductBaseEntity> {


    private int item_width;
    private int item_heigh;

    public ProductWallAdapter(List<ProductBaseEntity> mBeans, int line_count) {
        super(R.layout.o2o_product_list_wall_item, mBeans);

        // Integer division: 1080 / 2 gives 540 pixels, and a column count of zero throws
        // ArithmeticException.
        item_width = ScreenUtils.getScreenWidth() / line_count;
    }

    @Override
    protected void convert(final BaseViewHolder holder, ProductBaseEntity bean) {
        CardView wallView = (CardView) holder.itemView;
        LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins of 10 pixels on every side are reapplied on every bind, so a recycled card gets
        // the same layout.
        LParams.setMargins(10, 10, 10, 10);
        wallView.setLayoutParams(LParams);
        LabelImageView imageView = (LabelImageView) holder.getView(R.id.o2o_product_img);
        imageView.setLabelVisual(false);
        ImageView imageView2 = (ImageView) holder.getView(R.id.is_fav);
        imageView2.setVisibility(View.GONE);
        holder.setText(R.id.o2o_product_moq_tv, "MOQ:" + bean.getBatchNum());
        holder.setText(R.id.o2o_product_context_tv, bean.getProductName());
        // Shows the range as the currency and minimum price, a wave dash, then the currency and
        // maximum price.
        holder.setText(R.id.com_pro, bean.getCurrency() + bean.getMinPrice() + "～" + bean.getCurrency() + bean.getMaxPrice());
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
                item_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Height is set to the width for a square image, 540 by 540 in the two-column example.
        rParams.height = 1 * item_width;
        imageView.setLayoutParams(rParams);
        // Only the first entry of the image array is used; a null or empty array leaves the URL
        // empty, and that empty string is passed to the helper as is.
        String imagUrl = "";
        if(bean.getProductImages()!=null && bean.getProductImages().length > 0){
            imagUrl = bean.getProductImages()[0];
        }
        // update image
        GalritraCenter.getInstance().helper.setOconnectDefaultImage(imagUrl, imageView,
                ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
    }
}
