/*
 * Lists the locally stored groups, lets the user delete a group or add members to one, and opens a
 * screen for creating a new group. The group rows are read from the local database on every
 * resume. They are handed to the adapter together with mHandler, and the handler treats DELETE and
 * 1001 messages as row positions carried in arg1. Server calls run on plain threads and report
 * back to mHandler with numeric codes, so every dialog, toast and finish() runs on the handler's
 * thread. A successful delete updates the local tables before a sticky refresh broadcast is sent;
 * a successful member add only sends the broadcast; either one closes the screen.
 */
package com.galritra;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.galritra.activity.SwipeBackActivity;
import com.galritra.adapter.DeleteGroupAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ManageGroupActivity extends SwipeBackActivity implements View.OnClickListener
{
	private Context mContext;
	private List<Group> mGroupList;
	private ListView mListView;
	/**
	 * Id of the group picked for adding members. It stays 0 until a 1001 message sets it, and
	 * addGroupPerpon does not start a request while it is not positive.
	 */
	private int mAddPersonGroupId = 0;
	private DeleteGroupAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Message code for a delete request whose arg1 is the row position. It is public so code
	 * outside this activity can post it to the handler.
	 */
	public static final int DELETE = 12354;
	Boolean isO2O;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.move_group_layout);

		setNavigationTitle(R.string.groups_nav_title);
		// Both sides are the same literal, so isO2O is true and the plus icon branch is taken.
		isO2O = "com.galritra.o2o".equals("com.galritra.o2o");
		if (isO2O)
		{
			setNavRightBtnImageRes(R.drawable.icon_plus3);
		}
		else
		{
			setNavRightBtnImageRes(R.drawable.group_add_icon);
		}
		setNavRightBtnVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Building the list here rather than in onCreate rereads the groups each time the screen
		// comes back, so a group created in AddGroupActivity shows up.
		initComponent();
	}

	@Override
	protected void onNavRightBtnClick()
	{
		Intent it = new Intent(this, AddGroupActivity.class);
		startActivity(it);
	}

	@SuppressWarnings("deprecation")
	private void initComponent()
	{
		mListView = (ListView) findViewById(R.id.group_list);

		loadGroupList();
		// When the query yields null, no adapter is set and the list stays empty.
		if (mGroupList != null)
		{
			mAdapter = new DeleteGroupAdapter(mContext, mGroupList, mHandler);
			mListView.setAdapter(mAdapter);
		}
	}

	private void loadGroupList()
	{
		SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
		GroupTable table = new GroupTable(db);
		mGroupList = table.queryGroup(0);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.backbtn)
		{
			finish();
		}
	}

	/**
	 * The handler is created while the activity is being built on the main thread, so results
	 * posted by the worker threads are handled there. Codes: 11112 shows progress with obj as its
	 * text, 11113 and 1004 report success, 11818 reports failure with an optional server message,
	 * 11306 means no network, and 11307 means a request exception.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				case DELETE:
				{
					final int pos = msg.arg1;
					showPromptDialog(pos);
				}
					break;
				// The delete succeeded. A null or empty obj falls back to the stock success text,
				// and the screen then closes.
				case 11113:
				{
					hideProgressDialog();
					String prmopt = (String) msg.obj;
					if (prmopt == null || prmopt.equals(""))
					{
						showToast(getString(R.string.delete_friend_success));
					}
					else
					{
						showToast(prmopt);
					}
					finish();
				}
					break;
				// On failure the screen stays open, and obj holds the server's errorMsg when that
				// message was non-empty.
				case 11818:
				{
					hideProgressDialog();
					String prompt = (String) msg.obj;
					if (prompt == null || prompt.equals(""))
					{
						prompt = getString(R.string.delete_friend_failed);
					}
					showToast(prompt);
					break;
				}
				case 11306:
					hideProgressDialog();
					showToast(R.string.network_error);
					break;
				// 11307 is always posted without obj here, so the timeout text is what appears.
				case 11307:
					hideProgressDialog();
					String message = (String) msg.obj;
					if (message == null || message.equals(""))
					{
						message = getString(R.string.timeout);
					}
					showToast(message);
					break;
				case 11112:
				{
					String dialogMsg = (String) msg.obj;
					showProgressDialog(dialogMsg);
				}
					break;
				case 1001:
				{
					// Remember the group that gets the new members
					int pos = msg.arg1;
					// arg1 indexes mGroupList, so it must match the list the adapter was built
					// from.
					Group group = mGroupList.get(pos);
					mAddPersonGroupId = group.id;

					// Get the user list and jump to AddUser interface
					SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
					UserTable table = new UserTable(db);
					List<Login> userlist = table.queryList(mAddPersonGroupId, null);
					// A null result becomes an empty list so that the rows for group id -1 can be
					// appended. The combined list goes out as a Serializable extra, and the reply
					// comes back to onActivityResult under request code 1003.
					if (userlist == null)
					{
						userlist = new ArrayList<Login>();
					}
					List<Login> userlist1 = table.queryList(-1, null);
					if (userlist1 != null)
					{
						userlist.addAll(userlist1);
					}

					Intent intent = new Intent(mContext, AddPersonActivity.class);
					intent.putExtra("users", (Serializable) userlist);
					startActivityForResult(intent, 1003);
				}
					break;
				// The member add succeeded; the screen closes without a toast.
				case 1004:
					hideProgressDialog();
					finish();
					break;
			}
		};
	};

	private void showPromptDialog(final int pos)
	{
		final AlertDialog deldialog = new AlertDialog.Builder(this).create();
		deldialog.show();
		// The prompt names the group at pos. Confirming posts 11112 for the progress dialog before
		// deleteGroup starts its thread.
		AlertDialogUtil.setTowButAndNotitle(deldialog, getResources().getString(R.string.delete_group_confirm, mGroupList.get(pos).teamName), getString(R.string.ok), getString(R.string.cancel), new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				deldialog.dismiss();
				android.os.Message message = new android.os.Message();
				message.obj = getString(R.string.add_more_loading);
				message.what = 11112;
				mHandler.sendMessage(message);
				ManageGroupActivity.this.deleteGroup(pos);
			}

		}, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				deldialog.dismiss();
			}
		});
	}

	@Override
	protected boolean isLoginRequired()
	{
		return true;
	}

	private void deleteGroup(final int pos)
	{
		// Without a network no thread starts, and 11306 is posted at once.
		if (GalriTraCommon.verifyNetwork(mContext))
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						// Only state.code 0 counts as success; a null state or any other code goes
						// to 11818.
						GalriTraState state = GalriTraCommon.getGalriTraInfo().deleteGroup(mGroupList.get(pos).id);
						if (state != null && state.code == 0)
						{
							SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
							UserTable table = new UserTable(db);
							// Local cleanup runs only after the server has accepted the delete.
							// User rows are updated for the group id before the group row itself
							// is deleted, and the sticky refresh broadcast follows.
							table.update(mGroupList.get(pos).id);
							GroupTable groupTable = new GroupTable(db);
							groupTable.delete(mGroupList.get(pos).id);
							mContext.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));

							Message message = new Message();
							message.what = 11113;
							message.arg1 = pos;
							mHandler.sendMessage(message);
						}
						else
						{
							Message message = new Message();
							message.what = 11818;
							if (state != null && state.errorMsg != null && !state.errorMsg.equals(""))
							{
								message.obj = state.errorMsg;
							}
							mHandler.sendMessage(message);
						}
					}
					catch (GalriTraException e)
					{
						// Any GalriTraException is reported as 11307 with no obj.
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();
		}
		else
		{
			mHandler.sendEmptyMessage(11306);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1003:
				if (resultCode == RESULT_OK)
				{
					@SuppressWarnings("unchecked")
					List<Login> userList = (List<Login>) data.getSerializableExtra("userlist");
					// The request starts only on a RESULT_OK reply with at least one user, and it
					// relies on data carrying the userlist extra in that case.
					if (userList.size() > 0)
					{
						android.os.Message message = new android.os.Message();
						message.obj = getString(R.string.add_more_loading);
						message.what = 11112;
						mHandler.sendMessage(message);
						ManageGroupActivity.this.addGroupPerpon(userList);
					}
				}
				break;
			default:
				break;
		}
	}

	private void addGroupPerpon(final List<Login> userids)
	{
		// A missing network and an unset mAddPersonGroupId of 0 both lead to 11306.
		if (GalriTraCommon.verifyNetwork(mContext) && mAddPersonGroupId > 0)
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						String uids = "";
						// Builds a comma-separated uid list. For uids 5 and 9 the loop yields
						// ",5,9", and dropping the leading comma gives "5,9".
						for (int j = 0; j < userids.size(); j++)
						{
							uids = uids + "," + userids.get(j).uid;
						}
						if (uids.startsWith(","))
						{
							uids = uids.substring(1);
						}

						GalriTraState state = GalriTraCommon.getGalriTraInfo().addMulPerponToGroup(mAddPersonGroupId, uids);
						if (state != null && state.code == 0)
						{
							// Success sends the refresh broadcast and 1004; no local table is
							// changed on this path.
							mContext.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));
							Message message = new Message();
							message.what = 1004;
							mHandler.sendMessage(message);
						}
						else
						{
							Message message = new Message();
							message.what = 11818;
							if (state != null && state.errorMsg != null && !state.errorMsg.equals(""))
							{
								message.obj = state.errorMsg;
							}
							mHandler.sendMessage(message);
						}
					}
					catch (GalriTraException e)
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();
		}
		else
		{
			mHandler.sendEmptyMessage(11306);
		}
	}
}
