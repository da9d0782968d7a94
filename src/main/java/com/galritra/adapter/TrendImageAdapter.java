/*
 * Shows up to nine locally picked photos in a grid with a trailing add cell, and makes downscaled
 * temporary copies of them. getCount and getView together place the add cell: tapping it starts
 * GalleryMoreActivity for a result, tapping a photo opens a preview, and a photo's delete icon
 * passes its position to the subclass through onclickDeletePhoto. The path list is replaced
 * through setList, and getSmallePath runs each path through scalePictureBitmap and saves the
 * result.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.global.FeatureFunction;
import com.galritra.util.ImageOptionsBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class TrendImageAdapter extends BaseAdapter {

	Context context;
	LayoutInflater Inflater;
	private List<String> pathList = new ArrayList<String>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;

	private Handler handler;
	private final int MAXCOUNT = 9;

	public TrendImageAdapter(List<String> pathList, Context context, Handler handler) {
		super();
		this.pathList = pathList;
		this.context = context;
		this.Inflater = LayoutInflater.from(context);
		this.handler = handler;

		options = ImageOptionsBuilder.getInstance().getNomalOptions();
	}

	public void setList(List<String> pathList) {
		this.pathList = pathList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell is added for the add button unless the list is full, so 3 paths give 4
		// cells and 9 paths give 9 cells.
		return pathList.size() != MAXCOUNT ? pathList.size() + 1 : MAXCOUNT;

	}

	@Override
	public Object getItem(int position) {
		return pathList.size() == MAXCOUNT ? position : position + 1;
	}

	@Override
	public long getItemId(int position) {
		return pathList.size() == MAXCOUNT ? position : position + 1;
	}

	/**
	 * List order is kept, so result i is the saved copy of path i, as
	 * FeatureFunction.saveTempBitmap returns it.
	 */
	public List<String> getSmallePath() {
		List<String> smallList = new ArrayList<String>();
		for (int i = 0; i < pathList.size(); i++) {
			File file = new File(pathList.get(i));
			smallList.add(scalePicture(pathList.get(i), file));
		}

		return smallList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is not reused, so each call inflates a fresh row whose listeners are bound
		// to this position.
		ViewHolde holde = new ViewHolde();
		View view = Inflater.inflate(R.layout.release_image_layout, null);
		holde.imageView = (ImageView) view.findViewById(R.id.image);
		holde.deletImage = (ImageView) view.findViewById(R.id.delet);
		view.setTag(holde);
		
		holde.deletImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onclickDeletePhoto(position);
			}
		});
		 
		// 最后一格显示“加图”按钮
		if ((pathList.size() <= MAXCOUNT && position == pathList.size())
				|| pathList.size() == 0) {
			// This is the add cell, which is reached only while fewer than nine paths are held,
			// e.g. position 3 for three paths. The tag marks the cell for the click handler.
			holde.imageView.setImageResource(R.drawable.jaitu);
			holde.imageView.setTag("jaitu");
			holde.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getTag().equals("jaitu")) {
						Intent intent = new Intent(context, GalleryMoreActivity.class);
						// The extra holds the remaining slots, e.g. 9 - 3 = 6. The context must be
						// an Activity to get the result back under request code 3.
						intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", MAXCOUNT  - pathList.size());
						intent.putExtra("flag", "returnpath");
						((Activity) context).startActivityForResult(intent, 3);
					} else {
						pathList.remove(position);
						notifyDataSetChanged();
					}
				}
			});
			holde.deletImage.setVisibility(View.GONE);
		} else {
			holde.imageView.setTag(pathList.get(position));
			holde.deletImage.setVisibility(View.VISIBLE);
			 imageLoader.displayImage("file://" + pathList.get(position),holde.imageView,options, new SimpleImageLoadingListener(){
		         @Override
		         public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		             Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
		             view.setAnimation(anim);
		             anim.start();

		         }
		     });

			holde.imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity((Activity)context,"file://" + pathList.get(position),v);
					
				}
			});
		}
		return view;
	}

	/**
	 * The owner implements the removal, and the adapter only forwards the tapped row's index.
	 */
	public abstract void onclickDeletePhoto(int postion);
	
	
	public class ViewHolde {
		ImageView imageView;
		ImageView deletImage;
	}

	/**
	 * The first pass reads only the size. The second decodes with a sample size of long side /
	 * 1024 (integer division), then scales the rest down to 1024. For 3000x2000, a sample size of
	 * 2 gives about 1500x1000, and 1024/1500 then yields 1024x682. Exceptions are printed, and the
	 * result can be null.
	 */
	public Bitmap scalePictureBitmap(String filename) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(filename, opt);

			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;

			int screenWidth = 1024;
			int screenHeight = 1024;// 这里主要是算采样大小用
			opt.inSampleSize = 1;

			// 以长边来算采样
			if (picWidth > picHeight) {
				if (picWidth > screenWidth)
					opt.inSampleSize = (picWidth / screenWidth);
			} else {
				if (picHeight > screenHeight)
					opt.inSampleSize = (picHeight / screenHeight);
			}

			opt.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filename, opt); // 真正解析图片

			// 图片再次压缩，减少内存
			int afterwidth = bitmap.getWidth();
			int afterheight = bitmap.getHeight();

			float scale = 1.0f;
			// The long side sets one scale for both axes, which keeps the aspect ratio, and a long
			// side of 1024 or less keeps 1.0.
			int maxSize = afterheight > afterwidth ? afterheight : afterwidth;
			if (maxSize > 1024)
				scale = (float) 1024 / maxSize;

			int afterWidth = (int) (afterwidth * scale);
			int afterHeight = (int) (afterheight * scale);

			bitmap = Bitmap.createScaledBitmap(bitmap, afterWidth, afterHeight, true);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	private String scalePicture(String filename, File mFile) {
		Bitmap bitmap = scalePictureBitmap(filename);
		return FeatureFunction.saveTempBitmap(bitmap, mFile.getName());
	}



}
