package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.entity.PayMethodInfo;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

/**
 * The payment methods: the method's picture, its name and its description.
 */
public class PayMethodAdapter extends BaseAdapter {
	private List<PayMethodInfo> list;
	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public PayMethodAdapter(Context context, List<PayMethodInfo> list) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_step_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PayMethodInfo info = list.get(position);
		imageLoader.displayImage(info.headImage, holder.image, ImageOptionsBuilder.getInstance().getNomalOptions());
		holder.name.setText(info.name);
		holder.content.setText(info.content);
		return convertView;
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
