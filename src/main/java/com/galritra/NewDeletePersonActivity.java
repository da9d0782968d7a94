/*
 * Shows the members handed in by the caller as a sorted list in which entries can be selected, and
 * returns the chosen members as the activity result. The list is built from the "users" intent
 * extra on the first resume. Each tap toggles an entry's isShow flag and keeps mSelectedUser in
 * step, and the right navigation button is visible only while something is selected. Background
 * list tasks report back to mHandler by message code, which refreshes the list, shows progress or
 * shows errors. A side letter bar jumps to sections, and the header's search row opens a search
 * dialog over the same list.
 */
package com.galritra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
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
import com.galritra.entity.Login;
import com.galritra.global.FeatureFunction;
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

public class NewDeletePersonActivity extends SwipeBackActivity implements View.OnClickListener {
	public static final String ACTION_CREATE_SUCESS = "com.galritra.o2o.galritra_action_create_success";
	public static final String ACTION_CREATE_FAIED = "com.galritra.o2o.galritra_action_create_failed";
	public static final String REFRESH_FRIEND_ACTION = "com.galritra.o2o.galritra_refresh_action";
	private static final String mEngineType = "cloud";
	private Context mContext;
	private List<Login> mUserList = new ArrayList<Login>();
	private PullToRefreshListView mListView;
	private NewAddPersonTabAdapter mAdapter;
	/**
	 * Guards unregisterReceiver in onDestroy, which throws IllegalArgumentException for a receiver
	 * that was never registered.
	 */
	private boolean mIsRegisterReceiver=false;
	private boolean isNeedGetRoom = false;
	/**
	 * Counts resumes so that the database and view setup run only on the first one.
	 */
	private int onResumeTimes = 0;
	private SQLiteDatabase db;
	/**
	 * Holds the members from the intent; updateListView sorts this list in place and copies it
	 * into mUserList, which the adapter shows.
	 */
	private List<Login> mOriginalList = new ArrayList<Login>();
	private List<Login> mSearchList = new ArrayList<Login>();
	/**
	 * Members chosen for the result; every addition here is paired with setting that entry's
	 * isShow to true.
	 */
	private List<Login> mSelectedUser = new ArrayList<Login>();
	private View mHeaderView,iconSpeech;
	//sidebar
	private SideBar sideBar;
    private TextView dialog;
    private PinyinComparator pinyinComparator;
    private CharacterParser characterParser;
    private SearchDialog searchDialog;
    
