package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.ImageOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片的适配器
 * 
 */

public abstract class SendImageAdapter extends BaseAdapter {

	Context context;
	LayoutInflater Inflater;
	private List<String> pathList = new ArrayList<String>();
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Default cap of 9. It drives both the cell count and the number of images still allowed that
	 * is passed to the picker.
	 */
	private int maxSize = 9;
	/**
	 * When true, delete badges are hidden and tapping the add tile does nothing.
	 */
	private boolean chooseStore = false;

	public void setList(List<String> pathList) {
		// The list is kept by reference, so later changes made outside this adapter show only
		// after another notifyDataSetChanged.
		this.pathList = pathList;
		notifyDataSetChanged();
	}

	/**
	 * setMaxSize and setChooseStore do not notify, so they take effect on the next redraw.
	 */
	public void setMaxSize(int max) {
		this.maxSize = max;
	}

	public void setChooseStore(boolean chooseStore) {
		this.chooseStore = chooseStore;
	}

	/**
	 * 构造方法
	 */
	public SendImageAdapter(List<String> pathList, Context context,
			Handler handler) {
		this.pathList = pathList;
		this.context = context;
		Inflater = LayoutInflater.from(context);
		options = ImageOptionsBuilder.getInstance().getNomalOptions();
	}

	@Override
	public int getCount() {
		// Adds one cell for the add tile until the list holds maxSize or more. With maxSize 9,
		// four paths give 5 cells and nine paths give 9.
		return (pathList.size() >= maxSize) ? pathList.size() : pathList.size() + 1;
	}
	
	@Override
	public Object getItem(int i) {
		return (pathList.size() == maxSize) ? i : i + 1;
	}
	
	@Override
	public int getViewTypeCount() {
        return 2;
    }
	
	@Override
	public int getItemViewType(int position) {
		// Type 1 marks the add tile: the position just past the last path, or any position when
		// the list is empty. The list view reuses views only within the same type, so add tiles
		// and image cells are kept apart when recycling.
		return (pathList.size() < maxSize + 1 && position == pathList.size() || pathList.size() == 0) ? 1 : 0;
	}
	
	@Override
	public long getItemId(int i) {
		return (pathList.size() == maxSize) ? i : i + 1;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewgroup) {
		ViewHolde holde = null;
		if (view == null) {
			holde = new ViewHolde();
			view = Inflater.inflate(R.layout.release_image_layout, null);
			holde.imageView = (ImageView) view.findViewById(R.id.image);
			holde.deletImage = (ImageView) view.findViewById(R.id.delet);
			view.setTag(holde);
		} else {
			holde = (ViewHolde) view.getTag();
		}

		// The listener is set on every bind because a recycled view still carries the listener for
		// the position it showed before.
		holde.deletImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onclickDeletePhoto(i);
			}
		});

		// This is the same test as getItemViewType. For example, with maxSize 9 and 4 paths,
		// position 4 is the add tile.
		if ((pathList.size() < maxSize + 1 && i == pathList.size())
				|| pathList.size() == 0) {
			holde.imageView.setImageResource(R.drawable.jaitu);
			// The click checks this marker because image cells replace the tag with their path. A
			// recycled view's old add-tile listener therefore stops opening the picker.
			holde.imageView.setTag("jaitu");
			holde.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (arg0.getTag().equals("jaitu") && !chooseStore) {
						Intent ItemImage = new Intent(context,
								GalleryMoreActivity.class);
						ItemImage.putExtra(
								"OVERVIEWACTIVITY_KEY_IMAGE_COUNT", maxSize
										- pathList.size());
						ItemImage.putExtra("flag", "returnpath");
						((Activity) context).startActivityForResult(ItemImage, 1);
					}
				}
			});
			holde.deletImage.setVisibility(View.GONE);
		} else {
			if(chooseStore){
				holde.deletImage.setVisibility(View.GONE);
			}else{
				holde.deletImage.setVisibility(View.VISIBLE);
			}
			
			// The tag now holds the path, which is what disarms any add-tile listener left on this
			// recycled view.
			holde.imageView.setTag(pathList.get(i));
			if (pathList.get(i).contains("http://") || pathList.get(i).contains("https://")) {
				imageLoader.displayImage(pathList.get(i), holde.imageView,
						options, new ImageAnimationListener(context));
			} else {
				imageLoader.displayImage("file://" + pathList.get(i),
						holde.imageView, options,
						new ImageAnimationListener(context));
			}
		}
		return view;
	}

	/**
	 * The chosen images as scaled copies to upload, in the order chosen: made as the trend
	 * editor's adapter makes them (TrendImageAdapter.getSmallePath).
	 */
	public List<String> getSmallePath() {
		return new TrendImageAdapter(pathList, context, null) {
			@Override
			public void onclickDeletePhoto(int postion) {
			}
		}.getSmallePath();
	}

	/**
	 * Receives the tapped cell's position. The adapter removes nothing itself, so the subclass
	 * decides what to drop and can refresh through setList.
	 */
	public abstract void onclickDeletePhoto(int position);

	public class ViewHolde {
		ImageView imageView, deletImage;
	}

}
