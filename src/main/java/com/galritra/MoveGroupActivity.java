/*
 * Lets the user pick a new group for one contact and moves the contact to it on the server. The
 * contact arrives as the Login extra "user", the groups come from the local group table, and the
 * contact's current group starts out checked. The done button posts a progress message and runs
 * moveGroup on a worker thread. On success that thread updates the Login and its table row, sends
 * a sticky refresh broadcast and posts 11113. The handler then returns the updated Login as the
 * "user" extra with RESULT_OK and closes the screen; failures only show a toast.
 */
package com.galritra;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galritra.adapter.MoveGroupAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.db.UserTable;
import com.galritra.entity.Group;
import com.galritra.entity.Login;
import com.galritra.entity.GalriTraState;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;

import java.util.List;

public class MoveGroupActivity extends OChatBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private Context mContext;
	private List<Group> mGroupList;
	private MoveGroupAdapter mAdapter;
	private ListView mListView;
	/**
	 * The contact being moved. Its groupId and groupName are changed in place after a successful
	 * move.
	 */
	private Login mUser;
	private int mInit = 0;
	/**
	 * Index of the checked row, which is also the target of the move; it stays 0 when the
	 * contact's group is not in the list.
	 */
	private int mPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mContext = this;
		setContentView(R.layout.move_group_layout);

		initComponent();
		setNavigationTitle(R.string.choose_group_nav_title);
		setNavRightBtnImageRes(R.drawable.done_icon);
		setNavRightBtnVisibility(View.VISIBLE);
	}

	@Override
	protected void onNavRightBtnClick()
	{
		onDoneBtnClick();
	}

	private void initComponent()
	{
		mListView = (ListView) findViewById(R.id.group_list);
		mListView.setDivider(getResources().getDrawable(R.drawable.order_devider_line));
		mListView.setCacheColorHint(0);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));

		mUser = (Login) getIntent().getSerializableExtra("user");
		SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
		GroupTable table = new GroupTable(db);
		mGroupList = table.queryGroup(0);
		// Scans for the row whose id equals the contact's groupId. For example, groupId 7 matching
		// the third row sets mPosition to 2 and checks that row.
		if (mGroupList != null && mUser != null)
		{
			for (int i = 0; i < mGroupList.size(); i++)
			{
				if (mUser.groupId == mGroupList.get(i).id)
				{
					mInit = i;
					mPosition = i;
					mGroupList.get(i).isCheck = true;
					break;
				}
			}
		}

		if (mGroupList != null)
		{
			mAdapter = new MoveGroupAdapter(mContext, mGroupList);
			mListView.setAdapter(mAdapter);
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.backbtn)
		{
			finish();
		}
	}

	@SuppressWarnings("deprecation")
	private void showPromptDialog()
	{
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.add_block_prompt_dialog, null);
		// A minimum width far above any screen width makes the sheet fill the dialog's full width.
		layout.setMinimumWidth(10000);

		TextView prompt = (TextView) layout.findViewById(R.id.prmopt);
		String promptText = getString(R.string.confirm_move_group);
		// markName is used whenever it is non-null, and userName otherwise.
		if (mUser.markName != null)
		{
			promptText = promptText + mUser.markName;
		}
		else
		{
			promptText = promptText + mUser.userName;
		}

		// The text runs prompt, name, connector, then the name of the group at mPosition.
		promptText = promptText + getString(R.string.confirm_move_group_to) + mGroupList.get(mPosition).teamName;
		prompt.setText(promptText);

		Button okBtn = (Button) layout.findViewById(R.id.okbtn);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancelbtn);
		okBtn.setText(getString(R.string.ok));
		cancelBtn.setText(getString(R.string.cancel));

		okBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
				onDoneBtnClick();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});

		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int x = -1000;
		lp.y = x;
		// Gravity.BOTTOM anchors the dialog to the bottom of the window. The attributes are
		// applied before the content is set and the dialog is shown.
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	private void onDoneBtnClick()
	{
		// With no groups there is nothing to move to, so neither the progress dialog nor the
		// request starts.
		if (mGroupList == null || mGroupList.isEmpty())
		{
			return;
		}
		Message message = new Message();
		message.obj = getString(R.string.add_more_loading);
		message.what = 11112;
		mHandler.sendMessage(message);
		moveGroup();
	}

	@Override
	protected boolean isLoginRequired()
	{
		return true;
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
				// Success hands the updated mUser back to the caller as the "user" extra.
				case 11113:
				{
					hideProgressDialog();
					String prmopt = (String) msg.obj;
					if (prmopt == null || prmopt.equals(""))
					{
						showToast(getString(R.string.move_group_successfully));
					}
					else
					{
						showToast(prmopt);
					}
					Intent intent = new Intent();
					intent.putExtra("user", mUser);
					setResult(RESULT_OK, intent);
					finish();
				}
					break;
				case 11818:
				{
					hideProgressDialog();
					String prompt = (String) msg.obj;
					if (prompt == null || prompt.equals(""))
					{
						prompt = getString(R.string.operate_failed);
					}
					showToast(prompt);
					break;
				}
				case 11306:
					hideProgressDialog();
					showToast(R.string.network_error);
					break;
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
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Clicking the row that is already checked does nothing. Otherwise the check moves to the
		// clicked row and the adapter redraws.
		if (mPosition != arg2)
		{
			mGroupList.get(mPosition).isCheck = false;
			mGroupList.get(arg2).isCheck = true;
			mAdapter.notifyDataSetChanged();
			mPosition = arg2;
		}
	}

	private void moveGroup()
	{
		if (GalriTraCommon.verifyNetwork(mContext))
		{
			new Thread()
			{
				public void run()
				{
					try
					{
						// The server call uses the contact's uid and the id of the checked group,
						// and only code 0 counts as success.
						GalriTraState state = GalriTraCommon.getGalriTraInfo().moveGroup(mUser.uid, mGroupList.get(mPosition).id);
						if (state != null && state.code == 0)
						{
							// The in-memory Login is updated first so that table.update(mUser)
							// writes the new group. The same object is later returned by the 11113
							// handler.
							mUser.groupId = mGroupList.get(mPosition).id;
							mUser.groupName = mGroupList.get(mPosition).teamName;
							SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
							UserTable table = new UserTable(db);
							table.update(mUser);
							mContext.sendStickyBroadcast(new Intent("com.galritra.o2o.galritra_refresh_action"));

							mHandler.sendEmptyMessage(11113);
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
						// Exceptions map to 11307, which shows the timeout text because no obj is
						// set.
						e.printStackTrace();
						mHandler.sendEmptyMessage(11307);
					}
				}
			}.start();
		}
		else
		{
			// With no network, 11306 hides the progress dialog posted by onDoneBtnClick and shows
			// the network error.
			mHandler.sendEmptyMessage(11306);
		}
	}
}
