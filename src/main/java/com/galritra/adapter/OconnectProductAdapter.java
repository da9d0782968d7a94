/*
 * Binds a list of OconnectEntity items to product_step_item rows. Each row shows an image loaded
 * by the shared ImageLoader, a title, a currency-prefixed minimum sale price and, when the entity
 * has batch prices, a tappable step icon. getView reuses recycled rows through a ViewHolder stored
 * in the view tag. The step icon opens a ProductStepDialog built from the same entity the row was
 * bound to. The caller's list is kept by reference and read on every getCount and getView call.
 */
package com.galritra.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.oconnect.OconnectEntity;
import com.galritra.entity.BatchPrice;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.widget.ProductStepDialog;

import java.util.List;

public class OconnectProductAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	Context context;
	/**
	 * Must not be null, since getCount calls size() on it directly.
	 */
	List<OconnectEntity> products;

	public OconnectProductAdapter(Context context, List<OconnectEntity> productNews) {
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

	/**
	 * Process-wide Universal Image Loader singleton; it must be initialised with a configuration
	 * before displayImage is first called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A row is inflated only when no recycled view is offered. Its ViewHolder goes into the
		// tag so that later reuse skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_step_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final OconnectEntity product = products.get(position);
		imageLoader.displayImage(product.getOconnect_url(), viewHolder.imageView, ImageOptionsBuilder.getInstance().getNomalOptions());
		viewHolder.textView1.setText(product.getOconnect_Title());
		// A minimum sale price of exactly ".00" leaves the price empty. Any other value gets the
		// currency as a prefix, so currency "$" and "12.50" give "$12.50". The getter must not
		// return null, because equals is called on its result.
		if(!product.getMinSalePrice().equals(".00")){
			viewHolder.textView2.setText(product.getCurrency() + product.getMinSalePrice());
		}else{
			viewHolder.textView2.setText("");
		}
		// Visibility and the click listener are both reset on every bind, because a recycled row
		// may still carry the icon state of its previous entity.
		if (product.getBatchPriceList() != null && !product.getBatchPriceList().isEmpty()) {
			viewHolder.step_image.setVisibility(View.VISIBLE);
			viewHolder.step_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener captures this row's final product, so a tap shows the batch
					// prices of the entity last bound to this row.
					new ProductStepDialog(context).setContent(product.getBatchPriceList(), product.getCurrency()).show();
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

	// shows the batch prices in a list dialog, with a title row first
	private void showStepDialog(OconnectEntity product) {
		List<BatchPrice> batchPriceList = product.getBatchPriceList();
		String[] batchs = new String[batchPriceList.size()];
		batchs[0] = context.getResources().getString(R.string.product_step_title);
		for (int i = 1; i < batchs.length; i++) {
			BatchPrice batchPrice = batchPriceList.get(i);
			if (batchPrice.getMaxNum() == 0) {
				batchs[i] = batchPrice.getMinNum() + context.getResources().getString(R.string.up_price) + ":        " + product.getCurrency() + batchPrice.getPrice();
			} else {
				batchs[i] = batchPrice.getMinNum() + "-" + batchPrice.getMaxNum() + ":        " + product.getCurrency() + batchPrice.getPrice();
			}
		}
		new AlertDialog.Builder(context, R.style.item_dialog).setCancelable(true).setItems(batchs, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}

}
