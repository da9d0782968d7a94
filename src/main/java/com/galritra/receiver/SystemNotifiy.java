/*
 * Turns each incoming system notice into local database changes, broadcasts and, for many types, a
 * status-bar notification. notifiy switches on the numeric type to update friend, room, session
 * and message tables, to pick a display text, or to return early after a broadcast or a background
 * task. The shared tail then records the sender, stores the notice in NotifyTable, chooses the
 * screen to open and posts a notification under one fixed id. downRoomUser, initSession and
 * initFriendSession are helpers that the switch and the tail call. The isAreadyFriend field
 * carries the result of the sender check into the later friend-request filter within one call.
 */
package com.galritra.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galritra.NewFriendActivity;
import com.galritra.NotificationActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.GetRoomProductTask;
import com.galritra.action.GetRoomlistTask;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.MatchInfoActivity;
import com.galritra.activity.WelcomeActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.MessageTable;
import com.galritra.db.NotifyTable;
import com.galritra.db.RoomTable;
import com.galritra.db.RoomUserTable;
import com.galritra.db.SessionTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.NewsType;
import com.galritra.entity.NotifiyVo;
import com.galritra.entity.RoomUsrList;
import com.galritra.entity.SNSMessage;
import com.galritra.entity.Session;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.service.SnsService;
import com.galritra.util.ChatHelper;
import com.galritra.util.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 系统消息通知
 *
 */
public class SystemNotifiy extends AbstractNotifiy {
	/**
	 * Every notification posted here uses this one id, so a new one replaces whatever this class
	 * showed before instead of stacking.
	 */
	public final static int NOTION_ID = 10023;
	/**
	 * Broadcast action sent after a type 102 review result; its "checkstatus" extra carries the
	 * value read from the content.
	 */
	public final static String TO_UPDATE_LOGIN = "loginInfo";
	/**
	 * Broadcast action sent for a type 7 notice once the notification step has run.
	 */
	public final static String TO_USER = "userInfo";
	private Context mContext;
	
	/**
	 * Reset to false at the start of every call. It is set true when the sender is already stored
	 * outside group -999, or has a pending request in NotifyTable, and is then used to drop
	 * repeated type 2 requests.
	 */
	private boolean isAreadyFriend =false;

	/**
	 * Keeps the service as the context for database, string and broadcast calls; the superclass
	 * also receives it, and getService() later supplies it to PendingIntent and the room join.
	 */
	public SystemNotifiy(SnsService context) {
		super(context);
		mContext = context;
	}

