/*
 * Shows any ProductBaseEntity subtype in product_step_item rows: an image, the product name, a
 * currency-prefixed price and a step icon. The icon opens a ProductStepDialog when the item has
 * batch prices. Recycled rows carry their ViewHolder in the view tag. Every bind resets the price
 * text, the icon's visibility and its click listener.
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
import com.galritra.entity.ProductBaseEntity;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.ProductStepDialog;

import java.util.List;

public class ProductBaseStepAdapter<T extends ProductBaseEntity> extends BaseAdapter{
	private LayoutInflater inflater;
	private List<T> list;
	private Context mContext;
	
	public ProductBaseStepAdapter(Context context, List<T> list) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before data arrives; getItem
		// still needs a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		// The typed return lets getView work with T without a cast.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_step_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final T product = getItem(position);
		// The image source is the single product image if it is non-empty, otherwise the first
		// entry of the images array, otherwise an empty string. For example, an empty single image
		// with images {"a.jpg","b.jpg"} loads "a.jpg".
		imageLoader.displayImage(TextUtils.isEmpty(product.getProductImage()) ? (product.getProductImages() != null && product.getProductImages().length > 0 ? product.getProductImages()[0] : "") : product.getProductImage(), viewHolder.imageView,
				ImageOptionsBuilder.getInstance().getProductOptions());
		viewHolder.textView1.setText(product.getProductName());
		if(!TextUtils.isEmpty(product.getProductPrice())){
			viewHolder.textView2.setText(product.getCurrency() + product.getProductPrice());
		}else{
			viewHolder.textView2.setText("");
		}
		// The icon is hidden when there are no batch prices. Visibility and listener are both set
		// on every bind because the row may be recycled.
		if (product.getBatchPrices() != null && !product.getBatchPrices().isEmpty()) {
			viewHolder.step_image.setVisibility(View.VISIBLE);
			viewHolder.step_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ProductStepDialog(mContext).setContent(product.getBatchPrices(), product.getCurrency()).show();
				}
			});
		} else {
			viewHolder.step_image.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.choose_product_img);
			textView1 = (TextView) view.findViewById(R.id.choose_product_text_1);
			textView2 = (TextView) view.findViewById(R.id.choose_product_text_2);
			step_image = (ImageView) view.findViewById(R.id.step_image);
		}

		ImageView imageView;
		TextView textView1;
		TextView textView2;
		ImageView step_image;
	}
}
