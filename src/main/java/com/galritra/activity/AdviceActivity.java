/*
 * An Android feedback screen: the user writes text, attaches up to three images, edits contact
 * name, phone and email, and submits the whole form on a background thread. Picked images go
 * through RotateImageActivity, are scaled down and saved to temp files, and their paths are kept
 * in map by slot. Leaving by the back button or back key writes the draft text and image paths to
 * shared preferences, and initView and onCreate restore them. A manager profile is loaded on start
 * and opens a chat when tapped. Worker threads store their results in fields and report back to
 * the main thread through handler message codes.
 */
package com.galritra.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.galritra.R;
import com.galritra.RotateImageActivity;
import com.galritra.StringsApp;
import com.galritra.action.BeFriendTask;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.LoginResult;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Clicks from buttons and image slots, and focus changes from the three contact edits, are all
 * routed to this activity.
 */
public class AdviceActivity extends SwipeBackActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private EditText AdviceTextEdit;
	private EditText PersonEdit;
	private EditText PhoneEdit;
	private EditText EmailEdit;
	private Button SubmitBtn;
	private TextView UserName;
	private TextView UserTel;
	private TextView UserEmail;
	private Button UserNameDel;
	private Button UserEmailDel;
	private Button UserTekDel;
	private LinearLayout mainLinerLayout;
	private ImageView firstImage;
	private ImageView SecImage;
	private ImageView Thirdimage;
	/**
	 * Reassigned by getImageFromCamera before each capture; doChoose rebuilds the same file path
	 * from it when the camera returns.
	 */
	private String TEMP_FILE_NAME = "header.jpg";
	private static final int RESULT_PHOTO_GALLERY = 1;
	private static final int RESULT_PHOTO = 2;
	private static final int RESULT_PHOTO_CAMERA = 3;
	private String mPhotoPath;
	private String mImageFilePath;
	/**
	 * Slot (0, 1 or 2) of the image being picked; set on a slot tap and read later in
	 * onActivityResult.
	 */
	private int addImageFlag;
	private Button fristDel;
	private Button secDel;
	private Button thridDel;
	/**
	 * Comma-joined URLs of uploaded images; reset before each submit and filled by the upload
	 * thread.
	 */
	private String path = "";
	/**
	 * Slot number to local image file path; slots with no image have no key.
	 */
	private Map<Integer, String> map = new HashMap<Integer, String>();
	/**
	 * Written by the submit thread before it posts 1500 or 1601, and read by the handler for 1500.
	 */
	private LoginResult result;
	//私有信息
	private AsyncImageView ManagerImage;
	private TextView managerName;
	private TextView managerTel;
	private RelativeLayout ToChat;
	/**
	 * Written by the getManagerInf thread; the handler reads it only after message 1200, which is
	 * posted once mLogin is non-null.
	 */
	LoginResult managerResult;
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	private Button mChineseSpeakBtn;
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
	private String mEngineType = "cloud";
	private LinearLayout linearLayout;
	//开始添加文件存储的string
	private String SAVE_INFO_TEXT = "SAVE_INFO_TEXT";
	private String SAVE_INFO_FILENAME = "SAVE_INFO_FILENAME";
	private String SAVE_INFO_IMAGE = "SAVE_INFO_IMAGE";
	private String SAVE_INFO_IMAGENAME = "SAVE_INFO_IMAGENAME";
	/**
	 * Image paths joined by commas, as written on back navigation and split again in initView.
	 */
	private String saveImageString = "";

	String lan="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advice_layout);
		initView();

		// Restores the draft text saved by onNavBackBtnClick or onKeyDown, and enables Submit only
		// when there is some.
		if (!StringHelper.isNullOrEmpty(GalritraCenter.getInstance().sharedHelper.getString(SAVE_INFO_FILENAME, SAVE_INFO_TEXT))) {
			AdviceTextEdit.setText(GalritraCenter.getInstance().sharedHelper.getString(SAVE_INFO_FILENAME, SAVE_INFO_TEXT));
			SubmitBtn.setEnabled(true);
		} else {
			SubmitBtn.setEnabled(false);
		}
		setNavigationTitle(getString(R.string.advice_title));
		getManagerInf();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 初始化视图
	public void initView() {
		AdviceTextEdit = (EditText) findViewById(R.id.advice_text_edit);
		AdviceTextEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			};

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			};

			// Any non-empty text enables Submit, including text made only of spaces.
			public void afterTextChanged(Editable arg0) {
				// 有内容时才可提交
				if (AdviceTextEdit.getText().toString() != ""
						&& !AdviceTextEdit.getText().toString().equals(""))
					SubmitBtn.setEnabled(true);
				else
					SubmitBtn.setEnabled(false);
			}
		});

		PersonEdit = (EditText) findViewById(R.id.lianxiren_edit);
		PersonEdit.setOnFocusChangeListener(this);

		PhoneEdit = (EditText) findViewById(R.id.phone_edit);
		PhoneEdit.setOnFocusChangeListener(this);

		EmailEdit = (EditText) findViewById(R.id.email_edit);
		EmailEdit.setOnFocusChangeListener(this);

		SubmitBtn = (Button) findViewById(R.id.Submit_Button);
		SubmitBtn.setOnClickListener(this);

		UserName = (TextView) findViewById(R.id.text_userName);
		// Login is not required on this screen (see isLoginRequired), so getLoginInfo may be null
		// and the labels then keep their layout text.
		if (getLoginInfo() != null) {
			UserName.setText(getLoginInfo().userName);
		}


		UserTel = (TextView) findViewById(R.id.text_userTel);
		if (getLoginInfo() != null) {
			UserTel.setText(getLoginInfo().Phone);
		}


		UserEmail = (TextView) findViewById(R.id.text_useEmail);
		if (getLoginInfo() != null) {
			UserEmail.setText(getLoginInfo().userEmail);
		}


		UserNameDel = (Button) findViewById(R.id.username_del);
		UserNameDel.setOnClickListener(this);

		UserEmailDel = (Button) findViewById(R.id.useremaol_del);
		UserEmailDel.setOnClickListener(this);

		UserTekDel = (Button) findViewById(R.id.usertel_del);
		UserTekDel.setOnClickListener(this);

		mainLinerLayout = (LinearLayout) findViewById(R.id.mainlayout);

		firstImage = (ImageView) findViewById(R.id.first_image);
		firstImage.setOnClickListener(this);

		SecImage = (ImageView) findViewById(R.id.sec_image);
		SecImage.setOnClickListener(this);

		Thirdimage = (ImageView) findViewById(R.id.third_image);
		Thirdimage.setOnClickListener(this);

		fristDel = (Button) findViewById(R.id.first_del);
		fristDel.setOnClickListener(this);

		secDel = (Button) findViewById(R.id.sec_del);
		secDel.setOnClickListener(this);

		thridDel = (Button) findViewById(R.id.third_del);
		thridDel.setOnClickListener(this);

		managerName = (TextView) findViewById(R.id.manager_name);
		ManagerImage = (AsyncImageView) findViewById(R.id.my_profile_avatar);
		managerTel = (TextView) findViewById(R.id.manager_tel);

		ToChat = (RelativeLayout) findViewById(R.id.manager_tochat);


		// Consumes every touch on the main layout; the three isFocusable checks have empty bodies
		// and change nothing.
		mainLinerLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (PersonEdit.isFocusable()) {
				}
				if (PhoneEdit.isFocusable()) {
				}
				if (EmailEdit.isFocusable()) {
				}
				return true;
			}
		});

		//添加语音
		mChineseSpeakBtn = (Button)findViewById(R.id.chat_box_btn_chinese_speak);
		// The speech button is hidden, and onClick has no case for its id, so a click on it does
		// nothing.
		mChineseSpeakBtn.setVisibility(View.GONE);
		mChineseSpeakBtn.setOnClickListener(this);
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		// Looks up the same mainlayout view again; a view holds one touch listener, so this one
		// replaces the listener set just above. It hides the keyboard and returns false so the
		// touch is not consumed.
		linearLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				GalritraCenter.getInstance().helper.hidekeybo(AdviceActivity.this.AdviceTextEdit);
				return false;
			}
		});// 隐藏键盘

		//获取文件图片
		if (!StringHelper.isNullOrEmpty(GalritraCenter.getInstance().sharedHelper.getString(SAVE_INFO_IMAGENAME, SAVE_INFO_IMAGE))) {
			saveImageString = GalritraCenter.getInstance().sharedHelper.getString(SAVE_INFO_IMAGENAME, SAVE_INFO_IMAGE);
			String[] str = saveImageString.split(",");
			if (str.length == 3) {
				firstImage.setImageBitmap(getSmallBitmap(str[0]));
				map.put(0, str[0]);
				fristDel.setVisibility(View.VISIBLE);
				SecImage.setImageBitmap(getSmallBitmap(str[1]));
				map.put(1, str[1]);
				secDel.setVisibility(View.VISIBLE);
				Thirdimage.setImageBitmap(getSmallBitmap(str[2]));
				map.put(2, str[2]);
				thridDel.setVisibility(View.VISIBLE);
			} else if (str.length == 2) {
				firstImage.setImageBitmap(getSmallBitmap(str[0]));
				map.put(0, str[0]);
				fristDel.setVisibility(View.VISIBLE);
				SecImage.setImageBitmap(getSmallBitmap(str[1]));
				map.put(1, str[1]);
				secDel.setVisibility(View.VISIBLE);
			} else if (str.length == 1 && !StringHelper.isNullOrEmpty(str[0])) {
				firstImage.setImageBitmap(getSmallBitmap(str[0]));
				map.put(0, str[0]);
				fristDel.setVisibility(View.VISIBLE);
			}
		}


	}


	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	// 按钮点击监听
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.first_image:
				// The dialog is only shown here, and the user's choice arrives later, so setting
				// addImageFlag after the call still happens before onActivityResult reads it.
				showPicDialog(this);
				addImageFlag = 0;
				break;
			case R.id.first_del:
				// Clearing a slot restores the placeholder image and drops its key, so the slot is
				// neither uploaded nor saved in the draft.
				firstImage.setImageResource(R.drawable.jaitu);
				fristDel.setVisibility(View.INVISIBLE);
				map.remove(0);
				break;
			case R.id.sec_image:
				showPicDialog(this);
				addImageFlag = 1;
				break;
			case R.id.sec_del:
				SecImage.setImageResource(R.drawable.jaitu);
				secDel.setVisibility(View.INVISIBLE);
				map.remove(1);
				break;
			case R.id.third_image:
				showPicDialog(this);
				addImageFlag = 2;
				break;
			case R.id.third_del:
				thridDel.setVisibility(View.INVISIBLE);
				Thirdimage.setImageResource(R.drawable.jaitu);
				map.remove(2);
				break;
			case R.id.username_del:
				PersonEdit.setText("");
				break;
			case R.id.usertel_del:
				PhoneEdit.setText("");
				break;
			case R.id.useremaol_del:
				EmailEdit.setText("");
				break;
			case R.id.Submit_Button:
				// Clearing focus lets onFocusChange copy a field still being typed into.
				getWindow().getDecorView().clearFocus();
				path = "";
				showProgressDialog(getString(R.string.footer_loading_text));
				if (GalriTraCommon.verifyNetwork(this)) {
					// Uploads and the feedback call run off the main thread, and all view updates
					// go through handler messages.
					new Thread() {
						public void run() {
							super.run();
							try {
								if (map != null) {
									Set<Integer> set = map.keySet();
									// Map keys are the slot numbers 0 to 2. The uploaded URLs are
									// comma-joined, and the separator is placed only between
									// non-empty URLs.
									for (int i = 0; i < set.size(); i++) {
										String str = GalriTraCommon.getGalriTraInfo().updataImage(map.get(set.toArray()[i]));
										// For example, uploads that return "u1", then an empty
										// string, then "u3" give path "u1,u3".
										if (!StringHelper.isNullOrEmpty(str)) {
											if (!StringHelper.isNullOrEmpty(path))
												path += ",";
											path += str;
										}
									}
								}
								// Name, email and phone are read from the TextViews, not from the
								// EditTexts. onFocusChange copies text into those TextViews when an
								// edit loses focus, as it does on Submit.
								result = GalriTraCommon.getGalriTraInfo().JianYi(
										AdviceTextEdit.getText().toString(),
										UserName.getText().toString(), UserEmail.getText().toString(), UserTel.getText().toString(), path);
								if (result.mState.code == 0) {
									handler.sendEmptyMessage(1500);
								} else {
									handler.sendEmptyMessage(1601);
								}
							} catch (GalriTraException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1601);
							}
						}

						;
					}.start();
				} else {
					// With no network nothing is sent, and the progress dialog opened just above
					// is closed again.
					hideProgressDialog();
					StringsApp.getInstance().showToast(R.string.network_error);
				}
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// While an edit has focus, its TextView is hidden and its clear button is shown. On losing
		// focus, non-blank text is moved into the TextView and the edit is emptied. Blank text,
		// such as a single space, only empties the edit, and the TextView keeps its earlier value.
		switch (v.getId()) {
			case R.id.lianxiren_edit:
				if (hasFocus) {
					UserName.setVisibility(View.GONE);
					UserNameDel.setVisibility(View.VISIBLE);
				} else {
					if (!"".equals(PersonEdit.getText().toString().trim())) {
						UserName.setText(PersonEdit.getText().toString());
						UserName.setVisibility(View.VISIBLE);
						UserNameDel.setVisibility(View.GONE);
						PersonEdit.setText("");
					} else if ("".equals(PersonEdit.getText().toString().trim())) {
						PersonEdit.setText("");
						UserName.setVisibility(View.VISIBLE);
						UserNameDel.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.phone_edit:
				if (hasFocus) {
					UserTel.setVisibility(View.GONE);
					UserTekDel.setVisibility(View.VISIBLE);
				} else {
					if (!"".equals(PhoneEdit.getText().toString().trim())) {
						UserTel.setText(PhoneEdit.getText().toString());
						UserTel.setVisibility(View.VISIBLE);
						UserTekDel.setVisibility(View.GONE);
						PhoneEdit.setText("");
					} else if ("".equals(PhoneEdit.getText().toString().trim())) {
						PhoneEdit.setText("");
						UserTel.setVisibility(View.VISIBLE);
						UserTekDel.setVisibility(View.GONE);
					}
				}
				break;
			case R.id.email_edit:
				if (hasFocus) {
					UserEmail.setVisibility(View.GONE);
					UserEmailDel.setVisibility(View.VISIBLE);
				} else {
					if (!"".equals(EmailEdit.getText().toString().trim())) {
						UserEmail.setText(EmailEdit.getText().toString());
						UserEmail.setVisibility(View.VISIBLE);
						UserEmailDel.setVisibility(View.GONE);
						EmailEdit.setText("");
					} else if ("".equals(EmailEdit.getText().toString().trim())) {
						EmailEdit.setText("");
						UserEmail.setVisibility(View.VISIBLE);
						UserEmailDel.setVisibility(View.GONE);
					}
				}
				break;
		}
	}



	// 选择图片
	private void showPicDialog(Context context) {
		// Shows a bottom sheet with camera, gallery and cancel buttons. Each button dismisses the
		// dialog before it starts its action.
		final Dialog dlg = new Dialog(context, R.style.MMThem_DataSheet);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.choose_picture_dialog, null);
		// A minimum width larger than any screen makes the sheet stretch to the full width the
		// window allows.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		Button cameraBtn = (Button) layout.findViewById(R.id.camera);
		Button galleryBtn = (Button) layout.findViewById(R.id.gallery);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		cameraBtn.setText(getString(R.string.camera));
		galleryBtn.setText(getString(R.string.gallery));
		cancelBtn.setText(getString(R.string.cancel));
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromCamera();

			}
		});
		galleryBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
				getImageFromGallery();

			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		// Bottom gravity in the window attributes places the sheet along the bottom edge of the
		// screen.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	private void getImageFromCamera() {
		// The camera writes its photo straight to a file in the OChat folder of external storage,
		// named by a fresh TEMP_FILE_NAME.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		TEMP_FILE_NAME = FeatureFunction.getPhotoFileName();
		// If the folder cannot be created, no capture is started and nothing is returned for the
		// slot.
		if (FeatureFunction.newFolder(Environment
				.getExternalStorageDirectory() + "/OChat/")) {
			File out = new File(Environment.getExternalStorageDirectory()
					+ "/OChat/", TEMP_FILE_NAME);
			Uri uri = Uri.fromFile(out);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(openCameraIntent, RESULT_PHOTO_CAMERA);
		}
	}

	private void getImageFromGallery() {
		// Result code RESULT_PHOTO_GALLERY leads back through onActivityResult to doChoose(true,
		// ...).
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		setResult(RESULT_OK, intent);
		startActivityForResult(intent, RESULT_PHOTO_GALLERY);
	}

	/**
	 * Sends a picked image to RotateImageActivity; its RESULT_PHOTO reply is handled in
	 * onActivityResult.
	 */
	private void doChoose(boolean isGallery, Intent intent) {
		String path = "";
		if (isGallery) {
			originalImage(intent);
		} else {
			// The camera reply is not read for the photo; the path is rebuilt from TEMP_FILE_NAME,
			// which getImageFromCamera set.
			path = Environment.getExternalStorageDirectory() + "/OChat/"
					+ TEMP_FILE_NAME;
			// The extension runs from the first dot in the full path to its end, dot included.
			String extension = path.substring(path.indexOf("."), path.length());
			if (FeatureFunction.isPic(extension)) {
				Intent imgToDirectIntent = new Intent(this,
						RotateImageActivity.class);
				imgToDirectIntent.putExtra("path", path);
				startActivityForResult(imgToDirectIntent, RESULT_PHOTO);
			}
		}
	}

	/**
	 * Turns a gallery URI into a file path. A URI with an authority is resolved through the
	 * MediaStore DATA column. Other URIs use their path as is.
	 */
	private void originalImage(Intent data) {
		boolean hasData = false;
		Uri uri = data.getData();
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri,
					new String[]{MediaStore.Images.Media.DATA}, null,
					null, null);
			if (null == cursor) {
				return;
			}
			// If the cursor has no row, path is null, and the method returns below without
			// starting anything.
			String path = cursor.moveToFirst() ? cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
			cursor.close();
			LogHelper.d("may", "path=" + path);
			if (path == null || path.lastIndexOf(".") < 0) {
				return;
			}
			// For "/sdcard/DCIM/a.jpg" the extension is ".jpg", taken from the last dot, and
			// FeatureFunction.isPic decides whether it is accepted.
			String extension = path.substring(path.lastIndexOf("."), path.length());
			hasData = FeatureFunction.isPic(extension);
			if (hasData) {
				Intent imgToDirectIntent = new Intent(this,
						RotateImageActivity.class);
				imgToDirectIntent.putExtra("path", path);
				startActivityForResult(imgToDirectIntent, RESULT_PHOTO);
			}
		} else {
			LogHelper.d("may", "path=" + uri.getPath());
			String path = uri.getPath();
			String extension = path.substring(path.lastIndexOf("."), path.length());
			hasData = FeatureFunction.isPic(extension);
			if (hasData) {
				Intent imgToDirectIntent = new Intent(this,
						RotateImageActivity.class);
				imgToDirectIntent.putExtra("path", path);
				startActivityForResult(imgToDirectIntent, RESULT_PHOTO);
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case RESULT_PHOTO_GALLERY:
				if (resultCode == RESULT_OK) {
					doChoose(true, data);
				}
				break;
			case RESULT_PHOTO:
				if (resultCode == RESULT_OK) {
					// RotateImageActivity returns the file path in the "path" extra; a missing or
					// empty path leaves the slot unchanged.
					mPhotoPath = data.getStringExtra("path");
					if (mPhotoPath == null || mPhotoPath.equals("")) {
						return;
					}
					Bitmap bm = getSmallBitmap(mPhotoPath);

					// Each slot saves to its own "header" plus slot plus ".jpg" temp file, so slot
					// 1 writes header1.jpg and replacing an image overwrites it.
					mImageFilePath = FeatureFunction.saveTempBitmap(bm, "header"
							+ addImageFlag + ".jpg");
					if (addImageFlag == 0) {
						firstImage.setImageBitmap(bm);

						map.put(addImageFlag, mImageFilePath);
						fristDel.setVisibility(View.VISIBLE);
					} else if (addImageFlag == 1) {
						SecImage.setImageBitmap(bm);
						map.put(addImageFlag, mImageFilePath);
						secDel.setVisibility(View.VISIBLE);
					} else if (addImageFlag == 2) {
						Thirdimage.setImageBitmap(bm);

						map.put(addImageFlag, mImageFilePath);
						thridDel.setVisibility(View.VISIBLE);
					}
				}
				break;
			case RESULT_PHOTO_CAMERA:
				if (resultCode == RESULT_OK) {
					doChoose(false, data);
				}
				break;
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 1200 means manager info loaded, 1500 means the server returned code 0, and 1601
			// means any other code or a failed call. 1202 is only shown here as a failure toast.
			switch (msg.what) {
				case 1200:
					// Fills the manager card and only then makes it clickable, so taps before the
					// profile loads do nothing.
					ManagerImage.setRemoteImageURL(managerResult.mLogin.FaceImage);
					managerTel.setText(managerResult.mLogin.Phone);
					managerName.setText(managerResult.mLogin.firstName + managerResult.mLogin.lastName);
					ToChat.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (getLoginInfo() == null) {
								return;
							}
							// Chatting with oneself is refused. For anyone else a friend request
							// task is started, isFriend is set to 1 locally, and the chat opens
							// without waiting for the task.
							if (!getLoginInfo().uid.equals(managerResult.mLogin.uid)) {
								new BeFriendTask(managerResult.mLogin.uid).execute();
								managerResult.mLogin.isFriend = 1;
								Intent intent = new Intent(AdviceActivity.this, ChatMainActivity.class);
								intent.putExtra("data", managerResult.mLogin);
								startActivity(intent);
							} else {
								StringsApp.getInstance().showToast(R.string.can_not_chat_mine);
							}
						}
					});
					break;
				case 1202:
					StringsApp.getInstance().showToast(R.string.feedback_failed);
					break;
				case 1500:
					// Server code 0 alone is not enough: errorMsg must also be empty or the text
					// "null" in any case. Only then are both draft entries cleared, so the draft
					// does not come back next time.
					if (StringHelper.isNullOrEmpty(result.mState.errorMsg) || "null".equals(result.mState.errorMsg.toLowerCase())) {
						hideProgressDialog();
						StringsApp.getInstance().showToast(R.string.advice_update_succss);
						GalritraCenter.getInstance().sharedHelper.clearSharedPreferences(SAVE_INFO_FILENAME);
						GalritraCenter.getInstance().sharedHelper.clearSharedPreferences(SAVE_INFO_IMAGENAME);
						finish();
					} else {
						hideProgressDialog();
						StringsApp.getInstance().showToast(R.string.feedback_failed);
					}
					break;
				case 1601:
					hideProgressDialog();
					StringsApp.getInstance().showToast(R.string.feedback_failed);
					break;
			}
		}

		;
	};

	/**
	 * Loads the manager profile on a worker thread and posts 1200 only when mLogin is present. A
	 * null result, a missing mLogin or an exception posts nothing, and the card keeps its layout
	 * contents.
	 */
	public void getManagerInf() {
		   if (GalriTraCommon.verifyNetwork(this)) {
			 new Thread(){
                 public void run() {
                     super.run();
                     try {
                         managerResult = GalriTraCommon.getGalriTraInfo().GetProductManInfo(
                                 getLanguage());
                         if (managerResult != null) {
                             if (managerResult.mLogin != null) {
                                 handler.sendEmptyMessage(1200);
                             } else if (managerResult.mState.code != 0) {
                                 // 可能后台处理异常
                             }
                         }
                     } catch (GalriTraException e) {
                         e.printStackTrace();
                     }
                 }
			 }.start();
		} else {
		StringsApp.getInstance().showToast(R.string.network_error);
	}
	}

	/**
	 * Builds a name from the current time: "IMG" literally, then date and time digits, then
	 * ".jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 根据路径获得图片信息并按比例压缩，返回bitmap
	 */
	public Bitmap getSmallBitmap(String filePath) {
		// Decodes in two passes. The bounds-only pass loads no pixels and just fills outWidth and
		// outHeight for calculateInSampleSize. The second pass decodes at the chosen sample size.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;//只读边,不读内容
		BitmapFactory.decodeFile(filePath, options);

		//计算缩放比
		options.inSampleSize = calculateInSampleSize(options, 480, 800);


		//真正的解析Bitmap
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * 计算获取Bitmap的压缩率
	 */
	public int calculateInSampleSize(BitmapFactory.Options options,
									 int reqWidth, int reqHeight) {

		// Returns 1 when the image fits within reqWidth by reqHeight. Otherwise each side's ratio
		// is rounded, and the smaller one is used, so the decoded image can stay larger than the
		// target on one side. For example, height 1600 and width 1200 against 800 and 480 give
		// ratios 2 and 3, so the sample size is 2 and the result is 800 by 600.
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			int heightRatio = Math.round((float) height / (float) reqHeight);
			int widthRatio = Math.round((float) width / (float) reqWidth);

			//选择高和宽中最小的压缩率
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	@Override
	protected void onNavBackBtnClick() {
		// Saves the draft text and the image paths under the same keys that onCreate and initView
		// read, then closes the screen.
		GalritraCenter.getInstance().sharedHelper.putString(SAVE_INFO_FILENAME, SAVE_INFO_TEXT, AdviceTextEdit.getText().toString());
		Set<Integer> set = map.keySet();
		saveImageString = "";
		for (int i = 0; i < set.size(); i++) {
			if (!StringHelper.isNullOrEmpty((map.get(set.toArray()[i])))) {
				// No comma is added after the entry at the last index of the key set.
				if (i == set.size() - 1)
					saveImageString += map.get(set.toArray()[i]);
				else
					saveImageString += map.get(set.toArray()[i]) + ",";
			}
		}
		GalritraCenter.getInstance().sharedHelper.putString(SAVE_INFO_IMAGENAME, SAVE_INFO_IMAGE, saveImageString);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the key-down event of Back saves the draft; the event is still passed on to
		// super.onKeyDown after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

			GalritraCenter.getInstance().sharedHelper.putString(SAVE_INFO_FILENAME, SAVE_INFO_TEXT, AdviceTextEdit.getText().toString());

			Set<Integer> set = map.keySet();
			saveImageString = "";
			for (int i = 0; i < set.size(); i++) {
				if (!StringHelper.isNullOrEmpty((map.get(set.toArray()[i])))) {
					if (i == set.size() - 1)
						saveImageString += map.get(set.toArray()[i]);
					else
						saveImageString += map.get(set.toArray()[i]) + ",";
				}
			}
			GalritraCenter.getInstance().sharedHelper.putString(SAVE_INFO_IMAGENAME, SAVE_INFO_IMAGE, saveImageString);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
