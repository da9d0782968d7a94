/*
 * Lets the user page through order images, zoom them, and delete some of them. onCreate builds one
 * ZoomableImageView per entry in the imgurls extra and hands the array to MyAdapter.
 * onPageSelected records the visible index in imgID, and the delete dialog uses that index to
 * remove the entry from the aligned list and imgurlList, save its URL in ima_list, and rebuild the
 * adapter. The back key, the nav back button and deleting the last image each return RESULT_OK
 * with the remaining URLs and the deleted ones.
 */
package com.galritra.activity.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.oconnect.ZoomableImageView;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

public class OrderImageBrowse extends SwipeBackActivity implements
		ViewPager.OnPageChangeListener {
	private Context context = this;

	private ViewPager viewPager;
	/**
	 * Holds the pages in display order; each delete replaces it with a new array, so its length is
	 * the live image count.
	 */
	private ImageView[] mImageViews;

	private int CurrentItem; // 当前位置

	private MyAdapter adapter;

	private String[] imgurls; // 图片url
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Holds the same views as a list so a delete can remove one by index; it stays index-aligned
	 * with imgurlList.
	 */
	private List<ImageView> list;

	private List<String> imgurlList;
	/**
	 * Index last reported by onPageSelected; the delete handler removes the entry at this index.
	 */
	private int imgID = 0;

	/**
	 * URLs the user has deleted, returned to the caller as xupp_img.
	 */
	private List<String> ima_list;
	private AlertDialog canceldialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setIsTitleCool(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_image_browse_layout);

		imageLoader = ImageLoader.getInstance();
		options = ImageOptionsBuilder.getInstance().getNomalOptions();

		// imgurls must be present, because its length is used right away for the title and the
		// view array.
		imgurls = this.getIntent().getStringArrayExtra("imgurls");
		CurrentItem = this.getIntent().getIntExtra("CurrentItem", 0);

		ima_list = new ArrayList<String>();

		this.setNavigationTitle("1/" + imgurls.length);
		this.setNavRightBtnVisibility(View.VISIBLE);
		this.setNavRightBtnImageRes(R.drawable.order_title_img_del); 

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);

		mImageViews = new ImageView[imgurls.length];

		list = new ArrayList<ImageView>();
		imgurlList = new ArrayList<String>();
		
		for (int i = 0; i < mImageViews.length; i++) {
			ZoomableImageView imageView = new ZoomableImageView(this);
			mImageViews[i] = imageView;

			list.add(imageView);
			imgurlList.add(imgurls[i]);

			// A string starting with http is loaded by ImageLoader; any other string is decoded as
			// a local file path.
			if (imgurls[i].startsWith("http")) {
				imageLoader.displayImage(imgurls[i], imageView, options);
			}else{
				// local file: decode at half size
				BitmapFactory.Options op = new BitmapFactory.Options();
				// A sample size of 2 halves each dimension, so a 4000x3000 photo decodes to
				// 2000x1500, a quarter of the pixels.
				op.inSampleSize=2;
				Bitmap bm = BitmapFactory.decodeFile(imgurls[i],op);
				imageView.setImageBitmap(bm);
			}
		}

		adapter = new MyAdapter();
		adapter.setData(mImageViews);					 
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(CurrentItem);


	}

	/**
	 * Each page is the prebuilt view itself: instantiateItem adds it and returns it as the key,
	 * and isViewFromObject compares by identity. A delete installs a new adapter instead of
	 * changing this array.
	 */
	public class MyAdapter extends PagerAdapter {

		private ImageView[] mImageViews;

		public void setData(ImageView[] iv) {
			mImageViews = iv;
		}

		@Override
		public int getCount() {
			return mImageViews.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView(mImageViews[position]);
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			view.addView(mImageViews[position], 0);
			return mImageViews[position];
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Turns the zero-based index into a 1-based counter, so index 0 of 3 shows 1/3.
		this.setNavigationTitle((arg0 + 1) + "/" + mImageViews.length);
		imgID = arg0;

	}

    @Override
    protected boolean isLoginRequired() {
	    return true;
    }
    
    @Override
    protected void onNavBackBtnClick() {
		Intent intent = new Intent();
		intent.putExtra("ORDERIMAGEBROWSE_IMAGEURLS", imgurls);
		intent.putExtra("xupp_img",
				ima_list.toArray(new String[ima_list.size()]));
		setResult(RESULT_OK, intent);
		finish();
    }
    
    @Override
    protected void onNavRightBtnClick() {
		// Opens a confirm dialog in which the first button only closes it and the second deletes
		// the current image.
		canceldialog = new AlertDialog.Builder(this).create();
		canceldialog.show();
		AlertDialogUtil.setTowButAndNotitle(canceldialog, this.getResources()
				.getString(R.string.delet_or_not), getString(R.string.cancel),
				getString(R.string.send_ok), new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						canceldialog.dismiss();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {

                        // With one image left, the index is forced to 0 so that the only entry is
                        // the one removed.
                        if (mImageViews.length == 1) {
							imgID = 0;
                        }
                        // The URL is recorded first, because the same index is removed from both
                        // lists next.
                        ima_list.add(imgurlList.get(imgID));
						list.remove(imgID);
						imgurlList.remove(imgID);

						mImageViews = list.toArray(new ImageView[list.size()]);

						imgurls = imgurlList.toArray(new String[imgurlList
								.size()]);
						adapter = new MyAdapter();
						adapter.setData(mImageViews);
						viewPager.setAdapter(adapter);
						viewPager.setCurrentItem(imgID);
						// Deleting index 1 of 4 leaves 3 images and shows 2/3; one image left
						// shows 1/1 and none shows 0/0.
						if (mImageViews.length == 1) {
							setNavigationTitle(1 + "/" + 1);
						} else if (mImageViews.length == 0) {
							setNavigationTitle(0 + "/" + 0);
						} else {
							setNavigationTitle((imgID + 1) + "/"
									+ mImageViews.length);
						}
						canceldialog.dismiss();
						
						// Deleting the last image closes the screen at once with the same result
						// as a back press.
						if(imgurls.length == 0) {
							Intent intent = new Intent();
							intent.putExtra("ORDERIMAGEBROWSE_IMAGEURLS", imgurls);
							intent.putExtra("xupp_img",
									ima_list.toArray(new String[ima_list.size()]));
							setResult(RESULT_OK, intent);
							finish();
						}
					}
				});
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key press sets the result and finishes; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("ORDERIMAGEBROWSE_IMAGEURLS", imgurls);
			intent.putExtra("xupp_img",
					ima_list.toArray(new String[ima_list.size()]));
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
