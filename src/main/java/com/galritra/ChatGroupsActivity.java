/*
 * Lists the user's group chat rooms from the local database as sessions. A tap either opens that
 * room's chat or, when the screen was opened to forward a message, shows the forward dialog for
 * that room. Pulling down runs GetRoomlistTask, which is given the handler below. Message 2001 on
 * that handler reloads from the database and 2002 shows an error. Room-related broadcasts also
 * reload the list, and every reload ends by posting INIT_DATA_FINASH to rebind the adapter.
 */
package com.galritra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.galritra.action.GetRoomlistTask;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.ChatGroupAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.entity.MessageInfo;
import com.galritra.entity.Room;
import com.galritra.entity.Session;
import com.galritra.widget.ForWardDialog;

import java.util.ArrayList;
import java.util.List;

public class ChatGroupsActivity extends SwipeBackActivity{

	private Context mContext;
	private PullToRefreshListView listView;
	private ChatGroupAdapter adapter;
	private List<Room> rooms;
	private List<Session> sessions;
	private SQLiteDatabase db;
	private final static int INIT_DATA_FINASH = 68;
	private GetRoomlistTask getRoomlistTask;
	/**
	 * Set from the "forwardMsg" extra; when it is true, info holds the message to forward and taps
	 * open the dialog instead of the chat.
	 */
	private boolean isForwardMsg = false ;
	private ForWardDialog dialog;
	private MessageInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_chat_groups);
		setNavigationTitle(R.string.chat_group);
		setNavRightBtnImageRes(R.drawable.icon_msg2);
		setNavBackBtnVisibility(View.VISIBLE);
		setNavRightBtnVisibility(View.GONE);
		isForwardMsg = getIntent().getBooleanExtra("forwardMsg", false);
		if (isForwardMsg) {
			info = (MessageInfo)getIntent().getSerializableExtra("MessageInfo");
		}
		dialog = new ForWardDialog(this);
		db = DBHelper.getInstance(mContext).getReadableDatabase();
		listView = (PullToRefreshListView) findViewById(R.id.chat_group_listview);
		sessions = new ArrayList<Session>();
		adapter = new ChatGroupAdapter(mContext);
		// The adapter is bound to the empty session list first; initdata fills that same list
		// later.
		adapter.reflashData(sessions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isForwardMsg) {
					// position-1 is used as the index, so row 0 is treated as not being a room;
					// the same index is used for the adapter's room and user lists.
					dialog.show(info, adapter.getRooms().get(Integer.valueOf(position-1)),
							adapter.getUserlists().get(Integer.valueOf(position-1)));
				} else {
					Intent chatintent = new Intent(mContext,
							ChatMainActivity.class);
					// Passes the room name as the chat target, with isRoom set to 1 and the owner
					// flag.
					chatintent.putExtra("room", sessions.get(position-1).getFromId());
					chatintent.putExtra("isRoom", 1);
					chatintent.putExtra("isOwner", sessions.get(position-1).isOwner);
					mContext.startActivity(chatintent);
				}
			}
		});

		initdata();
		// The task gets the handler, so its results come back as the handler's 2001 and 2002
		// messages.
		getRoomlistTask = new GetRoomlistTask(this, handler,
				getLoginInfo().uid) {
		};
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull-to-refresh calls execute on the same task instance created in
				// onCreate.
				getRoomlistTask.execute();
			}
		});
		initReceiver();
	}
	
	private void initdata(){
		rooms = new ArrayList<Room>();
		RoomTable room_Table = new RoomTable(db);
		RoomUserTable roomUserTable = new RoomUserTable(db);
		rooms = room_Table.query();
		if (rooms == null) {
			rooms = new ArrayList<Room>();
		}
		// The loop runs from the end so that removing a room does not shift rooms it has not
		// reached yet.
		for (int i = rooms.size() -1; i >= 0; i--) {
			Room room = rooms.get(i);
			int roomusercount = roomUserTable.queryCount(room.roomName);
			// Rooms without members are deleted
			if (roomusercount < 1) {
				// A room with no members is removed from this list, and a delete broadcast is sent
				// for it with isSend set to false.
				Intent intent = new Intent("com.galritra.o2o.delete_galritra_muc_action");
				intent.putExtra("groupname", room.roomName);
				intent.putExtra("isOwner", 1);
				intent.putExtra("isSend", false);
				sendBroadcast(intent);
				rooms.remove(room);
			}
		}
		makeSession();
	}
	
	private void makeSession() {
		// Rebuilds the sessions in place, because the adapter and the click listener both use this
		// list object.
		sessions.clear();
		for (Room room : rooms) {
			Session s = new Session();
			s.setFromId(room.roomName);
			s.setIsRoom(1);
			s.setLoginId(getLoginInfo().uid);
			s.setUnreadNum(0);
			s.setSendTime(0L);
			s.isOwner = room.isOwner;
			sessions.add(s);
		}
		// Posts a message instead of refreshing the adapter directly, so a reload that starts in
		// the broadcast receiver still updates through the handler.
		handler.sendEmptyMessage(INIT_DATA_FINASH);
	}
	
	/**
	 * Created when the field is declared, so it already exists when onCreate calls initdata and
	 * makeSession.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case INIT_DATA_FINASH:
				adapter.reflashData(sessions);
				// Stops the refresh spinner only if a pull-to-refresh started this reload.
				if (listView.isRefreshing()) {
					listView.onRefreshComplete();
				}
				break;
			case 2001:
				initdata();
				break;
			case 2002:
				showToast(R.string.get_room_list_error);
				listView.onRefreshComplete();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onNavRightBtnClick() {
		Intent intent = new Intent(mContext, ChooseUserActivity.class);
		startActivity(intent);
	}
	
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every registered action triggers the same full reload from the database.
			initdata();
		}
	};
	private void initReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.galritra.o2o.galritra_refresh_alias_action");
		mIntentFilter.addAction("com.galritra.o2o.galritra_be_kicked_action");
		mIntentFilter.addAction("com.galritra.o2o.galritra_exit_action");
		mIntentFilter.addAction("com.galritra.o2o.galritra_room_be_deleted_action");
		mIntentFilter.addAction("com.galritra.o2o.galritra_invited_user_into_room_action");
		mIntentFilter.addAction("com.galritra.o2o.galritra_room_be_deleted_from_room_action");
		registerReceiver(mReceiver, mIntentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver registered in onCreate and shuts down the room-list task.
		unregisterReceiver(mReceiver);
		getRoomlistTask.destory();
	}
}
