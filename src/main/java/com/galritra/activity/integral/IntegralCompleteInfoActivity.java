/*
 * Shows the signed-in user's profile fields (avatar, sex, name, birthday, country, email,
 * signature) from the locally stored login. The user can fill in each field that is still empty,
 * and a filled field has its row disabled. Tapping a row opens an editor activity or a bottom
 * dialog, and onActivityResult updates that row and reloads the score through GetMyScore.
 * Background threads (status list, avatar upload, sex update) report back through mHandler message
 * codes, while the score uses an Rx subscription held in mSubscription and cancelled in onDestroy.
 * An avatar goes from camera or gallery through doChoose or originalImage, then a crop request,
 * then a saved temp file, then editCheckUser's upload.
 */
package com.galritra.activity.integral;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.BirthActivity;
import com.galritra.activity.UpdateActivity;
import com.galritra.activity.UpdateEmailActivity;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.OstateEntityList;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.UserStatusEntity;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The layout comes from mainLayout(), and initView fills it and wires every row to the shared
 * onClickListener.
 */
public class IntegralCompleteInfoActivity extends GalritraBaseSwipeActivity{
	private Context mContext = this;
	private TextView mNameView;
	private TextView birth;
	private TextView mEmail;
	private TextView mSex;
	private TextView mSignView;
	private LinearLayout sing_left;
	private AsyncImageView mHeaderView;
	private FrameLayout my_profile_avatar_box;
	private Login mLogin;
	private ImageView flagImageView;
	/**
	 * Cropped avatar returned by the crop activity; any previous bitmap is recycled before it is
	 * replaced.
	 */
	private Bitmap mBitmap;
	/**
	 * Local path from FeatureFunction.saveTempBitmap, passed as the upload content to
	 * editCheckUser.
	 */
	private String mImageFilePath;
	private String mPhotoPath = "";
	// 上传头像
	public static final int PROFILE_PHOTO_GALLERY_REQUEST = 5901;
	/**
	 * Handler code posted once the status list has loaded into ostateEntityList.
	 */
	private static final int INTEGRALGET = 2;
	/**
	 * Each request code routes one result in onActivityResult; birthday and email use the literals
	 * 1305 and 1400 instead.
	 */
	public static final int PROFILE_GET_BITMAP_REQUEST = 5905;
	public static final int PROFILE_NAME_REQUEST = 5902;
	public static final int PROFILE_REMARKS_REQUEST = 5903;
	public static final int PROFILE_REGION_REQUEST = 5904;
	public static final int PROFILE_PHOTO_CAMERA_REQUEST = 5900;
	public final static String TEMP_FILE_NAME = "header.jpg";
	private RelativeLayout sex＿layout, namelayout, birth＿layout, countrylayout, email＿layout,
			signlayout;
	private RelativeLayout wallet_filter_type_recharge_row;
	private LinearLayout phont_left, sex_left, person_name_left, email_name_left, birth_name_left,
			country_name_left;
	private TextView head_name_off, person_name_off, sing_off, int_invfri_jf;
	private AlertDialog dialog;
	/**
	 * The single score request in flight; GetMyScore replaces it and onDestroy cancels it.
	 */
	private Subscription mSubscription;

	private GalriTraService galriTraService;

