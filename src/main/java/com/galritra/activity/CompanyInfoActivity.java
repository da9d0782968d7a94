/*
 * Lets a logged-in user edit the company name, address and up to three company photos, then saves
 * them to the server. Existing images from the login info fill slots 0 to 2, and addImageFlag
 * tracks which slot a camera or gallery pick will fill. Picks go through RotateImageActivity, are
 * downscaled and saved as temp files, and their local paths wait in bundle. Remote URLs that are
 * kept stay in URLmap. Confirm uploads the pending files on a worker thread, joins all URLs with
 * commas and sends the update. The handler then stores the result in the login info and closes the
 * screen.
 */
package com.galritra.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.RotateImageActivity;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CompanyInfoActivity extends OChatBaseActivity implements OnClickListener {

	private TextView TitleName;
	private ImageView TitleRightbtn;
	private ImageView delNameImage ,DelAdressImage;
	private Button confirmbtn ,fristDel ,secDel ,thridDel;
	private EditText CompanyAdress ,CompanyName;
	/**
	 * Three photo slots, indexed 0, 1 and 2 in addImageFlag and in the string keys of bundle and
	 * URLmap.
	 */
	private AsyncImageView  firstAddPhoto , secAddPhoto , thirdAddPhoto;
	
	private Bitmap mBitmap;
	private String mImageFilePath ,mPhotoPath;
	/**
	 * Replaced by a fresh generated name before each camera shot, so doChoose can rebuild the path
	 * of the captured file.
	 */
	private String TEMP_FILE_NAME = "header.jpg";
	//拍照路径
	private File mPhotoFile;
	/**
	 * Request codes that onActivityResult uses to tell the gallery pick, the RotateImageActivity
	 * return and the camera shot apart.
	 */
	private static final int RESULT_PHOTO_GALLERY = 1;
	private static final int RESULT_PHOTO = 2;
	private static final int RESULT_PHOTO_CAMERA = 3;
	
	/**
	 * Slot that the next picked image goes into; it is set on each add or delete click before the
	 * asynchronous pick returns.
	 */
	private int addImageFlag = 0;
	private String UpdateImageUrl = "";
	/**
	 * Maps slot key ("0" to "2") to the local temp file path of a newly picked image that confirm
	 * must still upload.
	 */
	private Bundle bundle = new Bundle(); 
	private String errorMsg = "";
	/**
	 * Maps slot key to an already uploaded remote URL that is kept as is; a slot should sit in
	 * only one of bundle and URLmap.
	 */
	private Map<String, String> URLmap = new HashMap<String, String>();
	
	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campany_update);
		initview();
		if(!StringHelper.isNullOrEmpty(getLoginInfo().CompanyImage)){
			// Images are stored as one comma-separated string, and only the first three entries
			// are shown.
			String [] comImage  =  getLoginInfo().CompanyImage.split(",");
			if(!"".equals(getLoginInfo().CompanyImage)){
				
				for (int i=0 ; i < comImage.length;  i++){
					if(i==0){
						firstAddPhoto.setRemoteImageURL(comImage[i]);
						fristDel.setVisibility(View.VISIBLE);
						// addImageFlag equals i on each pass (0, then 1, then 2), so the keys
						// match the slot indices; after the loop it points at the last filled
						// slot.
						URLmap.put(addImageFlag+"", comImage[i]);
						addImageFlag = 1;
					}else if (i==1){
						secAddPhoto.setRemoteImageURL(comImage[i]);
						secDel.setVisibility(View.VISIBLE);
						URLmap.put(addImageFlag+"", comImage[i]);
						addImageFlag = 2;
					}else if (i==2){
						thirdAddPhoto.setRemoteImageURL(comImage[i]);
						thridDel.setVisibility(View.VISIBLE);
						URLmap.put(addImageFlag+"", comImage[i]);
					}
				}
				
			}
		
		}
		
	}
	
	public void initview() {
		TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
		TitleName.setText(getString(R.string.company_title));
		
		TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);
		TitleRightbtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		firstAddPhoto = (AsyncImageView)findViewById(R.id.frist_add_photo);
		firstAddPhoto.setOnClickListener(this);
		secAddPhoto = (AsyncImageView)findViewById(R.id.sec_add_photo);
		secAddPhoto.setOnClickListener(this);
		thirdAddPhoto = (AsyncImageView)findViewById(R.id.third_add_photo);
		thirdAddPhoto.setOnClickListener(this);
		fristDel = (Button)findViewById(R.id.first_del_image);
		fristDel.setOnClickListener(this);
		secDel = (Button)findViewById(R.id.sec_del_image);
		secDel.setOnClickListener(this);
		thridDel = (Button)findViewById(R.id.third_del_image);
		thridDel.setOnClickListener(this);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(this);

		CompanyName = (EditText) findViewById(R.id.company_name_edit);
		CompanyName.setText(getLoginInfo().companyName);
		CompanyAdress = (EditText) findViewById(R.id.comapany_adress_edit);
		CompanyAdress.setText(getLoginInfo().CompanyAdress);
	
		delNameImage = (ImageView)findViewById(R.id.del_name_image);
		delNameImage.setOnClickListener(this);
		DelAdressImage = (ImageView)findViewById(R.id.del_adress_image);
		DelAdressImage.setOnClickListener(this);
		
		CompanyName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty name disables confirm, so the update is never sent without a company
				// name; the address may be empty.
				if(CompanyName.getText().toString().equals("")){
					delNameImage.setVisibility(View.GONE);
					confirmbtn.setEnabled(false);
				}else{
					delNameImage.setVisibility(View.VISIBLE);
					confirmbtn.setEnabled(true);
				}
			}
		});
		CompanyAdress.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(CompanyAdress.getText().toString().equals("")){
					DelAdressImage.setVisibility(View.GONE);
				}else{
					DelAdressImage.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Created on the UI thread while the activity is built, so the worker thread's messages run
	 * here and may touch views: 1700 means success, 1701 an empty server reply, 1702 an exception.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1700:
				// Mirrors the saved values into the cached login info and persists it, so other
				// screens see the new company data without a reload.
				getLoginInfo().CompanyAdress = CompanyAdress.getText().toString();
				getLoginInfo().companyName = CompanyName.getText().toString();
				getLoginInfo().CompanyImage = UpdateImageUrl;
				GalriTraCommon.saveLoginResult(CompanyInfoActivity.this, getLoginInfo());
				
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				// The caller receives the new name as the "companyName" extra.
				intent.putExtra("companyName", CompanyName.getText().toString());
				hideProgressDialog();
				showToast(R.string.remark_friend_success);
				setResult(RESULT_OK, getIntent());
				finish();
				break;
			case 1701:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			case 1702:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;

			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmbtn:
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					// Reset on each confirm, so a retry rebuilds the list from scratch.
					UpdateImageUrl = "";
					Set<String> set = bundle.keySet();
					for (int i = 0; i < set.size(); i++) {
						try {
							// Uploads one pending local file and takes back its remote URL; a
							// failed or empty upload is skipped and adds nothing to the list.
							String imageUrl = GalriTraCommon.getGalriTraInfo().updataImage((String) bundle.get(set.toArray()[i].toString()));
									if(!StringHelper.isNullOrEmpty(imageUrl)){
											// The last new upload gets no trailing comma only when
											// no kept URLs follow. Example: bundle {"1": file} and
											// URLmap {"0": url0} give "newUrl," and then
											// "newUrl,url0".
											if(i == bundle.size()-1){ 
												if(URLmap.size()==0){
													UpdateImageUrl += imageUrl;
												}else{
													UpdateImageUrl +=imageUrl+ ",";
												}
												
											}else{
												UpdateImageUrl +=imageUrl+ ",";												
											}
									}
					
						
						} catch (GalriTraException e) {
							e.printStackTrace();
						}
					}
					try {
						Set<String> urlset = URLmap.keySet();
						// Kept remote URLs are appended after all new uploads, in key-set order
						// rather than slot order, and the last one has no trailing comma.
						for (int i=0 ; i < urlset.size();i++){									
							if(i == urlset.size()-1){
								UpdateImageUrl += URLmap.get(urlset.toArray()[i].toString());
							}else{
								UpdateImageUrl += URLmap.get(urlset.toArray()[i].toString())+",";
							}
						}
						errorMsg = GalriTraCommon.getGalriTraInfo().UpdateCompanyInfo(getLoginInfo().userID, CompanyName.getText().toString(), CompanyAdress.getText().toString(), UpdateImageUrl);
						
						// A non-empty reply from the update call counts as success here; an empty
						// reply is reported as failure.
						if (!StringHelper.isNullOrEmpty(errorMsg)) {
							handler.sendEmptyMessage(1700);
						} else {
							handler.sendEmptyMessage(1701);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						errorMsg = e.getMessage();
						handler.sendEmptyMessage(1702);
					}
					
				};
			}.start();
			break;
		case R.id.del_name_image:
			CompanyName.setText("");
			break;
		case R.id.del_adress_image:
			CompanyAdress.setText("");
			break;
		case R.id.frist_add_photo:
			// The dialog result arrives later through onActivityResult, so setting the slot after
			// showing the dialog still works.
			showPicDialog(this);
			addImageFlag = 0;
			break;
		case R.id.first_del_image:
			fristDel.setVisibility(View.GONE);
			firstAddPhoto.setImageResource(R.drawable.jaitu);
			// Deleting a slot removes its key from both maps, so neither a pending file nor a kept
			// URL for it reaches the server.
			addImageFlag = 0;
			bundle.remove(addImageFlag+"");
			URLmap.remove(addImageFlag+"");
			break;
		case R.id.sec_add_photo:
			showPicDialog(this);
			addImageFlag = 1;
			break;
		case R.id.sec_del_image:
			secDel.setVisibility(View.GONE);
			secAddPhoto.setImageResource(R.drawable.jaitu);
			addImageFlag = 1;
			bundle.remove(addImageFlag+"");
			URLmap.remove(addImageFlag+"");
			break;
		case R.id.third_add_photo:
			addImageFlag = 2;
			showPicDialog(this);
			break;
		case R.id.third_del_image:
			thridDel.setVisibility(View.GONE);
			thirdAddPhoto.setImageResource(R.drawable.jaitu);
			addImageFlag = 2;
			bundle.remove(addImageFlag+"");
			URLmap.remove(addImageFlag+"");
			break;
		default:
			break;
		}
	}

	private void showPicDialog(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.choose_picture_dialog, null);
		// A very large minimum width lets the dialog span the full screen width, and bottom
		// gravity places it as a sheet at the screen's lower edge.
		layout.setMinimumWidth(10000);
		Button mCamera = (Button) layout.findViewById(R.id.camera);
		Button mGallery = (Button) layout.findViewById(R.id.gallery);
		Button mCancel = (Button) layout.findViewById(R.id.cancelbtn);
		mCamera.setText(getString(R.string.camera));
		mGallery.setText(getString(R.string.gallery));
		mCancel.setText(getString(R.string.cancel));
		mCamera.setOnClickListener(new OnClickListener() {// 选择相机
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						getImageFromCamera();
					}
				});
		mGallery.setOnClickListener(new OnClickListener() {// 选择相册
					@Override
					public void onClick(View v) {
						dlg.dismiss();
	
						getImageFromGallery();
					}
				});
		mCancel.setOnClickListener(new OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
						dlg.dismiss();
	
					}
				});
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(wl);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}
	//手机拍照
	private void getImageFromCamera() {
		// The shot is written to the file given in EXTRA_OUTPUT under external storage "/OChat/",
		// so the result intent is not needed to find it; nothing starts if the folder cannot be
		// created.
		Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
		TEMP_FILE_NAME = FeatureFunction.getPhotoFileName();
		
		if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory()+ "/OChat/")) {
			File outFile = new File(Environment.getExternalStorageDirectory()+ "/OChat/", TEMP_FILE_NAME);
			Uri uri = Uri.fromFile(outFile);
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(getImageByCamera, RESULT_PHOTO_CAMERA);
		}


	}
	//手机本地相册选择
	private void getImageFromGallery() {
		Intent getImage = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		this.setResult(RESULT_OK, getImage);
		this.startActivityForResult(getImage, RESULT_PHOTO_GALLERY);
	}
	private void doChoose(boolean isFromGallery, Intent data) {
		if (isFromGallery) {
	
			originalImage(data);
	
		} else {
			// Rebuilds the camera output path from TEMP_FILE_NAME, which getImageFromCamera set
			// just before the shot.
			String path = Environment.getExternalStorageDirectory()
					+ "/OChat/" + TEMP_FILE_NAME;
			// The extension is taken from the first '.' in the full path.
			String extension = path.substring(path.indexOf("."), path.length());
	
			if (FeatureFunction.isPic(extension)) {
				Intent mIntent = new Intent(CompanyInfoActivity.this,
						RotateImageActivity.class);
				mIntent.putExtra("path", path);
				startActivityForResult(mIntent, RESULT_PHOTO);
			}
		}
	}
	//相册的图片路径
	private void originalImage(Intent data) {
	
		Uri originalUri = data.getData();
		// Content URIs (with an authority) are resolved to a file path through the MediaStore DATA
		// column; other URIs, such as file URIs, give their path directly.
		if (!TextUtils.isEmpty(originalUri.getAuthority())) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = this.getContentResolver().query(originalUri, proj,
					null, null, null);
			if (cursor != null) {
				String path = cursor.moveToFirst() ? cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
				cursor.close();
				LogHelper.d("may", "path=" + path);
				// A missing row, a null path or a path without an extension ends the pick quietly.
				if (path == null || path.lastIndexOf(".") < 0) {
					return;
				}
				String extension = path.substring(path.lastIndexOf("."), path.length());
	
				if (FeatureFunction.isPic(extension)) {
					Intent mIntent = new Intent(CompanyInfoActivity.this,
							RotateImageActivity.class);
					mIntent.putExtra("path", path);
					startActivityForResult(mIntent, RESULT_PHOTO);
				}
			}
	
		} else {
			LogHelper.d("may", "path=" + originalUri.getPath());
			String path = originalUri.getPath();
			String extension = path.substring(path.lastIndexOf("."), path.length());
	
			if (FeatureFunction.isPic(extension)) {
				Intent mIntent = new Intent(CompanyInfoActivity.this,
						RotateImageActivity.class);
				mIntent.putExtra("path", path);
				startActivityForResult(mIntent, RESULT_PHOTO);
			}
		}
	
	}
	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data);
		switch (requestCode) {
		case RESULT_PHOTO_GALLERY:
			if (resultCode == RESULT_OK) {
				doChoose(true, data);
			}
			break;
		case RESULT_PHOTO:
			if (resultCode == RESULT_OK) {
				// RotateImageActivity returns the final image path in the "path" extra; if it is
				// missing, the slot stays unchanged.
				mPhotoPath = data.getStringExtra("path");
				if (mPhotoPath == null || mPhotoPath.equals("")) {
					break;
				}
				Bitmap bitmap = getSmallBitmap(mPhotoPath);
				// The temp file name carries the slot index (for example "header.jpg1"), so each
				// slot keeps its own file.
				mImageFilePath = FeatureFunction.saveTempBitmap(bitmap, "header.jpg"+addImageFlag);
				// A new image replaces any kept remote URL for this slot, so the old URL is
				// dropped from the upload list.
				URLmap.remove(addImageFlag+"");
				
				if(addImageFlag == 0){
					firstAddPhoto.setImageBitmap(bitmap);
					fristDel.setVisibility(View.VISIBLE);
					bundle.putString(addImageFlag+"", mImageFilePath);
				}else if(addImageFlag == 1){
					secAddPhoto.setImageBitmap(bitmap);
					secDel.setVisibility(View.VISIBLE);
					bundle.putString(addImageFlag+"", mImageFilePath);
				}else if(addImageFlag == 2){
					thirdAddPhoto.setImageBitmap(bitmap);
					thridDel.setVisibility(View.VISIBLE);
					bundle.putString(addImageFlag+"", mImageFilePath);
				}
			}
			break;
		case RESULT_PHOTO_CAMERA:
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;
		default:
			break;
		}
	}
	
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * Decodes bounds first with no pixel memory, then decodes for real with a sample size aimed at
	 * about 480x800.
	 */
	public Bitmap getSmallBitmap(String filePath) {  
	    final BitmapFactory.Options options = new BitmapFactory.Options();  
	    options.inJustDecodeBounds = true;  
	    BitmapFactory.decodeFile(filePath, options);  
	      
	        // Calculate inSampleSize  
	    options.inSampleSize = calculateInSampleSize(options, 480, 800);  
	      
	        // Decode bitmap with inSampleSize set  
	        options.inJustDecodeBounds = false;   
	    return BitmapFactory.decodeFile(filePath, options);  
	}  
	  
	public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { 
	    // 源图片的高度和宽度  
	    final int height = options.outHeight;  
	    final int width = options.outWidth;  
	    int inSampleSize = 1;  
	    // Example: a 1920x2560 image gives heightRatio round(2560/800)=3 and widthRatio
	    // round(1920/480)=4, so the smaller value 3 is used and about 640x853 is decoded. A
	    // 400x600 image keeps 1.
	    if (height > reqHeight || width > reqWidth) {  
	        // 计算出实际宽高和目标宽高的比率  
	        final int heightRatio = Math.round((float) height / (float) reqHeight);  
	        final int widthRatio = Math.round((float) width / (float) reqWidth);  
	        // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高  
	        // 一定都会大于等于目标的宽和高。  
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;  
	    }  
	    return inSampleSize;  
	}  
}
