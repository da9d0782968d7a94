/*
 * Lets the user pick photos from the device's external image store, newest first, in a list driven
 * by GalleryMoreAdatper. The adapter shares pathList, map and button1 with this class. On confirm,
 * each pick is scaled to at most 1024 px on its longer side and saved as a temp file. The result
 * then leaves in one of three ways, chosen by intent extras. "flag" returns the temp paths at
 * once. "selling" returns the paths plus map. Otherwise a worker thread uploads each file that
 * mImageMaps does not already hold, and the handler returns paths, URLs and the updated cache. A
 * camera result takes the same three routes with a single image.
 */
package com.galritra.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.adapter.GalleryMoreAdatper;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.BitmapHelper;
import com.galritra.util.StringHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryMoreActivity extends BaseActivity {

	/**
	 * Holds file paths from the MediaStore DATA column, in the cursor's date-taken-descending
	 * order.
	 */
	private ArrayList<String> imageUrls;

	private GalleryMoreAdatper imageAdapter;

	/**
	 * Comes in as "GALLERYMOREACTIVITY_IMAGE_EXIST" and maps a local path to its uploaded URL. It
	 * serves as the upload cache and is returned updated. The caller must pass a HashMap, since
	 * the upload code casts it to one.
	 */
	private Serializable mImageMaps;
	private final static int UPDATEIMGSUCCESS = 342;
	private final static int UPDATEIMGFAIL = 343;
	/**
	 * Holds how many more images may be chosen. It defaults to 10, and a value of 0 or less closes
	 * the screen.
	 */
	private int mImageCount = 10;
	/**
	 * 001 is an octal literal, equal to 1.
	 */
	private final int TO_CARMER = 001;
	LinearLayout linearLayout;
	String mPhotoPath = "";
	/**
	 * Handed to the adapter in setInit, which fills it with the chosen paths. btnChoosePhotosClick
	 * reads it back.
	 */
	private List<String> pathList = new ArrayList<String>();

	private boolean fromCarmer = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_image_grid);
		initContentView();
		initData();
		initGallery();
		setNavRightBtnVisibility(0);
		setNavRightBtnText(getResources().getString(R.string.cancel));
	}

	
	/**
	 * Maps each scaled temp path to its original path. It is created only when the image count is
	 * positive.
	 */
	private Map<String,String> map;
	private TextView photo_preview;
	private Button button1;
	protected void initContentView() {
		TextView TitleText = (TextView) findViewById(R.id.nav_header_title);
		TitleText.setText(getString(R.string.gallery_title));
		linearLayout = (LinearLayout) findViewById(R.id.linear_layout);
		button1=(Button) findViewById(R.id.button1);
		photo_preview=(TextView) findViewById(R.id.photo_preview);
	}

	private void initData() {
		imageUrls = new ArrayList<String>();
		Intent it = getIntent();
		mImageCount = it.getIntExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 10);
		Log.d("mImageCount",mImageCount+"");
		// finish() only schedules the close, so onCreate still runs initGallery afterwards, with
		// an empty list and a null map.
		if (mImageCount <= 0) {
			showToast(R.string.please_clear_photo);
			finish();
		} else {
			mImageMaps = it.getSerializableExtra("GALLERYMOREACTIVITY_IMAGE_EXIST");
			if (mImageMaps == null)
				mImageMaps = new HashMap<String, String>();
		
			String[] columns = { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media._ID };
			// Sorting by DATE_TAKEN descending puts the newest photo at position 0. The DATA
			// column index is looked up again for each row.
			Cursor imagecursor = getApplicationContext()
					.getContentResolver()
					.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							columns, null, null, MediaStore.Images.Media.DATE_TAKEN+ " DESC");
			for (int i = 0; i < imagecursor.getCount(); i++) {
				imagecursor.moveToPosition(i);
				int dataColumnIndex = imagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				imageUrls.add(imagecursor.getString(dataColumnIndex));
			}
			imagecursor.close();
			map=new HashMap<String,String>();
		}

	}

	private void initGallery() {
		// button1 starts disabled. The adapter receives the button in setInit, together with the
		// limit, pathList, map and preview label.
		imageAdapter = new GalleryMoreAdatper(this,imageUrls);
		imageAdapter.setInit(mImageCount,pathList,button1,map,photo_preview);
		final ListView gridView = (ListView) findViewById(R.id.gridview);
		gridView.setAdapter(imageAdapter);
		button1.setEnabled(false);
	}

	@Override
	protected void onStop() {
		// The imageLoader from the base class is stopped whenever the screen leaves view.
		imageLoader.stop();
		super.onStop();
	}

	@Override
	protected void onNavRightBtnClick() {
		finish();
	}

	/**
	 * Returns the smaller of the rounded height and width ratios, or 1 when the image already
	 * fits. For example, outHeight 3264 and outWidth 2448 against 800×480 gives round(4.08)=4 and
	 * round(5.1)=5, so the result is 4.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 确认相片
	 * 
	 * @param v
	 */
	public void btnChoosePhotosClick(View v) {
		// The cast holds because pathList is created as an ArrayList.
		ArrayList<String> selectedItems = (ArrayList<String>) pathList;
		Intent intent = getIntent();
		List<String> selected = new ArrayList<String>();

		for (int i = 0; i < selectedItems.size(); i++) {
			File file = new File(selectedItems.get(i));
			// The temp copy, not the original, is what gets returned or uploaded. map records
			// which original each temp copy came from.
			String str = scalePicture(selectedItems.get(i), file);
			selected.add(str);
			if (map != null) {
				map.put(str, selectedItems.get(i));

			}

		}
		// The count is checked only after every pick has been scaled, so an over-limit selection
		// still writes all its temp files.
		if (selected.size() == 0) {
			showToast(R.string.gallery_image_noselect);

		} else if (selected.size() > mImageCount) {
			String msg = String.format(getString(R.string.gallery_image_limit),
					mImageCount + "");
			showToast(msg);
			
		} else {
			if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra("flag"))) {

				// This route returns the local temp paths under "pathlist" on the launching
				// intent. It uploads nothing.
				getIntent().putExtra("pathlist", (Serializable) selected);

				setResult(Activity.RESULT_OK, getIntent());
				finish();

			} else {
				if (StringHelper.isNullOrEmpty(getIntent().getStringExtra(
						"selling"))) {
					showProgressDialog(getString(R.string.refreshloading));
					for (int i = 0; i < selected.size(); i++) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(selected.get(i), options);
						int height = 800;
						int width = 480;
						options.inSampleSize = calculateInSampleSize(options,
								width, height);
						options.inJustDecodeBounds = false;

					}

					new Thread() {
						@Override
						public void run() {
							super.run();
							// reStr is a field written by this worker thread. Each entry starts as
							// a local path and is replaced by a URL. A path that already has a
							// non-empty URL in mImageMaps is not uploaded again. With two picks
							// where the first is cached, only the second is uploaded.
							reStr = new String[selected.size()];
							Log.i("gallery_upload", reStr.length + "");
							for (int i = 0; i < selected.size(); i++) {
								reStr[i] = selected.get(i);
								String strUrl = (String) ((HashMap) mImageMaps)
										.get(reStr[i]);
								if (strUrl == null || "".equals(strUrl)) {
									try {
										strUrl = GalriTraCommon.getGalriTraInfo()
												.updataImage(selected.get(i));
										((HashMap) mImageMaps).put(reStr[i],
												strUrl);
										reStr[i] = strUrl;
									} catch (GalriTraException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(UPDATEIMGFAIL);
										return;
									}
								} else {

									reStr[i] = strUrl;

								}
							}

							// The arrays travel in a Bundle to the main-thread handler, which
							// builds the activity result there.
							Message message = new Message();
							Bundle bundle = new Bundle();
							bundle.putStringArray("reStr", reStr);
							bundle.putStringArrayList("selected",
									(ArrayList<String>) selected);
							Log.i("reStr", reStr.length + "");
							Log.i("selected", selected.size() + "");
							message.setData(bundle);
							message.what = UPDATEIMGSUCCESS;
							handler.sendMessage(message);
						}

					}.start();
				} else {
					// This route does no upload. It returns the temp paths under the same key
					// callers use for the input cache, and map under "SELLING_ACTIVITY_GETIMG".
					intent.putStringArrayListExtra(
							"GALLERYMOREACTIVITY_IMAGE_EXIST",
							(ArrayList<String>) selected);
					intent.putExtra(
							"SELLING_ACTIVITY_GETIMG",
							(Serializable) map);
					this.setResult(Activity.RESULT_OK,intent);
					this.hideProgressDialog();
					this.finish();
				}
			}

		}

	}

	private String[] reStr;

	/**
	 * The handler is created during construction, so it runs on the main thread. On failure it
	 * only hides the dialog and shows a toast, leaving the screen open so the user can confirm
	 * again.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATEIMGSUCCESS:
				Bundle bundle = msg.getData();
				String[] reStr = bundle.getStringArray("reStr");
				List<String> selected = bundle.getStringArrayList("selected");
				Intent intent = getIntent();
				intent.putExtra("GALLERYMOREACTIVITY_IMAGE_URI_ARRAY",
						(Serializable) selected);
				intent.putExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY", reStr);
				intent.putExtra("GALLERYMOREACTIVITY_IMAGE_EXIST",
						mImageMaps);
				// intent is the same object as getIntent(), so the extras set above go out with
				// the result.
				setResult(Activity.RESULT_OK, getIntent());
				hideProgressDialog();
				
				finish();
				break;

			case UPDATEIMGFAIL:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;

			default:
				break;
			}
		}

	};
	
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	/**
	 * The temp file is named after the original file, and the path that saveTempBitmap reports is
	 * returned.
	 */
	private String scalePicture(String fileAbsolutePath, File mFile) {
		Bitmap bitmap = scalePictureBitmap(fileAbsolutePath);
		return FeatureFunction.saveTempBitmap(bitmap, mFile.getName());

	}

	/**
	 * Decodes in two passes. The first pass reads only the bounds. It then sets an integer sample
	 * size of the longer side divided by 1024, and decodes again. Finally it scales exactly, so
	 * the longer side is at most 1024. For a 4000×3000 image the sample size is 3, which the
	 * decoder rounds down to a power of two, 2, giving 2000×1500. The scale is then 1024/2000 =
	 * 0.512, giving 1024×768. Any exception is printed, and the bitmap as it stands at that point
	 * is returned, which may be null.
	 */
	public Bitmap scalePictureBitmap(String fileAbsolutePath) {

		Bitmap bitmap = null;

		try {

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, decodeFile returns null and only fills outWidth and
			// outHeight.
			bitmap = BitmapFactory.decodeFile(fileAbsolutePath, opt);

			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;

			int max = 1024;

			// A sample size of 1 decodes images within 1024 px at full size.
			opt.inSampleSize = 1;
			// 根据图片大小计算出缩放比例
			if (picWidth > picHeight) {
				if (picWidth > max)
					opt.inSampleSize = picWidth / max;
			} else {
				if (picHeight > max)
					opt.inSampleSize = picHeight / max;
			}

			opt.inJustDecodeBounds = false;

			bitmap = BitmapFactory.decodeFile(fileAbsolutePath, opt);
			int afterwidth = bitmap.getWidth();
			int afterheight = bitmap.getHeight();
			// con stays 1 when the longer side is already 1024 or less, so createScaledBitmap
			// keeps the size.
			float con = 1;
			int m = (afterheight > afterwidth) ? afterheight : afterwidth;
			if (m > max) {
				con = (float) max / (float) m;
			}
			// 按尺寸缩放图片
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (afterwidth * con), (int) (afterheight * con), true);

		} catch (Exception e) {

			e.printStackTrace();

		}

		return bitmap;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The captured photo's path comes from the adapter. It is scaled, passed to
		// BitmapHelper.sanxingRotate, and then sent down the same three routes as a confirmed
		// selection. map gets no entry for it.
		case TO_CARMER:
			if (resultCode == RESULT_OK) {
				List<String> selected = new ArrayList<String>();
				Intent intent = getIntent();
				File file = new File(imageAdapter.getPath());
				String str = scalePicture(imageAdapter.getPath(), file);
				BitmapHelper.sanxingRotate(str);
				selected.add(str);
				if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra(
						"flag"))) {
					getIntent().putExtra("pathlist", (Serializable) selected);

					setResult(Activity.RESULT_OK, getIntent());
					finish();
				} else {
					if (StringHelper.isNullOrEmpty(getIntent().getStringExtra(
							"selling"))) {
						showProgressDialog(getString(R.string.refreshloading));
						for (int i = 0; i < selected.size(); i++) {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(selected.get(i), options);
							int height = 800;
							int width = 480;
							options.inSampleSize = calculateInSampleSize(
									options, width, height);
							options.inJustDecodeBounds = false;

						}

						new Thread() {
							@Override
							public void run() {
								super.run();
								// Here reStr is a local array, separate from the field of the same
								// name.
								String[] reStr = new String[selected.size()];
								for (int i = 0; i < selected.size(); i++) {
									reStr[i] = selected.get(i);
									String strUrl = (String) ((HashMap) mImageMaps)
											.get(reStr[i]);
									if (strUrl == null || "".equals(strUrl)) {
										try {
											strUrl = GalriTraCommon.getGalriTraInfo()
													.updataImage(
															selected.get(i));
											((HashMap) mImageMaps).put(
													reStr[i], strUrl);
											reStr[i] = strUrl;
										} catch (GalriTraException e) {
											e.printStackTrace();
											handler.sendEmptyMessage(UPDATEIMGFAIL);
											return;
										}
									} else {

										reStr[i] = strUrl;

									}
								}

								Message message = new Message();
								Bundle bundle = new Bundle();
								bundle.putStringArray("reStr", reStr);
								bundle.putStringArrayList("selected",
										(ArrayList<String>) selected);

								message.setData(bundle);
								message.what = UPDATEIMGSUCCESS;
								handler.sendMessage(message);
							}

						}.start();

					} else {
						intent.putStringArrayListExtra(
								"GALLERYMOREACTIVITY_IMAGE_EXIST",
								(ArrayList<String>) selected);
						intent.putExtra(
								"SELLING_ACTIVITY_GETIMG",
								(Serializable) map);
						this.setResult(Activity.RESULT_OK,intent);
						this.hideProgressDialog();
						this.finish();
					}
				}

			}
			break;

		case 101:
			// The adapter removes the images named in the returned "xupp_img" array.
			if (resultCode == RESULT_OK) {
				String[] orderimg_reslut = data
						.getStringArrayExtra("xupp_img");
				imageAdapter.removeImg(orderimg_reslut);
			}
			break;

		default:
			break;

		}

	}

	/**
	 * The adapter is refreshed only while fromCarmer is true, and the flag is cleared after the
	 * refresh.
	 */
	protected void onResume() {
		super.onResume();
		if (fromCarmer) {
			imageAdapter.carmerGet();
			imageAdapter.reflash(imageUrls);
			fromCarmer = false;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

}