    private SpeechRecognizer mIat;
    private RecognizerDialog mIatDialog;
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.contacts_new);
		setNavigationTitle(getString(R.string.all_members));
		setNavRightBtnText(getString(R.string.delete));
		setNavRightBtnVisibility(View.INVISIBLE);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes keep the existing list, selections and listeners instead of rebuilding
		// them.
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
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2001: // user list loaded
				hideProgressDialog();
				// Clearing this user's first-login flag makes later openings build the list
				// straight from the passed members instead of fetching.
				SharedPreferences fistLogSaveStatus = StringsApp.getInstance() .getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
				SharedPreferences.Editor ed_ = fistLogSaveStatus.edit();
				ed_.putBoolean(getLoginInfo().userName,false);
				ed_.commit();
				updateListView();
				break;
			case 2002: // user list failed
				hideProgressDialog();
				mListView.onRefreshComplete();
				break;
			case 2101: // room list loaded
				hideProgressDialog();
				SharedPreferences fistLoginPreference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
				boolean is_first_login_of_current_user = true;
				is_first_login_of_current_user = fistLoginPreference.getBoolean(getLoginInfo().userName,true);
				// The room list is fetched again only on a first login or when isNeedGetRoom is
				// set; that task reports back through this same handler.
				if (!is_first_login_of_current_user && !isNeedGetRoom) {
					updateListView();
				}else {
					isNeedGetRoom = false;
					new GetRoomlistTask(mContext, mHandler, getLoginInfo().uid).execute();
				}
				break;
			case 11112: // show progress with the given text
				String groupNameString = (String) msg.obj;
				showProgressDialog(groupNameString);
				break;
			case 11113:
				hideProgressDialog();
				updateListView();
				break;
			case 11818: // load error, with optional detail text
				String error_Detail = (String) msg.obj;
				hideProgressDialog();
				if (error_Detail != null && !error_Detail.equals("")) {
					showToast(error_Detail);
				} else {
					showToast(R.string.load_error);
				}
				break;
			default:
				break;
			}
		}

	};
	private void initComponent() {
		// Every incoming member starts unselected, whatever flag the caller passed.
		mOriginalList = (List<Login>) getIntent().getSerializableExtra("users");
		for(Login l : mOriginalList){
			l.isShow = false;
		}
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.contact_user_header, null);
		View search_view = mHeaderView.findViewById(R.id.searchlayout);
		View chatgroupView = mHeaderView.findViewById(R.id.chat_group);
		View addFriend = mHeaderView.findViewById(R.id.new_friend);
		chatgroupView.setVisibility(View.GONE);
		addFriend.setVisibility(View.GONE);//this two are not needed here
		search_view.setOnClickListener(this);
		if (mUserList == null)mUserList = new ArrayList<Login>();
		mAdapter = new NewAddPersonTabAdapter(mContext, mUserList);
		mListView = (PullToRefreshListView) findViewById(R.id.contraact_new_listview);
		// The search header is added before setAdapter, so it sits above the member rows.
		mListView.getRefreshableView().addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				new GetUserlistTask(mContext, mHandler, getLoginInfo().uid).execute();
			}
		});		
		// The flag defaults to true, so a missing key or missing preferences triggers a fetch
		// behind a progress dialog. Otherwise the list is built immediately from the passed
		// members.
		boolean is_first_login_of_current_user = true;
		SharedPreferences preference = StringsApp.getInstance().getSharedPreferences("fist_login_share_prefrences", Context.MODE_MULTI_PROCESS);
		if (preference != null) {
			is_first_login_of_current_user = preference.getBoolean(getLoginInfo().userName, true);
		}
		if (is_first_login_of_current_user) {
			showProgressDialog(getString(R.string.refreshloading));
			new GetUserlistTask(mContext, mHandler, getLoginInfo().uid).execute();
		} else {
			updateListView();
		}
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracting 2 maps the list position to an index in mUserList, skipping the rows
				// above the members.
				Login checked_user = mUserList.get(position - 2);
				// Members marked isInGroup, which updateListView sets for the current user, ignore
				// taps.
				if(!checked_user.isInGroup){
					// While search results are pending, a tap only adds the member (never removes
					// it) and then clears the search results. Otherwise, the tap toggles the
					// member.
					if(mSearchList != null && mSearchList.size() != 0){
						for(Login login:mUserList){
							if(login.uid.equals(checked_user.uid)){
								if(!login.isShow){
									mSelectedUser.add(login);
									addView(login);
									login.isShow = true;
								}
								int index = position;
								mUserList.get(index).isShow = true;
								updateListView();
								mSearchList.clear();
								break;
							}
						}
					}else{
						if(checked_user.isShow){
							checked_user.isShow = false;
							// Only the first selected entry with a matching uid is removed.
							for(int i=0;i<mSelectedUser.size();i++){
								if(mSelectedUser.get(i).uid.equals(checked_user.uid)){
									mSelectedUser.remove(i);
									break;
								}
							}
						}else{
							mSelectedUser.add(checked_user);
							addView(checked_user);
							checked_user.isShow = true;
						}
						mAdapter.notifyDataSetChanged();
					}
					// The delete button's visibility follows the selection count, so a return with
					// an empty selection cannot be started.
					if(mSelectedUser.size() == 0){
						setNavRightBtnVisibility(View.INVISIBLE);
					}else{
						setNavRightBtnVisibility(View.VISIBLE);
					}
				}
			}
		});
		
    	//sidebar
    	sideBar = (SideBar) findViewById(R.id.contract_sidrbar);
    	dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    	sideBar.setOnTouchingLetterChangedListener2(new SideBar.OnTouchingLetterChangedListener2() {
			
			@Override
			public void onTouchingLetterChanged(int i,String s) {
				// A result of -1 means no entry starts with that letter. The scan then moves
				// forward through SideBar.letters from index i. If no later letter has entries, the list
				// position stays unchanged.
				int position = mAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
						mListView.getRefreshableView().setSelection(position);
				}
				else {
					// fall back to the next letter that has entries
					while(position == -1 && i < SideBar.letters.length){
						position = mAdapter.getPositionForSection(SideBar.letters[i].charAt(0));
						i +=1;
					}
					if (position != -1) {
						mListView.getRefreshableView().setSelection(position);
					} 
				}
				
			}
		});
		//speech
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
	 * Builds a 40dp square avatar with a 5dp right margin whose click removes the member from
	 * mSelectedUser, clears isShow on matching list entries and updates the delete button. A
	 * remote image is loaded only for faces starting with "http"; any other face keeps the default
	 * avatar.
	 */
	private void addView(final Login login){
		CircleImageView imageView = new CircleImageView(mContext);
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
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 40),FeatureFunction.dip2px(mContext, 40));
		params.rightMargin = FeatureFunction.dip2px(mContext, 5);
		imageView.setLayoutParams(params);
		imageView.setImageResource(R.drawable.avatar_default);
		LinearLayout layout = new LinearLayout(mContext);
		layout.addView(imageView);
		if (!StringHelper.isNullOrEmpty(login.userFace) && login.userFace.startsWith("http")) {
			imageView.setRemoteImageURL(login.userFace);
		}
	}
	@Override
	protected boolean isLoginRequired() {
		return true;
	}
	private void updateListView() {

		//generate new-list
		List<Login> logins = mOriginalList;
		// Marking the current user isInGroup stops them from being selected in the item click
		// handler.
		for (Login login : logins) {
			if (login.uid.equals(getLoginInfo().uid)) {
				login.isInGroup = true;
			}
		}
		if (logins != null && logins.size() > 0) {
			// The comparator is created on each refresh, just before sorting.
			initSort();
			Collections.sort(logins, pinyinComparator);
			// mUserList is cleared and refilled rather than replaced, because the adapter and the
			// search dialog were both given this same list object.
			if (mUserList.size() != 0) {
				mUserList.clear();
			}
			mUserList.addAll(logins);
			mAdapter.notifyDataSetChanged();
		}
		// The title shows the member count in parentheses; for example, 12 members append "(12)".
		setNavigationTitle(getString(R.string.all_members) + "(" + logins.size() +")");
		mListView.onRefreshComplete();
	}
	private void initSort(){
    	characterParser = CharacterParser.getInstance();
    	pinyinComparator = new PinyinComparator();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.searchlayout:
			if(mUserList != null){
				searchDialog.show();
			}
			break;
		case R.id.cancelbtn:
			Intent manageIntent = new Intent(mContext, ManageGroupActivity.class);
			startActivity(manageIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * returns the selected members to the caller
	 */
	private void onDoneBtnClick() {
		Intent intent = new Intent();
		// Walking backwards lets removals happen without skipping entries whose indices shift; the
		// result extra itself is mSelectedUser.
		for(int i=mSearchList.size()-1;i>=0;i--){
			if(mSearchList.get(i).uid.equals(getLoginInfo().uid)){
				mSearchList.remove(i);
			}
		}
		intent.putExtra("userlist", (Serializable)mSelectedUser);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	
	/**
	 * The success action opens the new group's chat as owner, and any other action received is
	 * treated as failure.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_CREATE_SUCESS)) {
				hideProgressDialog();
				showToast(getString(R.string.create_group_success));
				String groupName = intent.getStringExtra("group");
				Intent chatIntent = new Intent(context,ChatMainActivity.class);
				chatIntent.putExtra("isRoom", 1);
				chatIntent.putExtra("isOwner", 1);
				chatIntent.putExtra("room", groupName);
				mContext.startActivity(chatIntent);
				finish();
				// The system message is still sent, because finish does not stop the rest of this
				// method from running.
				new SendMsgHelper(NewDeletePersonActivity.this).sendOutSystemMessage(groupName,1, 6,null);
			} else {
				hideProgressDialog();
				showToast(getString(R.string.create_group_failed));
			}

		}
	};
	
}
