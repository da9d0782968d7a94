/*
 * Binds each Product to a hall_product_item cell. The image is loaded through the shared image
 * helper, and the cell shows the name, the current price and a struck-through old price, each
 * price prefixed with its currency.
 */
package com.galritra.hall;

import android.graphics.Paint;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.adapter.baserecycler.BaseQuickAdapter;
import com.galritra.adapter.baserecycler.BaseViewHolder;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Product;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.SquareCenterImageView;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class HallProductAdapter extends BaseQuickAdapter<Product> {
    public HallProductAdapter(List<Product> data) {
        super(R.layout.hall_product_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Product item) {
        SquareCenterImageView iv_product_image = (SquareCenterImageView) helper.getView(R.id.iv_product_image);
        TextView tv_product_name = (TextView) helper.getView(R.id.tv_product_name);
        TextView tv_new_product_price = (TextView) helper.getView(R.id.tv_new_product_price);
        TextView tv_old_product_price = (TextView) helper.getView(R.id.tv_old_product_price);
        // The image helper receives the product image, the target view, the shared ImageLoader and
        // the product display options.
        GalritraCenter.getInstance().helper.setOconnectDefaultImage(item.productImg, iv_product_image,
                ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        tv_product_name.setText(item.name);
        // Prices always show two decimals, so currency "USD" with maxPrice 12.5 gives "USD 12.50".
        // The price shown is maxPrice, not a minimum.
        tv_new_product_price.setText(String.format(Locale.getDefault(), "%s %s",
                item.currency, new DecimalFormat("0.00").format(item.maxPrice)));
        // The strike-through is set on every bind because recycled cells reuse the same TextView.
        // setFlags replaces the paint's whole flag value with strike-through alone.
        tv_old_product_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_old_product_price.setText(String.format(Locale.getDefault(), "%s %s",
                item.currency, new DecimalFormat("0.00").format(item.oldPrice)));
    }
}
