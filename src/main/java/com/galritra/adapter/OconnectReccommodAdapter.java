/*
 * Binds recommended products into wall cards of a recycler list, each card showing a square
 * product image, the minimum order quantity, the name and a price range. Card width is fixed once
 * in the constructor from the display width split by the column count. Each bind reapplies the
 * layout params before the image is loaded through the shared helper.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.ReccommedProduct;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.lableview.LabelImageView;

import java.util.List;

public class OconnectReccommodAdapter extends SolidRVBaseAdapter<ReccommedProduct> {

	
	private int item_width;
	private int item_heigh;
	public OconnectReccommodAdapter(Context context, List<ReccommedProduct> mBeans, int line_count) {
		super(context, mBeans);
		// The adapter's context must be an Activity, since the display is reached through its
		// window manager.
		WindowManager wm = ((Activity) mContext)
				.getWindowManager();
		
		// Integer division: a 1080-pixel display with line_count 3 gives 360-pixel items, and a
		// line_count of zero throws ArithmeticException.
		item_width = wm.getDefaultDisplay().getWidth() / line_count;
	}
	
	@Override
	protected void onBindDataToView(SolidRVBaseAdapter<ReccommedProduct>.SolidCommonViewHolder holder,
			ReccommedProduct bean) {
		CardView wallView = (CardView) holder.getItemView();
		LinearLayout.LayoutParams LParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LParams.setMargins(10, 10, 10, 10);
		// Card params, with 10-pixel margins on every side, are set on every bind, so a recycled
		// card gets the same layout again.
		wallView.setLayoutParams(LParams);
		LabelImageView imageView = (LabelImageView) holder.getView( R.id.o2o_product_img);
		imageView.setLabelVisual(false);
		ImageView imageView2 = (ImageView) holder.getView( R.id.is_fav);
		imageView2.setVisibility(View.GONE);
		holder.setText(R.id.o2o_product_moq_tv, "MOQ:"+ bean.getProductFirstBatchNum() );
		holder.setText(R.id.o2o_product_context_tv, bean.getProductName());
		// Shows the range as the currency and minimum, a wave dash, then the currency and maximum.
		holder.setText(R.id.com_pro, bean.getCurrency()+bean.getMinSalePrice()+"～"+bean.getCurrency()+bean.getMaxSalePrice());
		RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams(
				item_width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Height equals width, so the image is square, for example 360 by 360.
		rParams.height = 1 * item_width;
		imageView.setLayoutParams(rParams);
		String imagUrl = bean.getProductImage();
		// update image
		GalritraCenter.getInstance().helper.setOconnectDefaultImage(imagUrl, imageView, 
				ImageLoader.getInstance(), ImageOptionsBuilder.getInstance().getOconnectPdtOptions());
		
	}
	
	@Override
	public int getItemLayoutID(int viewtype) {
		return R.layout.o2o_product_list_wall_item;
	}

}
