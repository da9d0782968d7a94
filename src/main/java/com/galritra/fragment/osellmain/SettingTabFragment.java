/*
 * Builds the signed-in user's profile tab: a header with avatar, name and signature, plus rows
 * that open order, cart, address, store, following, invitation and help screens. initView looks up
 * every view and sets mContext, and initVoid needs both, because it wires this fragment as the one
 * click listener, fills the header from the saved login and registers the broadcast receiver.
 * onResume refreshes the store row, signature, avatar and name from the newest login data, and
 * lazyLoad shows or hides the agent chat shortcut. A Handler turns messages into toasts or saved
 * company fields, and the receiver reloads the avatar or records an approval.
 */
package com.galritra.fragment.osellmain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.EnterpriseProductsListActivity;
import com.galritra.activity.MyInvitationActivity;
import com.galritra.activity.O2OProfileActivity;
import com.galritra.activity.SettingActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.cominfo.CertificationADActivity;
import com.galritra.activity.join.ChooseStoreTypeActivity;
import com.galritra.activity.join.MyStoreActivity;
import com.galritra.activity.order.AddressManageActivity;
import com.galritra.activity.order.OrdersMineActivity;
import com.galritra.activity.order.ShopCarActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.fragment.basefragment.GalritraBaseFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.util.BitmapHelper;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.widget.AsyncImageView;

import org.json.JSONObject;

import rx.Subscription;

/**
 * One instance serves as the OnClickListener for every row and header view, so onClick tells them
 * apart by view id.
 */
