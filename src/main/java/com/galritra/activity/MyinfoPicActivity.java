/*
 * Lets a signed-in user view, pick and submit one approval picture, with the screen title and any
 * current image URL coming from the launching intent. Picking opens GalleryMoreActivity for a
 * single image; onActivityResult keeps its local path for display and its URL for sending. Confirm
 * posts the URL on a background thread, which reports back through the main-thread handler:
 * message 1 carries the response, 3 a failure, and 2 redraws the picked picture. On success the
 * URL goes back to the caller with RESULT_OK and the screen closes.
 */
package com.galritra.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galritra.R;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraParameters;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.List;

public class MyinfoPicActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private LinearLayout choose_pic;
	private TextView textView, egText;
	private String images = ""; // 本地路径
	/**
	 * Seeded from the images extra and replaced by the gallery's URL; this is the value sent as
	 * approveimage and handed back to the caller.
	 */
	private String updatImages = ""; // 服务器返回路径
	private Button confirmbtn;
	private AsyncImageView imageView;
	private DisplayImageOptions options;
	private TextView hintView; 
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myinfo_layout);
		String title=getIntent().getStringExtra("title");
		this.setNavigationTitle(title);
		initView();
	}

	private void initView() {
		choose_pic = (LinearLayout) findViewById(R.id.choose_pic);
		choose_pic.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.mtinfo_text);
		egText = (TextView) findViewById(R.id.eg_text);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(this);
		imageView = (AsyncImageView) findViewById(R.id.my_image);
		imageView.setOnClickListener(this);
		options = ImageOptionsBuilder.getInstance().getNomalOptions();

		updatImages=getIntent().getStringExtra("images");
		// With an image already present, confirm is enabled at once so the same picture can be
		// resubmitted; otherwise the picker is shown and confirm stays off until one is chosen.
		if(!StringHelper.isNullOrEmpty(updatImages)){
			imageLoader.displayImage(updatImages, imageView, options); 
			egText.setVisibility(View.GONE);
			confirmbtn.setEnabled(true);
			textView.setText(getString(R.string.sec_new_image));
		}else{
			choose_pic.setVisibility(View.VISIBLE);
			confirmbtn.setEnabled(false);
		}
		hintView=(TextView) findViewById(R.id.hintview);
		String titile=getIntent().getStringExtra("title");
		// The hint appears only when the title extra equals the com_info_cerpic string.
		if(getString(R.string.com_info_cerpic).equals(titile)){
			hintView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.confirmbtn:
			updateCominfo();
			break;
		case R.id.my_image:
			// Browsing is skipped while there is no image URL to show.
			if(!StringHelper.isNullOrEmpty(updatImages))
			GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(this,updatImages,imageView);
			break;
		case R.id.choose_pic:
			it = new Intent(MyinfoPicActivity.this, GalleryMoreActivity.class);
			// Asks the gallery for one image, since only the first entry of its result is used.
			it.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
			startActivityForResult(it, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one passed to startActivityForResult in onClick; other
		// results are ignored.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			List<String> imagePathList = (List<String>) data
					.getSerializableExtra(
							"GALLERYMOREACTIVITY_IMAGE_URI_ARRAY");
			String[] imageUrls = data
					.getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");

			images = "file://" + imagePathList.get(0);
			updatImages = imageUrls[0];
			// Display goes through handler message 2, which loads the local file with a fade-in.
			handler.sendEmptyMessage(2);
			if (!StringHelper.isNullOrEmpty(imagePathList.get(0))) {
				egText.setVisibility(View.GONE);
				confirmbtn.setEnabled(true);
				textView.setText(getString(R.string.sec_new_image));
			} else {
				choose_pic.setVisibility(View.VISIBLE);
				confirmbtn.setEnabled(false);
			}
		}
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs on the UI
	 * thread even when the upload thread sends to it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				hideProgressDialog();
				Intent intent=getIntent();
				// The same Intent object is stored as the result, so the extra added on the next
				// line still reaches the caller.
				setResult(RESULT_OK,intent);
				intent.putExtra("String", updatImages);
				GalriTraState roundTrip = (GalriTraState) msg.obj;
				// A code of 0 counts as success and closes the screen; any other code keeps it
				// open and shows the server's error message.
				if (roundTrip.code ==0) {
					showToast(R.string.operation_successfully_completed);
					finish();
				} else {
					showToast(roundTrip.errorMsg);
				}
				break;
			case 3:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			case 2:
				imageLoader.displayImage(images, imageView, options, new SimpleImageLoadingListener() {  
	                   @Override  
	                   public void onLoadingComplete(String imageUri, View view,  
	                           Bitmap loadedImage) {  
	                       Animation anim = AnimationUtils.loadAnimation(MyinfoPicActivity.this, R.anim.fade_in);  
	                       view.setAnimation(anim);  
	                       anim.start();  
	                   }  
	            });

				break;

			}
		};
	};

	private void updateCominfo() {
		// Without a network the request is never started and only a toast is shown.
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			final GalriTraParameters bundle = new GalriTraParameters();
			bundle.add("approveimage", updatImages);
			bundle.add("supplierid", getLoginInfo().userID);
			bundle.add("updatetype", "supapproveimg");
			new Thread() {
				public void run() {
					super.run();
					Message message = new Message();
					message.what = 1;
					// Any exception from the call becomes message 3, which hides the progress
					// dialog and reports a network error.
					try {
						message.obj = GalriTraCommon.getGalriTraInfo()
								.updateCerInfo(bundle);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
}
