/*
 * Binds ProductNew items to choose_product_item rows: an image through the shared ImageLoader, a
 * name chosen by the app's current language, and a price. Recycled rows carry their ViewHolder in
 * the view tag. The caller's list is read directly on each call.
 */
package com.galritra.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.ProductNew;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class ProductAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	List<ProductNew> products;

	public ProductAdapter(Context context, List<ProductNew> productNews) {
		this.context = context;
		this.products = productNews;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.choose_product_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ProductNew product = products.get(position);
		imageLoader.displayImage(product.getImageUrl(), viewHolder.imageView, ImageOptionsBuilder.getInstance().getNomalOptions());
		// "zh" picks the CN name, "ru" the RU name, and any other value falls back to the EN name.
		// The language must be non-null, because equals is called on it.
		String lan = GalriTraCommon.getLanguage();
		if (lan.equals("zh")) {
			viewHolder.textView1.setText(product.getProductNameCN());
		} else if (lan.equals("ru")) {
			viewHolder.textView1.setText(product.getProductNameRU());
		} else {
			viewHolder.textView1.setText(product.getProductNameEN());
		}
		// An empty or null price clears the field, so a recycled row does not keep the previous
		// product's price.
		if (!TextUtils.isEmpty(product.getProductPrice())) {
            // A missing currency, or the literal text "null", falls back to a dollar sign. Price
            // "9.90" with currency "null" shows "$9.90"; with currency "€" it shows "€9.90".
            if (!TextUtils.isEmpty(product.getCurrency()) && !product.getCurrency().equals("null")) {
                viewHolder.textView2.setText(product.getCurrency() + product.getProductPrice());
            } else {
                viewHolder.textView2.setText("$" + product.getProductPrice());
            }
        } else {
            viewHolder.textView2.setText("");
        }
		return convertView;
	}

	private class ViewHolder {
		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.choose_product_img);
			textView1 = (TextView) view.findViewById(R.id.choose_product_text_1);
			textView2 = (TextView) view.findViewById(R.id.choose_product_text_2);
		}

		ImageView imageView;
		TextView textView1;
		TextView textView2;

	}

}