public class SettingTabFragment extends GalritraBaseFragment implements
		android.view.View.OnClickListener {

	/**
	 * Set to the host activity in initView; the receiver is registered and unregistered on this
	 * same context.
	 */
	private Context mContext;
	private Subscription mSubscription;
	/**
	 * Lets onDestroy unregister only after initBrocast ran, since unregistering a receiver that
	 * was never registered throws IllegalArgumentException.
	 */
	private boolean mIsRegisterReceiver = false;

	/** 用户基本信息 **/
	private View rl_user;
	/** 扫一扫 按钮 **/
	private ImageButton btn_go_qr;

	/** 设置 按钮 **/
	private ImageButton btn_go_settings;

	/** 我的头像 按钮 **/
	private AsyncImageView iv_avatar;
	/** 我的订单 按钮 **/
	private View rl_my_orders_sell_out;
	/**
	 * 购物车按钮
	 */
	private View rl_my_shop_car;
	/** 我的采购单 按钮 **/
	private View rl_my_orders_buy_in;
	/** 地址管理 按钮 **/
	private View rl_address_management;
	/** 开通圈子 按钮 **/
	private View rl_set_up_hall;
	/** 我的关注 按钮 **/
	private View rl_my_following;
	/** 常见问题 按钮 **/
	private View rl_faq;
	/** 我的邀请 按钮 **/
	private View rl_my_invitation;
	/** 合作意向信息 按钮 **/
	private View rl_cooperation;
	private TextView tv_set_up_hall;
	public static final int SHOW_UPGRADE_DIALOG = 10001;
	/** 不存在新版本 **/
	public static final int NO_NEW_VERSION = 11315;
	/**
	 * Login read from storage in initVoid or on a header refresh; onResume compares its userFace
	 * with the fresh login to decide whether to reload the avatar.
	 */
	private Login mUser;

	private TextView tv_profile_name;
	private TextView tv_signature;

	/**
	 * Created with the no-argument constructor, so it handles messages on the looper of the thread
	 * that builds the fragment.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case NO_NEW_VERSION:
				showToast(R.string.no_version);
				break;
			case 222:
				// Copies only companyName and CompanyAdress from the LoginResult in msg.obj onto
				// the stored login, keeping its other fields, and saves it back.
				Login savelogin = getLoginInfo();
				savelogin.companyName = ((LoginResult) msg.obj).mLogin.companyName;
				savelogin.CompanyAdress = ((LoginResult) msg.obj).mLogin.CompanyAdress;
				GalriTraCommon.saveLoginResult(getActivity(), savelogin);
				break;
			case 11306:
				showToast(R.string.network_error);
				break;

			case 11307:
				String toast_msg = (String) msg.obj;
				// A null or empty text falls back to the timeout string, so the toast is never
				// blank.
				if (toast_msg == null || toast_msg.equals("")) {
					toast_msg = getString(R.string.timeout);
				}
				showToast(toast_msg);
				break;

			}
		}
	};

	/**
	 * Listens for the three actions added in initBrocast; all of them run on the main thread.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			// The language-switch action is registered but gets no handling here; only the
			// header-refresh and loginInfo actions act.
			if (!intent.getAction().equals(
					"com.galritra.o2o.galritra_switch_language_action")) {
				if (intent.getAction().equals(REFRESH_HEADER)) {
					mUser = GalriTraCommon.getLoginResult(mContext);
					// Shows the default image first, so the placeholder stays if there is no
					// stored user or the load fails.
					iv_avatar.setImageResource(R.drawable.avatar_default);
					if (mUser != null) {
						ImageLoader.getInstance().displayImage(
								mUser.userFace,
								iv_avatar,
								ImageOptionsBuilder.getInstance()
										.getUserOptions(),
								new ImageAnimationListener(getActivity()));
					}

				} else if (intent.getAction().equals("loginInfo")) {
					// A missing extra reads as 0; only a checkstatus of 1 sets approvestatus to 2
					// on the stored login and saves it.
					int check = intent.getIntExtra("checkstatus", 0);
					if (check == 1) {
						Login mLogin = GalriTraCommon.getLoginResult(mContext);
						mLogin.approvestatus = 2;
						GalriTraCommon.saveLoginResult(mContext, mLogin);
					}
				}
			}

		}

	};

	/**
	 * Action that other senders broadcast to make this tab reload the avatar from stored login
	 * data.
	 */
	public static final String REFRESH_HEADER = "action_refresh_header";
	private GalritraCenter center;

	private final int MYSCORE = 90;

	/**
	 * Keeps the GalritraCenter singleton so its helper can be used for names, operation records
	 * and QR scanning.
	 */
	public SettingTabFragment() {
		center = GalritraCenter.getInstance();

	}

	@Override
	protected int mainLayout() {
		return R.layout.setting_tab_layout;
	}

	@Override
	protected void initView(View layoutView) {

		// Set here and not in initVoid, so registering the receiver depends on initView having run
		// first.
		mContext = getActivity();

		rl_user = layoutView.findViewById(R.id.rl_user);
		btn_go_qr = (ImageButton) layoutView.findViewById(R.id.btn_go_qr);
		btn_go_settings = (ImageButton) layoutView
				.findViewById(R.id.btn_go_settings);

		rl_my_orders_sell_out = layoutView
				.findViewById(R.id.rl_my_orders_sell_out);
		rl_my_shop_car = layoutView.findViewById(R.id.rl_my_shop_car);
		rl_my_orders_buy_in = layoutView
				.findViewById(R.id.rl_my_orders_buy_in);
		rl_address_management = layoutView
				.findViewById(R.id.rl_address_management);
		rl_set_up_hall = layoutView.findViewById(R.id.rl_set_up_hall);
		rl_my_following = layoutView.findViewById(R.id.rl_my_following);
		rl_faq = layoutView.findViewById(R.id.rl_faq);
		rl_my_invitation = layoutView.findViewById(R.id.rl_my_invitation);
		rl_cooperation = layoutView.findViewById(R.id.rl_cooperation);
		tv_set_up_hall = (TextView) layoutView.findViewById(R.id.tv_set_up_hall);

		iv_avatar = (AsyncImageView) layoutView.findViewById(R.id.iv_avatar);
		tv_profile_name = (TextView) layoutView
				.findViewById(R.id.tv_profile_name);
		tv_signature = (TextView) layoutView.findViewById(R.id.tv_signature);

	}

	@Override
	protected void initVoid() {

		// Pads the header top by the status bar height so its content clears the bar, or by 0 when
		// that height cannot be found.
		rl_user.setPadding(0, getStatusBarHeight(), 0, 0);
		btn_go_qr.setOnClickListener(this);
		btn_go_settings.setOnClickListener(this);

		iv_avatar.setOnClickListener(this);
		tv_profile_name.setOnClickListener(this);
		tv_signature.setOnClickListener(this);

		rl_my_orders_sell_out.setOnClickListener(this);
		rl_my_shop_car.setOnClickListener(this);
		rl_my_orders_buy_in.setOnClickListener(this);
		rl_address_management.setOnClickListener(this);
		rl_set_up_hall.setOnClickListener(this);
		rl_my_following.setOnClickListener(this);
		rl_faq.setOnClickListener(this);
		rl_my_invitation.setOnClickListener(this);
		rl_cooperation.setOnClickListener(this);
		// The row is hidden right after its listener is set, so it takes no taps while GONE.
		rl_cooperation.setVisibility(View.GONE);

		try {
			BitmapHelper.createQRCodeBitmap("http://portal.example/supplier/home/"+getLoginInfo().userID,100);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		center.helper.setNameHelp(tv_profile_name, getLoginInfo());
		iv_avatar.setImageResource(R.drawable.avatar_default);
		// The certification badge shows only when authstatus is 2 and the user ID is not a system
		// user; every other case hides it.
		if (getLoginInfo().authstatus == 2
				&& !GalritraCenter.getInstance().helper.isSystemUser(
						getLoginInfo().userID)) {
			iv_avatar.setShowRZ(true);
		} else {
			iv_avatar.setShowRZ(false);
		}

		if (!StringHelper.isNullOrEmpty(getLoginInfo().userSign)) {
			tv_signature.setText(getLoginInfo().userSign);
		} else {
			tv_signature.setText(getString(R.string.no_set));
		}

		// Kept in mUser so onResume can skip reloading an avatar whose URL has not changed.
		mUser = GalriTraCommon.getLoginResult(mContext);
		if (mUser != null) {
			ImageLoader.getInstance().displayImage(
					mUser.userFace,
					iv_avatar,
					ImageOptionsBuilder.getInstance().getUserOptions(),
					new ImageAnimationListener(getActivity()));
		}

		// Registered last, after the header is filled, so a refresh broadcast finds every view
		// already set.
		initBrocast();

	}

	@Override
	protected void lazyLoad() {
		// Runs the agent lookup here instead of in initVoid, so the chat shortcut is prepared only
		// on lazy load.
		initAgent();

	}

	@Override
	protected void onVisible() {
		super.onVisible();
	}

	/**
	 * Looks up the platform dimen by name; getIdentifier returns 0 when it does not exist, and the
	 * height then stays 0.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void initBrocast() {

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.galritra.o2o.galritra_switch_language_action");
		filter.addAction(REFRESH_HEADER);
		filter.addAction("loginInfo");
		// Registration is tied to mContext, so onDestroy must unregister on the same context.
		mContext.registerReceiver(mReceiver, filter);
		mIsRegisterReceiver = true;
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		switch (v.getId()) {

		case R.id.vip_image:
			intent = new Intent(mContext, CertificationADActivity.class);
			startActivityForResult(intent, 111);
			break;

		case R.id.qr_code:
			GalritraCenter.getInstance().helper.Qrcode(mContext, "", "");
			break;

		case R.id.btn_go_qr:
			GalritraCenter.getInstance().helper.Qrcode(mContext, "", "");
			break;

		case R.id.btn_go_settings:
			// Records this operation code through the helper before opening settings; the profile
			// and buy-in rows record their own codes the same way.
			center.helper.putOperationToSp("700501");
			intent = new Intent(mContext, SettingActivity.class);
			startActivity(intent);
			break;

		case R.id.iv_avatar:
		case R.id.tv_profile_name:
		case R.id.tv_signature:
			center.helper.putOperationToSp("700201");
			intent = new Intent(mContext, O2OProfileActivity.class);
			startActivity(intent);

			break;

		case R.id.rl_my_orders_sell_out:
			intent = new Intent(mContext, OrdersMineActivity.class);
			// The same order screen serves both lists: order_type 1 here for sell-out orders, 0 in
			// the buy-in branch.
			intent.putExtra("order_type", 1);
			startActivity(intent);
			break;
		case R.id.rl_my_shop_car:
			Intent i = new Intent(getActivity(), ShopCarActivity.class);
			startActivity(i);
			break;
		case R.id.rl_my_orders_buy_in:
			center.helper.putOperationToSp("700101");
			intent = new Intent(mContext, OrdersMineActivity.class);
			intent.putExtra("order_type", 0);
			startActivity(intent);
			break;
		case R.id.rl_address_management:
			intent = new Intent(mContext, AddressManageActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_set_up_hall:
			// HallType 0, 1, 2 or 5 opens the user's store, 3 or 4 opens store-type selection, and
			// any other value does nothing.
			switch (getLoginInfo().HallType) {
			case 0:
			case 1:
			case 2:
			case 5:
				toActivity(MyStoreActivity.class);
				break;
			case 3:
			case 4:
				toActivity(ChooseStoreTypeActivity.class);
				break;

			}

			break;

		case R.id.rl_my_following:
			intent = new Intent(mContext, EnterpriseProductsListActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_my_invitation:
			intent = new Intent(mContext, MyInvitationActivity.class);
			startActivity(intent);
			break;

		case R.id.rl_faq:
			Intent fqaIntent = new Intent(getActivity(),
					ShowByGetUrlAndNameActivity.class);
			// Adds the current language as a query parameter so the FAQ page matches the app
			// language.
			fqaIntent.putExtra("url", "http://portal.example/help/faq?lang="
					+ GalriTraCommon.getLanguage());
			startActivity(fqaIntent);
			break;

		case R.id.rl_cooperation:
			startActivity(new Intent(mContext, ShowByGetUrlAndNameActivity.class)
					.putExtra(
							"url",
							"http://portal.example/Share/CooperationJoin?lan="
									+ GalriTraCommon.getLanguage()).putExtra(
							"name", getString(R.string.cooperation)));
			break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mSubscription != null)
			mSubscription.unsubscribe();
		// Unregisters only when initBrocast ran, which avoids the exception for a receiver that
		// was never registered.
		if (mIsRegisterReceiver)
			mContext.unregisterReceiver(mReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Only HallType 0 to 2 shows the store row with the my-shop label; 3, 4 and every other
		// value, 5 included, hide it, even though onClick handles 5.
		switch (getNewLoginInfo().HallType) {
		case 0:
		case 1:
		case 2: {
			rl_set_up_hall.setVisibility(View.VISIBLE);
			tv_set_up_hall.setText(R.string.my_shop);
		}
			break;
		case 3:
		case 4:
			rl_set_up_hall.setVisibility(View.GONE);
			break;
		default:
			rl_set_up_hall.setVisibility(View.GONE);
			break;
		}

		if (!StringHelper.isNullOrEmpty(getNewLoginInfo().userSign)) {
			tv_signature.setText(getNewLoginInfo().userSign);
		} else {
			tv_signature.setText(getString(R.string.no_set));
		}

		// Reloads the avatar when no stored user was loaded or its face URL differs from the
		// newest one; with the same URL the current image stays.
		if (getNewLoginInfo() != null
				&& (mUser == null || !mUser.userFace.equals(getNewLoginInfo().userFace))) {
			ImageLoader.getInstance().displayImage(
					getNewLoginInfo().userFace,
					iv_avatar,
					ImageOptionsBuilder.getInstance().getUserOptions(),
					new ImageAnimationListener(getActivity()));
		}

		// Redraws the name from the newest login, so profile edits made on other screens show up
		// when the user returns.
		center.helper.setNameHelp(tv_profile_name, getNewLoginInfo());

		if (!StringHelper.isNullOrEmpty(getLoginInfo().firstName
				+ getLoginInfo().lastName)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().userCountryName)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().userEmail)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().BirthDay)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().Phone)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().userSign)
				&& !StringHelper.isNullOrEmpty(getLoginInfo().FaceImage)
				&& StringHelper.isNullOrEmpty("" + getLoginInfo().sex)) {
		}
	}

	/**
	 * Reads a JSON agent record from shared storage, keyed by the current user ID, and turns it
	 * into a chat shortcut; on an empty value, the text "null" or a parse failure, the shortcut is
	 * hidden.
	 */
	private void initAgent() {
		// With no attached activity nothing changes, since getUserId and the context calls below
		// need it.
		if (getActivity() != null) {
			String agentStr = GalritraCenter.getInstance().sharedHelper
					.getString("agent", GalriTraCommon.getUserId(getActivity()));
			if (!StringHelper.isNullOrEmpty(agentStr)
					&& !agentStr.equals("null")) {
				try {
					final Login user = new Login(new JSONObject(agentStr));
					layoutView.findViewById(R.id.flow_view).setVisibility(
							View.VISIBLE);
					layoutView.findViewById(R.id.flow_view).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Broadcasts a reset of the session count for the agent's uid
									// before opening the chat, so the unread count clears for that
									// conversation.
									Intent intent_count = new Intent(
											"com.galritra.o2o.galritra_action_reset_session_count");
									intent_count.putExtra("fromid", user.uid);
									mContext.sendBroadcast(intent_count);
									Intent intent = new Intent(mContext,
											ChatMainActivity.class);
									intent.putExtra("data", user);
									startActivity(intent);

								}
							});
					// Leaves early so the hide call below runs only when the record is missing, is
					// "null", or fails to parse.
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			layoutView.findViewById(R.id.flow_view).setVisibility(View.GONE);
		}
	}
}
