/*
 * Lets the user pick a translator from a grouped list that is fetched in the background, then acts
 * on that choice in one of three modes set by intent extras. In product mode the translator is
 * added to an existing product room on the server. In create-room mode a broadcast asks for a
 * group chat with the other user and the translator. When the success broadcast arrives, the room
 * is renamed, messages are optionally copied, system messages are sent and the group chat opens.
 * Otherwise a given message is forwarded to the translator and a one-to-one chat opens. The
 * header, rows and child clicks all write the shared choosenTranslator, which the submit button
 * reads; roomname is written at submit and read by the receiver.
 */
package com.galritra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galritra.action.GetRoomProductTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.Translators;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.widget.CircleImageView;
import com.galritra.widget.MyExpanableListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseTranslatorActivity extends OChatBaseActivity {
	private LayoutInflater mInflater;
	PullToRefreshScrollView pullToRefreshListView;
	MyExpanableListView listView;
	private View header;
	private Login other_user;
	/**
	 * Read from the intent in initdata; it is only consulted when isProductChat is false.
	 */
	private boolean isCreatRoom;
	private boolean isProductChat;
	private View copy_msg_laout;
	/**
	 * Mirrors the copy checkbox; it is only read by the success branch of mReceiver.
	 */
	private Boolean iscopy = false;
	private String productRoomId;
	private MessageInfo msg;
	private CheckBox checkBox_copy;
	Translators translators;
	/**
	 * Null until the list first loads, then set to the recommended translator and replaced by any
	 * header, row or child click; submit does nothing while it is null.
	 */
	private Login choosenTranslator;
	private Context mcontext;
	private ChooseTranslatorAdatper adatper;
	SendMsgHelper sendMsgHelper;
	/**
	 * Set when the create-room request is sent, and read later by the success receiver and by
	 * Task, so both must run after that submit.
	 */
	private String roomname;
	private View submitBtn;
	/**
	 * Handles the outcome of the group-chat creation request sent from the submit button; the
	 * action strings must match those added in initRegister.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.galritra.o2o.galritra_create_muc_success_action")) {
				// The rename runs on a background thread while the steps below continue on the
				// main thread.
				Task task = new Task();
				task.execute();
				// When copying was chosen, copyMsg is called with other_user's uid and the new
				// room name, and a subtype 1 system message naming that uid is sent to the room.
				if (iscopy) {
					SQLiteDatabase db = DBHelper.getInstance(StringsApp.getInstance()).getWritableDatabase();
					MessageTable messageTable = new MessageTable(db);
					messageTable.copyMsg(other_user.uid, roomname);
					JSONObject data = new JSONObject();
					try {
						data.put("subtype", 1);
						data.put("toid", other_user.uid);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendMsgHelper.sendOutSystemMessage(data.toString(), roomname, 1);

				}
				// Subtype 2 announces the current user's name and the translator's name to the
				// room; product mode sends the same message.
				JSONObject data = new JSONObject();
				try {
					data.put("subtype", 2);
					data.put("uname", GalriTraCommon.getLoginResult(mcontext).userName);
					data.put("tname", choosenTranslator.userName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMsgHelper.sendOutSystemMessage(data.toString(), roomname, 1);
				// isRoom and isOwner are both 1 because this user has just created the group.
				Intent MainActivity = new Intent(ChooseTranslatorActivity.this, ChatMainActivity.class);
				MainActivity.putExtra("room", roomname);
				MainActivity.putExtra("isRoom", 1);
				MainActivity.putExtra("isOwner", 1);
				startActivity(MainActivity);
				hideProgressDialog();
				finish();
			} else if (intent.getAction().equals("com.galritra.o2o.galritra_action_create_failed")) {
				hideProgressDialog();
				showToast(getString(R.string.create_group_failed));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_translator);
		mcontext = this;
		setNavigationTitle(R.string.invite_translator);
		sendMsgHelper = new SendMsgHelper(StringsApp.getInstance());
		// The receiver is registered before the data load, so a broadcast cannot arrive unhandled
		// while the screen is open.
		initRegister();
		// initViwes must run before initdata, because initdata uses copy_msg_laout and
		// checkBox_copy, which are created in initViwes.
		initViwes();
		initdata();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in initRegister.
		unregisterReceiver(mReceiver);// 解除注册
		super.onDestroy();
	}

	private void initRegister() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.galritra.o2o.galritra_create_muc_success_action");
		intentFilter.addAction("com.galritra.o2o.galritra_action_create_failed");
		registerReceiver(mReceiver, intentFilter);

	}

	/**
	 * Also runs on every pull-to-refresh, so the mode is read again, the checkbox listener is
	 * attached again and a new fetch starts.
	 */
	private void initdata() {
		isCreatRoom = getIntent().getBooleanExtra("isCreatRoom", false);
		isProductChat = getIntent().getBooleanExtra("isProductChat", false);
		// Product mode takes priority if both flags are true.
		if (isProductChat) {// 产品状态下加入翻译
			productRoomId = getIntent().getStringExtra("RoomId");
			copy_msg_laout.setVisibility(View.VISIBLE);
			checkBox_copy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					iscopy = checkBox_copy.isChecked();
				}
			});
			// The listener only fires on later changes, so the current checkbox state is copied
			// once here.
			iscopy = checkBox_copy.isChecked();
		} else if (isCreatRoom) {
			other_user = (Login) getIntent().getSerializableExtra("Login");
			copy_msg_laout.setVisibility(View.VISIBLE);
			checkBox_copy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					iscopy = checkBox_copy.isChecked();
				}
			});
			iscopy = checkBox_copy.isChecked();
		} else {
			// The message may be absent; submit then only opens the chat with the translator.
			msg = (MessageInfo) getIntent().getSerializableExtra("MessageInfo");
			copy_msg_laout.setVisibility(View.GONE);
		}
		// A failed fetch leaves translators unchanged, so after an earlier success a failed
		// refresh redraws the old list instead of showing the toast.
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					translators = GalriTraCommon.getGalriTraInfo().getTranslationList();
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object o) {
				if (translators != null && translators.map != null) {
					updataViwes();
				} else {
					// The refresh spinner must be stopped here too, or it keeps spinning after a
					// failed load.
					if (pullToRefreshListView.isRefreshing()) {
						pullToRefreshListView.onRefreshComplete();
					}
					showToast(getString(R.string.operate_failed));
				}
			};

		}.execute();

	}

	private void initViwes() {
		pullToRefreshListView = (PullToRefreshScrollView) findViewById(R.id.activity_choose_tranlator_pulltorefresh);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				initdata();
				pullToRefreshListView.setRefreshing();
			}
		});
		listView = (MyExpanableListView) findViewById(R.id.activity_choose_tranlator_listView);
		// Image loading continues during normal scrolling but pauses during flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));
		listView.setDivider(null);
		listView.setCacheColorHint(0);
		listView.setChildDivider(getResources().getDrawable((R.drawable.alp_bg)));
		listView.setGroupIndicator(null);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header holds the recommended translator and the copy option; it is added before
		// setAdapter, which older Android versions require.
		header = mInflater.inflate(R.layout.activity_choose_translator_header, null);
		copy_msg_laout = header.findViewById(R.id.copy_msg_layout);
		checkBox_copy = (CheckBox) header.findViewById(R.id.copy_msg_checkbox);
		adatper = new ChooseTranslatorAdatper();
		if (null != header) {
			listView.addHeaderView(header);
		}

		listView.setAdapter(adatper);

	}

	/**
	 * Fills the header with the recommended translator, makes that translator the default choice
	 * and wires submit. It then expands every group and ends any refresh.
	 */
	private void updataViwes() {
		if (header != null) {
			CircleImageView image_header = (CircleImageView) header.findViewById(R.id.activity_choose_tranlator_header_img);
			image_header.setRemoteImageURL(translators.recomtran.userFace);
			TextView textView = (TextView) header.findViewById(R.id.activity_choose_tranlator_header_text_1);
			View view = findViewById(R.id.activity_choose_tranlator_header_layout);
			view.setOnClickListener(new translateOnClickListener(translators.recomtran, view, true));
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.requestFocusFromTouch();
			if (!StringHelper.isNullOrEmpty(translators.recomtran.userRealName)) {
				textView.setText(translators.recomtran.userRealName);
			}
		}
		// Without this default, pressing submit before any click would do nothing.
		choosenTranslator = translators.recomtran;
		submitBtn = findViewById(R.id.choose_translator_submit_btn);
		submitBtn.setOnClickListener(new translateOnClickListenerSubmit(choosenTranslator));
		adatper.notifyDataSetChanged();
		// All groups are expanded so every translator is visible without tapping group headers.
		for (int i = 0; i < adatper.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
		if (pullToRefreshListView.isRefreshing()) {
			pullToRefreshListView.onRefreshComplete();
		}
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group position picks a key from groupIds and the child position indexes the
				// list stored under that key; for example, group 1, child 2 gives element 2 of
				// map.get(groupIds.get(1)).
				Login tran = translators.map.get(translators.groupIds.get(groupPosition)).get(childPosition);
				choosenTranslator = tran;
				Log.e("choosenTranslator1", tran.userName);
				v.setFocusable(true);
				v.setFocusableInTouchMode(true);
				v.requestFocus();
				v.requestFocusFromTouch();
				// Returning false lets the list's default child-click handling continue.
				return false;
			}
		});

	}

	/**
	 * Reads the choosenTranslator field at click time rather than a captured value, so the latest
	 * selection is the one used.
	 */
	private class translateOnClickListenerSubmit implements View.OnClickListener {
		Login login = choosenTranslator;

		translateOnClickListenerSubmit(Login l) {

		}

		@Override
		public void onClick(View v) {
			if (choosenTranslator != null) {
				if (isProductChat) {
					AddTranlatorToProduct task = new AddTranlatorToProduct(choosenTranslator);
					task.execute();
				} else if (isCreatRoom) {
					Intent intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
					// The room name is the current time in milliseconds as a decimal string, kept
					// in the field so the receiver can use it.
					roomname = String.valueOf(System.currentTimeMillis());
					intent.putExtra("groupname", roomname);
					List<Login> userlist = new ArrayList<Login>();
					userlist.add(other_user);
					userlist.add(choosenTranslator);
					intent.putExtra("userlist", (Serializable) userlist);
					// The reply comes back as a success or failure broadcast handled by mReceiver.
					sendBroadcast(intent);
				} else {
					if (msg != null) {
						// The message is forwarded directly to the translator, followed by a
						// subtype 3 system message carrying the message's lan value.
						sendMsgHelper.forwardMsg(msg, choosenTranslator.uid, 0);
						JSONObject data = new JSONObject();
						try {
							data.put("subtype", 3);
							data.put("flan", msg.lan);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						sendMsgHelper.sendOutSystemMessage(data.toString(), choosenTranslator.uid, 0);
					}
					Intent activi_inti = new Intent(ChooseTranslatorActivity.this, ChatMainActivity.class);
					activi_inti.putExtra("data", choosenTranslator);
					startActivity(activi_inti);
					finish();
				}
			}
		}

	}

	/**
	 * Makes the given translator the current choice and moves focus to the given view.
	 */
	private class translateOnClickListener implements View.OnClickListener {
		Login login;
		View view;
		Boolean ishead;

		translateOnClickListener(Login l, View v, Boolean b) {
			login = l;
			view = v;
			ishead = b;
		}

		@Override
		public void onClick(View v) {
			choosenTranslator = login;
			Log.e("choosenTranslator", login.userName);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
			view.requestFocusFromTouch();

		}
	}

	/**
	 * Renames the new room to the translation label followed by both user names, for example
	 * "(label)u1,u2" for current user u1 and other user u2, then refreshes its product data.
	 */
	class Task extends AsyncTask<Object, Object, LoginResult> {
		String roomChangName;

		@Override
		protected LoginResult doInBackground(Object... params) {
			roomChangName = "(" + mcontext.getString(R.string.translation) + ")" + GalriTraCommon.getLoginResult(mcontext).userName + "," + other_user.userName;
			LoginResult state = null;
			try {
				// A thrown GalriTraException leaves state null, which onPostExecute reports as a
				// generic failure.
				state = GalriTraCommon.getGalriTraInfo().updateRoomInfo(roomname, roomChangName);
			} catch (GalriTraException e) {
				e.printStackTrace();
			}
			return state;
		}

		@Override
		protected void onPreExecute() {
			showProgressDialog("...");
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			hideProgressDialog();
			if (result != null) {
				// Code 0 means the rename succeeded; only then is GetRoomProductTask started for
				// the same room.
				if (result.mState.code == 0) {
					GetRoomProductTask getRoomProductTask = new GetRoomProductTask(mcontext, roomname);
					getRoomProductTask.execute();
				} else {
					showToast(result.mState.errorMsg);
				}
			} else {
				showToast(getString(R.string.operate_failed));
			}

		}

	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	/**
	 * Reads translators directly: each group is one key of groupIds, and its children are the
	 * Login list stored under that key in map.
	 */
	private class ChooseTranslatorAdatper extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			// Zero groups until data loads, so the list is empty before the fetch finishes.
			if (translators != null && translators.groupIds != null) {
				return translators.groupIds.size();
			}
			return 0;
		}

		/**
		 * Maps a Login to the row view inflated for it; an entry is added only when a new view is
		 * inflated, not when a view is reused.
		 */
		Map<Login, View> map = new HashMap<Login, View>();

		@Override
		public int getChildrenCount(int groupPosition) {
			// This is only called for positions below getGroupCount, which already checked that
			// groupIds is not null.
			if (translators != null && translators.groupIds.get(groupPosition) != null && translators.map.get(translators.groupIds.get(groupPosition)) != null) {
				return translators.map.get(translators.groupIds.get(groupPosition)).size();
			}
			return 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// The ids are the plain positions, which is why hasStableIds returns false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_choose_translator_group_item, null);
			}
			// A new holder is built on each call rather than stored on the view, so every bind
			// repeats the findViewById lookups.
			GroupViewholder holder = new GroupViewholder(convertView);
			holder.text_group_name.setText(translators.groupnames.get(translators.groupIds.get(groupPosition)));
			int num = translators.map.get(translators.groupIds.get(groupPosition)).size();
			// The same count appears on both sides; a group of 5 translators shows "5/5".
			holder.text_num.setText(num + "/" + num);
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			// Uses the same two-step lookup as onChildClick.
			final Login login = translators.map.get(translators.groupIds.get(groupPosition)).get(childPosition);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.activity_choose_translator_item, null);
				map.put(login, convertView);
			}
			ChildViewholder holder = new ChildViewholder(convertView);
			holder.img_head.setRemoteImageURL(login.userFace);
			// Falls back to the user name when no real name is set.
			if (StringHelper.isNullOrEmpty(login.userRealName)) {
				holder.text_name.setText(login.userName);
			} else {
				holder.text_name.setText(login.userRealName);
			}
			holder.text_sign.setText(login.userSign);
			// Each bind attaches a fresh listener holding this row's Login, so a reused view
			// always selects the translator it currently shows.
			convertView.setOnClickListener(new translateOnClickListener(login, holder.layout, false));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	public class GroupViewholder {
		private CheckBox checkBox;
		public TextView text_group_name;
		public TextView text_num;

		GroupViewholder(View view) {
			text_group_name = (TextView) view.findViewById(R.id.activity_choose_tranlator_group_name);
			text_num = (TextView) view.findViewById(R.id.activity_choose_tranlator_group_count);
			checkBox = (CheckBox) view.findViewById(R.id.checkbox_show);
		}
	}

	public class ChildViewholder {
		public TextView text_name;
		public TextView text_sign;
		public CircleImageView img_head;
		public View layout;

		ChildViewholder(View view) {
			text_name = (TextView) view.findViewById(R.id.activity_choose_tranlator_child_text_1);
			text_sign = (TextView) view.findViewById(R.id.activity_choose_tranlator_child_text_2);
			img_head = (CircleImageView) view.findViewById(R.id.activity_choose_tranlator_child_head);
			layout = view.findViewById(R.id.activity_choose_tranlator_child_layout);

		}
	}

	/**
	 * Adds the chosen translator to the product room on the server. On success it returns the
	 * Login to the caller, reloads the room's product data, announces the translator and closes.
	 */
	private class AddTranlatorToProduct extends AsyncTask<Object, Object, GalriTraState> {
		Login login;

		AddTranlatorToProduct(Login l) {
			login = l;
		}

		@Override
		protected GalriTraState doInBackground(Object... params) {
			GalriTraState state = null;
			try {
				// The translator's uid is sent with the fixed role argument "3".
				state = GalriTraCommon.getGalriTraInfo().InsertRoomUserForProduct(productRoomId, login.uid, "3");
			} catch (GalriTraException e) {
				e.printStackTrace();
			}
			return state;
		}

		@Override
		protected void onPostExecute(GalriTraState galriTraState) {

			// A null state means the server call threw, while a non-zero code carries the server's
			// own error message.
			if (galriTraState == null) {
				showToast(getString(R.string.operate_failed));
			} else if (galriTraState.code != 0) {
				showToast(galriTraState.errorMsg);
			} else {
				Intent intent = new Intent();
				intent.putExtra("user", login);
				// The caller receives RESULT_OK with the chosen Login under the "user" extra once
				// this activity finishes.
				setResult(RESULT_OK, intent);
				GetRoomProductTask task = new GetRoomProductTask(ChooseTranslatorActivity.this, productRoomId);
				task.execute();
				JSONObject data = new JSONObject();
				try {
					data.put("subtype", 2);
					data.put("uname", GalriTraCommon.getLoginResult(mcontext).userName);
					data.put("tname", choosenTranslator.userName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				sendMsgHelper.sendOutSystemMessage(data.toString(), productRoomId, 1);
				finish();
			}

			super.onPostExecute(galriTraState);
		}
	}

}
