/*
 * Fetches the user's address book groups. On a zero state code with a group list, it rebuilds the
 * local group and user tables, then restores the help desk user and the stored agent login after
 * the wipe. The handler then gets message 2101 with the groups, or 2002 when nothing was fetched.
 */
package com.galritra.action;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.db.UserTable;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.StringHelper;

public class GetUserlistTask extends AsyncTask<Object, Object, GroupList> {
	private String uid;
	private Context context;
	private Handler handler;

	/**
	 * 获取用户（通讯录）信息
	 * @param context
	 * @param handler
	 * @param uid  用户ID
	 */
	public GetUserlistTask(Context context, Handler handler, String uid) {
		this.uid = uid;
		this.context = StringsApp.getInstance();
		this.handler = handler;
	}

	@Override
	protected GroupList doInBackground(Object... arg0) {
		GroupList mGroup = null;
		// Exceptions are swallowed. A group list already fetched is still returned, so the handler
		// receives it even if the database rewrite failed.
		try {
			mGroup = GalriTraCommon.getGalriTraInfo().getUserList();
			if (mGroup != null && mGroup.mState != null && mGroup.mState.code == 0
			&& mGroup.mGroupList != null) {
				SQLiteDatabase db = DBHelper.getInstance(context)
						.getWritableDatabase();
				GroupTable table = new GroupTable(db);
				UserTable userTable = new UserTable(db);
				// Users are cleared as well as groups; the help desk stored by the sign-up's welcome
				// and the stored agent login are written back here.
				Login helpDesk = userTable.query("309152");
				userTable.deleteAll();
				if (helpDesk != null)
					userTable.insert(helpDesk, helpDesk.groupId);
				table.deleteAll();
				table.insert(mGroup.mGroupList);
				// Reads the stored agent entry, using the current user id as the default value.
				String agentStr= GalritraCenter.getInstance().sharedHelper.getString("agent", GalriTraCommon.getUserId(context));
				if(!StringHelper.isNullOrEmpty(agentStr)){
					GalritraCenter.getInstance().helper.saveLoginToDb(agentStr);
				}


			}
		} catch (Exception e) {
		}
		return mGroup;
	}

	@Override
	protected void onPostExecute(GroupList mGroup) {
		// Any non-null result is sent as 2101, including one with a non-zero state code. The
		// handler must be non-null here.
		if (mGroup != null) {
			Message message = new Message();
			message.what = 2101;
			message.obj = mGroup;
			handler.sendMessage(message);
		} else {
			handler.sendEmptyMessage(2002);
		}
		super.onPostExecute(mGroup);
	}
}
