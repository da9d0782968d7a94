/*
 * Shows a list of party entities as rows with title, hold time, sign-up range, address, sign count
 * and status. getView reuses convertView through a HoldView tag, resets the image to a placeholder
 * and starts an asynchronous load through the shared universal image loader. The load callback
 * checks the position tag stored on the image view against the current list before it resizes the
 * view to item_width and sets the bitmap, so a row recycled for another item is not given a stale
 * image. setData must be called before rows are drawn; until then getCount returns 0.
 */
package com.galritra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galritra.R;
import com.galritra.entity.hall.OpartyEntity;

import java.util.List;

public class OconnectActivitiesAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Target width for loaded images; onLoadingComplete derives the view's height from it.
	 */
	private int item_width;
	
	public OconnectActivitiesAdapter(Context context,int item_width) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.bg_02)
		.showImageOnFail(R.drawable.bg_02)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageOnLoading(R.drawable.bg_02)
		.build();
		this.item_width=item_width;
	}

	/**
	 * Null until setData; getCount reports 0 then, while getItem and getView need a list.
	 */
	private List<OpartyEntity> list;

	public void setData(List<OpartyEntity> list) {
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
		final HoldView hv;
		if (convertView == null) {
			hv = new HoldView();
			convertView = inflater.inflate(R.layout.show_oconnect_activities_listview_item, null);
			hv.oconnect_act_item_img=(ImageView) convertView.findViewById(R.id.oconnect_act_item_img);
			hv.oconnect_act_item_title=(TextView) convertView.findViewById(R.id.oconnect_act_item_title);
			hv.oconnect_act_item_jbtime=(TextView) convertView.findViewById(R.id.oconnect_act_item_jbtime);
			hv.oconnect_act_item_bmtime=(TextView) convertView.findViewById(R.id.oconnect_act_item_bmtime);
			hv.oconnect_act_item_addres=(TextView) convertView.findViewById(R.id.oconnect_act_item_addres);
			hv.oconnect_act_item_num=(TextView) convertView.findViewById(R.id.oconnect_act_item_num);
			hv.oconnect_act_item_state=(TextView) convertView.findViewById(R.id.oconnect_act_item_state);
			hv.oconnect_act_2=(LinearLayout) convertView.findViewById(R.id.oconnect_act_2);
			convertView.setTag(hv);
		} else {
			hv = (HoldView) convertView.getTag();

		}
		OpartyEntity entity=list.get(position);
		// Records which item the row now shows; the load callback reads it back as an Integer.
		hv.oconnect_act_item_img.setTag(position);
		// Resets the image so that a recycled row shows the placeholder while loading instead of
		// the previous item's picture.
		hv.oconnect_act_item_img.setImageResource(R.drawable.bg_02);
		setImageLoader(entity.PartyImage, hv.oconnect_act_item_img);
		hv.oconnect_act_item_title.setText(entity.PartyName);
		hv.oconnect_act_item_jbtime.setText(entity.HoldTime);
		// Joins the sign-up start and end with a hyphen; a null field prints as "null".
		hv.oconnect_act_item_bmtime.setText(entity.SignBegin+"-"+entity.SignEnd);
		hv.oconnect_act_item_addres.setText(entity.HoldAddress);
		hv.oconnect_act_item_num.setText(String.valueOf(entity.SignCount));
		hv.oconnect_act_item_state.setText(String.valueOf(entity.StatusRemark));
		// Status 2 gets the gray background; every other value gets red.
		if(entity.Status==2){
			hv.oconnect_act_2.setBackgroundResource(R.drawable.act_bg_gray);
		}else{
			hv.oconnect_act_2.setBackgroundResource(R.drawable.act_bg_red);
		}
		return convertView;
	}
	class HoldView {
		public ImageView oconnect_act_item_img;
		public TextView oconnect_act_item_title; 
		public TextView oconnect_act_item_jbtime;
		public TextView oconnect_act_item_bmtime;
		public TextView oconnect_act_item_addres;
		public TextView oconnect_act_item_num;
		public TextView oconnect_act_item_state;
		public LinearLayout oconnect_act_2;
	}
	
	private void setImageLoader(final String url, final ImageView item_img){
		// loadImage fetches the bitmap without binding it to the view, so the callback decides
		// whether and how to apply it.
		imageLoader.loadImage(url,new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only apply if the view still shows the item this image was requested for;
				// the height is scaled to keep the image's aspect ratio at the item width
				int pos=(Integer)item_img.getTag();
				if(loadedImage!=null && url!=null && list!=null && pos<list.size() && url.equals(list.get(pos).PartyImage)){
					RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
					// With item_width 720 and a 1080x540 bitmap, cont is 720/1080 = 0.667 and the
					// height becomes (int)(540*0.667) = 360.
					double cont=item_width/(double)loadedImage.getWidth();
					params.height=(int)(loadedImage.getHeight()*cont);
					// Adds 5 pixels of margin on every side of the image.
					params.setMargins(5, 5, 5, 5);
					item_img.setLayoutParams(params);
					item_img.setImageBitmap(loadedImage);
				}
				
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}
}
