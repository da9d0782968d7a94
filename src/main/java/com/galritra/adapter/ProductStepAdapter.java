/*
 * Binds NewProduct items to product_step_item rows with an image, a name and a currency-prefixed
 * price. Tapping a row's step icon calls showStepDialog, which lists that product's batch price
 * tiers in a plain dialog, but only when batch prices exist. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.galritra.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.BatchPrice;
import com.galritra.entity.NewProduct;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class ProductStepAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<NewProduct> list;
	private Context mContext;
	
	public ProductStepAdapter(Context context, List<NewProduct> list) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem still needs a non-null list.
		return list == null ? 0 : list.size();
	}

	@Override
	public NewProduct getItem(int position) {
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
		final NewProduct product = getItem(position);
		imageLoader.displayImage(product.getProductImages(), viewHolder.imageView, ImageOptionsBuilder.getInstance().getProductOptions());
		viewHolder.textView1.setText(product.getProductName());
		if(!TextUtils.isEmpty(product.getProductPrice())){
			viewHolder.textView2.setText(product.getCurrency() + product.getProductPrice());
		}else{
			viewHolder.textView2.setText("");
		}
		// The listener is replaced on each bind and captures this row's product. The icon stays
		// visible either way, and a tap on a product without batch prices does nothing.
		viewHolder.step_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (product.getBatchPrices() != null && !product.getBatchPrices().isEmpty()) {
					showStepDialog(product);
				}
			}
		});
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

	// shows the batch prices in a list dialog
	private void showStepDialog(NewProduct product) {
		// Builds one text line per batch tier, in list order, and shows the lines as dialog items.
		// The list must be non-null, which the only caller checks first.
		List<BatchPrice> batchPriceList = product.getBatchPrices();
		String[] batchs = new String[batchPriceList.size()];
		for (int i = 0; i < batchs.length; i++) {
			BatchPrice batchPrice = batchPriceList.get(i);
			// A maxNum of 0 marks an open-ended tier: minNum 10, currency "$" and price 5 give
			// "10", then the up_price string, then ":$5". Any other maxNum makes a range, so
			// minNum 1, maxNum 9 and price 6 give "1-9:$6".
			if (batchPrice.getMaxNum() == 0) {
				batchs[i] = batchPrice.getMinNum() + mContext.getResources().getString(R.string.up_price) + ":" + product.getCurrency() + batchPrice.getPrice();
			} else {
				batchs[i] = batchPrice.getMinNum() + "-" + batchPrice.getMaxNum() + ":" + product.getCurrency() + batchPrice.getPrice();
			}
		}
		// The dialog is cancelable, and choosing any item only dismisses it, so the list is for
		// reading.
		new AlertDialog.Builder(mContext, R.style.item_dialog).setCancelable(true).setItems(batchs, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
}
