/*
 * Lists SpecimenChoose products, each row showing the first product image, the name, and the
 * currency and price. A row with an image path loads it through the app helper's
 * setOconnectDefaultImage with the product image options. A row without one cancels any pending
 * load and clears the picture. Rows are reused through a holder in the view tag, and a null list
 * gives no rows.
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
import com.galritra.app.GalritraCenter;
import com.galritra.entity.SpecimenChoose;
import com.galritra.util.ImageOptionsBuilder;

import java.util.List;

public class SpecimenChooseAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	private List<SpecimenChoose> list;
	/**
	 * Shared loader instance, handed to the helper for loading and used here to cancel a pending
	 * load.
	 */
	private ImageLoader imageLoader;
	
	public SpecimenChooseAdapter(Context context,List<SpecimenChoose> list){
		this.context=context;
		inflater=LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		this.list=list;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return list==null?0:list.size();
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
	public View getView(int position, View v, ViewGroup vg) {
		HoldView hv;
		if(v==null){
			hv=new HoldView();
			v = inflater.inflate(R.layout.spe_choose_item, null);
			hv.spe_choose_product_img = (ImageView)v.findViewById(R.id.spe_choose_product_img);
			hv.spe_choose_product_text = (TextView)v.findViewById(R.id.spe_choose_product_text);
			hv.spe_choose_product_money = (TextView)v.findViewById(R.id.spe_choose_product_money);
			v.setTag(hv);
		}else{
			hv = (HoldView)v.getTag();
		}
		SpecimenChoose entity=list.get(position);
		// Only the first image is used, so the array must be non-null with at least one entry. An
		// empty first path skips loading and clears the picture left by a recycled row.
		if(!TextUtils.isEmpty(entity.getProductImages()[0])){
			GalritraCenter.getInstance().helper.setOconnectDefaultImage(entity.getProductImages()[0], hv.spe_choose_product_img,imageLoader, ImageOptionsBuilder.getInstance()
					.getOconnectPdtOptions());
		}else{
			// Cancelling first stops a load still running for the row's previous item from filling
			// the cleared view later.
			imageLoader.cancelDisplayTask(hv.spe_choose_product_img);
			hv.spe_choose_product_img.setImageDrawable(null);
		}
		hv.spe_choose_product_text.setText(entity.getProductName());
		// The currency and price are joined by one space, as the getters return them, with no
		// number formatting.
		hv.spe_choose_product_money.setText(entity.getCurrency()+" "+entity.getProductPrice());
		return v;
	}
	
	class HoldView{
		public ImageView spe_choose_product_img;
		public TextView spe_choose_product_text,spe_choose_product_money;
	}
}