	/**
	 * Everything below depends on the stored login: if it is null, no field is filled and no
	 * request starts. Each field follows the same rule: when it is empty, its "left" hint view is
	 * shown and the value view hidden; when it is set, the row is disabled so it cannot be edited
	 * again.
	 */
	@Override
	protected void initView() {
		setNavigationTitle(getString(R.string.information_title));
		galriTraService = RestAPI.getInstance().galriTraService();
		phont_left = (LinearLayout) findViewById(R.id.phont_left);
		sex_left = (LinearLayout) findViewById(R.id.sex_left);
		person_name_left = (LinearLayout) findViewById(R.id.person_name_left);
		birth_name_left = (LinearLayout) findViewById(R.id.birth_name_left);
		country_name_left = (LinearLayout) findViewById(R.id.country_name_left);
		email_name_left = (LinearLayout) findViewById(R.id.email_name_left);
		sing_left = (LinearLayout) findViewById(R.id.sing_left);
		wallet_filter_type_recharge_row = (RelativeLayout) findViewById(R.id.wallet_filter_type_recharge_row);
		wallet_filter_type_recharge_row.setOnClickListener(onClickListener);
		sex＿layout = (RelativeLayout) findViewById(R.id.sex＿layout);
		sex＿layout.setOnClickListener(onClickListener);
		namelayout = (RelativeLayout) findViewById(R.id.namelayout);
		namelayout.setOnClickListener(onClickListener);
		birth＿layout = (RelativeLayout) findViewById(R.id.birth＿layout);
		birth＿layout.setOnClickListener(onClickListener);
		countrylayout = (RelativeLayout) findViewById(R.id.countrylayout);
		countrylayout.setOnClickListener(onClickListener);
		email＿layout = (RelativeLayout) findViewById(R.id.email＿layout);
		email＿layout.setOnClickListener(onClickListener);
		signlayout = (RelativeLayout) findViewById(R.id.signlayout);
		signlayout.setOnClickListener(onClickListener);
		head_name_off = (TextView) findViewById(R.id.head_name_off);
		person_name_off = (TextView) findViewById(R.id.person_name_off);
		sing_off = (TextView) findViewById(R.id.sing_off);
		int_invfri_jf = (TextView) findViewById(R.id.int_invfri_jf);
		mHeaderView = (AsyncImageView) findViewById(R.id.my_profile_avatar);
		my_profile_avatar_box = (FrameLayout) findViewById(R.id.my_profile_avatar_box);
		mLogin = GalriTraCommon.getLoginResult(mContext);
		if (mLogin != null) {
			// 头像
			if (mLogin.userFace != null && !mLogin.userFace.contains("defualt_faceimage")) {
				my_profile_avatar_box.setVisibility(View.VISIBLE);
				phont_left.setVisibility(View.GONE);
				mHeaderView.setVisibility(View.VISIBLE);
				mHeaderView.setRemoteImageURL(mLogin.userFace);
				// 如果是认证商家
				if (getLoginInfo().authstatus == 2) {
					if (!GalritraCenter.getInstance().helper.isSystemUser(getLoginInfo().userID))
						mHeaderView.setShowRZ(true);
					else
						mHeaderView.setShowRZ(false);
				} else {
					mHeaderView.setShowRZ(false);
				}
				// 头像
				wallet_filter_type_recharge_row.setEnabled(false);
			} else {
				my_profile_avatar_box.setVisibility(View.GONE);
				phont_left.setVisibility(View.VISIBLE);
				mHeaderView.setVisibility(View.GONE);
			}

			// 性别
			mSex = (TextView) findViewById(R.id.sex);
			// A value of 0 means unset, 1 shows men and 2 shows women; any other nonzero value
			// disables the row but sets no text.
			if (getLoginInfo().sex != 0) {
				// 性别
				sex＿layout.setEnabled(false);
				sex_left.setVisibility(View.GONE);
				if (getLoginInfo().sex == 1) {
					mSex.setText(getString(R.string.men));
				} else if (getLoginInfo().sex == 2) {
					mSex.setText(getString(R.string.women));
				}
			} else {
				sex_left.setVisibility(View.VISIBLE);
				mSex.setVisibility(View.GONE);
			}

			// 名字
			mNameView = (TextView) findViewById(R.id.name);
			// Example: firstName "Ana" and lastName "Li" give "Ana Li"; with only lastName "Li"
			// the result is " Li", with a leading space.
			String str = "";
			if (mLogin.firstName != null && !mLogin.firstName.equals("")) {
				str = str + mLogin.firstName;
			}
			if (mLogin.lastName != null && !mLogin.lastName.equals("")) {
				str = str + " " + mLogin.lastName;
			}
			if (StringHelper.isNullOrEmpty(str)) {
				person_name_left.setVisibility(View.VISIBLE);
				mNameView.setVisibility(View.GONE);
			} else {
				namelayout.setEnabled(false);
				person_name_left.setVisibility(View.GONE);
				mNameView.setVisibility(View.VISIBLE);
				mNameView.setText(str);
			}

			// 生日
			birth = (TextView) findViewById(R.id.birth);
			if (StringHelper.isNullOrEmpty(getLoginInfo().BirthDay)) {
				birth.setVisibility(View.GONE);
				birth_name_left.setVisibility(View.VISIBLE);
			} else {
				birth＿layout.setEnabled(false);
				birth.setVisibility(View.VISIBLE);
				birth.setText(getLoginInfo().BirthDay);
				birth_name_left.setVisibility(View.GONE);
			}

			// 国家flagImageView
			flagImageView = (ImageView) findViewById(R.id.country_flag);
			if (StringHelper.isNullOrEmpty(mLogin.userCountryName)) {
				country_name_left.setVisibility(View.VISIBLE);
				flagImageView.setVisibility(View.GONE);
			} else {
				countrylayout.setEnabled(false);
				country_name_left.setVisibility(View.GONE);
				// getImage returns 0 when no drawable matches the name.
				flagImageView.setImageResource(getImage(mLogin.userCountryName));
				flagImageView.setVisibility(View.VISIBLE);
			}

			// 邮箱
			mEmail = (TextView) findViewById(R.id.email);
			if (StringHelper.isNullOrEmpty(getLoginInfo().userEmail)) {
				mEmail.setVisibility(View.GONE);
				email_name_left.setVisibility(View.VISIBLE);
			} else {
				email＿layout.setEnabled(false);
				email_name_left.setVisibility(View.GONE);
				mEmail.setText(getLoginInfo().userEmail);
				mEmail.setVisibility(View.VISIBLE);
			}
			// 签名
			mSignView = (TextView) findViewById(R.id.sign);
			if (mLogin.userSign == null || mLogin.userSign.equals("")) {
				sing_left.setVisibility(View.VISIBLE);
				mSignView.setVisibility(View.GONE);
			} else {
				signlayout.setEnabled(false);
				sing_left.setVisibility(View.GONE);
				mSignView.setText(mLogin.userSign);
				mSignView.setVisibility(View.VISIBLE);
			}
			// Both calls open the loading dialog; the status list arrives through mHandler and the
			// score through the Rx callback.
			GetMyUserInfoStatusList();
			GetMyScore();
		}

	}

