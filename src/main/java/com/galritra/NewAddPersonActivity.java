/*
 * Friend picker that loads the user's friends from the local UserTable, sorts them by pinyin and
 * lets the user toggle a selection. In normal mode the users passed in the "users" extra are
 * marked as already in the group and cannot be picked, and the done button returns the selection
 * to the caller. When "chatgroupTAG" is true, choosing one friend opens a one-to-one chat.
 * Choosing more friends broadcasts a group-creation request, and mReceiver handles the success or
 * failure broadcast that answers it. On a user name's first login, the list is first fetched from
 * the server by GetUserlistTask, whose messages arrive at mHandler. mSelectedUser and each Login's
 * isShow flag together hold the selection state.
 */
package com.galritra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.GetUserlistTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.NewAddPersonTabAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;
import com.galritra.view.sidebarbychinese.CharacterParser;
import com.galritra.view.sidebarbychinese.PinyinComparator;
import com.galritra.view.sidebarbychinese.SideBar;
import com.galritra.widget.CircleImageView;
import com.galritra.widget.SearchDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class NewAddPersonActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private Context mContext;
	private List<Login> mUserList = new ArrayList<Login>();

	private PullToRefreshListView mListView;
	private NewAddPersonTabAdapter mAdapter;

	private View mHeaderView;
	private boolean mIsRegisterReceiver = false;

	private boolean isNeedGetRoom = false;
	/**
	 * Counts resumes so that the database is opened and the views are built only on the first
	 * onResume.
	 */
	private int onResumeTimes = 0;
	private List<Login> mOriginalList = new ArrayList<Login>();
	private boolean ChatGroupTAG; // 聊天群标志
	private boolean ChatGroupDeleteTAG; // 管理群标志
	private List<Login> mSearchList = new ArrayList<Login>();
	/**
	 * Selected friends in the order they were picked; this list is what the done button returns or
	 * uses to create the chat.
	 */
	private List<Login> mSelectedUser = new ArrayList<Login>();
	private SQLiteDatabase db;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private TextView dialog;

	private View iconSpeech;
	private SearchDialog searchDialog;
	// 语音听写对象
	private SpeechRecognizer mIat;
	// 语音听写UI
	private RecognizerDialog mIatDialog;
	// 用HashMap存储听写结果
	private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

	// 引擎类型
	private static final String mEngineType = "cloud";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.contacts_new);
		setNavigationTitle(R.string.chat_tab_right_2);
		setNavRightBtnText(getString(R.string.ok_right_head));
		setNavRightBtnVisibility(View.GONE);

		ChatGroupTAG = getIntent().getBooleanExtra("chatgroupTAG", false);

		// The receiver is registered only in group mode, and mIsRegisterReceiver makes onDestroy
		// unregister it only in that case.
		if (ChatGroupTAG) {
			// 添加intent filter
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_CREATE_SUCESS);
			filter.addAction(ACTION_CREATE_FAIED);
			// From API 33 a dynamic receiver needs an export flag; on older versions, senders are
			// limited by requiring a permission.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mReceiver, filter,
						GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
			}
			mIsRegisterReceiver = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (onResumeTimes == 0) {
			db = DBHelper.getInstance(mContext).getReadableDatabase();
			initComponent();
		}
		onResumeTimes++;
	}

	@Override
	protected void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void initComponent() {

		// In normal mode the caller passes the current members, which updateListView later marks
		// as isInGroup.
		if (!ChatGroupTAG) {
			mOriginalList = (List<Login>) getIntent().getSerializableExtra(
					"users");
		}
		boolean IsFirstLogin = true;

		mHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.contact_user_header, null);

		View search_view = mHeaderView.findViewById(R.id.searchlayout);
		View chatgroupView = mHeaderView.findViewById(R.id.chat_group);
		View addFriend=mHeaderView.findViewById(R.id.new_friend);

		if (ChatGroupTAG) {
			chatgroupView.setVisibility(View.VISIBLE);
		} else {
			chatgroupView.setVisibility(View.GONE);
		}
		addFriend.setVisibility(View.GONE);
		search_view.setOnClickListener(this);
		if (mUserList == null) {
			mUserList = new ArrayList<Login>();
		}
		mAdapter = new NewAddPersonTabAdapter(mContext, mUserList);
		mListView = (PullToRefreshListView) findViewById(R.id.contraact_new_listview);
		// The header holds the search box and the chat-group row. Together with the
		// pull-to-refresh row, it makes user rows start at list position 2.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				GetUserlistTask task = new GetUserlistTask(mContext, mHandler,
						getLoginInfo().uid);
				task.execute();
			}
		});

		// The first-login flag is stored per user name and defaults to true. While it is true, the
		// friends are fetched from the server with a progress dialog; otherwise they are read
		// straight from the local database.
		SharedPreferences prefs = StringsApp.getInstance()
				.getSharedPreferences("fist_login_share_prefrences",
						MODE_MULTI_PROCESS);
		if (prefs != null) {
			IsFirstLogin = prefs.getBoolean(getLoginInfo().userName, true);
		}

		if (IsFirstLogin) {
			showProgressDialog(getString(R.string.refreshloading));
			GetUserlistTask task = new GetUserlistTask(mContext, mHandler,
					getLoginInfo().uid);
			task.execute();
		} else {
			updateListView();
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// Position 1 is the chat-group header row, and user rows are offset by 2; for
				// example, tapping position 5 picks mUserList index 3.
				if (ChatGroupTAG && position == 1) {
					Intent chatIntent = new Intent(mContext,
							ChatGroupsActivity.class);
					startActivity(chatIntent);

				} else {
					Login checked_user = mUserList.get(position - 2);
					// Friends already in the group are shown but cannot be selected.
					if (checked_user.isInGroup) {
						return;
					}

					// With no search results pending, a tap toggles the friend: it removes the
					// first selected entry with the same uid, or it adds the friend and marks it
					// with isShow.
					if (mSearchList == null || mSearchList.size() == 0) {
						if (checked_user.isShow) {
							checked_user.isShow = false;
							for (int i = 0; i < mSelectedUser.size(); i++) {
								if (mSelectedUser.get(i).uid
										.equals(checked_user.uid)) {
									mSelectedUser.remove(i);
									break;
								}
							}
						} else {
							mSelectedUser.add(checked_user);
							addView(checked_user);
							checked_user.isShow = true;
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// When search results exist, the friend is looked up by uid, added only if
						// not already selected, and then the list is reloaded and the search
						// results are cleared.
						Login found = null;
						for (Login login : mUserList) {
							if (login.uid.equals(checked_user.uid)) {
								found = login;
								break;
							}
						}
						if (found != null) {
							if (!found.isShow) {
								mSelectedUser.add(found);
								addView(found);
								found.isShow = true;
							}
							mUserList.get(position).isShow = true;
							updateListView();
							mSearchList.clear();
						}
					}

					// The done button is shown only while at least one friend is selected.
					if (mSelectedUser.size() == 0) {
						setNavRightBtnVisibility(View.INVISIBLE);
					} else {
						setNavRightBtnVisibility(View.VISIBLE);
					}
				}
			}
		});

		sideBar = (SideBar) findViewById(R.id.contract_sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener2(new SideBar.OnTouchingLetterChangedListener2() {

			@Override
			public void onTouchingLetterChanged(int selectorID, String indexItem) {
				// 该字母首次出现的位置
				int positon = mAdapter.getPositionForSection(indexItem.charAt(0));
				if (positon != -1) {
					mListView
							.getRefreshableView().setSelection(positon + 2);
					return;
				} else {
					while (positon == -1 && selectorID < SideBar.letters.length) {
						positon = mAdapter.getPositionForSection(SideBar.letters[selectorID].charAt(0));
						selectorID++;
					}
				}

				if (positon != -1) {
					mListView
							.getRefreshableView().setSelection(positon + 2);
				}
			}

			
		});

		iconSpeech = findViewById(R.id.icon_voice);
		iconSpeech.setVisibility(View.GONE);
		iconSpeech.setOnClickListener(this);

		searchDialog = new SearchDialog(mContext, mUserList);
	}

	@Override
	protected void onNavRightBtnClick() {
		onDoneBtnClick();
	}

	/**
	 * Builds a 40dp avatar with a 5dp right margin for a newly selected friend. Clicking the
	 * avatar removes that friend from the selection, clears isShow on every list entry with the
	 * same uid and updates the done button.
	 */
	private void addView(final Login login) {
		final CircleImageView imageView = new CircleImageView(mContext);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0; i < mSelectedUser.size(); i++) {
					if (mSelectedUser.get(i).uid.equals(login.uid)) {
						mSelectedUser.remove(i);
						for (int j = 0; j < mUserList.size(); j++) {
							if (mUserList.get(j).uid.equals(login.uid)) {
								mUserList.get(j).isShow = false;
								mAdapter.notifyDataSetChanged();
							}
						}
						if (mSelectedUser.size() == 0) {
							setNavRightBtnVisibility(View.INVISIBLE);
						} else {
							setNavRightBtnVisibility(View.VISIBLE);
						}
						break;
					}
				}
			}

		});

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				FeatureFunction.dip2px(mContext, 40),
				FeatureFunction.dip2px(mContext, 40));
		params.rightMargin = FeatureFunction.dip2px(mContext, 5);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.avatar_default);
		LinearLayout layout = new LinearLayout(mContext);
		layout.addView(imageView);
		// A remote picture is loaded only for a non-empty face URL starting with "http"; otherwise
		// the default avatar stays.
		if (!StringHelper.isNullOrEmpty(login.userFace)
				&& login.userFace.startsWith("http")) {
			imageView.setRemoteImageURL(login.userFace);
		}
	}

	/**
	 * In normal mode the selection is returned under "userlist". In group mode, exactly one friend
	 * opens a direct chat; any other count shows a progress dialog and broadcasts a create
	 * request, with the current time in milliseconds as the group name, and mReceiver waits for
	 * the answer.
	 */
	private void onDoneBtnClick() {
		if (!ChatGroupTAG) {
			Intent data = new Intent();
			data.putExtra("userlist", (Serializable) mSelectedUser);
			setResult(RESULT_OK, data);
			finish();
		} else {
			if (mSelectedUser != null) {
				if (mSelectedUser.size() == 1) {
					Intent chatIntent = new Intent(mContext,
							ChatMainActivity.class);
					chatIntent
							.putExtra("data", mSelectedUser.get(0));
					startActivity(chatIntent);
					finish();
				} else {
					showProgressDialog(getString(R.string.creating_group));
					Intent intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
					intent.putExtra("groupname", String.valueOf(System.currentTimeMillis()));
					intent.putExtra("userlist",
							(Serializable) mSelectedUser);
					sendBroadcast(intent);
				}
			}
		}

	}

	/**
	 * Receives the result codes posted by the list and room tasks; each code branch hides the
	 * progress dialog except 11112, which shows one with the message text.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The user list has been fetched: the first-login flag for this user name is cleared,
			// so later visits read the local database directly, and then the list is reloaded.
			case 2001: {
				hideProgressDialog();
				SharedPreferences prefs = StringsApp.getInstance()
						.getSharedPreferences(
								"fist_login_share_prefrences",
								MODE_MULTI_PROCESS);

				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(getLoginInfo().userName, false);
				editor.commit();
				updateListView();
			}
				break;
			case 2101: {
				hideProgressDialog();
				SharedPreferences prefs = StringsApp.getInstance()
						.getSharedPreferences(
								"fist_login_share_prefrences",
								MODE_MULTI_PROCESS);
				boolean IsFirstLogin = prefs.getBoolean(
						getLoginInfo().userName, true);

				// The room list is fetched while it is still the first login or when isNeedGetRoom
				// asks for it; otherwise the list is just reloaded.
				if (IsFirstLogin || isNeedGetRoom) {
					isNeedGetRoom = false;
					GetRoomlistTask task = new GetRoomlistTask(mContext,
							mHandler, getLoginInfo().uid);
					task.execute();
				} else {
					updateListView();
				}
			}
				break;
			case 2002: {
				hideProgressDialog();
				mListView.onRefreshComplete();

			}
				break;
			case 11818: {
				String msg_s = (String) msg.obj;
				hideProgressDialog();
				// An empty or missing error text falls back to the generic load-error message.
				if (msg_s == null || msg_s.equals("")) {
					showToast(R.string.load_error);
				} else {
					showToast(msg_s);
				}

			}
				break;
			case 11112: {
				String msg_s = (String) msg.obj;
				showProgressDialog(msg_s);
			}
				break;
			case 11113: {
				hideProgressDialog();
				updateListView();
			}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Reads every friend from UserTable, sorts them by pinyin and refills mUserList in place. In
	 * normal mode it then marks each friend whose uid is among mOriginalList as isInGroup. A null
	 * or empty query leaves the current list untouched, but the pull-to-refresh still completes.
	 */
	private void updateListView() {
		
		UserTable userTable = new UserTable(db);
		
		List<Login> list = userTable.queryListAllFriend();
		if (list != null && list.size() > 0) {
			// 根据a-z进行排序
			initSort();
			Collections.sort(list, pinyinComparator);

			if (mUserList.size() != 0)
				mUserList.clear();
			mUserList.addAll(list);

			if (!ChatGroupTAG) {
				for (Login orgLogin : mOriginalList) {
					if (mUserList != null && mUserList.size() > 0) {
						for (int i = 0; i < mUserList.size(); i++) {
							if (orgLogin.uid.equals(mUserList.get(i).uid)) {
								mUserList.get(i).isInGroup = true;
							}
						}
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		mListView.onRefreshComplete();

	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	/**
	 * Runs before each sort, so a new comparator is created on every reload.
	 */
	private void initSort() {
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.searchlayout:
			if (null != mUserList) {
				searchDialog.show();
			}
			break;
		case R.id.cancelbtn:
			Intent intent = new Intent(mContext, ManageGroupActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 创建群结果反馈
	 */
	public static final String ACTION_CREATE_SUCESS = "com.galritra.o2o.galritra_action_create_success";
	public static final String ACTION_CREATE_FAIED = "com.galritra.o2o.galritra_action_create_failed";
	public static final String REFRESH_FRIEND_ACTION = "com.galritra.o2o.galritra_refresh_action";

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On success the new room's chat opens with this user as owner, using the "group"
			// extra as the room name. The picker then closes and a system message is sent to the
			// room. Any other action is treated as a failed creation.
			if (intent.getAction().equals(ACTION_CREATE_SUCESS)) {
				hideProgressDialog();
				showToast(getString(R.string.create_group_success));
				String mGroupName = intent.getStringExtra("group");
				Intent intent1 = new Intent(context, ChatMainActivity.class);
				intent1.putExtra("isRoom", 1);
				intent1.putExtra("isOwner", 1);
				intent1.putExtra("room", mGroupName);
				mContext.startActivity(intent1);
				finish();

				new SendMsgHelper(NewAddPersonActivity.this)
				.sendOutSystemMessage(mGroupName, 1, 6, null);
			} else {
				hideProgressDialog();
				showToast(getString(R.string.create_group_failed));
			}
		}
	};
}
