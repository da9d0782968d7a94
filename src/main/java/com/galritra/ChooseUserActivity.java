/*
 * Lets the user pick contacts from grouped lists, then opens a one-to-one chat or asks for a group
 * chat. Contacts come from a local group table, or from a network fetch when that table is empty.
 * Fetches run on background threads and report back through a Handler, which updates dialogs,
 * toasts and the list. Selections are held in a list of Login objects kept in step with a
 * horizontal strip of avatars, and each Login's isShow flag marks it as checked in the list. A
 * group is requested by broadcast, and the result comes back through a receiver registered in
 * onCreate and released in onDestroy.
 */
package com.galritra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.galritra.action.SendMsgHelper;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.chat.ChatMainActivity;
import com.galritra.adapter.ChooseUserO2OAdapter;
import com.galritra.db.DBHelper;
import com.galritra.db.GroupTable;
import com.galritra.entity.Group;
import com.galritra.entity.GroupList;
import com.galritra.entity.Login;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;
import com.galritra.widget.CircleImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChooseUserActivity extends SwipeBackActivity implements View.OnClickListener
{
	public static final String ACTION_CREATE_SUCESS = "com.galritra.o2o.galritra_action_create_success";
	public static final String ACTION_CREATE_FAIED = "com.galritra.o2o.galritra_action_create_failed";
	private Context mContext;
	private View mBottomLayout;
	private HorizontalScrollView mScrollView;
	private LinearLayout mUserLayout;
	private ExpandableListView mListView;
	private ChooseUserO2OAdapter mAdapter;
	private GroupList mGroup;
	/**
	 * Flat list of every user across all groups. Avatar clicks clear isShow through it, and a
	 * click during a search looks the user up here.
	 */
	private List<Login> mUserList = new ArrayList<Login>();
	/**
	 * Refilled with mUserList's contents whenever mUserList is rebuilt.
	 */
	private List<Login> mList = new ArrayList<Login>();
	private List<Login> mSearchList = new ArrayList<Login>();
	private Button submit_Btn;
	private List<Group> mGroupList = new ArrayList<Group>();
	/**
	 * Set once the receiver is registered, so onDestroy only unregisters a receiver that was
	 * registered.
	 */
	private boolean mIsRegisterReceiver = false;
	/**
	 * Users currently picked, in the order they were picked. Index i matches child i of
	 * mUserLayout, because every addition appends to both and every removal drops the same index
	 * from both.
	 */
	private List<Login> mSelectedUser = new ArrayList<Login>();
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The filter holds only the two create actions, so any action other than success here
			// means the group could not be created.
			if (intent.getAction().equals(ACTION_CREATE_SUCESS))
			{
				hideProgressDialog();
				showToast(getString(R.string.create_group_success));
				// Opens the new room as its owner using the room id from the broadcast, closes
				// this screen, then posts a system message into the room through SendMsgHelper.
				String room = intent.getStringExtra("group");
				Intent i = new Intent(context, ChatMainActivity.class);
				i.putExtra("isRoom", 1);
				i.putExtra("isOwner", 1);
				i.putExtra("room", room);
				mContext.startActivity(i);
				finish();
				SendMsgHelper helper = new SendMsgHelper(ChooseUserActivity.this);
				helper.sendOutSystemMessage(room, 1, 6, null);
			} else
			{
				hideProgressDialog();
				showToast(getString(R.string.create_group_failed));
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.contacts_tab);
		setNavigationTitle(R.string.chat_tab_right_2);
		setNavRightBtnText(getString(R.string.gallery_button_text));
		setNavBackBtnText(getString(R.string.cancel));
		setNavRightBtnVisibility(View.GONE);
		initComponent();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CREATE_SUCESS);
		filter.addAction(ACTION_CREATE_FAIED);
		// On Android 13 and later the receiver is registered as not exported. On older versions
		// the broadcast-permission argument limits senders to apps that hold the permission named
		// in GalriTraCommon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			this.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else
		{
			this.registerReceiver(mReceiver, filter,
					GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
		}
		mIsRegisterReceiver = true;
		// Cached groups are tried first. A null or empty result from GroupTable.query leads to a
		// network load instead.
		SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
		GroupTable table = new GroupTable(db);
		mGroupList = table.query();
		if (mGroupList != null && mGroupList.size() != 0)
		{
			for (int i = 0; i < mGroupList.size(); i++)
			{
				if (mGroupList.get(i).mUserList != null)
				{
					mUserList.addAll(mGroupList.get(i).mUserList);
					mList.addAll(mGroupList.get(i).mUserList);
				}
			}
			// table.query hands back a list other than the one the adapter was built with in
			// initComponent, so updateListView makes a new adapter over the current mGroupList.
			updateListView();
		} else
		{
			// Replaces a null result so the fetch thread can add to it. Message 11112 shows the
			// loading dialog, and load type 501 ends with 11113, which hides the dialog and
			// rebuilds the list.
			mGroupList = new ArrayList<Group>();
			Message message = new Message();
			message.obj = getString(R.string.add_more_loading);
			message.what = 11112;
			mHandler.sendMessage(message);
			this.getUserList(501);
		}
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// The clicked Login comes straight from mGroupList, so changing its isShow changes
				// what the adapter draws.
				Login checked_user = mGroupList.get(groupPosition).mUserList.get(childPosition);
				// With no search results, a click toggles the user. A checked user is removed from
				// the selection and its avatar is removed at the same index; an unchecked user is
				// added and gets an avatar.
				if (mSearchList == null || mSearchList.size() == 0)
				{
					if (checked_user.isShow)
					{
						checked_user.isShow = false;
						for (int i = 0; i < mSelectedUser.size(); i++)
						{
							if (mSelectedUser.get(i).uid.equals(checked_user.uid))
							{
								mSelectedUser.remove(i);
								mUserLayout.removeViewAt(i);
								break;
							}
						}
					} else
					{
						mSelectedUser.add(checked_user);
						addView(checked_user);
						checked_user.isShow = true;
					}
					notifyChanged();
				} else
				{
					// With search results present, a click only selects, never deselects. It
					// selects the matching user from mUserList, restores the full list and clears
					// the search results.
					for (Login u : mUserList)
					{
						if (u.uid.equals(checked_user.uid))
						{
							if (!u.isShow)
							{
								mSelectedUser.add(u);
								addView(u);
								u.isShow = true;
							}
							mGroupList.get(groupPosition).mUserList.get(childPosition).isShow = true;
							mList.clear();
							mList.addAll(mUserList);
							updateListView();
							mSearchList.clear();
							break;
						}
					}
				}
				// Keeps the confirm button in step with the count. For example, three picked users
				// give the confirm text followed by "(3)"; with none the button is disabled.
				if (mSelectedUser.size() == 0)
				{
					setNavRightBtnVisibility(View.INVISIBLE);
					submit_Btn.setEnabled(false);
					submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
				} else
				{
					setNavRightBtnVisibility(View.VISIBLE);
					submit_Btn.setEnabled(true);
					submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(" + mSelectedUser.size() + ")");
				}
				return false;
			}
		});
	}

	protected void onNavRightBtnClick()
	{
		onDoneBtnClick();
	}

	protected void onDestroy()
	{
		if (mIsRegisterReceiver)
		{
			this.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void initComponent()
	{
		mBottomLayout = findViewById(R.id.bottomlayout);
		mBottomLayout.setVisibility(View.GONE);
		submit_Btn = (Button) findViewById(R.id.chat_tab_confirm_btn);
		submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
		submit_Btn.setEnabled(false);
		submit_Btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				onDoneBtnClick();
			}
		});
		mScrollView = (HorizontalScrollView) findViewById(R.id.contacts_selected_scrollview);
		mUserLayout = (LinearLayout) findViewById(R.id.userlayout);
		mListView = (ExpandableListView) findViewById(R.id.contact_list);
		mListView.setCacheColorHint(0);
		mListView.setItemsCanFocus(true);
		mListView.setDivider(null);
		mListView.setSelector(mContext.getResources().getDrawable(R.drawable.transparent_selector));
		// This adapter wraps the mGroupList that exists at this moment. onCreate may reassign
		// mGroupList afterwards, which is why updateListView creates a new adapter.
		mAdapter = new ChooseUserO2OAdapter(mContext, mGroupList);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected boolean isLoginRequired()
	{
		return true;
	}

	private void addView(final Login login)
	{
		// Builds a 40dp round avatar with a 5dp right margin. It is wrapped in its own
		// LinearLayout so each selected user is exactly one child of mUserLayout.
		CircleImageView iv = new CircleImageView(mContext);
		iv.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Tapping an avatar deselects that user. The entry leaves mSelectedUser and the
				// strip at the same index, isShow is cleared on the matching user in mUserList,
				// and the button label is recounted.
				for (int i = 0; i < mSelectedUser.size(); i++)
				{
					if (mSelectedUser.get(i).uid.equals(login.uid))
					{
						mSelectedUser.remove(i);
						mUserLayout.removeViewAt(i);
						for (int j = 0; j < mUserList.size(); j++)
						{
							if (mUserList.get(j).uid.equals(login.uid))
							{
								mUserList.get(j).isShow = false;
								notifyChanged();
							}
						}
						if (mSelectedUser.size() == 0)
						{
							setNavRightBtnVisibility(View.INVISIBLE);
							submit_Btn.setEnabled(false);
							submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(0)");
						} else
						{
							setNavRightBtnVisibility(View.VISIBLE);
							submit_Btn.setEnabled(true);
							submit_Btn.setText(getString(R.string.chat_tab_confirm) + "(" + mSelectedUser.size() + ")");
						}
						break;
					}
				}
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40), FeatureFunction.dip2px(mContext, 40));
		params.rightMargin = FeatureFunction.dip2px(mContext, 5);
		iv.setLayoutParams(params);
		iv.setImageResource(R.drawable.avatar_default);
		LinearLayout view = new LinearLayout(mContext);
		view.addView(iv);
		// The default avatar stays unless userFace starts with "http", in which case the image is
		// loaded from that URL.
		if (!StringHelper.isNullOrEmpty(login.userFace))
		{
			if (login.userFace.startsWith("http"))
			{
				iv.setRemoteImageURL(login.userFace);
			}
		}
		mUserLayout.addView(view);
		mUserLayout.invalidate();
		// Scrolls toward the strip's measured width so the newest avatar, which is appended at the
		// end, comes into view.
		mScrollView.smoothScrollTo(mUserLayout.getMeasuredWidth(), 0);
	}

	private void updateListView()
	{
		// Builds a new adapter on each call so the list reflects mGroupList even after it was
		// reassigned, then expands every group.
		mAdapter = new ChooseUserO2OAdapter(mContext, mGroupList);
		mListView.setAdapter(mAdapter);
		for (int i = 0; i < mGroupList.size(); i++)
		{
			mListView.expandGroup(i);
		}
	}

	private void notifyChanged()
	{
		if (mAdapter != null)
		{
			mAdapter.notifyDataSetChanged();
		}
	}

	// loadType: 501 refresh, 502 and 503 send their own follow-up messages
	private void getUserList(final int loadType)
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				// The outer thread only checks the network. The request itself runs on a second
				// thread started from it.
				if (GalriTraCommon.verifyNetwork(mContext))
				{
					Thread t = new Thread()
					{
						public void run()
						{
							Message message;
							try
							{
								mGroup = GalriTraCommon.getGalriTraInfo().getUserList();
								if (mGroup != null)
								{
									if ((mGroup.mState != null) && (mGroup.mState.code == 0))
									{
										// Load type 503 keeps the existing lists and appends to
										// them. Other load types clear the lists first, so the
										// fetch replaces the data.
										if (loadType != 503)
										{
											if (mGroupList != null)
												mGroupList.clear();
											if (mUserList != null)
												mUserList.clear();
											if (mList != null)
												mList.clear();
										}
										if (mGroup.mGroupList != null)
										{
											mGroupList.addAll(mGroup.mGroupList);
											// Fetched groups are written to the local table that
											// onCreate reads before it falls back to the network.
											SQLiteDatabase db = DBHelper.getInstance(mContext).getWritableDatabase();
											GroupTable table = new GroupTable(db);
											table.insert(mGroup.mGroupList);
											// Flattens each group's users into mUserList by
											// reading mGroupList at the same indices as the
											// fetched list.
											for (int i = 0; i < mGroup.mGroupList.size(); i++)
											{
												if ((mGroupList.get(i)).mUserList != null)
												{
													mUserList.addAll((mGroupList.get(i)).mUserList);
												}
											}
										}
										if (mUserList != null)
											mList.addAll(mUserList);
									} else
									{
										// A non-zero state code shows the server's error message,
										// or the generic load error when that message is missing
										// or empty.
										message = new Message();
										message.what = 11818;
										if ((mGroup.mState != null) && (mGroup.mState.errorMsg != null) && (!mGroup.mState.errorMsg.equals("")))
										{
											message.obj = mGroup.mState.errorMsg;
										} else
											message.obj = getString(R.string.load_error);
										mHandler.sendMessage(message);
									}
								} else
								{
									// A null response sends 11818 with no text, and the handler
									// then falls back to the load error string.
									mHandler.sendEmptyMessage(11818);
								}
							} catch (GalriTraException e)
							{
								e.printStackTrace();
								message = new Message();
								message.what = 11307;
								message.obj = getString(R.string.timeout);
								mHandler.sendMessage(message);
							}
							// Runs after success and after each failure above, so each load type
							// gets its completion message whatever the outcome. Case 503 falls
							// through into 502 and sends both 11106 and 11118.
							switch (loadType)
							{
							case 501:
								mHandler.sendEmptyMessage(11113);
								break;
							case 503:
								mHandler.sendEmptyMessage(11106);
							case 502:
								mHandler.sendEmptyMessage(11118);
								break;
							}
						}
					};
					t.start();
				} else
				{
					switch (loadType)
					{
					case 501:
						mHandler.sendEmptyMessage(11113);
						break;
					case 503:
						mHandler.sendEmptyMessage(11106);
					case 502:
						mHandler.sendEmptyMessage(11118);
						break;
					}
					// Without a network, the completion message is sent the same way, followed by
					// a network error toast.
					mHandler.sendEmptyMessage(11306);
				}
			}
		};
		thread.start();
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's Looper, and its
	 * cases can touch views and dialogs.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// Completes a 501 load: hides the loading dialog and rebuilds the list from the
			// refreshed mGroupList.
			case 11113:
				hideProgressDialog();
				updateListView();
				break;
			case 11106:
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
				break;

			case 11818:
			{
				String error_Detail = (String) msg.obj;
				if (error_Detail == null || error_Detail.equals(""))
					showToast(R.string.load_error);
				else
					showToast(error_Detail);
			}
				break;

			case 11307:
			{
				String error = (String) msg.obj;
				if (error == null || error.equals(""))
					error = getString(R.string.timeout);
				showToast(error);
			}
				break;

			case 11112:
				String loadMsg = (String) msg.obj;
				showProgressDialog(loadMsg);
				break;

			case 11306:
				showToast(R.string.network_error);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.okbtn:
			onDoneBtnClick();
			break;

		default:
			break;
		}
	}

	private void onDoneBtnClick()
	{
		// One picked user opens a direct chat, with the Login passed as the "data" extra. Any
		// other count shows a progress dialog and broadcasts a group-creation request. The request
		// is named with the current time in milliseconds and carries the selected list as members.
		// The reply arrives as one of the two actions registered in onCreate.
		if (mSelectedUser != null)
		{
			if (mSelectedUser.size() == 1)
			{
				Intent intent = new Intent(mContext, ChatMainActivity.class);
				intent.putExtra("data", mSelectedUser.get(0));
				startActivity(intent);
				finish();
			} else
			{
				showProgressDialog(getString(R.string.creating_group));
				Intent intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
				intent.putExtra("groupname", String.valueOf(System.currentTimeMillis()));
				intent.putExtra("userlist", (Serializable) mSelectedUser);
				sendBroadcast(intent);
			}
		}
	}
}