	/**
	 * Runs the blocking call on a plain thread and stores the parsed list in the field
	 * ostateEntityList, which the handler reads on the main thread. Only a zero code posts
	 * INTEGRALGET; a nonzero code or an exception sends nothing to the handler.
	 */
	private void GetMyUserInfoStatusList() {
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread() {
			@Override
			public void run() {
				try {
					String str = GalriTraCommon.getGalriTraInfo()
							.GetMyUserInfoStatusList(getLoginInfo().userID);
					ostateEntityList = OstateEntityList.getOstateEntityList(str,
							new UserStatusEntity());
					if (ostateEntityList.code == 0)
						mHandler.sendEmptyMessage(INTEGRALGET);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	/**
	 * Maps a country name to a flag drawable name: lowercase, with spaces and parentheses turned
	 * into underscores. Example: "Korea (South)" becomes "korea__south_". Returns 0 for a null
	 * name or when no drawable of that name exists in "com.galritra.o2o".
	 */
	public int getImage(String imageName) {
		String val = "";
		int resID = 0;
		if (imageName != null) {
			val = imageName.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_");
			resID = getResources().getIdentifier(val, "drawable", "com.galritra.o2o");
		}

		return resID;
	}

	/**
	 * Clicks are routed by view id, and rows disabled in initView or later do not deliver clicks.
	 * Every editor is started for a result whose request code matches a case in onActivityResult.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.wallet_filter_type_recharge_row) {
				showPicDialog(mContext);
			} else if (id == R.id.sex＿layout) {
				showSexDialg(mContext);
			} else if (id == R.id.namelayout) {
				Intent intent = new Intent(mContext, UpdateActivity.class);
				// The same UpdateActivity edits the name (itemtype 0) and the signature (itemtype
				// 1), and each returns under its own request code.
				intent.putExtra("login", mLogin);
				intent.putExtra("itemtype", 0);
				startActivityForResult(intent, PROFILE_NAME_REQUEST);
			} else if (id == R.id.birth＿layout) {
				Intent bitrh_intent = new Intent(IntegralCompleteInfoActivity.this,
						BirthActivity.class);
				startActivityForResult(bitrh_intent, 1305);
			} else if (id == R.id.countrylayout) {
				Intent country_intent = new Intent(mContext,
						CountryListActivity.class);
				String country = mLogin.userCountryName;
				// Passes the current country name and the string "13" under the key "intent" to
				// the country list.
				country_intent.putExtra("O2Ocountry", country);
				country_intent.putExtra("intent", "13");
				startActivityForResult(country_intent, PROFILE_REGION_REQUEST);
			} else if (id == R.id.email＿layout) {
				Intent emaill_intent = new Intent(mContext,
						UpdateEmailActivity.class);
				startActivityForResult(emaill_intent, 1400);
			} else if (id == R.id.signlayout) {
				Intent sign_intent = new Intent(mContext, UpdateActivity.class);
				sign_intent.putExtra("login", mLogin);
				sign_intent.putExtra("itemtype", 1);
				startActivityForResult(sign_intent, PROFILE_REMARKS_REQUEST);
			}
		}
	};

	@Override
	protected int mainLayout() {
		return R.layout.integral_profile_main;
	}

	@Override
	protected void onDestroy() {
		// Cancels the pending score callback so it cannot update views after the activity is gone.
		if (mSubscription != null)
			mSubscription.unsubscribe();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1305: {
			if (resultCode == RESULT_OK) {
				birth_name_left.setVisibility(View.GONE);
				// The new birthday is read from the "birth" extra of the returned intent.
				birth.setText(data.getStringExtra("birth"));
				birth＿layout.setEnabled(false);
				birth.setVisibility(View.VISIBLE);
				GetMyScore();
			}
		}
			break;
		case 1400: {
			if (resultCode == RESULT_OK) {
				email＿layout.setEnabled(false);
				email_name_left.setVisibility(View.GONE);
				mEmail.setVisibility(View.VISIBLE);
				// The new email is read from the "email" extra.
				mEmail.setText(data.getStringExtra("email"));
				GetMyScore();
			}
		}
			break;
		case PROFILE_PHOTO_CAMERA_REQUEST: {
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
		}
			break;
		case PROFILE_PHOTO_GALLERY_REQUEST: {
			if (resultCode == RESULT_OK) {
				doChoose(true, data);
			}
		}
			break;
		case PROFILE_NAME_REQUEST: {
			if (resultCode == RESULT_OK) {
				// The new name is not displayed; the row shows R.string.intgral_dsh in its hint
				// view and the name view is hidden, and unlike the signature case the row is not
				// disabled here.
				person_name_off.setText(getString(R.string.intgral_dsh));
				person_name_left.setVisibility(View.VISIBLE);
				mNameView.setVisibility(View.GONE);
				GetMyScore();
			}
		}
			break;
		case PROFILE_REMARKS_REQUEST: {
			if (resultCode == RESULT_OK) {
				signlayout.setEnabled(false);
				sing_left.setVisibility(View.VISIBLE);
				sing_off.setText(getString(R.string.intgral_dsh));
				GetMyScore();
			}
		}
			break;
		// Rereads the login from local storage, so the country editor is expected to have saved
		// it; the row changes only when userCountry is non-empty. The flag uses the returned
		// "country" extra, not the stored name.
		case PROFILE_REGION_REQUEST: {
			if (resultCode == RESULT_OK) {
				mLogin = GalriTraCommon.getLoginResult(mContext);
				if (mLogin != null && mLogin.userCountry != null && !mLogin.userCountry.equals("")) {
					countrylayout.setEnabled(false);
					country_name_left.setVisibility(View.GONE);
					flagImageView.setVisibility(View.VISIBLE);
					flagImageView.setImageResource(getImage(data.getStringExtra("country")));
					GetMyScore();
				}
			}
		}
			break;
		// The cropped bitmap comes back in the "data" extra because startPhotoZoom asked for
		// return-data. When extras are missing, the dialog is hidden here; otherwise the upload's
		// handler message hides it.
		case PROFILE_GET_BITMAP_REQUEST:
			if (resultCode == RESULT_OK) {
				showProgressDialog(getString(R.string.footer_loading_text));
				Bundle extras = data.getExtras();
				if (extras != null) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = (Bitmap) extras.getParcelable("data");

					// This is the same file the camera wrote to; it is removed before
					// saveTempBitmap writes a file named "header.jpg".
					File file = new File(Environment.getExternalStorageDirectory() + "/OChat/"
							+ "header.jpg");
					if (file != null && file.exists()) {
						file.delete();
					}
					mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap, "header.jpg");
					// Uploads only when the crop returned extras.
					editCheckUser("UserFaceImg", mImageFilePath);
				} else {
					hideProgressDialog();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Cancels any earlier request so only the latest response sets int_invfri_jf. The network call
	 * runs on the io scheduler and the callback on the main thread. A zero code shows the score
	 * text; another code shows the server message only if it is non-empty; an error only hides the
	 * dialog.
	 */
	private void GetMyScore() {
		showProgressDialog(getString(R.string.footer_loading_text));
		if (mSubscription != null)
			mSubscription.unsubscribe();
		mSubscription = galriTraService.GetMyScore(getLoginInfo().userID)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<String>>() {
					@Override
					public void call(ResponseData<String> responseData) {
						hideProgressDialog();
						if (responseData.state.code == 0) {
							int_invfri_jf.setText(responseData.data);
						} else {
							if (!TextUtils.isEmpty(responseData.state.message)) {
								showToast(responseData.state.message);
							}
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						hideProgressDialog();
						throwable.printStackTrace();
					}
				});
	}

	// 选择头像
	private void showPicDialog(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.choose_picture_dialog, null);
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);

		Button camera = (Button) layout.findViewById(R.id.camera);
		Button gallery = (Button) layout.findViewById(R.id.gallery);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		// 相机
		camera.setText(getString(R.string.camera));
		gallery.setText(getString(R.string.gallery));
		cancelBtn.setText(getString(R.string.cancel));
		// 相机
		camera.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromCamera();
			}
		});

