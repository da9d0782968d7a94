/*
 * Logs a user in through GalriTraCommon.getGalriTraInfo(). On a zero state code it saves the
 * returned Login, uid and user id, and writes the typed username and password to the
 * SharedPreferences. login reports every outcome to mHandler as a message and posts its activity
 * work there as runnables, so it needs the constructor that supplies the handler and the activity.
 * reLogin does the same saves without any messages and lets its exception reach the caller. On a
 * first login, newerGuide stores and shows local notifications through noticePush, then starts a
 * task that fetches a help question list and one user record to seed a chat message and a session.
 */
package com.galritra.entity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.galritra.NotificationActivity;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.SendMsgHelper;
import com.galritra.activity.GalritraLaunchMainActivity;
import com.galritra.activity.login.LoginActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.db.DBHelper;
import com.galritra.db.NotifyTable;
import com.galritra.db.UserTable;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.ChatHelper;
import com.galritra.util.StringHelper;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLogin {
	/**
	 * When the launching intent holds true under this key, a successful login hands the Login back
	 * with setResult instead of opening the main screen.
	 */
	public static final String INTENT_EXTRA_IS_FOR_RESULT = LoginActivity.class
	        .getName() + ".INTENT_EXTRA_IS_FOR_RESULT";
	/**
	 * Key under which the successful Login is put into the result intent.
	 */
	public static final String INTENT_EXTRA_LOGIN_INFO = LoginActivity.class
	        .getName() + ".INTENT_EXTRA_LOGIN_INFO";

	/**
	 * Receives the outcome messages and runs the runnables posted by login.
	 */
	private Handler mHandler;
	/**
	 * Activity used for strings, the database, notifications, its launching intent and its result.
	 */
	private Activity mContext;
	private SharedPreferences mPreferences;

	/**
	 * The form that login needs, since login reads all three fields.
	 */
	public GetLogin(Handler handler, Activity context,
	        SharedPreferences preferences) {
		mHandler = handler;
		mContext = context;
		mPreferences = preferences;
	}
	
	/**
	 * Leaves mHandler and mContext null, so login, newerGuide and noticePush need the other
	 * constructor.
	 */
	public GetLogin(SharedPreferences preferences) {
		mPreferences = preferences;
	}

	/**
	 * Uses the same success test and saves as login, but skips the category fetch, handler
	 * messages and screen change. When the test fails nothing is stored, and a GalriTraException
	 * from the lookup reaches the caller.
	 */
	public void reLogin(String username, String password) throws GalriTraException {
		LoginResult login = GalriTraCommon.getGalriTraInfo().getLogin(username, password);
		if (login != null && login.mState != null && login.mState.code == 0) {
			if (login.mLogin != null) {
				login.mLogin.password = password;
				GalriTraCommon.saveLoginResult(mContext, login.mLogin);
				GalriTraCommon.setUid(login.mLogin.uid);
				GalriTraCommon.setUserId(login.mLogin.userID);
			}
			SharedPreferences.Editor editor = mPreferences.edit();
			editor.putString("username", username);
			editor.putString("password", password);
			editor.commit();
		}
	}
	
	public void login(final String username, final String password){
		// Delegates with isRegister and isPassBySelf both false.
		login(username, password, false);
	}
	
	public void login(final String username, final String password, boolean isRegister){
		// Delegates with isPassBySelf false.
		login(username, password, isRegister, false);
	}
	
	/**
	 * Runs the lookup on the caller's thread and reports failures in three ways: a null result
	 * sends 11818 with login_error, a non-zero or missing state sends 11307 with the server's
	 * error text or login_error, and any exception sends 11307 with the timeout text. isPassBySelf
	 * only decides whether newerGuide adds its second notification.
	 */
	public void login(final String username, final String password, boolean isRegister, final boolean isPassBySelf){
		try 
		{
			final LoginResult login = GalriTraCommon.getGalriTraInfo().getLogin(username, password);
			if(login != null)
			{
				if(login.mState != null && login.mState.code == 0)
				{
					if(login.mLogin != null)
					{
						 // The category list is fetched before saving so the stored Login carries
						 // it; a throw here lands in the catch below and is reported as a timeout.
						 login.mLogin.CategoryList = GalriTraCommon.getGalriTraInfo().getMysCat(login.mLogin.userID);
						 // Puts the typed password on the record so it is saved with it.
						 login.mLogin.password = password;
						 GalriTraCommon.saveLoginResult(mContext, login.mLogin);
						 GalriTraCommon.setUid(login.mLogin.uid);
						 GalriTraCommon.setUserId(login.mLogin.userID);
					}
					// Credentials are written even when mLogin is null.
					SharedPreferences.Editor editor = mPreferences.edit();
					editor.putString("username", username);
					editor.putString("password", password);
					editor.commit();
					
					// Posted before the two messages below; the handler runs items with the same
					// due time in the order they were queued, so initialisation runs before those
					// messages are handled.
					mHandler.post(new Runnable() {
						public void run() {
							StringsApp.getInstance().initAfterLogin(username, false);
						}
					});
					mHandler.sendEmptyMessage(11113);
					mHandler.sendEmptyMessage(2500);
					// A loginTimes of 1 marks the first login, which gets the newcomer
					// notifications.
					if (login.mLogin != null && login.mLogin.loginTimes == 1) {
						mHandler.post(new Runnable() {
							public void run() {
								newerGuide(isPassBySelf);
							}});
					}
					
					// Posted last, so it runs after initialisation and any newerGuide call;
					// setResult only records the result and does not close the activity.
					mHandler.post(new Runnable() {
						public void run() {
							 if (mContext.getIntent().getBooleanExtra(INTENT_EXTRA_IS_FOR_RESULT, false)) {
				                    Intent it = new Intent();
				                    it.putExtra(INTENT_EXTRA_LOGIN_INFO, login.mLogin);
				                    mContext.setResult(Activity.RESULT_OK, it);
				                } else {
				                    Intent it = new Intent(mContext, GalritraLaunchMainActivity.class);
				                    mContext.startActivity(it);
				                }
						}
					});
				}
				else
				{
					Message message = new Message();
					message.what = 11307;
					// An empty or missing server message falls back to the generic login_error
					// string.
					if(login.mState != null && login.mState.errorMsg != null && !login.mState.errorMsg.equals(""))
						message.obj = login.mState.errorMsg;
					else
						message.obj = mContext.getString(R.string.login_error);
					mHandler.sendMessage(message);
				}
			}
			else
			{
				Message message = new Message();
				message.what = 11818;
				message.obj = mContext.getString(R.string.login_error);
				mHandler.sendMessage(message);
			}
		} catch (Exception e) {
			// Any exception, whether from the lookup, the category fetch or the save, is reported
			// as a timeout.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 11307;
			msg.obj = mContext.getString(R.string.timeout);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs as a posted runnable on the handler's thread. It writes and shows the type 2001
	 * notification, adds type 9999 unless isPassBySelf is true, then starts the background task;
	 * both rows carry processed 0 and the current uid.
	 */
	private void newerGuide(final boolean isPassBySelf) {
		final SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
		NotifyTable notiTable = new NotifyTable(db);
		NotifiyVo notifiyVo = new NotifiyVo();
		notifiyVo.setType(2001);
		notifiyVo.setTime(System.currentTimeMillis());
		notifiyVo.setmLoginId(GalriTraCommon.getUid(mContext));
		notifiyVo.setProcessed(0);//未确定
		noticePush(db, notifiyVo, notiTable);
		
        if (!isPassBySelf){
            NotifiyVo notifiyVo1 = new NotifiyVo();
            notifiyVo1.setType(9999);
            notifiyVo1.setTime(System.currentTimeMillis());
            notifiyVo1.setmLoginId(GalriTraCommon.getUid(mContext));
            notifiyVo1.setProcessed(0);//未确定
            noticePush(db, notifiyVo1, notiTable);
        }
        
        // Inside doInBackground, fetches the question list and the user with the fixed id, and
        // stores that user locally if no row for it exists. It then saves the first help question
        // as a text message from that user and opens a session with them. Each failure is printed
        // and swallowed, and the task always returns null.
        new AsyncTask<Object, Object, Object>(){
            @Override
            protected Object doInBackground(Object... params)
                    throws UnsupportedEncodingException {
                try
                {
                    String resultData = null;
                    LoginResult searchedUser = null;
                    resultData = GalriTraCommon.getGalriTraInfo().GetQusList();
                    searchedUser = GalriTraCommon.getGalriTraInfo().searchUserById("309152");
                    
                    UserTable userTable = new UserTable(db);
                    Login storedUser = null;
                    storedUser = userTable.query("309152");
                    // Inserting only when no row exists keeps repeat runs from adding the same
                    // user twice.
                    if (storedUser == null && searchedUser.mLogin!=null) {
                        userTable.insert(searchedUser.mLogin, 0);
                    }
                    // The reply must hold a state object with code 0 and a data array; a missing
                    // state returns early, and other mismatches skip the message.
                    if (!StringHelper.isNullOrEmpty(resultData))
                    {
                        try
                        {
                        	 JSONObject jsonObject = new JSONObject(resultData);
                             if (jsonObject.isNull("state")) {
                                 return null;
                             }

                             GalriTraState state = new GalriTraState(jsonObject.getJSONObject("state"));
                             if (state.code == 0 && !jsonObject.isNull("data")) {
                                 JSONArray jsonArray =jsonObject.getJSONArray("data");
                                 HelpQuestions hqs =new HelpQuestions(jsonArray.toString());
                                 SendMsgHelper mHelper = new SendMsgHelper(
                                         mContext);

	                             // Takes the question whose code is 0, as keyed by HelpQuestions,
	                             // and saves its content as a message from the fixed user to the
	                             // current uid.
	                             mHelper.saveTextMsg(hqs.questionMap.get(0).content,
	                                     "309152",
	                                     GalriTraCommon.getUid(mContext), 0);
	                             ChatHelper.CreatSession("309152",0,1);
                             }
                         }
                         catch (Exception e) {
                               e.printStackTrace();
                         }
                    }	
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                return null;
            }           
        }.execute();
	}
	
	/**
	 * Stores the row first, then shows a notification whose tap opens the activity for its type;
	 * types other than 2001 and 9999 get an intent with no target. Title and text are the same for
	 * every type.
	 */
	public void noticePush(SQLiteDatabase db,NotifiyVo notifiyVo,NotifyTable notiTable){
		notiTable.insert(notifiyVo);
		NotificationManager manager = (NotificationManager) mContext.getSystemService(Activity.NOTIFICATION_SERVICE);
		NotificationCompat.Builder builder=new NotificationCompat.Builder(mContext);  
		Intent intent = new Intent();
		switch (notifiyVo.getType()) {
		case 2001://新人引导
			intent.setClass(mContext, ShowByGetUrlAndNameActivity.class);
			intent.putExtra("url", "http://portal.example/User/Boot");
	        break;
		case 9999:
			intent.setClass(mContext, NotificationActivity.class);
			break;
		default:
			break;
		}
		// The current time in milliseconds, cut to its low 32 bits, gives each PendingIntent its
		// own request code, so FLAG_UPDATE_CURRENT does not overwrite an earlier notification's
		// intent.
		int requestID = (int) System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(StringsApp.getInstance(), requestID,intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder
				.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.small_logo)
				.setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.noti_logo))
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentTitle(mContext.getString(R.string.notifiy_title))
				.setContentText(mContext.getString(R.string.newer_guide_title));
		Notification notification = builder.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		notification.when = System.currentTimeMillis();
		// Type 9999 uses id 9999 and every other type uses id 10023, so a new notification with
		// the same id replaces the one already shown.
		manager.notify(notifiyVo.getType() == 9999 ? 9999 : 10023, notification);
	}
}
