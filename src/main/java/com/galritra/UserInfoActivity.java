/*
 * Shows another user's profile card as a vertical pager of two or three fragments, filled from a
 * server call made on a worker thread and handed back through a Handler by message code. onCreate
 * takes the user ID or user name from the intent and finishes at once if both are empty.
 * getUserInfo then parses the user and groups categories by ParentID. On success the handler sets
 * up the buttons, builds the pages and stores the user in the local UserTable. The friend button
 * either confirms and deletes the friend, updating the table and broadcasting a refresh, or sends
 * a friend request. Fragments report a rect where paging is blocked, and it is applied only while
 * the last page is showing.
 */
package com.galritra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;

import com.galritra.adapter.UserInfoFragmentAdapter;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Category;
import com.galritra.entity.Login;
import com.galritra.entity.NewUserInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.fragment.userinfo.UserBaseFragment;
import com.galritra.fragment.userinfo.UserFristFragment;
import com.galritra.fragment.userinfo.UserSceondFragment;
import com.galritra.fragment.userinfo.UserThirdFragment;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.JSONHelper;
import com.galritra.view.viewpager.DirectionalViewPager;
import com.galritra.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户的个人名片
 */
public class UserInfoActivity extends OChatBaseActivity implements
		ViewPager.OnPageChangeListener, UserBaseFragment.OnPullListListener, android.view.View.OnClickListener {

	/**
	 * Only one of vistorId and vistorName is filled from the intent; both are passed to
	 * getNewUserInfo, and the unused one stays empty.
	 */
	private String vistorId = "";//用户
	private String vistorName = "";//用户
	private Login myLogin;

	/**
	 * Written by the worker thread before GETINFOSUCCESS is sent, and read afterwards by the
	 * handler, the share button and the click handlers.
	 */
	private NewUserInfo userInfo;

	/**
	 * Keyed by the integer ParentID; each list keeps its categories in response order.
	 */
	private SparseArray<List<Category>> categorySpArray = new SparseArray<List<Category>>();

	/**
	 * Set in onPageScrolled; back navigation and onLayoutChange read it to know the current page.
	 */
	private int viewpagerPosition;
	private DirectionalViewPager direction_viewpager;
	private UserInfoFragmentAdapter adapter;
	private List<Fragment> list;
	/**
	 * Holds the last rect reported while the last page was not current, so onPageScrolled can
	 * apply it once that page is reached.
	 */
	private Rect rect;// 移动距离的坐标
	private Button contact_now;
	private Button delete_friend;
	/**
	 * Built on the first delete click and reused by later clicks.
	 */
	private AlertDialog deleteDialog;

	private String isDeleteFriend;
	private String yes;
	private String no;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.profile_layout);
		setNavigationTitle(R.string.credentials);

		isDeleteFriend = getResources().getString(R.string.delete_friend_prompt);
		yes = getResources().getString(R.string.send_ok);// 确定
		no = getResources().getString(R.string.cancel);// 取消

		// Must be set before getUserInfo, because the worker thread reads myLogin.userID.
		myLogin = getLoginInfo();
		// The user ID extra wins when both extras are present.
		if (!TextUtils.isEmpty(getIntent().getStringExtra("userid"))) {
			vistorId = getIntent().getStringExtra("userid");
			getUserInfo();
		} else if (!TextUtils.isEmpty(getIntent().getStringExtra("userName"))) {
			vistorName = getIntent().getStringExtra("userName");
			getUserInfo();
		} else {
			finish();
			return;
		}

		// initView runs after the worker thread has started; handler messages are handled on the
		// main thread only after onCreate returns, so the views exist by then.
		initView();
		initVoid();
	}

	@Override
	protected void onNavRightBtnClick() {
		super.onNavRightBtnClick();
		// Uses the Chinese company name when the language is "zh" and the English one otherwise,
		// and dereferences userInfo.
		GalritraCenter.getInstance().helper.shareinfo(getUserUrl(), String.format(getResources().getString(R.string.userinfo_share),
				GalriTraCommon.getLanguage().equals("zh") ? userInfo.getCompanyName() : userInfo.getCompanyName_en(), getUserUrl()));
	}

	@Override
	protected void onNavBackBtnClick() {
		// On the first page the back button leaves the activity; on any other page it scrolls one
		// page up.
		if (viewpagerPosition == 0) {
			super.onNavBackBtnClick();
			return;
		}

		direction_viewpager.setCurrentItem(viewpagerPosition - 1);
	}

	private void initVoid() {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		direction_viewpager = (DirectionalViewPager) findViewById(R.id.direction_viewpager);
		direction_viewpager.setOrientation(DirectionalViewPager.VERTICAL);// 设置viewpager垂直滑动
		direction_viewpager.setOnPageChangeListener(this);
		// A limit of 3 keeps every page of the card, at most three, alive at once.
		direction_viewpager.setOffscreenPageLimit(3); // 设置viewpager的缓存数
		contact_now = (Button) findViewById(R.id.contact_now);
		delete_friend = (Button) findViewById(R.id.delete_friend);
	}

	/**
	 * 设置Fragment
	 *
	 * @param direction_viewpager
	 */
	private void setFragment(final DirectionalViewPager direction_viewpager) {

		// The same list object is shared with the adapter, so it is cleared and refilled in place
		// rather than replaced.
		if (list == null)
			list = new ArrayList<Fragment>();

		list.clear();

		UserBaseFragment fragment1 = new UserFristFragment();
		fragment1.setUserInfo(userInfo);
		list.add(fragment1);

		// The middle page is added only when categories or work images exist, so the list ends
		// with two or three pages, first and last always present.
		if (categorySpArray.size() != 0 || !TextUtils.isEmpty(userInfo.getWorkImages())) {

			UserBaseFragment fragment2 = new UserSceondFragment();
			fragment2.setUserInfo(userInfo);
			fragment2.setCategorySpArray(categorySpArray);
			list.add(fragment2);
		}

		UserBaseFragment fragment3 = new UserThirdFragment();
		fragment3.setUserInfo(userInfo);
		fragment3.setOnPullListListener(this);
		list.add(fragment3);

		// The adapter is made once; a later rebuild only notifies it, since it already holds this
		// list.
		if (adapter == null) {
			adapter = new UserInfoFragmentAdapter(getSupportFragmentManager(), list);
			direction_viewpager.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

		startLoadingViewShow();
	}

	/**
	 * 当用户没有动态信息时，随之删除动态的fragment()
	 */
	public void isEmtryThridFragment() {

		// If page 1 is the middle fragment, its drag view is hidden because it is about to become
		// the last page.
		if (adapter.getItem(1) instanceof UserSceondFragment) {

			((UserSceondFragment) adapter.getItem(1)).setDragViewGone();
		}
		// Drops the last entry, which setFragment always fills with UserThirdFragment: three pages
		// become two, or two become one.
		if (list.size() == 3) {
			list.remove(2);
		} else if (list.size() == 2) {
			list.remove(1);
		}
		adapter.notifyDataSetChanged();
		// With only the first page left, that fragment is told through isEmtryTwo.
		if (adapter.getCount() == 1) {

			((UserFristFragment) adapter.getItem(0)).isEmtryTwo();
		}
	}

	private void setView() {
		contact_now.setOnClickListener(this);
		delete_friend.setOnClickListener(this);
		// A friend keeps the delete label, but the button is disabled and greyed for a system
		// user; a non-friend gets the add label and no contact button.
		if (userInfo.getIsFriend() == 1) {

			if(GalritraCenter.getInstance().helper.isSystemUser(userInfo.getUserID()+"")){
				delete_friend.setEnabled(false);
				delete_friend.setBackgroundResource(R.drawable.gray_unpress_round_bg);
			}

		} else {
			delete_friend.setText(getString(R.string.add_friends));
			contact_now.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	public void setIsNoScroll(boolean isNoScroll) {
		direction_viewpager.setIsNoScroll(isNoScroll);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		viewpagerPosition = position;
		// The stored rect blocks paging only on the last (UserThirdFragment) page; elsewhere it is
		// cleared so paging works.
		if (list != null && position < list.size() && list.get(position) instanceof UserThirdFragment) {
			setNoScrollRect(rect);
		} else {
			setNoScrollRect(null);
		}

	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	// 获取移动距离
	@Override
	public void onLayoutChange(Rect rect) {
		// On the last (UserThirdFragment) page the new rect is applied at once; otherwise it is
		// kept until that page is reached.
		if (list != null && viewpagerPosition < list.size() && list.get(viewpagerPosition) instanceof UserThirdFragment) {
			setNoScrollRect(rect);
		} else {
			this.rect = rect;
		}

	}

	/**
	 * 设置启动时的动画
	 */
	public void startLoadingViewShow() {
		direction_viewpager.setVisibility(View.VISIBLE);

		// Fades the pager in from 0.1 to full opacity over 1000 ms.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1000);
		direction_viewpager.startAnimation(alphaAnimation);

	}

	/**
	 * Message codes for the handler; they only need to be distinct.
	 */
	private final int GETINFOSUCCESS = 34;
	private final int GETINFOFAIL = 35;
	private final int DELETE_FRIEND_SUCCESS = 123;
	private final int DELETE_FRIEND_FAILED = 124;
	private final int ADD_FRIEND_SEND_SUCCESS = 125;
	private final int ADD_FRIEND_SEND_FAILED = 126;
	/**
	 * Created on the main thread with the activity, so handleMessage runs on the UI thread; it
	 * hides the progress dialog for every message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hideProgressDialog();
			switch (msg.what) {
				case GETINFOSUCCESS://获取个人信息成功
					setView();
					setFragment(direction_viewpager);

					// From here myLogin holds the visited user, not the viewer, and that user is
					// written to or refreshed in UserTable.
					myLogin = newUserToLogin(new Login(), userInfo);
					updateUserInfo(myLogin);
					break;
				case GETINFOFAIL://获取个人信息失败
					// The server's own message is shown when the worker attached one.
					if (msg.obj != null && msg.obj instanceof String) {
						showToast((String) msg.obj);
					} else {
						showToast(R.string.load_error);
					}
					break;
				case DELETE_FRIEND_SUCCESS://删除好友成功
					showToast(R.string.delete_friend_success);
					finish();
					break;
				case DELETE_FRIEND_FAILED://删除好友失败
					if (msg.obj == null) {
						showToast(R.string.delete_friend_failed);
					} else {
						showToast(msg.obj.toString());
					}

					break;
				case ADD_FRIEND_SEND_SUCCESS://添加好友成功
					// A one-button dialog whose button only dismisses it.
					final AlertDialog deldialog = new AlertDialog.Builder(UserInfoActivity.this).create();
					deldialog.show();
					AlertDialogUtil.setOneButAndNotitle(deldialog, getResources().getString(R.string.send_friend_apply_success), getResources().getString(R.string.submit), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deldialog.dismiss();
						}
					});
					break;
				case ADD_FRIEND_SEND_FAILED://添加好友失败
					showToast(R.string.send_friend_apply_failed);
					break;
			}
		}
	};

	/**
	 * 获取该用户的信息接口
	 */
	private void getUserInfo() {
		showProgressDialog(getResources().getString(R.string.add_more_loading));
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// vistorId or vistorName, whichever was given, is sent together with the
					// viewer's user ID.
					String mResultJson = GalriTraCommon.getGalriTraInfo().getNewUserInfo(vistorId, myLogin.userID, vistorName);
					if (!TextUtils.isEmpty(mResultJson)) {
						OstateNomalEntity mState = new OstateNomalEntity(mResultJson);
						// Code 0 means success; the data object is mapped onto NewUserInfo.
						if (mState.code == 0) {//说明正常
							userInfo = JSONHelper.parseObject(mState.data, NewUserInfo.class);
							// Categorys may be absent, and the loop condition then skips the loop.
							JSONArray categroyArray = mState.data.optJSONArray("Categorys");
							for (int i = 0; categroyArray != null && i < categroyArray.length(); i++) {

								Category category = new Category(categroyArray.getString(i));
								//此处根据parentID来获取不同的categoryList,便于下一层listview的设置
								List<Category> cateArray = categorySpArray.get(Integer.parseInt(category.ParentID));
								if (cateArray == null) {
									cateArray = new ArrayList<Category>();
								}
								cateArray.add(category);
								// Storing again is needed for a newly made list; for an existing
								// list it puts back the same object.
								categorySpArray.put(Integer.parseInt(category.ParentID), cateArray);
							}

							handler.sendEmptyMessage(GETINFOSUCCESS);

						} else {

							Message message = new Message();
							message.what = GETINFOFAIL;
							// Carries the server's message so the handler can show it instead of
							// the generic error.
							message.obj = mState.message;

							handler.sendMessage(message);
						}
					} else {
						// An empty response is reported as a plain failure, without a message.
						handler.sendEmptyMessage(GETINFOFAIL);
					}
				} catch (GalriTraException e) {
					handler.sendEmptyMessage(GETINFOFAIL);
					e.printStackTrace();
				} catch (JSONException e) {
					handler.sendEmptyMessage(GETINFOFAIL);
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * 对外提供的设置viewpager不滑动的区域
	 *
	 * @param rect
	 */
	public void setNoScrollRect(Rect rect) {
		// Does nothing before initView assigns the pager; a null rect clears the blocked area.
		if (direction_viewpager != null) {
			direction_viewpager.setRectNoScroll(rect);
		}

	}

	/**
	 * 更新用户数据
	 */
	public void updateUserInfo(Login login) {
		// Looks up the row by uid; an existing row keeps its stored groupId so the update does not
		// change the user's group, and a new row is inserted with whatever groupId the login
		// holds.
		SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
		UserTable userTable = new UserTable(db);

		Login query = userTable.query(login.uid);
		if (query != null) {// 说明数据库中存在此用户
			login.groupId = query.groupId;
			userTable.update(login);
		} else {
			userTable.insert(login, login.groupId);
		}
	}

	/**
	 * 将NewUserInfo转换为login
	 *
	 * @param login
	 * @param userInfo
	 * @return
	 */
	public Login newUserToLogin(Login login, NewUserInfo userInfo) {

		// Fills the given Login and returns that same object; numeric IDs are turned into strings.
		login.uid = userInfo.getUid() + "";
		login.userID = userInfo.getUserID() + "";
		login.userName = userInfo.getUserName();
		login.firstName = userInfo.getFirstName();
		login.lastName = userInfo.getLastName();
		login.userFace = userInfo.getUserFace();
		login.authstatus = userInfo.getAuthStatus();
		login.companyName = userInfo.getCompanyName();
		login.userCountry = userInfo.getUserCountry();
		login.userEmail = userInfo.getEmail();
		login.userSign = userInfo.getUserSign();
		login.isFriend = userInfo.getIsFriend();

		return login;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.delete_friend:
				// A friend gets a confirmation dialog before deletion; anyone else gets a friend
				// request sent straight away.
				if (userInfo.getIsFriend() == 1) {
					if (deleteDialog == null) {
						deleteDialog = new AlertDialog.Builder(UserInfoActivity.this).create();
						deleteDialog.show();

						AlertDialogUtil.setTowButAndNotitle(deleteDialog, isDeleteFriend, yes, no, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteDialog.dismiss();
								deleteFriend();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteDialog.dismiss();
							}
						});
					}
					deleteDialog.show();
				} else {
					addFriend();
				}
				break;
			case R.id.contact_now:
				Intent chatintent = new Intent(UserInfoActivity.this, ChatMainActivity.class);
				// The visited user is handed to the chat screen as a Login under the "data" extra.
				chatintent.putExtra("data", newUserToLogin(new Login(), userInfo));
				startActivity(chatintent);
				break;
		}
	}

	/**
	 * 发送好友请求
	 */
	private void addFriend() {
		// Without a network only a toast is shown, and no thread is started.
		if (GalriTraCommon.verifyNetwork(this)) {
			new Thread() {
				@Override
				public void run() {
					try {
						GalriTraState oState = GalriTraCommon.getGalriTraInfo().addFriend(userInfo.getUid() + "");
						// Success requires a non-null state with code 0; any other result, or an
						// exception, sends the failure code.
						if (oState != null && oState.code == 0) {
							handler.sendEmptyMessage(ADD_FRIEND_SEND_SUCCESS);
						} else {
							handler.sendEmptyMessage(ADD_FRIEND_SEND_FAILED);
						}

					} catch (GalriTraException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(ADD_FRIEND_SEND_FAILED);
					}
				}

			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}

	/**
	 * 删除好友
	 */
	private void deleteFriend() {
		if (GalriTraCommon.verifyNetwork(this)) {
			new Thread() {
				@Override
				public void run() {
					try {
						GalriTraState oState = GalriTraCommon.getGalriTraInfo().deleteFriend(userInfo.getUid() + "");
						if (oState != null && oState.code == 0) {
							//更新数据库
							SQLiteDatabase db = DBHelper.getInstance(UserInfoActivity.this).getWritableDatabase();
							UserTable table = new UserTable(db);
							// The local row is found by uid; if none exists, a fresh Login is
							// built from userInfo before being marked.
							Login mLogin = table.query(userInfo.getUid() + "");
							if (mLogin == null) {
								mLogin = new Login();
								newUserToLogin(mLogin, userInfo);
							}
							// Marks the user as no longer a friend and sets groupId to -999 before
							// the update.
							mLogin.isFriend = 0;
							mLogin.groupId = -999;
							table.update(mLogin);

							// The broadcast is sticky, so receivers registered later still get the
							// last refresh intent.
							sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));
							handler.sendEmptyMessage(DELETE_FRIEND_SUCCESS);
						} else {
							Message message = new Message();
							message.what = DELETE_FRIEND_FAILED;
							// The server's error text is attached only when it is non-empty;
							// otherwise the handler shows the generic failure string.
							if (oState != null && oState.errorMsg != null && !oState.errorMsg.equals("")) {
								message.obj = oState.errorMsg;
							}
							handler.sendMessage(message);
						}
					} catch (GalriTraException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(DELETE_FRIEND_FAILED);
					}
				}
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}

	/**
	 * Reverses the non-friend setup from setView: the button gets the delete label again and the
	 * contact button is shown.
	 */
	public void setDeleteFriend() {
		delete_friend.setText(R.string.delete_friend_);
		contact_now.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取好友详情地址
	 * @return
	 */
	private String getUserUrl() {
		// Builds the profile address from the user ID; the share button uses it both as the link
		// and inside the share text.
		return "http://oc.shop.example/supplier/home/" + userInfo.getUserID();
	}

}