		// 相册
		gallery.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromGallery();
			}
		});

		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = android.view.Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(wl);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Launches the camera only when newFolder returns true for the OChat folder; otherwise nothing
	 * happens. The photo is written to OChat/header.jpg through EXTRA_OUTPUT, so doChoose(false)
	 * reads that fixed path rather than the returned intent.
	 */
	private void getImageFromCamera() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/OChat/")) {
			File file = new File(Environment.getExternalStorageDirectory() + "/OChat/", "header.jpg");
			mPhotoPath = Environment.getExternalStorageDirectory() + "/OChat/" + "header.jpg";
			Uri uri = Uri.fromFile(file);

			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, PROFILE_PHOTO_CAMERA_REQUEST);
		}
	}

	private void getImageFromGallery() {
		Intent intent;
		// Below API 19 the picker is ACTION_GET_CONTENT limited to image/jpeg; from 19 up it is
		// ACTION_PICK on external images. Both return under PROFILE_PHOTO_GALLERY_REQUEST.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent();
			intent.setType("image/jpeg");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PROFILE_PHOTO_GALLERY_REQUEST);
		} else {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PROFILE_PHOTO_GALLERY_REQUEST);
		}
	}

	/**
	 * @param galleryOrCamera
	 *            ,true表示从相册，false表示从相机
	 * 
	 */
	private void doChoose(boolean galleryOrCamera, Intent data) {
		String photoFileName = null;
		if (galleryOrCamera) {
			originalImage(data, galleryOrCamera);
		} else {
			String fileEnd = null;
			photoFileName = Environment.getExternalStorageDirectory() + "/OChat/" + "header.jpg";
			// The extension starts at the first dot in the path: ".../OChat/header.jpg" gives
			// ".jpg", and FeatureFunction.isPic decides whether cropping starts.
			fileEnd = photoFileName.substring(photoFileName.indexOf("."), photoFileName.length());
			if (FeatureFunction.isPic(fileEnd)) {
				File file = new File(photoFileName);
				startPhotoZoom(Uri.fromFile(file));
			}
		}
	}

	/**
	 * A URI with an authority, such as a content URI, goes straight to cropping. A URI without one
	 * is treated as a file path and cropped only if its extension passes isPic.
	 */
	private void originalImage(Intent data, Boolean getSysPhoto) {
		if (!TextUtils.isEmpty(data.getData().getAuthority())) {
			startPhotoZoom(data.getData());
		} else {
			Uri uri = data.getData();
			String path = null;
			String fileEnd = null;
			LogHelper.d("may", "path=" + data.getData().getPath());
			path = data.getData().getPath();
			// Uses the last dot. Example: "/sdcard/a.b.png" gives ".png"; a path without a dot
			// is skipped.
			if (path.lastIndexOf(".") < 0) {
				return;
			}
			fileEnd = path.substring(path.lastIndexOf("."), path.length());

			if (FeatureFunction.isPic(fileEnd)) {
				startPhotoZoom(uri);
			}
		}
	}

	/**
	 * Asks the system crop activity for a 1:1 square scaled to 180 by 180 and returned inline, so
	 * the bitmap arrives in the extras under PROFILE_GET_BITMAP_REQUEST.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PROFILE_GET_BITMAP_REQUEST);
	}

	/**
	 * With no network it posts 11306 at once. Otherwise a thread uploads the file through
	 * updataImage, and an empty returned path posts 11818. It then records the path with
	 * EditUserInfoAddScore(type, path): code 0 posts 11113, any other code posts 11818, and
	 * GalriTraException posts 11307.
	 */
	private void editCheckUser(final String type, final String content) {
		if (GalriTraCommon.verifyNetwork(mContext)) {

			new Thread() {
				@Override
				public void run() {
					String result = "";
					OstateNomalEntity onEntity = null;
					try {
						// 更新头像
						String filePath = GalriTraCommon.getGalriTraInfo().updataImage(content);
						if (!TextUtils.isEmpty(filePath)) {
							// 上传服务器
							result = GalriTraCommon.getGalriTraInfo().EditUserInfoAddScore(type, filePath);
							onEntity = new OstateNomalEntity(result);
							if (onEntity.code == 0) {
								Message msg = new Message();
								msg.what = 11113;
								JSONObject json = new JSONObject(result);
								// arg1 carries the response's "data" value, and obj is an
								// autoboxed Integer from "Score", which the handler reads with
								// toString.
								msg.arg1 = onEntity.data.optInt("data");
								msg.obj = onEntity.data.optInt("Score");
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(11818);
							}
						} else {
							mHandler.sendEmptyMessage(11818);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	/**
	 * Reuses the picture dialog layout, relabelling its camera and gallery buttons as men and
	 * women, which send "1" and "2" to updateusersex.
	 */
	private void showSexDialg(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.choose_picture_dialog, null);
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);

		Button man = (Button) layout.findViewById(R.id.camera);
		Button womanl = (Button) layout.findViewById(R.id.gallery);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		man.setText(getString(R.string.men));
		womanl.setText(getString(R.string.women));
		cancelBtn.setText(getString(R.string.cancel));
		man.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateusersex("1");
				dlg.dismiss();
			}
		});
		womanl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateusersex("2");
				dlg.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		Window window = dlg.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		wl.gravity = android.view.Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(wl);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();

	}

	/**
	 * Written by the status thread and read by the INTEGRALGET case of mHandler.
	 */
	private OstateEntityList ostateEntityList;
	/**
	 * Never cleared, so each INTEGRALGET message appends the loaded entries again.
	 */
	private List<UserStatusEntity> userInfos = new ArrayList<UserStatusEntity>();
	/**
	 * Handler code whose case does nothing.
	 */
	private final int MYSCORE = 9000;
	/**
	 * Set by the updateusersex thread; case 1900 reads its "AddScore" field.
	 */
	private OstateNomalEntity ostateNomalEntity;

	/**
	 * Sends a profile edit where only the sex argument and the type "sex" are filled. On code 0 it
	 * posts 1900 with the sex string; a nonzero code or GalriTraException posts nothing, so the
	 * row is left as it was.
	 */
	public void updateusersex(final String sex) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				String result = null;
				try {
					result = GalriTraCommon.getGalriTraInfo().O2OEditProfileNew(getLoginInfo(), "", "",
							sex, "", "", "", "", "sex");
					ostateNomalEntity = new OstateNomalEntity(result);
					if (ostateNomalEntity != null) {
						if (ostateNomalEntity.code == 0) {
							msg.obj = sex;
							msg.what = 1900;
							mHandler.sendMessage(msg);
						}
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so every case runs there and may touch views. Codes: 11306 no
	 * network, 11307 request exception, 11818 upload or edit failure, 11113 avatar saved,
	 * INTEGRALGET status list, 1900 sex saved.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11307:
				hideProgressDialog();
				// editCheckUser sends 11307 with no obj, so the timeout string is shown.
				String msgStr = ((String) msg.obj);
				if (msgStr == null || msgStr.equals("")) {
					msgStr = getString(R.string.timeout);
				}
				showToast(msgStr);
				break;
			case 11306:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			case 11818:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			case 11113: {
				hideProgressDialog();
				// Only a "data" value of 3 from the upload response updates the avatar hint text
				// and reloads the score; any other value only hides the dialog.
				if (msg.arg1 == 3) {
					head_name_off.setText(getString(R.string.intgral_dsh));
					if (!TextUtils.isEmpty(msg.obj.toString())
							&& !msg.obj.toString().equals("0")) {
					}
					GetMyScore();
				}
			}
				break;
			case INTEGRALGET:
				hideProgressDialog();
				// Only the types "UserFaceImg", "UserName" and "UserSin" are handled, and each one
				// disables its row. Status 1 shows R.string.intgral_dsh and any other status shows
				// R.string.sample_manager_4; other types are ignored.
				userInfos.addAll(ostateEntityList.objs);
				if (userInfos.size() > 0) {
					for (int i = 0; i < userInfos.size(); i++) {
						if (userInfos.get(i).getType().equals("UserFaceImg")) {
							wallet_filter_type_recharge_row.setEnabled(false);
							if (userInfos.get(i).getStatus() == 1) {
								head_name_off.setText(getString(R.string.intgral_dsh));
							} else {
								head_name_off.setText(getString(R.string.sample_manager_4));
							}
						} else if (userInfos.get(i).getType().equals("UserName")) {
							namelayout.setEnabled(false);
							if (userInfos.get(i).getStatus() == 1) {
								person_name_off.setText(getString(R.string.intgral_dsh));
							} else {
								person_name_off.setText(getString(R.string.sample_manager_4));
							}
						} else if (userInfos.get(i).getType().equals("UserSin")) {
							signlayout.setEnabled(false);
							if (userInfos.get(i).getStatus() == 1) {
								sing_off.setText(getString(R.string.intgral_dsh));
							} else {
								sing_off.setText(getString(R.string.sample_manager_4));
							}
						}
					}
				}

				break;
			case MYSCORE:
				break;
			case 1900:
				sex＿layout.setEnabled(false);
				sex_left.setVisibility(View.GONE);
				mSex.setVisibility(View.VISIBLE);
				Login myloing = getLoginInfo();
				// The "1" or "2" string is parsed back into the login's sex field and saved
				// locally, so a later initView shows the row as filled, and the settings tab is
				// refreshed.
				myloing.sex = Integer.parseInt((String) msg.obj);
				GalriTraCommon.saveLoginResult(mContext, myloing);
				StringsApp.getInstance().updateSettingTab();
				if ("1".equals((String) msg.obj))
					mSex.setText(getString(R.string.men));
				else if ("2".equals(msg.obj))
					mSex.setText(getString(R.string.women));
				if (!TextUtils.isEmpty(ostateNomalEntity.data.optString("AddScore"))) {
					if (!ostateNomalEntity.data.optString("AddScore").equals("0")) {
					}
				}

				break;
			default:
				break;
			}

		}

	};
}
