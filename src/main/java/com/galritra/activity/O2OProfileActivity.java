/*
 * An Android screen that shows the logged-in user's stored profile and lets each row be edited.
 * Fields are read from the saved Login, and a small badge marks each field that is still empty.
 * Some edits open another activity and are applied in onActivityResult, matched by request code.
 * Others run a server call on a worker thread and post the outcome to one of two main-thread
 * handlers. The avatar path runs: editability check, camera or gallery, crop, save the cropped
 * bitmap to a temp file, upload, store the new face.
 */
package com.galritra.activity;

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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.activity.regist.CountryListActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.view.AnotherBadgeView;
import com.galritra.widget.AsyncImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The per-row clicks use their own anonymous listeners; this class's own onClick only reacts to
 * the back button id.
 */
public class O2OProfileActivity extends SwipeBackActivity implements OnClickListener {

	private static final String TAG = O2OProfileActivity.class.getSimpleName();

	private TextView mNameView;
	private TextView mSex;
	private TextView birth;
	private TextView mSignView;
	private TextView mTelView;
	private TextView AccountID;
	private TextView TitleName;
	private TextView mEmail;
	private ImageView TitleRightbtn;
	private RelativeLayout mProfilePhoto;
	private RelativeLayout mProfileCountry;
	private RelativeLayout mProfileName;
	private RelativeLayout mProfileSing;
	private RelativeLayout mPhoneNum;
	private RelativeLayout mProfileEmail;
	private RelativeLayout mProfileSex;
	private RelativeLayout mProfileBirth;
	private RelativeLayout mProfileUserName;
	private AsyncImageView mHeaderView;
	private ImageView flagImageView;
	private AlertDialog dialog;
	private Context mContext;
	/**
	 * Cached Login loaded in initComponent and reloaded after the region, name, remarks and tel
	 * results; it is also the object passed to UpdateActivity. Other reads go through
	 * getLoginInfo() or getNewLoginInfo() instead.
	 */
	private Login mLogin;
	/**
	 * Set from mLogin when the country picker opens, and from the picker's "country" extra when it
	 * returns.
	 */
	private String country;
	/**
	 * Request codes tie each startActivityForResult call to its branch in onActivityResult. The
	 * email, birth and sex screens use the bare literals 1400, 1305 and 1306 instead.
	 */
	public static final int PROFILE_PHOTO_CAMERA_REQUEST = 5900;
	public static final int PROFILE_PHOTO_GALLERY_REQUEST = 5901;
	public static final int PROFILE_NAME_REQUEST = 5902;
	public static final int PROFILE_REGION_REQUEST = 5903;
	public static final int PROFILE_REMARKS_REQUEST = 5904;
	public static final int PROFILE_GET_BITMAP_REQUEST = 5905;
	public static final int PROFILE_Tel_REQUEST = 5906;
	public static final int PROFILE_PHONE_REQUEST = 5907;
	public static final int PROFILE_USERNAME_REQUEST = 5910;
	public static final int GTE_Certification_FINISH = 111;
	/**
	 * The camera writes its full-size shot to this name under /OChat/, and the cropped avatar is
	 * later saved under the same name.
	 */
	public static final String TEMP_FILE_NAME = "header.jpg";
	/**
	 * UPDATA_COMPANY and GET_RENZHENG are message codes for handler, not request codes.
	 */
	public static final int UPDATA_COMPANY = 222;
	public static final int GET_RENZHENG = 333;
	/**
	 * Last cropped avatar; a previous one is recycled before it is replaced.
	 */
	private Bitmap mBitmap;
	private String mPhotoPath = "";
	/**
	 * Path returned by saveTempBitmap and uploaded by editCheckUser; it keeps its previous value
	 * when the crop result carries no extras.
	 */
	private String mImageFilePath;
	/**
	 * Written by the updatesex worker thread and read by handler case 1900 on the main thread to
	 * check AddScore.
	 */
	private OstateNomalEntity ostateNomalEntity;
	/**
	 * One badge per profile row; a badge is shown while that field is empty and hidden once it has
	 * a value.
	 */
	private AnotherBadgeView bv_profile_photo_title;
	private AnotherBadgeView bv_sex_title;
	private AnotherBadgeView bv_nickname_title;
	private AnotherBadgeView bv_birthday_title;
	private AnotherBadgeView bv_country_title;
	private AnotherBadgeView bv_mobile_title;
	private AnotherBadgeView bv_email_title;
	private AnotherBadgeView bv_signature_title;
	/**
	 * Created with the no-argument Handler while the activity is built, so messages run on the
	 * main thread. It takes results from updatesex, getRenzheng and the certification refresh.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case UPDATA_COMPANY:
				// Only the two company fields are copied from the fresh server copy into the
				// stored login; everything else stays as stored.
				Login l = getLoginInfo();
				l.companyName = ((LoginResult) msg.obj).mLogin.companyName;
				l.CompanyAdress = ((LoginResult) msg.obj).mLogin.CompanyAdress;
				GalriTraCommon.saveLoginResult(O2OProfileActivity.this, l);
				break;


			case 1304:
				hideProgressDialog();
				showToast(R.string.no_manager);
				break;
			case 1201:
				showToast(R.string.network_error);
				hideProgressDialog();
				break;

			case 1900:
				Login login = getLoginInfo();
				// msg.obj is the "1" or "2" string updatesex sent. It is parsed and persisted, and
				// updateSettingTab is asked to refresh.
				login.sex = Integer.parseInt((String) msg.obj);
				GalriTraCommon.saveLoginResult(O2OProfileActivity.this, login);
				StringsApp.getInstance().updateSettingTab();
				if ("1".equals((String) msg.obj)) {
					mSex.setText(getString(R.string.men));
					bv_sex_title.setVisibility(View.GONE);
				} else if ("2".equals(msg.obj)) {
					mSex.setText(getString(R.string.women));
					bv_sex_title.setVisibility(View.GONE);
				}
				// The success toast shows only when the server granted no score. For example,
				// AddScore "0" or missing shows the toast, and AddScore "5" shows none.
				if (TextUtils.isEmpty(ostateNomalEntity.data.optString("AddScore")) || (ostateNomalEntity.data.optString("AddScore").equals("0"))) {
					showToast(R.string.remark_friend_success);
				}
				break;

			case 1901:
				// obj is either the server's message or the exception text from updatesex.
				showToast((String) msg.obj);
				break;
			case GET_RENZHENG:
				switch ((Integer) msg.obj) {
				case 3:
					break;
				case 0:
					break;
				case 1:
					break;
				case 2:

					break;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	/**
	 * mContext must be set before initComponent, which reads the login through it.
	 * initItemClickListener needs the views initComponent found. getRenzheng then starts a
	 * background fetch.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_o2_oprofile);

		initComponent();
		initItemClickListener();
		getRenzheng();
	}

	private void initComponent() {
		bv_profile_photo_title = new AnotherBadgeView(this, findViewById(R.id.tv_profile_photo_title));
		bv_sex_title = new AnotherBadgeView(this, findViewById(R.id.tv_sex_title));
		bv_nickname_title = new AnotherBadgeView(this, findViewById(R.id.tv_nickname_title));
		bv_birthday_title = new AnotherBadgeView(this, findViewById(R.id.tv_birthday_title));
		bv_country_title = new AnotherBadgeView(this, findViewById(R.id.tv_country_title));
		bv_mobile_title = new AnotherBadgeView(this, findViewById(R.id.tv_mobile_title));
		bv_email_title = new AnotherBadgeView(this, findViewById(R.id.tv_email_title));
		bv_signature_title = new AnotherBadgeView(this, findViewById(R.id.tv_signature_title));

		bv_profile_photo_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_sex_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_nickname_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_birthday_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_country_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_mobile_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_email_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);
		bv_signature_title.setBackgroundResource(R.drawable.remind_badge_in_tab_samll);

		// A badge is a 10dp square placed 16dp to the left and 5dp down. On a 1.5 density screen
		// that is 15px, -24px and 7px, since the float from 7.5 is truncated by the cast.
		int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int badgeMarginH = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		int badgeMarginV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
		bv_profile_photo_title.setHeight(width);
		bv_sex_title.setHeight(width);
		bv_nickname_title.setHeight(width);
		bv_birthday_title.setHeight(width);
		bv_country_title.setHeight(width);
		bv_mobile_title.setHeight(width);
		bv_email_title.setHeight(width);
		bv_signature_title.setHeight(width);
		bv_profile_photo_title.setWidth(width);
		bv_sex_title.setWidth(width);
		bv_nickname_title.setWidth(width);
		bv_birthday_title.setWidth(width);
		bv_country_title.setWidth(width);
		bv_mobile_title.setWidth(width);
		bv_email_title.setWidth(width);
		bv_signature_title.setWidth(width);
		bv_profile_photo_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_sex_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_nickname_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_birthday_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_country_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_mobile_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_email_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		bv_signature_title.setBadgeMargin(badgeMarginH, badgeMarginV);
		mProfileUserName = (RelativeLayout) findViewById(R.id.profile_name_item);
		mProfilePhoto = (RelativeLayout) findViewById(R.id.wallet_filter_type_recharge_row);
		mProfileName = (RelativeLayout) findViewById(R.id.namelayout);
		mProfileCountry = (RelativeLayout) findViewById(R.id.countrylayout);
		mProfileSing = (RelativeLayout) findViewById(R.id.signlayout);
		mProfileEmail = (RelativeLayout) findViewById(R.id.email＿layout);
		mPhoneNum = (RelativeLayout) findViewById(R.id.phone_numberlayout);
		mProfileBirth = (RelativeLayout) findViewById(R.id.birth＿layout);
		mProfileSex = (RelativeLayout) findViewById(R.id.sex＿layout);
		// Only this cached copy decides the photo, name, country, signature and phone rows below.
		// Birthday, sex, email and the certification mark come from getLoginInfo().
		mLogin = GalriTraCommon.getLoginResult(mContext);
		birth = (TextView) findViewById(R.id.birth);
		if (!StringHelper.isNullOrEmpty(getLoginInfo().BirthDay)) {
			birth.setText(getLoginInfo().BirthDay);
			bv_birthday_title.hide();
		} else {
			bv_birthday_title.show();
		}
		mHeaderView = (AsyncImageView) findViewById(R.id.my_profile_avatar);

		// The certification mark shows only when authstatus is 2 and the user is not a system
		// user.
		if (getLoginInfo().authstatus == 2 && !GalritraCenter.getInstance().helper.isSystemUser(getLoginInfo().userID)) {
			mHeaderView.setShowRZ(true);
		} else {
			mHeaderView.setShowRZ(false);
		}

		mNameView = (TextView) findViewById(R.id.name);
		mSex = (TextView) findViewById(R.id.sex);
		// sex 0 means unset and keeps the badge. 1 and 2 pick the text, and any other non-zero
		// value hides the badge but leaves the text blank.
		if(getLoginInfo().sex != 0){
			bv_sex_title.hide();
			if (getLoginInfo().sex == 1) {
				mSex.setText(getString(R.string.men));
			} else if (getLoginInfo().sex == 2) {
				mSex.setText(getString(R.string.women));
			}
		}else{
			bv_sex_title.show();
		}
			flagImageView = (ImageView) findViewById(R.id.country_flag);
			mSignView = (TextView) findViewById(R.id.sign);
			mTelView = (TextView) findViewById(R.id.tel_num);
			AccountID = (TextView) findViewById(R.id.account_id);
			mEmail = (TextView) findViewById(R.id.email);
			mEmail.setText(getLoginInfo().userEmail);
			TitleName = (TextView) findViewById(R.id.o2oheader_title_text);
			TitleName.setText(getString(R.string.my_info));
			TitleRightbtn = (ImageView) findViewById(R.id.header_arrow_img);

			if (!StringHelper.isNullOrEmpty(getLoginInfo().Phone)) {
				bv_mobile_title.hide();
			} else {
				bv_mobile_title.show();
			}
			if (!StringHelper.isNullOrEmpty(getLoginInfo().userEmail)) {
				bv_email_title.hide();
			} else {
				bv_email_title.show();
			}
			// With no cached login the photo, name, country, signature and phone rows keep their
			// layout defaults and their badges.
			if (mLogin != null) {
				if (mLogin.userFace != null && !mLogin.userFace.equals("")) {
					mHeaderView.setRemoteImageURL(mLogin.userFace);
					bv_profile_photo_title.hide();
				} else {
					bv_profile_photo_title.show();
				}
				if (mLogin.userName != null && !mLogin.userName.equals("")) {
					AccountID.setText(mLogin.userName);
				}
				// Builds the display name from first and last name. For example, "Ann" and "Lee"
				// give "Ann Lee", and a lone last name "Lee" gives " Lee" with a leading space,
				// which still hides the badge.
				String nickname ="";
				if (mLogin.firstName != null && !mLogin.firstName.equals("")) {
					nickname += mLogin.firstName;
				}
				if (mLogin.lastName != null && !mLogin.lastName.equals("")) {
					nickname += " " + mLogin.lastName;
				}
				if (StringHelper.isNullOrEmpty(nickname)) {
					bv_nickname_title.show();
				} else {
					bv_nickname_title.hide();
				}
				mNameView.setText(nickname);

				if (!StringHelper.isNullOrEmpty(mLogin.userCountryName)) {
					flagImageView.setImageResource(getImage(mLogin.userCountryName));
					Log.i("devlog", mLogin.userCountryName);
					bv_country_title.hide();
				} else {
					bv_country_title.show();
				}
				if (mLogin.userName != null && !mLogin.userName.equals("")) {

				}
				if (mLogin.userSign != null && !mLogin.userSign.equals("")) {
					mSignView.setText(mLogin.userSign);
					bv_signature_title.hide();
				}else{
					bv_signature_title.show();
				}
				if (mLogin.Phone != null && !mLogin.Phone.equals("")) {
					// The dialling prefix is joined directly to the number; onResume rewrites this
					// text from a fresh login anyway.
					mTelView.setText(mLogin.phonesymbol + mLogin.Phone);
				}

			}

	}

	/**
	 * Rows either open an activity at once (email, birth, country, phone), show the sex sheet, or
	 * first ask the server through checkIsCanEdit or checkUserName. Those replies arrive on
	 * mHandler.
	 */
	private void initItemClickListener() {
		mProfileUserName.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every mHandler reply that checkUserName can post (123456, 123457, 11306, 11307)
				// hides this progress dialog.
				showProgressDialog(getString(R.string.add_more_loading));
				checkUserName();
			}
		});

		mProfilePhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// typeint selects the editor in mHandler case 11114: 1 opens the photo sheet, 2
				// opens UpdateActivity with itemtype 0 (returns under PROFILE_NAME_REQUEST), 3
				// opens it with itemtype 1 (returns under PROFILE_REMARKS_REQUEST).
				checkIsCanEdit("UserFaceImg", 1);
			}
		});

		mProfileEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(O2OProfileActivity.this, UpdateEmailActivity.class);
				startActivityForResult(intent, 1400);
			}
		});
		mProfileName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Name edits are gated by the server; a reply of data 1 blocks the editor with the
				// already-edited toast.
				checkIsCanEdit("UserName", 2);
			}
		});

		mProfileSex.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSexDialg(O2OProfileActivity.this);
			}
		});

		mProfileBirth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent i = new Intent(O2OProfileActivity.this, BirthActivity.class);
				startActivityForResult(i, 1305);
			}
		});

		mProfileCountry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CountryListActivity.class);
				// Read at click time, so the picker starts from the last reloaded country.
				country = mLogin.userCountryName;
				intent.putExtra("O2Ocountry", country);
				intent.putExtra("intent", "13");
				startActivityForResult(intent, PROFILE_REGION_REQUEST);
			}
		});

		mProfileSing.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIsCanEdit("UserSin", 3);
			}
		});

		mPhoneNum.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UpdatePhone.class);
				startActivityForResult(intent, PROFILE_PHONE_REQUEST);
			}
		});

		TitleRightbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reuses the picture-choice layout as a bottom sheet: its camera button becomes "men" and its
	 * gallery button becomes "women". The huge minimum width makes the sheet stretch across the
	 * window.
	 */
	private void showSexDialg(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_picture_dialog, null);
		layout.setMinimumWidth(10000);
		Button btn_man = (Button) layout.findViewById(R.id.camera);
		Button btn_women = (Button) layout.findViewById(R.id.gallery);
		Button btn_cancel = (Button) layout.findViewById(R.id.cancelbtn);

		btn_man.setText(getString(R.string.men));
		btn_women.setText(getString(R.string.women));
		btn_cancel.setText(getString(R.string.cancel));

		btn_man.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The sex is sent as a string, so handler case 1900 can both compare and parse it.
				updatesex("1");
				dlg.dismiss();
			}
		});

		btn_women.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				updatesex("2");
				dlg.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Each choice dismisses the sheet before the next activity starts.
	 */
	private void showPicDialog(Context context) {
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.choose_picture_dialog, null);
		layout.setMinimumWidth(10000);
		Button btn_camera = (Button) layout.findViewById(R.id.camera);
		Button btn_gallery = (Button) layout.findViewById(R.id.gallery);
		Button btn_cancel = (Button) layout.findViewById(R.id.cancelbtn);

		btn_camera.setText(getString(R.string.camera));
		btn_gallery.setText(getString(R.string.gallery));
		btn_cancel.setText(getString(R.string.cancel));

		btn_camera.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
				getImageFromCamera();
			}
		});

		btn_gallery.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
				getImageFromGallery();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;

		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	/**
	 * Nothing happens if the /OChat/ folder cannot be made. Otherwise the camera is told to write
	 * to header.jpg, so the result is later read from that fixed path, not from the returned
	 * intent.
	 */
	private void getImageFromCamera() {
		Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (FeatureFunction.newFolder(Environment.getExternalStorageDirectory() + "/OChat/")) {
			File nowFileName = new File(Environment.getExternalStorageDirectory() + "/OChat/", TEMP_FILE_NAME);
			mPhotoPath = Environment.getExternalStorageDirectory() + "/OChat/" + TEMP_FILE_NAME;
			Uri uri = Uri.fromFile(nowFileName);
			it.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(it, PROFILE_PHOTO_CAMERA_REQUEST);
		}
	}

	private void getImageFromGallery() {
		// Before KitKat a GET_CONTENT chooser limited to JPEG is used; later versions pick from
		// the external images store. Both return under the gallery request code.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			Intent intent = new Intent();
			intent.setType("image/jpeg");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, PROFILE_PHOTO_GALLERY_REQUEST);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, PROFILE_PHOTO_GALLERY_REQUEST);
		}
	}

	private void doChoose(boolean isGallery, Intent data) {
		if (isGallery) {
			originalImage(data, isGallery);
		} else {
			// The camera branch ignores data and rebuilds the header.jpg path. The extension runs
			// from the first dot in the path, e.g. ".jpg" for a path like
			// /storage/x/OChat/header.jpg, and only picture extensions go on to cropping.
			String tag_new_profile = Environment.getExternalStorageDirectory() + "/OChat/" + "header.jpg";
			String extension = tag_new_profile.substring(tag_new_profile.indexOf("."), tag_new_profile.length());

			if (FeatureFunction.isPic(extension)) {
				startPhotoZoom(Uri.fromFile(new File(tag_new_profile)));
			}
		}

	}

	private void originalImage(Intent data, Boolean isGallery) {
		Uri uri = data.getData();

		// 带 authority 的 URI 直接裁剪
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			startPhotoZoom(data.getData());
			return;
		}

		LogHelper.d("may", "path=" + uri.getPath());

		// A URI without an authority is treated as a file path. Its extension is taken from the
		// last dot, e.g. "/sdcard/a.b/pic.png" gives ".png", and a non-picture extension ends here
		// with no crop.
		String tag_new_profile = uri.getPath();

		String extension = tag_new_profile.substring(tag_new_profile.lastIndexOf("."), tag_new_profile.length());

		if (FeatureFunction.isPic(extension)) {
			startPhotoZoom(uri);
		}
	}

	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 180);
		intent.putExtra("outputY", 180);
		// return-data asks the crop activity to put the bitmap itself in the result extras under
		// "data", which the PROFILE_GET_BITMAP_REQUEST branch reads.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PROFILE_GET_BITMAP_REQUEST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backbtn:
			finish();
			break;
		}
	}

	/**
	 * Dispatches on the request code. Apart from GTE_Certification_FINISH, each branch acts only
	 * on RESULT_OK, and data is read only inside those checks.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1400:
			if (resultCode == RESULT_OK) {
				// An empty returned email clears the text and brings the badge back.
				mEmail.setText(data.getStringExtra("email"));
				if (StringHelper.isNullOrEmpty(data.getStringExtra("email"))) {
					bv_email_title.setVisibility(View.VISIBLE);
				} else {
					bv_email_title.setVisibility(View.GONE);
				}
			}
			break;
		// Runs for any resultCode. The user is fetched again on a worker thread and UPDATA_COMPANY
		// is posted. On GalriTraException nothing is posted.
		case GTE_Certification_FINISH:
			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						LoginResult l = GalriTraCommon.getGalriTraInfo().getUserbyName(getLoginInfo().userName);
						Message msg = new Message();
						msg.what = UPDATA_COMPANY;
						msg.obj = l;
						handler.sendMessage(msg);
					} catch (GalriTraException e) {
						e.printStackTrace();
					}
				}
			}.start();
			break;
		case 1305:
			if (resultCode == RESULT_OK) {
				birth.setText(data.getStringExtra("birth"));
				bv_birthday_title.hide();
			}
			break;
		case 1306:
			if (resultCode == RESULT_OK) {
				// Any OK result hides the sex badge. Only "1" or "2" are persisted and shown;
				// another value leaves the stored sex unchanged.
				bv_sex_title.setVisibility(View.GONE);
				if ("1".equals(data.getStringExtra("sex"))) {
					Login l = getLoginInfo();
					l.sex = Integer.parseInt(data.getStringExtra("sex"));
					GalriTraCommon.saveLoginResult(O2OProfileActivity.this, l);
					mSex.setText(getString(R.string.men));
				} else if ("2".equals(data.getStringExtra("sex"))) {
					Login l = getLoginInfo();
					l.sex = Integer.parseInt(data.getStringExtra("sex"));
					GalriTraCommon.saveLoginResult(O2OProfileActivity.this, l);
					mSex.setText(getString(R.string.women));
				}
			}
			break;
		case PROFILE_PHOTO_CAMERA_REQUEST:
			if (resultCode == RESULT_OK) {
				doChoose(false, data);
			}
			break;
		case PROFILE_PHOTO_GALLERY_REQUEST:
			if (resultCode == RESULT_OK) {
				doChoose(true, data);
			}
			break;

		case PROFILE_REGION_REQUEST:
			if (resultCode == RESULT_OK) {
				mLogin = GalriTraCommon.getLoginResult(mContext);
				// The login is reloaded and must hold a non-empty userCountry. The flag, though,
				// is drawn from the returned "country" extra, not from the stored name.
				if (mLogin != null && mLogin.userCountry != null && !mLogin.userCountry.equals("")) {
					flagImageView.setImageResource(getImage(data.getStringExtra("country")));
					country = data.getStringExtra("country");
					Log.i("devlog", country);
					bv_country_title.hide();
				}
			}
			break;

		case PROFILE_NAME_REQUEST:
			if (resultCode == RESULT_OK) {
				mLogin = GalriTraCommon.getLoginResult(mContext);
				if (mLogin != null) {

					String nickname ="";
					if (mLogin.firstName != null && !mLogin.firstName.equals("")) {
						nickname += mLogin.firstName;
					}
					if (mLogin.lastName != null && !mLogin.lastName.equals("")) {
						nickname += " " + mLogin.lastName;
					}
					bv_nickname_title.hide();
					mNameView.setText(nickname);
					// Passing RESULT_OK back to this screen's caller tells it the name changed.
					setResult(RESULT_OK, getIntent());
				}
			}
			break;

		case PROFILE_REMARKS_REQUEST:
			if (resultCode == RESULT_OK) {
				mLogin = GalriTraCommon.getLoginResult(mContext);
				if (mLogin != null) {
					mSignView.setText(mLogin.userSign);
					bv_signature_title.setVisibility(View.GONE);
				}
			}
			break;

		case PROFILE_PHONE_REQUEST:
			if (resultCode == RESULT_OK) {
				mTelView.setText(data.getStringExtra("phone"));
				if(!StringHelper.isNullOrEmpty(data.getStringExtra("phone"))){
					bv_mobile_title.hide();
				}else{
					bv_mobile_title.show();
				}
			}
			break;

		case PROFILE_GET_BITMAP_REQUEST:
			if (resultCode == RESULT_OK) {
				// The progress dialog stays up until mHandler gets the upload reply.
				showProgressDialog(getString(R.string.footer_loading_text));
				Bundle extras = data.getExtras();
				if (extras != null) {
					if (mBitmap != null && !mBitmap.isRecycled()) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mBitmap = (Bitmap) extras.getParcelable("data");

					// The camera's header.jpg is removed before the cropped bitmap is saved under
					// the same file name.
					File f = new File(Environment.getExternalStorageDirectory() + "/OChat/" + "header.jpg");
					if (f != null && f.exists()) {
						f.delete();
					}
					mImageFilePath = FeatureFunction.saveTempBitmap(mBitmap, TEMP_FILE_NAME);

				}
				editCheckUser("UserFaceImg", mImageFilePath);
			}
			break;
		case PROFILE_Tel_REQUEST:
			if (resultCode == RESULT_OK) {
				mLogin = GalriTraCommon.getLoginResult(mContext);
				if (mLogin != null) {
					mTelView.setText(mLogin.Phone);
				}
			}
			break;
		case PROFILE_USERNAME_REQUEST:
			if (resultCode == RESULT_OK) {
				// A blank stored user name clears the account text.
				AccountID.setText((!TextUtils.isEmpty(getNewLoginInfo().userName)) ? getNewLoginInfo().userName : "");
			}
			break;

		}

	}

	/**
	 * 编辑修改头像
	 */
	private void editCheckUser(final String type, final String content) {
		// Without a network only 11306 is posted. Otherwise a worker uploads the file and then
		// records the returned image, posting 11113 on success and 11818 on an empty upload reply
		// or non-zero code.
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						String image = GalriTraCommon.getGalriTraInfo().updataImage(content);
						if(TextUtils.isEmpty(image)){
							mHandler.sendEmptyMessage(11818);
						}else{
							String str = GalriTraCommon.getGalriTraInfo().EditUserInfoAddScore(type, image);
							OstateNomalEntity ostate = new OstateNomalEntity(str);
							if (ostate.code == 0) {
								getLoginInfo().userFace = image;
								GalriTraCommon.saveLoginResult(O2OProfileActivity.this, getLoginInfo());
								Message msg = new Message();
								msg.what = 11113;
								// The parse result is not kept. A parse failure lands in the
								// JSONException catch after the new face has been saved and before
								// any message is posted.
								new JSONObject(str);
								// arg1 carries the response's "data" value and obj the boxed
								// "Score", which defaults to 0 when the field is missing.
								msg.arg1 = ostate.data.optInt("data");
								msg.obj = ostate.data.optInt("Score");
								mHandler.sendMessage(msg);
							} else {
								mHandler.sendEmptyMessage(11818);
							}
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	/**
	 * 验证资料项是否可修改
	 */
	private void checkIsCanEdit(final String type, final int typeint) {
		// Asks the server whether the field named by type may still be changed. It posts 11114
		// with arg1 set to the top-level "data" value and arg2 set to typeint. For example,
		// "UserName" with data 0 leads to UpdateActivity with itemtype 0.
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						String str = GalriTraCommon.getGalriTraInfo().getMyUserInfoStatus(type);
						OstateNomalEntity ostate = new OstateNomalEntity(str);
						if (ostate.code == 0) {
							Message msg = new Message();
							msg.what = 11114;
							JSONObject jd = new JSONObject(str);
							msg.arg1 = jd.optInt("data");
							msg.arg2 = typeint;
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(11818);
						}

					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	// 国家名对应的国旗图片资源 id，找不到时为 0
	public int getImage(String country) {

		int imageId = 0;
		if (country != null) {
			// Builds a drawable name from the country name. For example, "Hong Kong (China)"
			// becomes "hong_kong__china_", and a null name gives 0.
			String drawableName = country.toLowerCase().replaceAll(" ", "_").replace("(", "_").replace(")", "_");
			imageId = this.getResources().getIdentifier(drawableName, "drawable", "com.galritra.o2o");
		}
		return imageId;
	}

	public void updatesex(final String sex) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				Message msg = new Message();
				try {
					// Only the sex argument and the "sex" selector are filled; every other field
					// is sent as an empty string.
					String str = GalriTraCommon.getGalriTraInfo().O2OEditProfileNew(getLoginInfo(), "", "", sex, "", "", "", "", "sex");
					ostateNomalEntity = new OstateNomalEntity(str);
					if (ostateNomalEntity != null && ostateNomalEntity.code == 0) {
						msg.obj = sex;
						msg.what = 1900;
						handler.sendMessage(msg);
					} else {
						// A non-zero code posts 1901 with the server's message, and an exception
						// posts 1901 with its text.
						msg.obj = ostateNomalEntity.message;
						msg.what = 1901;
						handler.sendMessage(msg);
					}
				} catch (GalriTraException e) {
					msg.obj = e.toString();
					msg.what = 1901;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}

		}.start();
	}

	public void getRenzheng() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// The returned status integer is posted boxed as msg.obj under GET_RENZHENG.
					// On failure nothing is posted.
					int id = GalriTraCommon.getGalriTraInfo().getCertificationCInfor(getLoginInfo().userID);
					Message msg = new Message();
					msg.obj = id;
					msg.what = GET_RENZHENG;
					handler.sendMessage(msg);

				} catch (GalriTraException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a phone changed elsewhere shows up here. A null
		// prefix counts as empty; for example, prefix "+44" and phone "7000" give "+447000", and
		// an empty phone gives "".
		Login loginnew = getNewLoginInfo();
		mTelView.setText(StringHelper.isNullOrEmpty(loginnew.Phone) ? "" : (loginnew.phonesymbol == null ? "" : loginnew.phonesymbol) + loginnew.Phone);
		super.onResume();
	}

	private void checkUserName() {
		if (GalriTraCommon.verifyNetwork(mContext)) {
			new Thread() {
				@Override
				public void run() {
					try {
						// The server says true when the user name may still change: 123456 opens
						// the editor and 123457 shows the refusal toast.
						boolean isCanChange = GalriTraCommon.getGalriTraInfo().checkUserName(getLoginInfo().userID);
						if (isCanChange) {
							mHandler.sendEmptyMessage(123456);
						} else {
							mHandler.sendEmptyMessage(123457);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(11306);
		}
	}

	/**
	 * Main-thread handler for replies from checkIsCanEdit, editCheckUser and checkUserName.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 11114:
				hideProgressDialog();
				// data 1 from the server means the field was already edited and blocks the editor,
				// whatever arg2 is.
				if (msg.arg1 == 1) {
					showToast(R.string.profile_edit_alreadly);
				} else if (msg.arg2 == 1) {
					if (!isFinishing()) {
						showPicDialog(mContext);
					}
				} else if (msg.arg2 == 2) {
					Intent intent = new Intent(mContext, UpdateActivity.class);
					intent.putExtra("login", mLogin);
					intent.putExtra("itemtype", 0);
					startActivityForResult(intent, PROFILE_NAME_REQUEST);
				} else if (msg.arg2 == 3) {
					Intent intent = new Intent(mContext, UpdateActivity.class);
					intent.putExtra("login", mLogin);
					intent.putExtra("itemtype", 1);
					startActivityForResult(intent, PROFILE_REMARKS_REQUEST);
				}
				break;

			case 11113:
				hideProgressDialog();
				// A toast appears only when arg1 is 3 and Score is 0. For example, arg1 3 with
				// Score 10 shows none, and arg1 0 shows none either.
				if (msg.arg1 == 3) {
					if (TextUtils.isEmpty(msg.obj.toString()) || msg.obj.toString().equals("0")) {
						if (msg.arg1 == 1) {
							showToast(R.string.profile_edit_alreadly);
						} else {
							showToast(R.string.remark_friend_success);
						}
					}
				}
				// The caller gets RESULT_OK, the new photo shows and its badge is hidden whatever
				// arg1 was.
				setResult(RESULT_OK, getIntent());
				mHeaderView.setRemoteImageURL(getLoginInfo().userFace);
				bv_profile_photo_title.setVisibility(View.GONE);
				break;

			case 11818:
				hideProgressDialog();
				showToast(R.string.remark_friend_failed);
				break;
			case 11306:
				hideProgressDialog();
				showToast(R.string.network_error);
				break;
			case 11307:
				// Every sender in this class posts 11307 empty, so obj is null here and the
				// timeout text is shown.
				String message = (String) msg.obj;
				if (message == null || message.equals("")) {
					message = getString(R.string.timeout);
				}
				hideProgressDialog();
				showToast(message);
				break;
			case 11112:
				String smg = (String) msg.obj;
				showProgressDialog(smg);
				break;
			case 5906:
				String rescod = (String) msg.obj;
				break;
			case 123457:
				hideProgressDialog();
				showToast(R.string.check_user_name_false);
				 break;
			case 123456:
				hideProgressDialog();
				// The result comes back under PROFILE_USERNAME_REQUEST, which refreshes the
				// account id text.
				Intent intent = new Intent(O2OProfileActivity.this, UpdateUserNameActivity.class);
				startActivityForResult(intent,PROFILE_USERNAME_REQUEST);
				 break;
			}

		};
	};

}
