/*
 * Fills each row of a list of PayMethodInfo from a product_step_item layout. The picture is loaded
 * from headImage through the inherited image loader with the normal display options. The two texts
 * get name and content. The ViewHolder finds the three views once per row.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.PayMethodInfo;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

/**
 * The payment methods: the method's picture, its name and its description.
 */
public class PayMethodAdapter extends MyBaseAdatper<PayMethodInfo> {

	public PayMethodAdapter(Context context, List<PayMethodInfo> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = row(convertView, parent, R.layout.product_step_item);
		// The row's tag must be the ViewHolder that holderOf builds, or this cast fails.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		PayMethodInfo info = list.get(position);
		imageLoader.displayImage(info.headImage, holder.image, ImageOptionsBuilder.getInstance().getNomalOptions());
		holder.name.setText(info.name);
		holder.content.setText(info.content);
		return convertView;
	}

	@Override
	protected Object holderOf(View row) {
		return new ViewHolder(row);
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
		TextView content;

		ViewHolder(View view) {
			image = (ImageView) view.findViewById(R.id.choose_product_img);
			name = (TextView) view.findViewById(R.id.choose_product_text_1);
			content = (TextView) view.findViewById(R.id.choose_product_text_2);
			// The step-price mark of the layout has no use here.
			view.findViewById(R.id.step_image).setVisibility(View.GONE);
		}
	}
}
