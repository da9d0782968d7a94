/*
 * Downloads every room the given user belongs to and replaces the locally stored rooms and
 * room-member links with them, also writing each member's user record. Results are reported two
 * ways: through the onSuccess and onFaild hooks, which subclasses may override, and as handler
 * messages 2001 for success and 2002 for failure. The request is both run and handled on an io
 * thread, so both hooks are called off the main thread. destory cancels the request.
 */
package com.galritra.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.galritra.StringsApp;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.Room;
import com.galritra.entity.home.ResponseData;
import com.galritra.net.RestAPI;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class GetRoomlistTask{
	private String uid;
	private Context context;
	private Handler handler;

	/**
	 * 获取会话列表
	 * @param context
	 * @param handler
	 * @param uid  订阅用户ID
	 */
	public GetRoomlistTask(Context context, Handler handler, String uid) {
		this.uid = uid;
		// Database access uses the application object, not the context passed in.
		this.context = StringsApp.getInstance();
		this.handler = handler;
	}
	protected CompositeSubscription compositeSubscription = new CompositeSubscription();
	public void execute(){
		// Drops any earlier request from this task, so only the latest one writes to the database.
		compositeSubscription.clear();
		compositeSubscription.add(
				RestAPI.getInstance().galriTraService().getRoomDetail(uid,"getRoomFullByUid")
						.subscribeOn(Schedulers.io())
						.observeOn(Schedulers.io())
						.subscribe(new Action1<ResponseData<List<Room>>>() {
							@Override
							public void call(ResponseData<List<Room>> listResponseData) {
								Log.d("okh------------", "00000000000000001   " + new Date(System.currentTimeMillis()) +"  "+ System.currentTimeMillis());
								List<Room> roomList = listResponseData.data;
								SQLiteDatabase db = DBHelper.getInstance(context).getWritableDatabase();
								RoomUserTable roomUserTable = new RoomUserTable(db);
								UserTable userTable = new UserTable(db);
								List<Login> listuid = userTable.queryListLogin();
								Map<String, Login> map = new HashMap<String, Login>();
								for (Login login : listuid) {
									map.put(login.uid, login);
								}
								Log.d("okh------------", "00000000000000003   " + new Date(System.currentTimeMillis()) +"  "+ System.currentTimeMillis());
								RoomTable roomTable = new RoomTable(db);

								// An empty list leaves the stored rooms untouched but still counts
								// as success. A non-empty list wipes both room tables before
								// inserting, so rooms no longer returned disappear.
								if (roomList.size() > 0) {
									roomTable.delete();
									roomUserTable.delete();
									roomTable.insert(roomList);
									for (Room room : roomList) {
										for (Login login : room.userList) {
											roomUserTable.insert(room.roomName,login.uid, login.roomMarkName);
											if (map.containsKey(login.uid)) {
												// A known user keeps the group already stored for
												// them; a user not yet stored gets -999.
												userTable.insert(login, map.get(login.uid).groupId);
											} else {
												userTable.insert(login, -999);
											}
										}
									}
								}
								Log.d("okh------------", "00000000000000004   " + new Date(System.currentTimeMillis()) +"  "+ System.currentTimeMillis());
								onSuccess();
								if (handler != null) {
									handler.sendEmptyMessage(2001);
								}
							}
						},
								new Action1<Throwable>() {
									@Override
									public void call(Throwable throwable) {
										Log.d("okh------------", "00000000000000002");
										onFaild();
										if (handler != null) {
											handler.sendEmptyMessage(2002);
										}
									}
								})
		);
	}

	protected void onSuccess() {

	}

	protected void onFaild() {

	}

	/**
	 * After this the subscription is null, so execute must not be called again on this instance.
	 */
	public void destory(){
		if (compositeSubscription != null) {
			compositeSubscription.unsubscribe();
			compositeSubscription = null;
		}
	}
}
