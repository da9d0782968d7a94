/*
 * Loads the logged-in supplier's company record on a background thread, shows its fields, and lets
 * the user edit them through dialogs and child screens before submitting the company for
 * verification. Every network call runs on its own thread and reports back through the single
 * Handler, keyed by message what. The loaded record com_2 is the shared state. Each save changes
 * it in place, and isClickable re-reads it to decide whether the submit button is enabled. The
 * verification status (getIsvip, mirrored into the stored login's approvestatus) decides the
 * button text, whether it is shown, and which rows are locked. Clicks do nothing until the load in
 * onCreate has set com_2.
 */
package com.galritra.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.galritra.R;
import com.galritra.activity.web.CompanyShareWeb;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.NewComInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraParameters;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.widget.CerComAdressDialog;
import com.galritra.widget.CerComEmailDialog;
import com.galritra.widget.CerComNameDialog;
import com.galritra.widget.CerComPhoneDialog;
import com.galritra.widget.CerSadressDialog;

import java.io.Serializable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 认证页面
 * 
 */
public class CertificationActivity extends SwipeBackActivity implements
		android.view.View.OnClickListener {
	private RadioGroup userTypeGroup;
	/**
	 * userType 2 maps to buyBtn and 1 to sellBtn, both when the record loads and when
	 * changeUserType is sent.
	 */
	private RadioButton buyBtn, sellBtn;
	/** 公司名称所在布局 */
	private RelativeLayout nameLayout, emailLayout;
	/** 公司更详细所在布局 */
	private RelativeLayout bigAdressLayout;
	/** 公司email */
	private TextView comEmail;
	/** 公司所在布局 */
	private RelativeLayout adressLayout;
	/** 电话所在布局 */
	private RelativeLayout phoneLayot;
	/** 网址所在布局 */
	private RelativeLayout wapLayout;
	/** 公司介绍所在布局 */
	private RelativeLayout comInfoLayout;
	/** 公司图片所在布局 */
	private RelativeLayout comImageLayout;
	/** 个人信息所在布局 */
	private RelativeLayout myInfoLayout;
	/** 营业执照所在布局 */
	private RelativeLayout cominfImageLayout;
	/** 电话的TextView */
	private TextView comPhone;
	/** 公司地址的textView */
	private TextView comAdress, comBigadress;
	/** 公司名称的textView */
	private TextView comName;
	/** 公司logo的imageView */
	private ImageView cfc_image_logo;
	/**
	 * Only its helper is used here, to record an operation code when verification is submitted.
	 */
	private GalritraCenter center = GalritraCenter.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 加载图片的类 */
	private DisplayImageOptions options;
	/** 产品名称所在布局 */
	private RelativeLayout proLayout;
	/** 产品名称提示 */
	private ImageView haveProBot;
	/** 如果状态是审核中或者是通过 加载框为假 */
	private int isCer = 0;
	/** 默认的公司logo地址 */
	private String defaultFaceImage = "http://oc.tradehub.example/Content/images/default_supface";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a network the screen finishes before any layout is set, so no view field is ever
		// assigned.
		if (!GalriTraCommon.verifyNetwork(this)) {
			finish();
		} else {
			setContentView(R.layout.certification_layout);
			setNavigationTitle(getString(R.string.credentials));
			initView();
			// Must happen before any email save, because the email dialog's save tests the joined
			// address against this pattern. checkEmail is a field initialiser, so it is already
			// set here.
			regex = Pattern.compile(checkEmail);// 验证是否邮件地址
			// Starts the asynchronous load; com_2 stays null, and onClick ignores taps, until
			// handler case 1 runs.
			getComInfo();
			setNavRightBtnVisibility(View.VISIBLE);
			setNavRightBtnText(R.string.photo_preview);
		}
	}

	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();
		// Passes the share address, the company name, the logo and the userID to the preview
		// screen. The name is the Chinese one when the language is "zh" and the English one
		// otherwise. It reads com_2 directly, so the record must already be loaded.
		Intent intent = new Intent(this, CompanyShareWeb.class);
		intent.putExtra("url", getUserUrl());
		intent.putExtra("comname", GalriTraCommon.getLanguage().equals("zh") ? com_2
				.getSupname() : com_2.getSupname_en());
		intent.putExtra("imageface", com_2.getFaceimage());
		intent.putExtra("userid", getLoginInfo().userID);
		startActivity(intent);
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		// Used only for the local logo preview after a gallery pick; the logo from the server is
		// drawn with getComlogeOptions instead.
		options = ImageOptionsBuilder.getInstance().getNomalOptions();
		nameLayout = (RelativeLayout) findViewById(R.id.name＿layout);
		// Every clickable row starts with this activity as its listener; cancelClick later swaps
		// several of them to clickToast.
		nameLayout.setOnClickListener(this);
		adressLayout = (RelativeLayout) findViewById(R.id.adree＿layout);
		adressLayout.setOnClickListener(this);
		phoneLayot = (RelativeLayout) findViewById(R.id.phone＿layout);
		phoneLayot.setOnClickListener(this);
		wapLayout = (RelativeLayout) findViewById(R.id.net＿layout);
		wapLayout.setOnClickListener(this);
		comInfoLayout = (RelativeLayout) findViewById(R.id.info＿layout);
		comInfoLayout.setOnClickListener(this);
		comImageLayout = (RelativeLayout) findViewById(R.id.image＿layout);
		comImageLayout.setOnClickListener(this);
		myInfoLayout = (RelativeLayout) findViewById(R.id.myinfo＿layout);
		myInfoLayout.setOnClickListener(this);
		cominfImageLayout = (RelativeLayout) findViewById(R.id.cominfo＿layout);
		cominfImageLayout.setOnClickListener(this);
		bigAdressLayout = (RelativeLayout) findViewById(R.id.big_adree＿layout);
		bigAdressLayout.setOnClickListener(this);
		comBigadress = (TextView) findViewById(R.id.big_adree);
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(this);
		emailLayout = (RelativeLayout) findViewById(R.id.email＿layout);
		emailLayout.setOnClickListener(this);
		cerImage = (ImageView) findViewById(R.id.cer_image);
		comEmail = (TextView) findViewById(R.id.email);
		catLayout = (RelativeLayout) findViewById(R.id.categry＿layout);
		catLayout.setOnClickListener(this);
		comName = (TextView) findViewById(R.id.name);
		comAdress = (TextView) findViewById(R.id.adree);
		comPhone = (TextView) findViewById(R.id.phone);
		comWap = (TextView) findViewById(R.id.net);
		cfc_image_logo = (ImageView) findViewById(R.id.cfc_image_logo);
		cfc_image_logo.setOnClickListener(this);
		proLayout = (RelativeLayout) findViewById(R.id.pro＿layout);
		proLayout.setOnClickListener(this);
		haveProBot = (ImageView) findViewById(R.id.have_pro_name);
		buyBtn = (RadioButton) findViewById(R.id.buy_button);
		sellBtn = (RadioButton) findViewById(R.id.sell_button);
		userTypeGroup = (RadioGroup) findViewById(R.id.user_type_group);
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every tap is ignored while the company record is still null.
		if (com_2 != null) {
			switch (v.getId()) {
			case R.id.name＿layout:
				// Shows an alert only when isvip is 2; the edit dialog below still opens either
				// way.
				isShowCerDailog();
				// Save updates com_2 at once, then updateInfo posts UPDATE_COM_NAME with the new
				// name, so the handler can write it into comName and close this dialog.
				dialog = new CerComNameDialog(this) {
					@Override
					public void leftOnClickEvent() {// 取消按钮
						dismiss();
					}

					@Override
					public void rightOnClickEvent(Dialog dialog, String str) {// 保存按钮
						// The dialog has no English field: the English name stays as it is.
						String enstr = com_2.getSupname_en();
						com_2.setSupname(str);
						com_2.setSupname_en(enstr);
						// Each field update sends supplierid, the field values and an updatetype
						// that names the field being changed.
						GalriTraParameters bundle = new GalriTraParameters();
						bundle.add("supplierid", getLoginInfo().userID);
						bundle.add("supname", str);
						bundle.add("supname_en", enstr);
						bundle.add("updatetype", "supname");
						updateInfo(bundle, UPDATE_COM_NAME, str);
					}
				};
				dialog.setContent(com_2.getSupname(), com_2.getSupname_en());
				dialog.show();
				// Recomputes whether submit is enabled from com_2 as it stands when the dialog
				// opens.
				isClickable();
				break;
			case R.id.phone＿layout:// 电话号码
				isShowCerDailog();
				cerComPhoneDialog = new CerComPhoneDialog(this) {
					@Override
					public void leftOnClickEvent() {// 取消按钮
						dismiss();
					}

					@Override
					public void rightOnClickEvent(Dialog dialog, String str,
							String enstr) {// 保存按钮
						// str is the phone symbol and enstr the number. The text shown after a
						// save joins them with a dash: "+1" and "5550100" give "+1-5550100".
						com_2.setPhone(enstr);
						com_2.setPhonesymbol(str);
						GalriTraParameters bundle = new GalriTraParameters();
						bundle.add("supplierid", getLoginInfo().userID);
						bundle.add("phone", enstr);
						bundle.add("phonesymbol", str);
						bundle.add("updatetype", "supphone");
						updateInfo(bundle, UPDATE_COM_PHONE, str + "-" + enstr);
					}

				};
				cerComPhoneDialog.show();
				cerComPhoneDialog.setContent(com_2.getPhonesymbol(),
						com_2.getPhone());
				break;
			case R.id.email＿layout:// email
				cerComEmailDialog = new CerComEmailDialog(this) {
					@Override
					public void leftOnClickEvent() {// 取消
						dismiss();
					}

					@Override
					public void rightOnClickEvent(Dialog dialog, String str,
							String enstr) {// 保存
						GalriTraParameters bundle = new GalriTraParameters();
						String email = str + "@" + enstr;
						if (!regex.matcher(email).matches()) {
							showToast(R.string.register_form_validation_email_format);
						} else {
							com_2.setEmail(email);
							bundle.add("supplierid", getLoginInfo().userID);
							bundle.add("email", email);
							bundle.add("updatetype", "supemail");
							updateInfo(bundle, UPDATE_COM_EMAIl, str + "@"
									+ enstr);
						}
					}
				};
				cerComEmailDialog.show();
				// Prefills the dialog only when the stored email splits into at least two parts.
				// An address without "@" leaves it empty, and "a@b@c" prefills just "a" and "b".
				String[] s = com_2.getEmail().split("@");
				if (s.length > 1) {
					cerComEmailDialog.setContent(s[0], s[1]);
				}
				break;
			case R.id.adree＿layout:// 公司地址
				isShowCerDailog();
				// On success, UPDATE_COM_SADRESS writes the new street address into comAdress.
				cerSadressDialog = new CerSadressDialog(this) {
					@Override
					public void leftOnClickEvent() {
						dismiss();
					}

					@Override
					public void rightOnClickEvent(Dialog dialog, String str) {
						// The dialog has no English field: the English address stays as it is.
						String enstr = com_2.getAddress_en();
						com_2.setAddress(str);
						com_2.setAddress_en(enstr);
						GalriTraParameters bundle = new GalriTraParameters();
						bundle.add("supplierid", getLoginInfo().userID);
						bundle.add("address", str);
						bundle.add("address_en", enstr);
						bundle.add("updatetype", "supaddress");
						updateInfo(bundle, UPDATE_COM_SADRESS, str);
					}

				};
				cerSadressDialog.setContent(com_2.getAddress(), com_2.getAddress_en());
				cerSadressDialog.show();
				break;
			case R.id.cfc_image_logo:// 公司logo
				// When the stored login's approvestatus is 2 the tap does nothing. Otherwise a
				// one-button sheet opens the gallery, limited to one image, with result code
				// GET_COM_LOG.
				if (getLoginInfo().approvestatus == 2) {// 如果已经认证就不让设置logo了
				} else {
					dlg = new Dialog(this, R.style.MMThem_DataSheet);
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					RelativeLayout layout = (RelativeLayout) inflater.inflate(
							R.layout.textview_dailog_layout, null);
					dlg.setContentView(layout);
					TextView textview = (TextView) layout.findViewById(R.id.text_btn);
					textview.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(CertificationActivity.this,
									GalleryMoreActivity.class);
							intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
							startActivityForResult(intent, GET_COM_LOG);
							dlg.dismiss();
						}
					});
					dlg.show();
				}
				break;
			case R.id.big_adree＿layout:// 更详细地址
				isShowCerDailog();
				// Saves the province and the country. Only the country name is posted back with
				// UPDATE_COM_ADRESS, so comBigadress shows the country.
				adressDialog = new CerComAdressDialog(CertificationActivity.this) {
					@Override
					public void leftOnClickEvent() {
						dismiss();
					}

					@Override
					public void rightOnClickEvent(Dialog dialog,
							String proviceName, String name) {
						// The dialog has no English field: the English state stays as it is.
						String enProviceName = com_2.getState_en();
						com_2.setState(proviceName);
						com_2.setState_en(enProviceName);
						com_2.setCountry(name);
						GalriTraParameters bundle = new GalriTraParameters();
						bundle.add("supplierid", getLoginInfo().userID);
						bundle.add("country", name);
						bundle.add("state", proviceName);
						bundle.add("state_en", enProviceName);
						bundle.add("updatetype", "supstate");
						updateInfo(bundle, UPDATE_COM_ADRESS, name);

					}
				};
				adressDialog.show();
				adressDialog.setContent(com_2.getState(), com_2.getState_en(),
						com_2.getCountry());
				break;
			case R.id.net＿layout:// 网址

				break;
			case R.id.info＿layout:// 公司介绍

				break;
			case R.id.image＿layout:// 公司图片
				// Request code 7 is handled in onActivityResult, which replaces com_2's image list
				// when one is returned.
				Intent intent = new Intent(this, CompanyImagesActivity.class);
				intent.putExtra("UpdateKey", "CompanyImages");
				intent.putExtra("title", getString(R.string.com_env));
				intent.putExtra("images", (Serializable) com_2.getComimages());
				startActivityForResult(intent, 7);
				break;
			case R.id.confirmbtn:// 提交认证
				// Records an operation code through the shared center helper before the submit
				// request starts.
				center.helper.putOperationToSp("700601");
				updateCominfo();
				break;
			case R.id.cominfo＿layout:// 营业执照
				isShowCerDailog();

				// Request code 6 is handled in onActivityResult, which stores the returned image
				// string as the licence image.
				toUpdateImage("CompanyProof", getString(R.string.com_info_cerpic),
						com_2.getComfirimage(), 6);
				break;
			case R.id.categry＿layout:
				isShowCerDailog();
				intent = new Intent(this, TextCategoryActivity.class);
				// The GET_CAT result is stored as com_2's category ids.
				startActivityForResult(intent, GET_CAT);
				break;
			case R.id.pro＿layout:// 产品名称
				intent = new Intent(this, ProductNameActivity.class);
				// The TO_PRO_ACTIVITY result only toggles the haveProBot hint.
				startActivityForResult(intent, TO_PRO_ACTIVITY);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		getLoginInfo();
		// Cancelled screens leave everything unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 公司名称回调
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {// Updata
																					// Company
																					// name
					comName.setText(data.getStringExtra("String"));
					com_2.setSupname(data.getStringExtra("String"));
				}
				isClickable();
				break;
			case 2:// 公司地址回调
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {// Updata
																					// Company
																					// adress
					comAdress.setText(data.getStringExtra("String"));
					com_2.setAddress(data.getStringExtra("String"));
				}
				isClickable();
				break;
			case 3:
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {// Updata
																					// Company
																					// phone
					comPhone.setText(data.getStringExtra("String"));
					com_2.setPhone(data.getStringExtra("String"));
				}
				break;
			case 4:// 公司网址回调
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {// Updata
																					// Company
																					// website
					comWap.setText(data.getStringExtra("String"));
				}
				break;
			case 5:// 公司介绍
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {
				}
				break;
			case 6:// 营业执照回调
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {// Updata
																					// image
					com_2.setComfirimage(data.getStringExtra("String"));
				}
				isClickable();
				break;
			case 7:// 办公环境回调
				// A missing "list" keeps the current company images.
				if (data.getStringArrayListExtra("list") != null) {// Updata
																	// images
					com_2.setComimages(data.getStringArrayListExtra("list"));
				}
				break;
			case 8:// 用户个人信息回调
				if (!StringHelper.isNullOrEmpty(data.getStringExtra("String"))) {
				}
				break;
			case GET_CAT:// 分类回调
				// The string is stored as-is, and a null value stays null; isClickable then counts
				// the category as missing.
				String cateString = data.getStringExtra("catestring");
				com_2.setCateids(cateString);
				isClickable();
				break;
			case GET_COM_LOG:// logo 修改回调
				List<String> urlList = (List<String>) data
						.getSerializableExtra("GALLERYMOREACTIVITY_IMAGE_URI_ARRAY");
				final String[] urls = data
						.getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");

				imageLoader.displayImage("file://" + urlList.get(0),
						cfc_image_logo, options, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								// Fades the logo in once the local image has loaded.
								Animation anim = AnimationUtils.loadAnimation(
										CertificationActivity.this, R.anim.fade_in);
								view.setAnimation(anim);
								anim.start();
							}
						});
				com_2.setFaceimage(urls[0]);
				GalriTraParameters bundle = new GalriTraParameters();
				bundle.add("supplierid", getLoginInfo().userID);
				bundle.add("faceimage", urls[0]);
				bundle.add("updatetype", "supface");
				// On success, message 1111 only hides the progress; a failure goes through
				// UPDATE_COM_NAME_WRONG like every other field.
				updateInfo(bundle, 1111, "");
				isClickable();
				break;
			case TO_PRO_ACTIVITY: // 产品名称回调
				List<String> allProList = (List<String>) data
						.getSerializableExtra("list");
				// The hint is visible when the returned product list is null or empty and hidden
				// otherwise.
				if (null != allProList && allProList.size() > 0) {
					haveProBot.setVisibility(View.GONE);
				} else {
					haveProBot.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	/**
	 * 跳转到修改页面
	 * 
	 * @param UpdateKey
	 * @param title
	 * @param edit
	 * @param code
	 */
	private void toUpdate(String UpdateKey, String title, String edit, int code) {
		// Opens the text editor with the field key, the title and the current value as "cominf";
		// the result comes back on code. Does nothing before the record is loaded.
		if (com_2 != null) {
			Intent intent = new Intent(this, UpdateCerInfoActivity.class);
			intent.putExtra("UpdateKey", UpdateKey);
			intent.putExtra("title", title);
			intent.putExtra("cominf", edit);
			startActivityForResult(intent, code);
		}
	}

	/**
	 * 图片修改
	 * 
	 * @param UpdateKey
	 * @param title
	 * @param edit
	 * @param code
	 */
	private void toUpdateImage(String UpdateKey, String title, String edit,
			int code) {
		// Same as toUpdate, but opens the picture editor and passes the current image value as
		// "images".
		if (com_2 != null) {
			Intent intent = new Intent(this, MyinfoPicActivity.class);
			intent.putExtra("UpdateKey", UpdateKey);
			intent.putExtra("title", title);
			intent.putExtra("images", edit);
			startActivityForResult(intent, code);
		}
	}

	/**
	 * 获取公司信息
	 */
	private void getComInfo() {
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					try {
						Message message = new Message();
						message.what = 1;
						// com_2 is assigned on the worker thread, and the handler reads it only
						// after this message arrives.
						com_2 = GalriTraCommon.getGalriTraInfo().getNewComInfo(
								getLoginInfo().userID);

						handler.sendMessage(message);
					} catch (GalriTraException e) {
						e.printStackTrace();
						// A failed load still sends what 1; the handler then finds com_2 null and
						// closes the screen.
						handler.sendEmptyMessage(1);
					}
				}
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}

	/**
	 * 更新公司信息
	 * 
	 */
	private void updateCominfo() {
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					Message message = new Message();
					message.what = 2;
					try {
						// Sends "ApplyAuthStatus" with isCer as text, "0" or "1". The resulting
						// GalriTraState goes to handler case 2 in msg.obj.
						message.obj = GalriTraCommon.getGalriTraInfo().updateCominfo(
								getLoginInfo().userID, "ApplyAuthStatus", isCer + "");
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception is reported through the shared failure message with the
						// network-error text.
						handler.obtainMessage(UPDATE_COM_NAME_WRONG, getString(R.string.network_error)).sendToTarget();
					}
				};
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}

	/** 分类所在布局 */
	private RelativeLayout catLayout;
	/** 公司网址 */
	private TextView comWap;
	/**
	 * Compiled in onCreate from checkEmail.
	 */
	private Pattern regex;
	/** 更新公司名称 */
	private final int UPDATE_COM_NAME = 3;
	/**
	 * The one failure message for field updates, submit and user-type changes. Its handler case
	 * dismisses only the name dialog.
	 */
	private final int UPDATE_COM_NAME_WRONG = 4;
	private final int UPDATE_COM_ADRESS = 5;
	/** 详细地址 */
	private final int UPDATE_COM_SADRESS = 7;
	private final int UPDATE_COM_PHONE = 6;
	private final int UPDATE_COM_EMAIl = 8;
	/**
	 * Each dialog field holds the latest dialog of its kind, so the matching success case in the
	 * handler can dismiss it.
	 */
	CerComNameDialog dialog;
	CerComEmailDialog cerComEmailDialog;
	CerComPhoneDialog cerComPhoneDialog;
	CerComAdressDialog adressDialog;
	CerSadressDialog cerSadressDialog;
	/** 认证按钮 */
	private Button confirmbtn;
	/**
	 * The loaded company record, null until handler case 1. Edits change it in place.
	 */
	private NewComInfo com_2;
	/**
	 * GET_CAT, GET_COM_LOG and TO_PRO_ACTIVITY are activity request codes matched in
	 * onActivityResult, not handler message codes.
	 */
	private final int GET_CAT = 9;
	private final int GET_COM_LOG = 10;
	private final int CHNAGE_TYPE_SCUSS = 11;
	private final int CHNAGE_TYPE_FAILD = 12;
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread and can touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// A failed or empty load hides the progress and closes the screen.
				if (com_2 == null) {
					hideProgressDialog();
					showToast("");
					finish();
				} else {
					comName.setText(com_2.getSupname());
					// Joins the symbol and the number with no separator, unlike the
					// "symbol-number" text shown after an edit.
					comPhone.setText(com_2.getPhonesymbol() + com_2.getPhone());
					comAdress.setText(com_2.getAddress());
					comBigadress.setText(com_2.getCountry());
					comEmail.setText(com_2.getEmail());
					isShowProNameBot();
					// A userType of 0 leaves both radios unchecked, and isClickable then keeps
					// submit disabled.
					if (com_2.getUserType() == 2) {
						buyBtn.setChecked(true);
					} else if (com_2.getUserType() == 1) {
						sellBtn.setChecked(true);
					}
					if (!StringHelper.isNullOrEmpty(com_2.getFaceimage())) {// 加载
																			// 公司的logo
						imageLoader.displayImage(com_2.getFaceimage(),
								cfc_image_logo, ImageOptionsBuilder.getInstance()
										.getComlogeOptions());
					}
					// isvip 2 locks the buyer/seller choice and shows the verified badge; any
					// other value unlocks it and shows the unverified one.
					if (com_2.getIsvip() == 2) {// 认证通过了
						buyBtn.setClickable(false);
						sellBtn.setClickable(false);
						cerImage.setImageResource(R.drawable.iscer_logo);
					} else {
						buyBtn.setClickable(true);
						sellBtn.setClickable(true);
						cerImage.setImageResource(R.drawable.faild_cer);
					}
					// Under review (1) or verified (2), the editable rows are routed to
					// clickToast.
					if (com_2.getIsvip() == 1 || com_2.getIsvip() == 2) {
						cancelClick(true);// 设置是否可以点击
					}
					isShowBtn(com_2.getIsvip());
					isClickable();
					// 是否需要显示认证
					isReCertification(com_2.getIsvip(), getLoginInfo());
					hideProgressDialog();
				}
				// The listener is attached only after the radios are checked from the record, so
				// that initial check does not send changeUserType.
				userTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (group.getCheckedRadioButtonId()) {
						case R.id.buy_button:
							changeUserType("2");
							break;
						case R.id.sell_button:
							changeUserType("1");
							break;

						default:
							break;
						}
					}
				});
				break;
			case 2:
				hideProgressDialog();
				GalriTraState state = (GalriTraState) msg.obj;
				if (state.code == 0) {
					Login Login = getLoginInfo();
					showToast(R.string.operation_successfully_completed);
					// A previous approvestatus of 0 or 3 passes 1, and any other value passes 0.
					// For example, 3 becomes 1, the button reads no_cer and 1 is saved.
					isReCertification(Login.approvestatus != 0
							&& Login.approvestatus != 3 ? 0 : 1,
							Login);
					// isReCertification has already written the 0 or 1 chosen above into
					// Login.approvestatus, so this test sees the new value: 1 locks the rows and 0
					// unlocks them.
					if (Login.approvestatus == 1) {
						cancelClick(true);
					} else if (Login.approvestatus == 3) {
						// 被拒绝了 需要重新认证
					} else {
						cancelClick(false);
					}
				} else {
					showToast(state.errorMsg);
				}
				break;
			case UPDATE_COM_NAME_WRONG:
				hideProgressDialog();
				showToast((String) msg.obj);
				// The name dialog is dismissed only if one was ever created; other open dialogs
				// stay up.
				if (dialog != null) dialog.dismiss();
				break;
			case UPDATE_COM_NAME:// 更新公司姓名
				// Each success case runs because an update was started from that dialog's save, so
				// its dialog field is set. It closes the dialog and shows msg.obj.
				isClickable();
				hideProgressDialog();
				dialog.dismiss();
				comName.setText((String) msg.obj);
				break;
			case UPDATE_COM_PHONE:// 更新公司电话
				isClickable();
				hideProgressDialog();
				cerComPhoneDialog.dismiss();
				comPhone.setText((String) msg.obj);
				break;
			case UPDATE_COM_EMAIl:// 更新邮箱
				// Email is not part of the submit requirements, so isClickable is not rerun here.
				hideProgressDialog();
				cerComEmailDialog.dismiss();
				comEmail.setText((String) msg.obj);
				break;
			case UPDATE_COM_ADRESS:
				isClickable();
				hideProgressDialog();
				adressDialog.dismiss();
				comBigadress.setText((String) msg.obj);
				break;
			case UPDATE_COM_SADRESS:
				isClickable();
				hideProgressDialog();
				cerSadressDialog.dismiss();
				comAdress.setText((String) msg.obj);
				break;
			case CHNAGE_TYPE_SCUSS:
				hideProgressDialog();
				showToast(R.string.remark_friend_success);
				break;
			case CHNAGE_TYPE_FAILD:
				hideProgressDialog();
				// The worker thread sets ostateNomalEntity before it sends this message.
				showToast(ostateNomalEntity.message);
				break;
			case 1111:
				hideProgressDialog();
			default:
				break;
			}
		};
	};

	/**
	 * 都不可以点击
	 */
	private void cancelClick(boolean is) {
		// true sends the seven rows listed here to clickToast, and false gives them back to this
		// activity. Email, website, intro, images, personal info, products and submit are never
		// rerouted.
		nameLayout.setOnClickListener(is ? clickToast : this);
		bigAdressLayout.setOnClickListener(is ? clickToast : this);
		phoneLayot.setOnClickListener(is ? clickToast : this);
		adressLayout.setOnClickListener(is ? clickToast : this);
		cominfImageLayout.setOnClickListener(is ? clickToast : this);
		cfc_image_logo.setOnClickListener(is ? clickToast : this);
		catLayout.setOnClickListener(is ? clickToast : this);
	}

	View.OnClickListener clickToast = new OnClickListener() {

		@Override
		public void onClick(View v) {// 不可以点击的时候点击 调出
			// Only shows the alert when isvip is 2, so while verification is under review a locked
			// row gives no feedback.
			isShowCerDailog();
		}
	};
	private final int TO_PRO_ACTIVITY = 10086;// 请求码
	private Dialog dlg;
	private OstateNomalEntity ostateNomalEntity;

	/**
	 * 改变认证
	 * 
	 * @param is
	 *            2是不做任何处理
	 */
	private void isReCertification(int is, Login Login) {
		isCertification(is);// 重新认证
		// Persists the status through saveLoginResult, so the stored login mirrors the last status
		// applied here.
		Login.approvestatus = is;
		GalriTraCommon.saveLoginResult(this, Login);
	}

	/**
	 * 判断是否是认证
	 * 
	 * @param is
	 *            2是不做任何处理
	 */
	private void isCertification(int is) {
		// 2 and 1 show no_cer. 0 and 3 show to_cer and set isCer to 1. Any other value changes
		// nothing. isCer is never set back to 0 here.
		if (is == 2) {// 认证通过的时候啊
			confirmbtn.setText(getString(R.string.no_cer));
			
		} else if (is == 3) {// 没有认证通过的时候
			confirmbtn.setText(getString(R.string.to_cer));
			isCer = 1;
		}// 如果是没有审核的 也是显示认证的
		else if (is == 0) {
			confirmbtn.setText(getString(R.string.to_cer));
			isCer = 1;
		} else if (is == 1) {// 如果是审核中也显示不认证
			confirmbtn.setText(getString(R.string.no_cer));
		}
	}

	/**
	 * 认证通过时隐藏认证按钮
	 */
	private void isShowBtn(int is) {
		// Hides the submit button only when verified (2).
		if (is == 2) {
			confirmbtn.setVisibility(View.GONE);
		} else {
			confirmbtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否允许点击 就是提交认证按钮是不是可以点击
	 */
	private void isClickable() {
		// Submit is enabled only when every required field is present: name, address, province,
		// phone, a logo that differs from the default (a case-insensitive prefix check), a nonzero
		// user type, category ids, country and licence image. Email is not required. com_2 must be
		// non-null.
		if (StringHelper.isNullOrEmpty(com_2.getSupname())
				|| StringHelper.isNullOrEmpty(com_2.getAddress())
				|| StringHelper.isNullOrEmpty(com_2.getState()) // 省份
				|| StringHelper.isNullOrEmpty(com_2.getPhone())// 电话
				|| StringHelper.isNullOrEmpty(com_2.getFaceimage())// logo
				|| com_2.getFaceimage().toLowerCase().startsWith(defaultFaceImage.toLowerCase())
				|| com_2.getUserType() == 0 || StringHelper.isNullOrEmpty(com_2.getCateids())
				|| TextUtils.isEmpty(com_2.getCountry()) || TextUtils.isEmpty(com_2.getComfirimage())) {// 营业执照
			confirmbtn.setEnabled(false);
			
		} else {
			confirmbtn.setEnabled(true);
			
		}
	}

	/**
	 * 产品名称是否显示
	 */
	private void isShowProNameBot() {
		// Per the product-label check, a true result hides the hint and false shows it.
		if (com_2.isNullProductLable()) {
			haveProBot.setVisibility(View.GONE);
		} else {
			haveProBot.setVisibility(View.VISIBLE);
		}
	}

	private String checkEmail = "^\\s*\\w+(?:\\.{0,1}[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$";
	/** 认证图片 */
	private ImageView cerImage;

	/**
	 * 更新进度
	 * 
	 * @param bundle
	 * @param successWhat
	 *            成功后返回给handler的what
	 */
	public void updateInfo(final GalriTraParameters bundle, final int successWhat,
			final String newValue) {
		// The progress dialog is shown on the calling UI thread, and the request runs on a worker
		// thread.
		showProgressDialog(getString(R.string.footer_loading_text));
		new Thread() {
			public void run() {
				super.run();
				try {
					GalriTraState state = GalriTraCommon.getGalriTraInfo()
							.updateCerInfo(bundle);
					Message message = new Message();
					// Success means a non-null state with code 0; newValue then goes to the
					// handler under successWhat.
					if (state != null && state.code == 0) {
						message.obj = newValue;
						message.what = successWhat;
						handler.sendMessage(message);
					} else {
						message.obj = state != null ? state.errorMsg : getString(R.string.network_error);
						// A failed update of any field is reported through the one UPDATE_COM_NAME_WRONG
						// handler case, which shows the server's errorMsg.
						message.what = UPDATE_COM_NAME_WRONG;
						handler.sendMessage(message);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					// A thrown GalriTraException takes the same failure path with the
					// network-error text.
					handler.obtainMessage(UPDATE_COM_NAME_WRONG, getString(R.string.network_error)).sendToTarget();
				}
			};
		}.start();
	}

	private void isShowCerDailog() {
		// Informational only. It dismisses itself and blocks nothing.
		if (com_2.getIsvip() == 2) {
			final AlertDialog deldialog = new AlertDialog.Builder(this).create();
			deldialog.show();
			AlertDialogUtil.setOneButAndNotitle(deldialog,
					this.getResources().getString(R.string.cer_suss), this
							.getResources().getString(R.string.submit),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							deldialog.dismiss();
						}
					});
		} 
	}
	/**
	 * 更换和采购
	 * @param type
	 */
	private void changeUserType(final String type) {
		// type "2" means buyer and "1" means seller. The JSON reply is parsed into
		// ostateNomalEntity, and code 0 is success.
		if (GalriTraCommon.verifyNetwork(CertificationActivity.this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					try {
						String json = GalriTraCommon.getGalriTraInfo().changeUserType(getLoginInfo().userID, type);
						ostateNomalEntity = new OstateNomalEntity(json);
						if (ostateNomalEntity.code == 0) {
							handler.sendEmptyMessage(CHNAGE_TYPE_SCUSS);
						} else {
							handler.sendEmptyMessage(CHNAGE_TYPE_FAILD);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						// Network exceptions go through the shared failure message, which also
						// dismisses the name dialog if one exists.
						handler.obtainMessage(UPDATE_COM_NAME_WRONG, getString(R.string.network_error)).sendToTarget();
					}
				};
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}
	// 获取到这个公司分享链接
	private String getUserUrl() {
		// Builds the company's share address by appending the logged-in userID and a fixed query
		// suffix to a fixed base.
		StringBuilder builder = new StringBuilder();
		builder.append("http://oc.tradehub.example/supplier/home/").append(getLoginInfo().userID).append("?aq=1");
		return builder.toString();
	}
}