	/**
	 * Only NotifiyVo messages are handled; anything else passes through with no effect. Steps run
	 * on the caller's thread except the blocks explicitly started as threads or tasks.
	 */
	@Override
	public void notifiy(SNSMessage message) {
		Log.e("通知消息 :", "  "+message.toString());

		// Clearing the flag here keeps a result from an earlier message from hiding this one.
		isAreadyFriend =false;
		// 是通知消息
		if (message instanceof NotifiyVo) {
			NotifiyVo notifiyVo = (NotifiyVo) message;
			// All table helpers share this one writable handle, so every change below goes to the
			// same database.
			SQLiteDatabase wDB = DBHelper.getInstance(mContext)
					.getWritableDatabase();
			NotifyTable notifyTable = new NotifyTable(wDB);
			UserTable table = new UserTable(wDB);
			RoomTable roomTable = new RoomTable(wDB);
			RoomUserTable roomUserTable = new RoomUserTable(wDB);
			SessionTable sessionTable = new SessionTable(wDB);
			MessageTable messageTable = new MessageTable(wDB);
			// Stays empty for types that should produce no stored notice and no notification; both
			// the insert and the notify steps below require non-empty text.
			String msg = "";
			// Cases that return skip the whole tail; cases that break go on to sender handling,
			// storing and notifying.
			switch (notifiyVo.getType()) {
			case 1:
				msg = mContext.getString(R.string.system_info);
				break;
			case 2:
				msg = mContext.getString(R.string.apply_friend);
				break;
			case 3:
				msg = mContext.getString(R.string.view_user_info);
				break;
			case 4:
				break;
			case 5:
				msg = mContext.getString(R.string.apply_view_user_info);
				break;
			case 6:
				// Group -999 is the value the sender check below treats as not a friend, so a
				// later request from this user is not filtered as a duplicate. Type 6 is still
				// stored but is kept out of the direct notify call at the end.
				Login aUser = notifiyVo.getUser();
				aUser.isFriend = 0;
				aUser.groupId = -999;
				table.update(aUser);
				// Sent sticky, so a receiver registered after this call still receives the
				// refresh.
				mContext.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));
				msg = mContext.getString(R.string.deleted_by_friend);
				break;
			case 7:
				// Group 0 takes the user out of the -999 state, so a later type 2 from them counts
				// as coming from a friend and is dropped.
				Login user = notifiyVo.getUser();
				user.isFriend = 1;
				user.groupId = 0;
				table.update(user);
				// A chat session with the new friend is created before the refresh broadcast goes
				// out.
				ChatHelper.CreatSession(user.uid, 0);
				mContext.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));
				msg = mContext.getString(R.string.add_friend_success);
				break;
			case 8:// 拒绝我的好友申请
				msg = mContext.getString(R.string.refused_friend_success);
				break;
			case 20:
				// Local cleanup happens only if a session exists for the room; the room list task
				// below is started either way.
				if (sessionTable.query(notifiyVo.roomID) != null) {
					// When the removed member is this account, all local data for the room is
					// deleted; otherwise only that member's row goes.
					if (notifiyVo.getUser().uid
							.equals(GalriTraCommon.getUid(mContext))) {// 删除的是自己(房间主动解散)
						roomUserTable.delete(notifiyVo.roomID);
						roomTable.delete(notifiyVo.roomID);
						messageTable.delete(notifiyVo.roomID, 1);
						sessionTable.delete(notifiyVo.roomID);
						Intent intent = new Intent("com.galritra.o2o.galritra_room_be_deleted_action");
						intent.putExtra("roomID", notifiyVo.roomID);
						mContext.sendBroadcast(intent);
					}
					else {
						roomUserTable.delete(notifiyVo.roomID, notifiyVo
								.getUser().uid);
						mContext.sendBroadcast(new Intent(
								"com.galritra.o2o.galritra_be_kicked_action"));
					}
				}
				// Returning skips the stored notice and the notification for this room removal.
				GetRoomlistTask task = new	GetRoomlistTask(StringsApp.getInstance(), null, GalriTraCommon.getUid(StringsApp.getInstance()));
				task.execute();
				return;
			case 21:
				if(sessionTable.query(notifiyVo.roomID)!=null){
					roomUserTable.delete(notifiyVo.roomID);
					roomTable.delete(notifiyVo.roomID);
					messageTable.delete(notifiyVo.roomID, 1);
					sessionTable.delete(notifiyVo.roomID);
					Log.e("notifyMessage", notifiyVo.getUserId() + "   ,  "
						+  GalriTraCommon.getUid(mContext));
					// The broadcast depends on whether the notice names this account: its own
					// removal gets the room-deleted action, anyone else's gets the
					// removed-from-room action; both carry roomID.
					if (notifiyVo.getUserId().equals(GalriTraCommon.getUid(mContext))) {
						Intent intent = new Intent(
								"com.galritra.o2o.galritra_room_be_deleted_action");
						intent.putExtra("roomID", notifiyVo.roomID);
						mContext.sendBroadcast(intent);
					} else {
						Intent intent = new Intent(
								"com.galritra.o2o.galritra_room_be_deleted_from_room_action");
						intent.putExtra("roomID", notifiyVo.roomID);
						mContext.sendBroadcast(intent);
					}
				}
				GetRoomlistTask task1 = new	GetRoomlistTask(StringsApp.getInstance(), null, GalriTraCommon.getUid(StringsApp.getInstance()));
				task1.execute();

				return;
			case 22: {
				// The query result is not used; downRoomUser runs whether or not a session exists.
				sessionTable.query(notifiyVo.roomID);
				// This reloads members and products in the background, joins the room when this user
				// is among the members, and shows no notification.
				downRoomUser(notifiyVo.roomID);
				GetRoomProductTask getRoomProductTask = new GetRoomProductTask(StringsApp.getInstance(),notifiyVo.roomID);
				getRoomProductTask.execute();
				return;
			}
			case 23:
				// Only a member row is removed; the room, its messages and the session stay.
				if(sessionTable.query(notifiyVo.roomID)!=null){
				roomUserTable.delete(notifiyVo.roomID, notifiyVo
						.getUser().uid);
				mContext.sendBroadcast(new Intent(
						"com.galritra.o2o.galritra_exit_action"));
				}
				return;
			case 24:
				// Unlike type 21, this case keeps going after the cleanup, so the removal text is
				// stored and shown.
				if(sessionTable.query(notifiyVo.roomID)!=null){
					roomUserTable.delete(notifiyVo.roomID);
					roomTable.delete(notifiyVo.roomID);
					messageTable.delete(notifiyVo.roomID, 1);
					sessionTable.delete(notifiyVo.roomID);
					Intent intent =new Intent("com.galritra.o2o.galritra_room_be_deleted_from_room_action");
					intent.putExtra("roomID", notifiyVo.roomID);
					mContext.sendBroadcast(intent);
				}
				msg = mContext.getString(R.string.delete_from_room);
				break;
			case 25: {
				GetRoomProductTask getRoomProductTask = new GetRoomProductTask(StringsApp.getInstance(),notifiyVo.roomID);
				getRoomProductTask.execute();
				return;
			}
			case 43:
				msg = mContext.getString(R.string.SystemNotifiy_tiyan_finish);
				break;
			case 44:
				msg = mContext.getString(R.string.new_finish_tiyan_see);
				break;
			case 51:
				msg = mContext.getString(R.string.banben_update);
				break;
			case 53:
				// Saves the content as a chat text message from the sender to this account; msg
				// stays empty, so no notice is stored and no notification appears.
				ChatHelper.CreatSession(notifiyVo.getUser().uid, 0);
				SendMsgHelper sendMsgHelper = new SendMsgHelper(StringsApp.getInstance());
				sendMsgHelper.saveTextMsg(notifiyVo.getContent(), notifiyVo.getUser().uid,
						GalriTraCommon.getUid(StringsApp.getInstance()), 0);
				break;
			case 55:
				// Content holds two texts separated by a comma, the first used for "zh" and the
				// second for other languages; for example "A,B" under "en" shows B. With fewer
				// than two parts msg stays empty and nothing is shown.
				String order[] = notifiyVo.getContent().split(",");
				if(order.length>1){
					if(GalriTraCommon.getLanguage().equals("zh"))
						msg = String.format(mContext.getString(R.string.faild_shangquan), order[0]);
					else msg = String.format(mContext.getString(R.string.faild_shangquan), order[1]);
				}
				break;
			case 56:// 重新登录刷新用户信息
				// The background re-login uses the stored user name and password. On a success
				// state with code 0 it attaches the category list, keeps the stored password and
				// saves the new login and its ids. Failures are only printed, while the content is
				// used right away as the text.
				new AsyncTask<Object,Object,Object>(){

					@Override
					protected Object doInBackground(Object... params) {
						try {
							Login login = GalriTraCommon.getLoginResult(StringsApp.getInstance());
							LoginResult result = GalriTraCommon.getGalriTraInfo()
									.getLogin(login.userName, login.password);
							if (result != null && result.mState != null
									&& result.mState.code == 0
									&& result.mLogin != null) {
								result.mLogin.CategoryList = GalriTraCommon
										.getGalriTraInfo().getMysCat(
												result.mLogin.userID);
								result.mLogin.password = login.password;
								GalriTraCommon.saveLoginResult(mContext,
										result.mLogin);
								GalriTraCommon.setUid(result.mLogin.uid);
								GalriTraCommon.setUserId(result.mLogin.userID);
							}
						}catch(Exception e){
							e.printStackTrace();
						}
						return null;
					}
				}.execute();
				msg = notifiyVo.getContent();
				break;
			case 71:
				msg  = mContext.getString(R.string.head_line);
				break;
			case 72:
				msg  = mContext.getString(R.string.dynamic);
				break;
			case 73:
				if ("0".equals(notifiyVo.getContent())) {
					msg = mContext.getString(R.string.dynamic_suss);
				} else {
					msg = mContext.getString(R.string.dynamic_faild);
				}
				break;
            case 76:
                msg = notifiyVo.getContent();
			    break;
			case 81:
				if (notifiyVo.productInfo.get(0) != null)
					msg = notifiyVo.productInfo.get(1);
				break;
			case 82:
				if (notifiyVo.productInfo.get(0) != null)
				msg = notifiyVo.productInfo.get(0);
				break;
			case 101:
				try {
					// Content is JSON with an integer "status"; values other than 1 and 2, or
					// unparsable JSON, leave msg empty.
					JSONObject jsonobject = new JSONObject(notifiyVo.getContent());
					int status = jsonobject.getInt("status");
					if (status == 1) {
						msg = mContext.getString(R.string.advie_doing);
					} else if (status == 2) {
						msg = mContext.getString(R.string.adviec_done);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 102:
				try {
					JSONObject jsonobject = new JSONObject(notifiyVo.getContent());
					int checkstatus = jsonobject.getInt("checkstatus");
					// An approved review marks the stored login with approvestatus 2 and refreshes
					// the settings tab, then returns after the broadcast below, so approval shows
					// no notification. A result of 2 continues and is shown.
					if (checkstatus == 1) {
						msg = mContext.getString(R.string.renzheng_su_short);
						Login login = GalriTraCommon.getLoginResult(mContext);
						login.approvestatus = 2;
						GalriTraCommon.saveLoginResult(mContext, login);
						StringsApp.getInstance().updateSettingTab();
					} else if (checkstatus == 2) {
						msg = mContext.getString(R.string.renzheng_faild_short);
					}
					Intent loginUpdateIntent = new Intent(TO_UPDATE_LOGIN);
					loginUpdateIntent.putExtra("checkstatus", checkstatus);
					mContext.sendBroadcast(loginUpdateIntent);
					if (checkstatus == 1) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 103: {
				// Both count broadcasts pass the raw content under "count" and return, so no
				// notice is stored or shown.
				Intent intent = new Intent("traNEW_TRENDS_safdsacxfvxAGE");
				intent.putExtra("count", notifiyVo.getContent());
				mContext.sendBroadcast(intent);
				return;
			}
			case 104: {
				Intent intent = new Intent("traNEW_TRdsfNEW_MEdf_TRdsffENDSxAGE");
				intent.putExtra("count", notifiyVo.getContent());
				mContext.sendBroadcast(intent);
				return;
			}
			case 110:
				try {
					// For "zh" the "cn" key is read; otherwise the key named by the current
					// language is used when present, else "en". A missing key throws and leaves
					// msg empty.
					JSONObject jsonobject = new JSONObject(notifiyVo.getContent());
					if ("zh".equals(GalriTraCommon.getLanguage())) {
						msg = jsonobject.getString("cn");
					} else if (!jsonobject.isNull(GalriTraCommon.getLanguage())) {
						msg = jsonobject.getString(GalriTraCommon.getLanguage().toLowerCase());
					} else {
						msg = jsonobject.getString("en");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 112:
				msg = mContext.getString(R.string.notify_mathc);
				break;
			case 113:
				msg = mContext.getString(R.string.new_match);
				// Records a true flag under the logged-in user's id with the content as key; type
				// 113 is kept out of NotifyTable below but still leads to the match screen.
				GalritraCenter.getInstance().sharedHelper.putMultiBoolean(GalriTraCommon
						.getLoginResult(mContext).userID,
						notifiyVo.getContent(),true);
				Intent aliasRefreshIntent = new Intent();
				aliasRefreshIntent.setAction("com.galritra.o2o.galritra_refresh_alias_action");
				mContext.sendBroadcast(aliasRefreshIntent);
				break;
			case 121:
				mContext.sendBroadcast(new Intent("transrefresh_forbidcxzcONxzcANGUAGE"));
			    break;
			default:
				msg = "";
				break;
			}

			// Any notice with a sender id stores an unknown sender in UserTable with group -999; a
			// stored sender in any other group counts as already a friend.
			if(!notifiyVo.getUserId().equals("")){
				Login storedUser = table.query(notifiyVo.getUser().uid);
				if (storedUser == null) {
					// 插入一个新成员
					table.insert(notifiyVo.getUser(), -999);
				}
				else if(storedUser.groupId !=-999){
					isAreadyFriend = true;
				}
				// A new request from a non-friend first removes earlier matching rows, so the
				// insert below leaves only the latest one.
				if(notifiyVo.getType() == 2 && !isAreadyFriend ){
					notifyTable.deleteSame(notifiyVo);
				}
			}
			// Types 91 and 93 skip all of this and go to the sticky broadcast at the end, which
			// carries the whole notice.
			if(notifiyVo.getType() != 91
					&& notifiyVo.getType() != 93){
				if(notifiyVo.getType() == 92){//用户接受了自己发出的申请
					Intent intent = new Intent("translator_accept_quest");
					intent.putExtra("translator_accept_quest", notifiyVo);
					mContext.sendBroadcast(intent);
				}
				else if(notifiyVo.getType() == 94){//用户拒绝了自己发出的申请
					Intent intent = new Intent("translator_reject_quest");
					intent.putExtra("translator_reject_quest", notifiyVo);
					mContext.sendBroadcast(intent);
				}
				else if (notifiyVo.getType() == 95){
					// Makes sure a room session exists with translation cleared, then opens the
					// chat screen for the room named by the content. The start comes from the
					// application context, which is why FLAG_ACTIVITY_NEW_TASK is added.
					initSession(notifiyVo.getContent());
					Intent chatIntent =new Intent(StringsApp.getInstance(),ChatMainActivity.class);
					chatIntent.putExtra("room",notifiyVo.getContent());
					chatIntent.putExtra("isRoom", 1);
					chatIntent.putExtra("isOwner", 0);
					chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					StringsApp.getInstance().startActivity(chatIntent);
				}
				else if (notifiyVo.getType() == 96){
					initSession(notifiyVo.getContent());
					// Type 96 also prepares the room session but, instead of opening the chat,
					// starts GetRoomProductTask with this account's uid and a true flag.
					GetRoomProductTask roomProductTask = new GetRoomProductTask(StringsApp.getInstance(),notifiyVo.getContent(), GalriTraCommon.getUid(StringsApp.getInstance()), true);
					roomProductTask.execute();
				}
				else if (notifiyVo.getType() != 71
						|| notifiyVo.getLan().equals(GalriTraCommon.getLanguage())){
			Log.e("isAreadyFriend1"," "+isAreadyFriend);
			try {
				// A type 2 sender who already has a request in NotifyTable with processed value 0
				// or 4 is treated like a friend, so the same request is not stored or shown twice.
				if(notifiyVo.getType() == 2 ){
					List<NotifiyVo> users = notifyTable.queryFriendNotify();
					for (NotifiyVo vo : users) {
						if (vo.getUserId().equals(notifiyVo.getUserId()) && (vo.getProcessed() == 0 || vo.getProcessed() == 4))
							isAreadyFriend = true;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Log.e("isAreadyFriend"," "+isAreadyFriend);
			// 申请添加好友，如果是已经添加的好友不显示也不入库
			if(!isAreadyFriend || notifiyVo.getType() != 2) {
				// These types and empty texts are not stored at this point; types 71 and 72 are
				// stored later, after their details are fetched.
				if(notifiyVo.getType() != 51
					&& notifiyVo.getType() != 71
					&& notifiyVo.getType() != 53
					&& notifiyVo.getType() != 94
					&& !StringHelper.isNullOrEmpty(msg)
					&& notifiyVo.getType() != 72
					&& notifiyVo.getType() != 113
                    && notifiyVo.getType() != 112) {
					notifyTable.insert(notifiyVo);
					if (notifiyVo.getType() == 2) {
						// Each stored friend request raises the unread count of the shared friend
						// session.
						initFriendSession();
					}
					Intent updateintent = new Intent(
							"com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
					mContext.sendBroadcast(updateintent);
				}
				try {
					ActivityManager am = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					// If the top activity of the running task is the package's NotifyActivity, no
					// notification is posted; if the lookup throws, posting goes on.
					ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
					if (cn.getClassName().equals(
							cn.getPackageName() + ".NotifyActivity")) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			
				Intent intent = new Intent();
				// The first comparison is between two equal literals, so only the type list
				// decides. The listed types get their own targets below, and any other type opens
				// NotificationActivity with the content as "newsid".
				if ("com.galritra.o2o".equals("com.galritra.o2o")
						&& notifiyVo.getType() != 41
						&& notifiyVo.getType() != 51
						&& notifiyVo.getType() != 81
						&& notifiyVo.getType() != 82
						&& notifiyVo.getType() != 53
						&& notifiyVo.getType() != 44
						&& notifiyVo.getType() != 110
						&& notifiyVo.getType() != 113
						&& notifiyVo.getType() != 112
						&& notifiyVo.getType() != 2) {
					intent = new Intent(mContext, NotificationActivity.class);
					intent.putExtra("newsid", notifiyVo.getContent());
				} else if (notifiyVo.getType() != 113 && notifiyVo.getType() != 112) {
					if (notifiyVo.getType() == 110) {
						intent = new Intent(mContext, ShowByGetUrlAndNameActivity.class);
						try {
							// The order page is built from "orderno" in the content JSON; if that
							// fails, the plain notification screen is used instead.
							JSONObject jsonObject = new JSONObject(notifiyVo.getContent());
							String orderno = jsonObject.getString("orderno");
							intent.putExtra("url", "http://portal.example/order/detail/" + orderno);
						} catch (Exception e) {
							intent = new Intent(mContext, NotificationActivity.class);
							e.printStackTrace();
						}
					} else if (notifiyVo.getType() == 51) {
						intent = new Intent(mContext, WelcomeActivity.class);
					} else if (notifiyVo.getType() == 81) {
						intent = new Intent(mContext, ShowByGetUrlAndNameActivity.class);
						intent.putExtra("url", "http://portal.example/Product/ProductJump/" + notifiyVo.productInfo.get(2) + "?taget=reviews");
					} else if (notifiyVo.getType() == 82) {
						// Type 82 returns here, after being stored, so it never posts a
						// notification.
						return;
					} else if (notifiyVo.getType() == 53) {
						intent = new Intent(mContext, ChatMainActivity.class);
						intent.putExtra("data", notifiyVo.getUser());
					} else if (notifiyVo.getType() == 44) {
						intent = new Intent(mContext, ShowByGetUrlAndNameActivity.class);
						intent.putExtra("url", "http://portal.example/showroom/expreport/" + notifiyVo.getContent());
					}
					else if (notifiyVo.getType() == 2)
                    {
                        intent = new Intent(mContext, NewFriendActivity.class);
                    }
                    else {
						intent = new Intent(mContext, NotificationActivity.class);
					}
				} else {
					intent = new Intent(mContext, MatchInfoActivity.class);
				}

				// The current time in milliseconds, cut to an int, gives each PendingIntent its
				// own request code, so FLAG_UPDATE_CURRENT does not rewrite an earlier one with
				// the same code.
				int requestID = (int) System.currentTimeMillis();
				PendingIntent contentIntent = PendingIntent
						.getActivity(getService(), requestID, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);

				try {
					PackageManager packageManager = mContext
							.getPackageManager();
					ApplicationInfo appInfo = packageManager
							.getApplicationInfo(mContext.getPackageName(),
									PackageManager.GET_META_DATA);
					// "appversion" comes from the application meta-data. For type 51 the content
					// is parsed as the server version: with 12 installed, content "13" shows the
					// notice while "12" does not. Other types skip the version test but still need
					// non-empty text.
					int oldVersion = appInfo.metaData.getInt("appversion");
					int version = 0;
					if (notifiyVo.getType() == 51) {
						version = Integer.parseInt(notifiyVo.getContent());
					}
					
					// 判断当前项目的版本号和服务器最新版本号
					if ((version > oldVersion || (notifiyVo.getType() != 51))
							&& !StringHelper.isNullOrEmpty(msg)) {
						NotificationManager mNotificationManager = (NotificationManager) mContext
								.getSystemService(Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								mContext);

						mBuilder.setContentIntent(contentIntent)
								.setSmallIcon(R.drawable.small_logo)
								.setLargeIcon(BitmapFactory.decodeResource(mContext
										.getResources(), R.drawable.noti_logo))
								.setWhen(System.currentTimeMillis())
								.setAutoCancel(true);
						// Type 81 uses the first product field as title and type 44 its own title;
						// all other types share the common title.
						if(notifiyVo.getType() == 81){
							mBuilder.setContentTitle(notifiyVo.productInfo.get(0)).setContentText(msg);
						} else if (notifiyVo.getType() == 44)
                        {
                            mBuilder.setContentTitle(mContext.getString(R.string.new_finish_tiyan_title)).setContentText(msg);
                        }
                        else {
							mBuilder.setContentTitle(
									mContext.getString(R.string.notifiy_title))
									.setContentText(msg);
						}

						Notification notification = mBuilder.build();

						// Sound setting index 0 turns on the default sound, and index 1 the
						// default vibration.
						if (GalritraCenter.getInstance().sharedHelper
								.getSoundSetting(mContext, 0)) {
							notification.defaults |= Notification.DEFAULT_SOUND;
						}

						if (GalritraCenter.getInstance().sharedHelper
								.getSoundSetting(mContext, 1)) {
							notification.defaults |= Notification.DEFAULT_VIBRATE;
						}

						notification.flags |= Notification.FLAG_AUTO_CANCEL;
						notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
						notification.when = System.currentTimeMillis();
						// Nothing is posted unless the notice language matches the app's; type 7
						// still gets its broadcast below.
						if (GalriTraCommon.getLanguage().equals(notifiyVo.getLan())) {
							if (notifiyVo.getType() == 71) {
								// The headline is fetched off the calling thread. The content
								// becomes a pipe-separated string of the original content, then
								// type, content, url and image from the result, and is stored
								// before posting. Any failure skips both storing and posting.
								new Thread() {
									@Override
									public void run() {
										super.run();
										try {
											NewsType newsType = GalriTraCommon.getGalriTraInfo()
													.getHeadInfo(notifiyVo.getContent());
											String content = "|"
													+ notifiyVo.getContent()
													+ "|" + newsType.Type + "|"
													+ newsType.Content + "|"
													+ newsType.url + "|"
													+ newsType.image;
											notifiyVo.setContent(content);
											notifyTable.insert(notifiyVo);
											Intent updateintent = new Intent(
													"com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
											mContext.sendBroadcast(updateintent);
											mNotificationManager.notify(NOTION_ID,
													notification);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
							} else if (notifiyVo.getType() == 72 ) {
								new Thread() {
									@Override
									public void run() {
										super.run();
										try {
											// The fetched result replaces the content and is
											// stored even when empty. Posting needs a non-zero
											// "ID" in "data" and a non-empty title for the current
											// language among zh, en and ru.
											String result = GalriTraCommon.getGalriTraInfo()
													.getDynamic(
															notifiyVo.getContent());
											notifiyVo.setContent(result);
											notifyTable.insert(notifiyVo);
											if(TextUtils.isEmpty(result)){
												return;
											}
											JSONObject jsb  =new JSONObject(result);
											JSONObject json = jsb.getJSONObject("data");
											if (json.getInt("ID") == 0)
												return;
											if ("zh".equals(GalriTraCommon.getLanguage()) && !json.isNull("CNTitle") && !TextUtils.isEmpty(json.getString("CNTitle"))) {
												Intent updateintent = new Intent(
														"com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
												mContext.sendBroadcast(updateintent);
												mNotificationManager.notify(NOTION_ID,
														notification);
											} else if ("en".equals(GalriTraCommon.getLanguage()) && !json.isNull("ENTitle") && !TextUtils.isEmpty(json.getString("ENTitle"))) {
												Intent updateintent = new Intent(
														"com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
												mContext.sendBroadcast(updateintent);
												mNotificationManager.notify(NOTION_ID,
														notification);
											} else if ("ru".equals(GalriTraCommon.getLanguage()) && !json.isNull("RUTitle") && !TextUtils.isEmpty(json.getString("RUTitle"))) {
												Intent updateintent = new Intent(
														"com.galritra.o2o.com.galritra.sns.notify.ACTION_NOTIFY_SYSTEM_MESSAGE");
												mContext.sendBroadcast(updateintent);
												mNotificationManager.notify(NOTION_ID,
														notification);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
							} else if (notifiyVo.getType() != 6)
								mNotificationManager.notify(NOTION_ID,
									notification);
						}
						if (notifiyVo.getType() == 7) {
							mContext.sendBroadcast(new Intent(TO_USER));
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
				}
			} else {
			// Sent sticky, so a receiver registered later still gets the last such notice.
			Intent intent = new Intent("translator_receve_quest");
			intent.putExtra("translator_receve_quest", notifiyVo);
			mContext.sendStickyBroadcast(intent);
		}

		}
	}


	/**
	 * Runs on a new thread and does nothing without a network. For a member list returned with
	 * state code 0, it adds each room-member row with its roomMarkName, stores unknown users in
	 * group -999, and joins the room through the message listener when the member is this account.
	 * The broadcast follows the loop, and GalriTraException is only printed.
	 */
	private void downRoomUser(final String roomName) {
		new Thread() {
			@Override
			public void run() {
				boolean bNetWorkOk = GalriTraCommon.verifyNetwork(mContext);
				RoomUsrList mRoomUsrList;
				
				if (bNetWorkOk) {
					try {
						mRoomUsrList = GalriTraCommon.getGalriTraInfo().getRoomUserList(roomName);
						
						if ((mRoomUsrList != null)
								&& (mRoomUsrList.mState != null)
								&& (mRoomUsrList.mState.code == 0)
								&& (mRoomUsrList.mUserList != null)) {
						
							SQLiteDatabase mDB = DBHelper.getInstance(mContext)
									.getWritableDatabase();
			
							RoomUserTable roomUserTable = new RoomUserTable(mDB);
							UserTable userTable = new UserTable(mDB);		
							for (int i = 0; i < mRoomUsrList.mUserList.size(); i++) {
								roomUserTable.insert(roomName,mRoomUsrList.mUserList.get(i).uid, mRoomUsrList.mUserList.get(i).roomMarkName);
								//更新人员的详细信息
								Login aLogin = userTable.query(mRoomUsrList.mUserList.get(i).uid);
								if(aLogin==null){
									userTable.insert(mRoomUsrList.mUserList.get(i), -999);
								}
								if (mRoomUsrList.mUserList.get(i).uid.equals(GalriTraCommon.getUid(mContext)))
									getService().getXmppManager().getSnsMessageLisener().joinRoom(roomName, FeatureFunction.getTimeDate(System.currentTimeMillis()));
							}
							mContext.sendBroadcast(new Intent("com.galritra.o2o.galritra_invited_user_into_room_action"));
						}
					} catch (GalriTraException e) {

						e.printStackTrace();
					}
				}
			}
		}.start();
	}


	/**
	 * Looks the room session up by name. A missing one is created as a room with translation off
	 * and the send time from SendMsgHelper, while an existing one only has translation reset to 0.
	 */
	private void initSession(String mRoomName){
		SQLiteDatabase mDB = DBHelper.getInstance(StringsApp.getInstance())
				.getWritableDatabase();

		SessionTable sessionTable = new SessionTable(mDB);
		Session session = sessionTable.queryRoom(mRoomName);
		if (session == null) {
			session = new Session();
			session.setFromId(mRoomName);
			session.setSendTime(new SendMsgHelper(mContext).getSendtime());
			session.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
			session.setIsRoom(1);
			session.setIstranslation(0);
			sessionTable.insert(session);
		}
		else {
			session.setIstranslation(0);
			sessionTable.update_istranslation(session);
		}

	}

	/**
	 * One shared session under the fixed id "sesion_id_friend" collects friend requests. It is
	 * created with unread 1 and session type 1; otherwise its unread count grows by one, for
	 * example from 3 to 4.
	 */
	private void initFriendSession(){
		SQLiteDatabase mDB = DBHelper.getInstance(StringsApp.getInstance())
				.getWritableDatabase();

		SessionTable sessionTable = new SessionTable(mDB);
		Session session = sessionTable.query("sesion_id_friend");
		if (session == null) {
			session = new Session();
			session.setFromId("sesion_id_friend");
			session.setSendTime(System.currentTimeMillis());
			session.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
			session.setIsRoom(1);
			session.setIstranslation(0);
			session.setUnreadNum(1);
			session.sessionType = 1;
			sessionTable.insert(session);
		}
		else {
			session.setUnreadNum(session.getUnreadNum() + 1);
			sessionTable.update(session);
		}

	}
}
