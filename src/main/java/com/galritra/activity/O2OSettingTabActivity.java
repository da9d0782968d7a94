/*
 * Shows the account tab for a logged-in user: name, sign, avatar, a QR code of the user name, two
 * order counts and a certification badge, and sends taps on its rows to other screens. Worker
 * threads fetch counts, user data and certification status through
 * GalriTraCommon.getGalriTraInfo() and post the results to handler, which updates the views on the
 * main thread. A receiver registered in onCreate and unregistered in onDestroy redraws the avatar
 * and badge on broadcasts. Returning from CertificationActivity (request 111) starts a refetch
 * that saves the company fields and redraws the badge.
 */
package com.galritra.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.activity.product.ProductPersonActivity;
import com.galritra.activity.wallet.MyWalletMainActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import org.json.JSONObject;
import com.galritra.util.BitmapHelper;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import java.util.HashMap;
import java.util.Map;

public class O2OSettingTabActivity extends OChatBaseActivity implements
		View.OnClickListener {

	/**
	 * Broadcast action that makes mReceiver reload the stored login result and redraw the avatar.
	 */
	public static final String REFRESH_HEADER = "action_refresh_header";
	/**
	 * Set only after registerReceiver succeeds in onCreate, so onDestroy unregisters only a
	 * receiver that was registered.
	 */
	private boolean mIsRegisterReceiver = false;

	public static final int SHOW_UPGRADE_DIALOG = 10001;
	/**
	 * Message code that mHandler turns into a no-new-version toast.
	 */
	public static final int NO_NEW_VERSION = 11315;

	/**
	 * Message code for certification status; obj must be an Integer, since handler casts it and
	 * passes it to updateCer. It is sent by getRenzheng and by the request-111 refetch.
	 */
	public static final int GET_RENZHENG = 333;
	private View mOrderLayut;
	private ImageView vipImage;
	private ImageView infoImage;
	private ImageView qrImage;
	private ImageView renzhengImage;
	private TextView mySell, mySellout;
	private View mProfileLayout, mMyinforLayout, mSellLayout, mMyproductLayout,
			mRenzhengLayout;

	private View mSettingLayout;
	private AsyncImageView mHeaderView;
	private Login mUser;
	private TextView PorflieName;
	private TextView ID;
	private Context mContext;
	private TextView mRenzhengSize;
	private TextView myHinttext;
	/**
	 * Codes handled by handler: GET_NULL for an empty count response, GET_SUSSCE for the count
	 * map, UPDATE_IMAGE for a refetched Login.
	 */
	private final int GET_NULL = 1;
	private final int GET_SUSSCE = 2;
	private final int UPDATE_IMAGE = 3;

	private GalritraCenter center = GalritraCenter.getInstance();

	/**
	 * Built in a field initializer while the activity is created on the main thread, so the
	 * no-argument Handler runs handleMessage there and worker threads can use it to touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GET_NULL:
				showToast(R.string.network_error);
				break;
			case GET_SUSSCE:
				// The map is filled by getNum with seven keys, but only "order" and "sold" are
				// shown; mySell gets the order count.
				Map<String, String> map = (Map<String, String>) msg.obj;
				mySell.setText(map.get("order"));
				mySellout.setText(map.get("sold"));
				break;
			case UPDATE_IMAGE:
				// Broadcasts only when the refetched Countryusertype differs from the stored one,
				// e.g. stored 0 and server 1; equal values send nothing, and the refetched login
				// is not saved here.
				if(null != msg.obj && ((Login)msg.obj).Countryusertype != getLoginInfo().Countryusertype){
					Intent updateIntent = new Intent();
					updateIntent.setAction("OVERVIEWACTIVITY_BROADCASE_REFRESH_HOMO");
					sendBroadcast(updateIntent);
				}
				break;
			// Carries the whole LoginResult from the request-111 refetch; only companyName and
			// CompanyAdress are copied into the stored login before saving. It is posted before
			// GET_RENZHENG from the same thread, so it is handled first.
			case 222:
				Login savelogin = getLoginInfo();
				savelogin.companyName = ((LoginResult) msg.obj).mLogin.companyName;
				savelogin.CompanyAdress = ((LoginResult) msg.obj).mLogin.CompanyAdress;
				GalriTraCommon.saveLoginResult(O2OSettingTabActivity.this, savelogin);
				break;			
			case GET_RENZHENG: {
				updateCer((Integer) msg.obj);
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.o2osetting_tab);
		isExit = true;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.o2o.galritra_switch_language_action");
		filter.addAction(REFRESH_HEADER);
		filter.addAction("loginInfo");
		registerReceiver(mReceiver, filter);
		setNavigationTitle(getString(R.string.account_title));
		setNavBackBtnVisibility(View.GONE);
		setNavRightBtnVisibility(View.GONE);
		mIsRegisterReceiver = true;
		// initComponent finds the views that the later handler replies write into, so it runs
		// before the two fetches start.
		initComponent();
		initTabViews();
		getNum();
		getRenzheng();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getNum();
		// The name, avatar and sign are taken from getNewLoginInfo here, while onResume reads
		// getLoginInfo.
		if (!StringHelper.isNullOrEmpty(getLoginInfo().userSign)) {
			ID.setText(getNewLoginInfo().userSign);
		} else {
			ID.setText(getString(R.string.no_set));
		}
		center.helper.setNameHelp(PorflieName, getNewLoginInfo());
		mHeaderView.setRemoteImageURL(getNewLoginInfo().userFace);
		if (!StringHelper.isNullOrEmpty(getNewLoginInfo().userSign)) {
			ID.setText(getNewLoginInfo().userSign);
		} else {
			ID.setText(getString(R.string.no_set));
		}
		// Shows the incomplete-profile marker if any listed field is empty. First and last name
		// are joined, so the name counts as missing only when both are empty. Unlike onResume,
		// this list also checks userFace.
		if (StringHelper.isNullOrEmpty(getNewLoginInfo().firstName
				+ getNewLoginInfo().lastName)
				|| StringHelper
						.isNullOrEmpty(getNewLoginInfo().userCountryName)
				|| StringHelper.isNullOrEmpty(getNewLoginInfo().userEmail)
				|| StringHelper.isNullOrEmpty(getNewLoginInfo().BirthDay)
				|| StringHelper.isNullOrEmpty(getNewLoginInfo().Phone)
				|| StringHelper.isNullOrEmpty(getNewLoginInfo().FaceImage)
				|| StringHelper.isNullOrEmpty(getNewLoginInfo().userFace)
				|| StringHelper.isNullOrEmpty("" + getNewLoginInfo().sex)
				|| StringHelper.isNullOrEmpty(getNewLoginInfo().userSign)) {

			infoImage.setVisibility(View.VISIBLE);

		} else {
			infoImage.setVisibility(View.GONE);
		}
		
		//获取用户信息
		new Thread() {
			public void run() {
				super.run();
				try {
					LoginResult loginResult = GalriTraCommon
							.getGalriTraInfo()
							.getUserbyName(
									getLoginInfo().userName);
					if (loginResult != null) {
						// 更新用户信息
						Message message = new Message();
						message.obj = loginResult.mLogin;
						message.what = UPDATE_IMAGE;
						handler.sendMessage(message);
					}					
				} catch (GalriTraException e1) {
					e1.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!StringHelper.isNullOrEmpty(getLoginInfo().userSign)) {
			ID.setText(getNewLoginInfo().userSign);
		} else {
			ID.setText(getString(R.string.no_set));
		}
		center.helper.setNameHelp(PorflieName, getNewLoginInfo());

		// The hint is hidden only when both first and last names are set; nothing here shows it
		// again.
		if (!StringHelper.isNullOrEmpty(getLoginInfo().firstName)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().lastName)) {

			myHinttext.setVisibility(View.GONE);
		}

		// The same completeness check as onRestart, but on getLoginInfo and without userFace.
		if (StringHelper.isNullOrEmpty(getLoginInfo().firstName
				+ getLoginInfo().lastName)
				|| StringHelper.isNullOrEmpty(getLoginInfo().userCountryName)
				|| StringHelper.isNullOrEmpty(getLoginInfo().userEmail)
				|| StringHelper.isNullOrEmpty(getLoginInfo().BirthDay)
				|| StringHelper.isNullOrEmpty(getLoginInfo().Phone)
				|| StringHelper.isNullOrEmpty(getLoginInfo().userSign)
				|| StringHelper.isNullOrEmpty(getLoginInfo().FaceImage)
				|| StringHelper.isNullOrEmpty("" + getLoginInfo().sex)) {

			infoImage.setVisibility(View.VISIBLE);

		} else {
			infoImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Offline, this shows a toast and starts no thread. Online, the map is filled on a worker
	 * thread and handed to handler inside the message; the worker does not touch it after sending.
	 */
	public void getNum() {
		if (!GalriTraCommon.verifyNetwork(this)) {
			showToast(R.string.network_error);
		} else {
			final Map<String, String> map = new HashMap<String, String>();
			new Thread() {
				public void run() {
					super.run();
					try {
						String reString = GalriTraCommon.getGalriTraInfo()
								.getMyinfoSize();
						// An empty response posts GET_NULL, which shows the network-error toast.
						if (!StringHelper.isNullOrEmpty(reString)) {
							JSONObject json = new JSONObject(reString);
							// If "data" is missing, getJSONObject throws; the catch below only
							// prints it and no message is sent, so the counts keep their previous
							// text.
							JSONObject jData = json.getJSONObject("data");
							// A missing or null "saling" defaults to "0"; the other keys default
							// to an empty string.
							if (!jData.isNull("saling")) {
								map.put("saling", jData.getString("saling"));
							} else {
								map.put("saling", "0");
							}
							if (!jData.isNull("sold")) {
								map.put("sold", jData.getString("sold"));
							} else {
								map.put("sold", "");
							}
							if (!jData.isNull("buyed")) {
								map.put("buyed", jData.getString("buyed"));
							} else {
								map.put("buyed", "");
							}
							if (!jData.isNull("request")) {
								map.put("request", jData.getString("request"));
							} else {
								map.put("request", "");
							}

							if (!jData.isNull("myfav")) {
								map.put("myfav", jData.getString("myfav"));
							} else {
								map.put("myfav", "");
							}
							if (!jData.isNull("myfriend")) {
								map.put("myfriend", jData.getString("myfriend"));
							} else {
								map.put("myfriend", "");
							}
							if (!jData.isNull("order")) {
								map.put("order", jData.getString("order"));
							} else {
								map.put("order", "");
							}
							Message msg = new Message();
							msg.obj = map;
							msg.what = GET_SUSSCE;
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(GET_NULL);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		}
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// The language action is matched but nothing is done for it.
				if (intent.getAction().equals(
						"com.galritra.o2o.galritra_switch_language_action")) {
				}else if (intent.getAction().equals(REFRESH_HEADER)) {
					// Resets to the default avatar first, so a stored login with an empty or null
					// userFace leaves the default image instead of an old face.
					mUser = GalriTraCommon.getLoginResult(mContext);
					mHeaderView.setImageResource(R.drawable.avatar_default);
					if (mUser != null && mUser.userFace != null
							&& !mUser.userFace.equals("")) {
						mHeaderView.setRemoteImageURL(mUser.userFace);
					}
				} else if (intent.getAction().equals("loginInfo")) {
					// Without the "checkstatus" extra the stored approvestatus is drawn by updateCer.
					// In the extra, 1 shows success, which is a different scale from updateCer, where
					// 1 means verifying.
					int approvestatus = intent.getIntExtra("checkstatus",
							getLoginInfo().approvestatus);
					if (!intent.hasExtra("checkstatus")) {
						updateCer(approvestatus);
					} else if (approvestatus == 1) {
						vipImage.setImageResource(R.drawable.icon_stu_org);
						mRenzhengSize
								.setText(getString(R.string.authentication_succeeds));
						renzhengImage.setVisibility(View.GONE);
					} else {
						vipImage.setImageResource(R.drawable.icon_stu_gray);
						mRenzhengSize.setText(getString(R.string.auth_failure));
						renzhengImage.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	};

	/**
	 * 11307 takes an optional hint string in obj; a null or empty string falls back to the timeout
	 * text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11306: // network error
				showToast(R.string.network_error);
				break;
			case 11307: // timeout
				String hintString = (String) msg.obj;
				if (hintString == null || hintString.equals("")) {
					hintString = getString(R.string.timeout);
				}
				showToast(hintString);
				break;
			case NO_NEW_VERSION:
				showToast(R.string.no_version);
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

	@Override
	protected void onDestroy() {
		// Unregisters only if onCreate registered the receiver; unregistering one that was never
		// registered would throw.
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void initComponent() {
		mOrderLayut = findViewById(R.id.order_layout);
		mOrderLayut.setOnClickListener(this);
		mRenzhengLayout = findViewById(R.id.renzheng_layout);
		mRenzhengLayout.setOnClickListener(this);
		renzhengImage = (ImageView) findViewById(R.id.renzheng_info);
		mRenzhengSize = (TextView) findViewById(R.id.renzheng_size);
		vipImage = (ImageView) findViewById(R.id.vip_image);
		vipImage.setOnClickListener(this);
		qrImage = (ImageView) findViewById(R.id.qr_code);
		// Encodes the user name as a QR bitmap, passing 600 as the size; on WriterException the
		// view keeps its layout image.
		try {
			qrImage.setImageBitmap(BitmapHelper.createQRCodeBitmap(
					getLoginInfo().userName, 600));
		} catch (WriterException e1) {
			e1.printStackTrace();
		}
		qrImage.setOnClickListener(this);
		mProfileLayout = (RelativeLayout) findViewById(R.id.profilelayout);
		mProfileLayout.setOnClickListener(this);
		mMyinforLayout = findViewById(R.id.myinfolayout);
		mMyinforLayout.setOnClickListener(this);
		infoImage = (ImageView) findViewById(R.id.all_info);
		myHinttext = (TextView) findViewById(R.id.hint_text);
		mSellLayout = findViewById(R.id.Selling_layout);
		mSellLayout.setOnClickListener(this);
		mMyproductLayout = findViewById(R.id.my_product_layout);
		mMyproductLayout.setOnClickListener(this);
		PorflieName = (TextView) findViewById(R.id.proflie_name);
		center.helper.setNameHelp(PorflieName, getLoginInfo());
		mySell = (TextView) findViewById(R.id.selling_size);
		mySellout = (TextView) findViewById(R.id.selling_out_szie);
		mSettingLayout = findViewById(R.id.settinglayout);
		mSettingLayout.setOnClickListener(this);
		ID = (TextView) findViewById(R.id.account_id);
		mHeaderView = (AsyncImageView) findViewById(R.id.setting_avatar);
		mHeaderView.setImageResource(R.drawable.avatar_default);
		
		// The certification mark on the avatar shows only when authstatus is 2 and the user is not
		// a system user; every other case clears it.
		if((getLoginInfo().authstatus) == 2 && !GalritraCenter.getInstance().helper.isSystemUser(getLoginInfo().userID)){
			mHeaderView.setShowRZ(true);
		}else{
			mHeaderView.setShowRZ(false);
		}

		if (!StringHelper.isNullOrEmpty(getLoginInfo().userSign)) {
			ID.setText(getLoginInfo().userSign);
		} else {
			ID.setText(getString(R.string.no_set));
		}

		// The avatar URL comes from the stored login result; a missing result or an empty URL
		// keeps the default avatar.
		mUser = GalriTraCommon.getLoginResult(mContext);
		if (mUser != null && mUser.userFace != null
				&& !mUser.userFace.equals("")) {
			mHeaderView.setRemoteImageURL(mUser.userFace);
		}
		if (getLoginInfo().Countryusertype == 1) {
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The profile row and the my-info row both open O2OProfileActivity with request 110, which
		// onActivityResult ignores.
		case R.id.profilelayout:
			Intent profileIntent = new Intent(mContext,
					O2OProfileActivity.class);
			startActivityForResult(profileIntent, 110);
			break;
		case R.id.header_arrow_img:
			finish();
			break;
		case R.id.Selling_layout:
			intent = new Intent(this, MyWalletMainActivity.class);
			startActivity(intent);
			break;
		case R.id.my_product_layout:
			// The product list opens only when verifyNetwork passes; otherwise a toast is shown.
			if (GalriTraCommon.verifyNetwork(this)) {
				intent = new Intent(this, ProductPersonActivity.class);
				intent.putExtra("id", getLoginInfo().userID);
				startActivity(intent);
			} else {
				showToast(R.string.network_error);
			}
			break;
		case R.id.settinglayout:
			// Records the operation code through helper before opening the screen; the order,
			// certification and my-info rows do the same with their own codes.
			center.helper.putOperationToSp("700501");
			intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.myinfolayout:
			center.helper.putOperationToSp("700201");
			intent = new Intent(this, O2OProfileActivity.class);
			startActivityForResult(intent, 110);
			break;
		// The badge and the certification row both use request 111, so returning from either one
		// triggers the refetch in onActivityResult.
		case R.id.vip_image:
			intent = new Intent(this, CertificationActivity.class);
			startActivityForResult(intent, 111);
			break;
		case R.id.qr_code:
			GalritraCenter.getInstance().helper.Qrcode(mContext, "", "");
			break;
		case R.id.renzheng_layout:
			center.helper.putOperationToSp("700301");
			intent = new Intent(this, CertificationActivity.class);
			startActivityForResult(intent, 111);
			break;
		case R.id.order_layout:
			center.helper.putOperationToSp("700101");
			intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
			intent.putExtra("url", "http://oc.shop.example/order/index");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 110:
			break;
		// Refetches the user and posts two messages in order: 222 saves the company fields, then
		// GET_RENZHENG redraws the badge from mLogin.approvestatus.
		case 111:
			new Thread() {
				public void run() {
					super.run();
					try {
						LoginResult loginResult = GalriTraCommon
								.getGalriTraInfo()
								.getUserbyName(
										getLoginInfo().userName);
						if (loginResult != null) {
							// 更新用户信息
							Message message = new Message();
							Message statusMessage = new Message();
							message.what = 222;
							message.obj = loginResult;
							// approvestatus is boxed to an Integer, which matches the cast in
							// handler's GET_RENZHENG case.
							statusMessage.obj = loginResult.mLogin.approvestatus;
							statusMessage.what = GET_RENZHENG;
							handler.sendMessage(message);
							handler.sendMessage(statusMessage);
						}					
					} catch (GalriTraException e1) {
						e1.printStackTrace();
					}
				}
			}.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the certification status and shows it through GET_RENZHENG. On an GalriTraException no
	 * message is sent, so the views keep their layout defaults.
	 */
	public void getRenzheng() {
		new Thread() {
			public void run() {
				super.run();
				try {
					int renzheng = GalriTraCommon
							.getGalriTraInfo()
							.getCertificationCInfor(getLoginInfo().userID);
					Message message = new Message();
					// The int is boxed to an Integer, which matches the cast in handler's
					// GET_RENZHENG case.
					message.obj = renzheng;
					message.what = GET_RENZHENG;
					handler.sendMessage(message);
				} catch (GalriTraException e1) {
					e1.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Maps status to the badge: 0 unauthorized, 1 verifying, 2 succeeded, 3 failed. The marker
	 * image is hidden only for 2, and any other value leaves the views unchanged.
	 */
	private void updateCer(int approveStatus) {
		if (approveStatus == 2) {
			vipImage.setImageResource(R.drawable.icon_stu_org);
			mRenzhengSize.setText(getString(R.string.authentication_succeeds));
			renzhengImage.setVisibility(View.GONE);
		} else if (approveStatus == 3) {
			vipImage.setImageResource(R.drawable.icon_stu_gray);
			mRenzhengSize.setText(getString(R.string.auth_failure));
			renzhengImage.setVisibility(View.VISIBLE);
		} else if (approveStatus == 0) {
			vipImage.setImageResource(R.drawable.icon_stu_gray);
			mRenzhengSize.setText(getString(R.string.nnauthorized));
			renzhengImage.setVisibility(View.VISIBLE);
		} else if (approveStatus == 1) {
			mRenzhengSize.setText(getString(R.string.verifying));
			vipImage.setImageResource(R.drawable.icon_stu_gray);
			renzhengImage.setVisibility(View.VISIBLE);
		}
	}
}
