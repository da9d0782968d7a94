/*
 * Binds each product in a list to a row showing its image, name, spec, quantity and unit price
 * with currency. Rows are recycled through a ViewHolder kept as the view's tag, and every field is
 * rewritten on each bind.
 */
package com.galritra.order;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.Product;
import com.galritra.util.ImageOptionsBuilder;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class ProductAdapter extends BaseAdapter {

    private List<Product> mProducts;
    private DecimalFormat mDecimalFormat;

    public ProductAdapter(List<Product> products) {
        mProducts = products;
        // The "0.00" pattern always gives two decimals, so 12.5 shows as "12.50". The separator
        // follows the default locale, and rounding is half-even by default.
        mDecimalFormat = new DecimalFormat("0.00");
    }

    @Override
    public int getCount() {
        return mProducts == null ? 0 : mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_item, parent, false);
            holder.iv_product = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
            holder.tv_product_spec = (TextView) convertView.findViewById(R.id.tv_product_spec);
            holder.tv_product_count = (TextView) convertView.findViewById(R.id.tv_product_count);
            holder.tv_product_price = (TextView) convertView.findViewById(R.id.tv_product_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Product item = (Product) getItem(position);
        // The image is set through the shared helper, using the product image options and the
        // global loader.
        GalritraCenter.getInstance().helper.setOconnectDefaultImage(item.productImg, holder.iv_product, ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
        holder.tv_product_name.setText(item.name);
        holder.tv_product_spec.setText(item.spec);
        // A count of 3 shows as "x 3".
        holder.tv_product_count.setText(String.format(Locale.getDefault(), "%s%d", "x ", item.count));
        // The unit price is looked up for the ordered quantity. A result of 0 falls back to
        // item.price on the next line.
        double price = item.getPrice(item.count);
        // Shows the currency, a space, then the unit price, not the line total. For example,
        // getPrice(3) returning 0 with price 9.9 shows "9.90" after the currency.
        holder.tv_product_price.setText(String.format(Locale.getDefault(), "%s %s", item.currency, mDecimalFormat.format(price == 0 ? item.price : price)));
        return convertView;
    }

    /**
     * 商品的ViewHolder
     */
    private static class ViewHolder {

        /** 商品的预览图 */
        ImageView iv_product;

        /** 商品名称 */
        TextView tv_product_name;

        /** 商品规格 */
        TextView tv_product_spec;

        /** 商品数量 */
        TextView tv_product_count;

        /** 商品价格 */
        TextView tv_product_price;
    }
}
