/*
 * Shows hall entities as list rows in one of two layouts, chosen by the Product string given to
 * the constructor. getView reuses convertView through a HoldView tag. It then shows the product
 * block when Product is "Product", or the city, category, name and address block for any other
 * value. On every bind it sets the visibility and text of each block, so recycled rows switch
 * layouts cleanly. The image goes through the app-wide helper, with belt options when Product is
 * "belt" and the general options otherwise.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.hall.HallEntity;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class OconnectListAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private int item_width;
	/**
	 * Mode string that getView compares with equals, so it must not be null; "Product" and "belt"
	 * are the values tested.
	 */
	private String  Product;
	
	public OconnectListAdapter(Context context,int item_width,String Product) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.item_width=item_width;
		this.Product=Product;
	}

	/**
	 * Null until setData; getCount then returns 0.
	 */
	private List<HallEntity> list;

	public void setData(List<HallEntity> list) {
		this.list = list;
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
		HoldView hv;
		if (convertView == null) {
			hv = new HoldView();
			convertView = inflater.inflate(R.layout.show_oconnect_list_listview_item, null);
			hv.oconnect_list_item_img=(ImageView) convertView.findViewById(R.id.oconnect_list_item_img);
			hv.oconnect_list_city=(TextView) convertView.findViewById(R.id.oconnect_list_city);
			hv.oconnect_list_type=(TextView) convertView.findViewById(R.id.oconnect_list_type);
			hv.oconnect_list_name=(TextView) convertView.findViewById(R.id.oconnect_list_name);
			hv.oconnect_list_context=(TextView) convertView.findViewById(R.id.oconnect_list_context);
			hv.oconnect_list_Product_lay=(LinearLayout) convertView.findViewById(R.id.oconnect_list_Product_lay);
			hv.oconnect_list_Product_tv=(TextView) convertView.findViewById(R.id.oconnect_list_Product_tv);
			hv.oconnect_list_lay1=(LinearLayout) convertView.findViewById(R.id.oconnect_list_lay1);
			hv.Product_line_lay=(LinearLayout) convertView.findViewById(R.id.Product_line_lay);
			convertView.setTag(hv);
		} else {
			hv = (HoldView) convertView.getTag();
		}
		HallEntity entity=list.get(position);
		// In product mode the name view shows hallAddress and the product text view shows
		// hallName, unlike the other mode, where hallName goes to the name view.
		if (Product.equals("Product")) {
			hv.oconnect_list_Product_lay.setVisibility(View.VISIBLE);
			hv.oconnect_list_lay1.setVisibility(View.GONE);
			hv.oconnect_list_name.setText(entity.hallAddress);
			hv.oconnect_list_Product_tv.setText(entity.hallName);
			hv.Product_line_lay.setVisibility(View.VISIBLE);
		} else {
			hv.oconnect_list_city.setText(entity.coutryName);
			hv.oconnect_list_type.setText(entity.catgory);
			hv.oconnect_list_name.setText(entity.hallName);
			hv.oconnect_list_context.setText(entity.hallAddress);
			hv.oconnect_list_Product_lay.setVisibility(View.GONE);
			hv.oconnect_list_lay1.setVisibility(View.VISIBLE);
			hv.Product_line_lay.setVisibility(View.GONE);
		}
		// This test is separate from the layout test, so "belt" gets the city and address layout
		// together with the belt image options.
		if(Product.equals("belt")){
			GalritraCenter.getInstance().helper.setOconnectDefaultImage(entity.hallImage,hv.oconnect_list_item_img,imageLoader,ImageOptionsBuilder.getInstance().getIndustrialBeltOptions());
		}else{
			GalritraCenter.getInstance().helper.setOconnectDefaultImage(entity.hallImage,hv.oconnect_list_item_img,imageLoader,ImageOptionsBuilder.getInstance().getOconnectOptions());
		}
		// Stores the row position on the image view after the image call.
		hv.oconnect_list_item_img.setTag(position);
		return convertView;
	}
	/**
	 * Holds the row's views as the convertView tag; it is filled once for each inflated row.
	 */
	class HoldView {
		public ImageView oconnect_list_item_img;
		public TextView	 oconnect_list_city;
		public TextView	 oconnect_list_type;
		public TextView	 oconnect_list_name;
		public TextView oconnect_list_context;
		private LinearLayout oconnect_list_Product_lay;
		private TextView oconnect_list_Product_tv;
		private LinearLayout oconnect_list_lay1;
		private LinearLayout Product_line_lay;
	}
}
