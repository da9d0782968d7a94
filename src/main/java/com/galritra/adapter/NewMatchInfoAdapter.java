/*
 * Renders a list of SendInfo records as match rows: row 0 is drawn without avatar or name and
 * shows a type label, while later rows show an avatar, an unread marker, text or a voice clip, and
 * an image grid. Subclasses supply downloading of remote voice clips, deletion and one further
 * action. getLogin looks up a user on a worker thread and hands the result to the main-thread
 * handler. Code 0 broadcasts a group-creation request and remembers the row in createGroupPostion;
 * the receiver registered by setIsmine(false) then stores the new room on that row, opens
 * PostsToShare, and updates the room name and match record on background threads. One MediaPlayer
 * and one Timer are shared by all rows for voice playback.
 */
package com.galritra.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.PostsToShare;
import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.app.GalritraCenter;
import com.galritra.db.DBHelper;
import com.galritra.db.RoomTable;
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
import com.galritra.entity.Room;
import com.galritra.entity.SendInfo;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.FileSystemHelper;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.util.StringHelper;
import com.galritra.view.CustomDialog;
import com.galritra.widget.CircleImageView;
import com.galritra.widget.MyGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public abstract class NewMatchInfoAdapter extends BaseAdapter {
	
	private Context context;
	private List<SendInfo> sendInfoList = new ArrayList<SendInfo>();
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently by getView; it is a field, so the timer in setSeekBar
	 * reads the seek bar maximum from whichever row that is.
	 */
	viewHolder1 holder1;
	/**
	 * Stays false until setIsmine is called; only a false value registers mReceiver.
	 */
	private boolean isMine = false;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Created lazily by getView when the first voice row is bound, then reused by every row's play
	 * button.
	 */
	private MediaPlayer mMediaPlayer;
	/**
	 * Set true only after prepare() returns; the play click checks it before calling start().
	 */
	private boolean mPrepared = false;
	/**
	 * Replaced on each setSeekBar call and cancelled by its own task once playback stops.
	 */
	private Timer mTimer;
	MatchInfoGridViewAdapter adapter ;
	/**
	 * Written by getLogin's worker thread and read by handler cases 0 and 6 as the other party,
	 * through result.mLogin.
	 */
	private LoginResult result;
	/**
	 * The current user's login, read once in the constructor and always placed first in
	 * mSelectedUser.
	 */
	private Login login;
	private String name;
	/**
	 * Captured by getLogin from the chosen row and sent by updateMatchinfo once the group exists.
	 */
	private String MapperOpportunityID;
	/**
	 * Index of the row waiting for a new group, or -1 when none is pending; set by handler case 0
	 * from msg.arg1 and reset to -1 after every broadcast the receiver handles.
	 */
	private int createGroupPostion = -1;
	private String MapperType;
	private CustomDialog mProgressDialog;
	/**
	 * Refilled with exactly two users, the current user and then the searched user, in cases 0 and
	 * 6; the receiver also sends it when the room has no stored user list.
	 */
	private List<Login> mSelectedUser = new ArrayList<Login> ();
	private List<Login> AllSelectedUser = new ArrayList<Login> ();
	private GalritraCenter center = GalritraCenter.getInstance();
	/**
	 * A no-argument Handler binds to the looper of the thread that builds the adapter. Codes: 0
	 * asks for a new group, 1 dismisses the progress dialog, 2 dismisses it and shows a failure
	 * toast, 6 opens the chat for an existing room given in msg.obj; any other code does nothing.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				createGroupPostion = msg.arg1;
				Intent intent = new Intent("com.galritra.o2o.create_galritra_muc_action");
				// The group name is the current millisecond count as text.
				String group = String.valueOf(System.currentTimeMillis());
				intent.putExtra("groupname",group);
				mSelectedUser.clear();
				mSelectedUser.add(login);
				mSelectedUser.add(result.mLogin);
				// The list behind mSelectedUser is an ArrayList, which is Serializable, as
				// putExtra requires.
				intent.putExtra("userlist", (Serializable)mSelectedUser);
				context.sendBroadcast(intent);
				break;
			case 1:
				mProgressDialog.dismiss();
				break;
			case 2:
				mProgressDialog.dismiss();
				StringsApp.getInstance().showToast(R.string.create_group_failed);
				break;
			case 6:
				mProgressDialog.dismiss();
				String testroom = (String) msg.obj;
				Intent chatintent = new Intent(context,PostsToShare.class);
				mSelectedUser.clear();
				mSelectedUser.add(login);
				mSelectedUser.add(result.mLogin);
				chatintent.putExtra("users", (Serializable)mSelectedUser);
				chatintent.putExtra("room", testroom);
				context.startActivity(chatintent);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Both registered actions arrive here; any action other than create success counts as a
	 * failure and sends code 2.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Other screens make groups too; only the one asked for here (handler case 0) is this list's.
			if(createGroupPostion < 0){
				return;
			}
			if(intent.getAction().equals("com.galritra.o2o.galritra_action_create_success")){
				// Stores the new room on the pending row so that the next bind sees it.
				sendInfoList.get(createGroupPostion).setRoomID(intent.getStringExtra("group"));
				notifyDataSetChanged();
				// The new room name is formatted from the current user's name and applied later by
				// the background rename.
				final String roomName = String.format(context.getString(R.string.update_room_name), GalriTraCommon.getLoginResult(context).userName);
				Intent chatintent = new Intent(context,PostsToShare.class);
				final String roomId = intent.getStringExtra("group");
				DBHelper helper = DBHelper.getInstance(context);
				SQLiteDatabase db = helper.getWritableDatabase();
				final RoomTable roomtable = new RoomTable(db);
				// Prefers the room's full member list from the local RoomTable, and falls back to
				// the two users chosen in case 0.
				if(roomtable.query(intent.getStringExtra("group")).userList != null){
					AllSelectedUser = roomtable.query(intent.getStringExtra("group")).userList;
					chatintent.putExtra("users", (Serializable)AllSelectedUser);
				}else{
					chatintent.putExtra("users", (Serializable)mSelectedUser);
				}

				chatintent.putExtra("room", intent.getStringExtra("group"));
				context.startActivity(chatintent);
				// Links the matched opportunity to the new room in the background, using the IDs
				// captured by getLogin.
				updateMatchinfo(intent.getStringExtra("group"));
				// Renames the room off the main thread; only a result code of 0 writes changeName
				// to the local room row and broadcasts a refresh. Errors are only printed.
				new Thread(){
					public void run() {
						super.run();
						try {
							LoginResult loginResult = GalriTraCommon.getGalriTraInfo().updateRoomInfo(intent.getStringExtra("group"), roomName);
							if(loginResult.mState.code == 0){
								Room room = roomtable.query(roomId);
								room.changeName = roomName;
								roomtable.updata_change_name(room);
								context.sendBroadcast(new Intent("com.galritra.o2o.galritra_clear_refresh_adapter"));
							}
							
						} catch (GalriTraException e) {
							e.printStackTrace();
						}
					};
				}.start();
				handler.sendEmptyMessage(1);
			}else{
				handler.sendEmptyMessage(2);
			}
			// Clears the pending row so that later broadcasts are ignored by the guard above.
			createGroupPostion = -1;
		}
	};

	/**
	 * Keeps the caller's list itself, so changes the caller makes show after notifyDataSetChanged.
	 * The progress dialog is built once and reused by getLogin and the handler.
	 */
	public NewMatchInfoAdapter(Context context,List<SendInfo> sendInfoList){
		this.context = context;
		this.sendInfoList = sendInfoList;
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		login = GalriTraCommon.getLoginResult(context);
		options = ImageOptionsBuilder.getInstance().getUserOptions();
		mProgressDialog = new CustomDialog(context);
		mProgressDialog.setMsg(context.getString(R.string.footer_loading_text));
		mProgressDialog.setCancelable(true);
	}
	/**
	 * From Android 13 (TIRAMISU) the receiver is registered as not exported. On older versions a
	 * permission string is passed instead, so only senders holding that permission reach it.
	 */
	public void setIsmine(boolean ismine){
		this.isMine = ismine;
		if(!isMine){
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.galritra.o2o.galritra_action_create_success");
			filter.addAction("com.galritra.o2o.galritra_action_create_failed");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(mReceiver, filter,
						GalriTraCommon.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION, null);
			}
		}
	}
	/**
	 * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
	 * this should follow a setIsmine(false) call.
	 */
	public void deletBrocast(){
		context.unregisterReceiver(mReceiver);
	}
	public int getCount() {
		return sendInfoList.size();
	}

	public SendInfo getItem(int position) {
		return sendInfoList.get(position);
	}

	/**
	 * The position doubles as the item ID.
	 */
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// Each row view is inflated once; recycled views bring their holder back through the tag.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.match_info_item1, null);
			holder1 = new viewHolder1();
			holder1.headImage = (CircleImageView) convertView.findViewById(R.id.my_profile_avatar);
			holder1.Content = (TextView) convertView.findViewById(R.id.content);
			holder1.name = (TextView) convertView.findViewById(R.id.name);
			holder1.gridView = (MyGridView) convertView.findViewById(R.id.my_grideview);
			holder1.linearLayout = (LinearLayout) convertView.findViewById(R.id.linear);
			holder1.seekBar = (SeekBar) convertView.findViewById(R.id.seekbar);
			holder1.playImage = (ImageView) convertView.findViewById(R.id.play_image);
			holder1.headFrame = (FrameLayout) convertView.findViewById(R.id.my_profile_avatar_box);
			holder1.voiceTime = (TextView) convertView.findViewById(R.id.voice_time);
			holder1.time = (TextView) convertView.findViewById(R.id.time);
			holder1.done = (TextView) convertView.findViewById(R.id.done);
			holder1.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.lowe_layout);
			holder1.bottom = (TextView) convertView.findViewById(R.id.bottom);
			holder1.match_unread = (ImageView) convertView.findViewById(R.id.match_unread);
			holder1.match_textview = (TextView) convertView.findViewById(R.id.match_textview);
			holder1.match_info_divider = (LinearLayout) convertView.findViewById(R.id.match_info_divider);
			holder1.sectiemLayout = (LinearLayout) convertView.findViewById(R.id.sec_time_layout);
			holder1.secTimeImage = (ImageView) convertView.findViewById(R.id.sec_match_unread);
			holder1.sectimeText = (TextView) convertView.findViewById(R.id.sec_time);
			holder1.shareBtn = (Button) convertView.findViewById(R.id.share_btn);
			holder1.match_type = (TextView) convertView.findViewById(R.id.match_type);
			holder1.shangpin_btn = (Button) convertView.findViewById(R.id.shangpin_btn);
			convertView.setTag(holder1);
		}else{
			holder1 = (viewHolder1) convertView.getTag();
		}

		//判断点灰状态
		holder1.match_info_divider.setVisibility(View.VISIBLE);
		// When IsDelete is the string "1", the row keeps only name, time and avatar, and the body
		// and voice controls collapse.
		if("1".equals(sendInfoList.get(position).getIsDelete())){

			holder1.relativeLayout.setVisibility(View.GONE);
			holder1.Content.setVisibility(View.GONE);
			holder1.time.setText(sendInfoList.get(position).getCreateTime());
			holder1.name.setText(sendInfoList.get(position).getUserName());
			holder1.playImage.setVisibility(View.GONE);
			holder1.seekBar.setVisibility(View.GONE);
			holder1.voiceTime.setVisibility(View.GONE);
			imageLoader.displayImage(sendInfoList.get(position).getUserFace(),holder1.headImage,options);
		}else{
			holder1.Content.setVisibility(View.VISIBLE);
			holder1.relativeLayout.setVisibility(View.VISIBLE);
			holder1.match_unread.setVisibility(View.GONE);
			holder1.voiceTime.setVisibility(View.GONE);
			// Row 0 hides avatar and name and shows the type label and the bottom view.
			if(position == 0){
				holder1.headImage.setVisibility(View.GONE);
				holder1.headFrame.setVisibility(View.GONE);
				holder1.name.setVisibility(View.GONE);
				holder1.relativeLayout.setVisibility(View.VISIBLE);
				holder1.bottom.setVisibility(View.VISIBLE);
				holder1.match_info_divider.setVisibility(View.GONE);
				holder1.match_type.setVisibility(View.VISIBLE);
			}else{
				holder1.match_type.setVisibility(View.GONE);
				holder1.shangpin_btn.setVisibility(View.GONE);
				if(!StringHelper.isNullOrEmpty(sendInfoList.get(position).getOpportunityID())
						&& !"null".equals(sendInfoList.get(position).getOpportunityID())
						&& !"1".equals(sendInfoList.get(0).getBOType())
						&& "null".equals(sendInfoList.get(position).getBOType())){
				}
				holder1.headImage.setVisibility(View.VISIBLE);
				holder1.headFrame.setVisibility(View.VISIBLE);
				holder1.name.setVisibility(View.VISIBLE);
				holder1.relativeLayout.setVisibility(View.GONE);
				holder1.bottom.setVisibility(View.GONE);
				imageLoader.displayImage(sendInfoList.get(position).getUserFace(),holder1.headImage,options);
				holder1.sectiemLayout.setVisibility(View.VISIBLE);
				holder1.sectimeText.setText(sendInfoList.get(position).getCreateTime());
				// An IsRead value of 0 shows the unread marker beside the second time label.
				if(sendInfoList.get(position).getIsRead() == 0){
					holder1.secTimeImage.setVisibility(View.VISIBLE);
				}else{
					holder1.secTimeImage.setVisibility(View.GONE);
				}
			}
			
			//是否是语音。。。
			if(StringHelper.isNullOrEmpty(sendInfoList.get(position).getContent())){
				holder1.Content.setVisibility(View.GONE);
				holder1.linearLayout.setVisibility(View.VISIBLE);
				if(mMediaPlayer == null){
					mMediaPlayer = new MediaPlayer();
				}		
				// The duration is shown only for local files. The cast applies before the integer
				// division, so a clip of 3500 ms shows as "3''".
				if(!isUnDown(position)){
					holder1.voiceTime.setVisibility(View.VISIBLE);
					holder1.voiceTime.setText((int)FileSystemHelper.getAmrDuration(new File(getItem(position).getAudios()))/1000
							+ "''");
				}
				setImageOnclick(position,holder1.playImage,holder1.seekBar);
			}else{
				holder1.Content.setVisibility(View.VISIBLE);
				holder1.linearLayout.setVisibility(View.GONE);
			}

			// Every bind builds a new grid adapter for the row's image list.
			adapter = new MatchInfoGridViewAdapter(context,sendInfoList.get(position).getList());
			holder1.gridView.setAdapter(adapter);
			if(sendInfoList.size()>0){
				holder1.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView,
							int index, long id) {
						// The context is cast to Activity, so the adapter must be built with an
						// Activity for this click to work.
						GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(
								(Activity) context,sendInfoList.get(position).getList().get(index),itemView);				
					}
				});
			}
			holder1.name.setText(sendInfoList.get(position).getUserName());
			holder1.Content.setText(sendInfoList.get(position).getContent());
			holder1.time.setText(sendInfoList.get(position).getCreateTime());

			holder1.done.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					showDailog(sendInfoList.get(position));
				}
			});


			// Shows the match label followed by the mapper count in brackets.
			holder1.match_textview.setText(context.getString(R.string.match_text)+"("+sendInfoList.get(position).getMapperCount()+")");
			// The grid appears only when the image list has at least one entry and its first entry
			// is not null or empty.
			if(sendInfoList.get(position).getList().size()>0 && !StringHelper.isNullOrEmpty(sendInfoList.get(position).getList().get(0))){
				holder1.gridView.setVisibility(View.VISIBLE);
			}else{
				holder1.gridView.setVisibility(View.GONE);
			}

		}
		if((StringHelper.isNullOrEmpty(sendInfoList.get(position).getRoomID())
				&& !"1".equals(sendInfoList.get(position).getIsDelete()))
				|| "1".equals(sendInfoList.get(position).getIsDelete())){
		}
		// A BOType of "1" uses R.string.gongying; any other value, null included, uses
		// R.string.caigou.
		if("1".equals(sendInfoList.get(position).getBOType())){
			holder1.match_type.setText(context.getString(R.string.gongying));
		}else{
			holder1.match_type.setText(context.getString(R.string.caigou));
		}
		if(position == sendInfoList.size()-1){
			holder1.match_info_divider.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * reset() returns the player to the idle state that setDataSource needs. prepare() blocks
	 * until it finishes, and any exception leaves mPrepared false, which the caller checks.
	 */
	private void initmMediaPlayer(String path) {
		
		try {
			mPrepared = false;
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
                        mMediaPlayer.prepare();
                        mPrepared = true;
                } catch (Exception e) {
                       e.printStackTrace();
               }  
	}

	class viewHolder1{
		CircleImageView headImage;
		TextView name;
		TextView Content;
		TextView time;
		MyGridView gridView ;
		LinearLayout linearLayout;
		SeekBar seekBar;
		ImageView playImage;
		FrameLayout headFrame;
		TextView voiceTime;
		TextView done;
		RelativeLayout relativeLayout;
		TextView bottom;
		ImageView match_unread;
		TextView match_textview;
		LinearLayout match_info_divider;
		LinearLayout sectiemLayout;
		ImageView secTimeImage;
		TextView sectimeText;
		Button shareBtn;
		TextView match_type;
		Button shangpin_btn;
	}
	/**
	 * The first button records operation code "200301", passes the record to the subclass's
	 * deleInfo and closes the dialog; the second button only closes it.
	 */
	public void showDailog(final SendInfo sendInfo){
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.show();
		AlertDialogUtil.setTowButAndNotitle(dialog, context.getString(R.string.more_done), context.getString(R.string.delete), context.getString(R.string.resend_cancle), new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				center.helper.putOperationToSp("200301");
				deleInfo(sendInfo);
				dialog.dismiss();
			}
		}, new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				dialog.dismiss();
			}
		});
	}
	/**
	 * A remote ("http") path hands off to the subclass's downvoice. Otherwise the click toggles
	 * playback: when the player is idle it prepares and starts the clip and begins the seek-bar
	 * timer, and when it is playing it stops. The next play calls reset() again.
	 */
	public void setImageOnclick(final int position,final ImageView imageView,final SeekBar seekBar){
		imageView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Log.e("initmMediaPlayer", "path : "+sendInfoList.get(position).getAudios());
				if(isUnDown(position)){
					downvoice(position);
				}else{
					if(!mMediaPlayer.isPlaying()){
						initmMediaPlayer(sendInfoList.get(position).getAudios());
						if(!mPrepared){
							return;
						}
						setSeekBar(seekBar, imageView);
						mMediaPlayer.start();
						((ImageView)v).setImageResource(R.drawable.icon_audio);
					}else{
						mMediaPlayer.stop();
						((ImageView)v).setImageResource(R.drawable.icon_vedio);
					}
				}
			}
		});
	}
	public abstract void downvoice(int position);
	/**
	 * The task runs every 100 ms on the timer thread. Progress is position*max/total in integer
	 * arithmetic, so 1500 ms of a 3000 ms clip with max 100 gives 50. Once the player is no longer
	 * playing, the reset of the bar and icon and the timer cancel are posted to the main thread.
	 */
	public void setSeekBar(final SeekBar seekBar,final ImageView playImage){
		mTimer = new Timer();
		TimerTask mTimerTask = new TimerTask(){
			@Override
			public void run() {
				int progress = mMediaPlayer.getCurrentPosition();
				int total = mMediaPlayer.getDuration();
				int max = holder1.seekBar.getMax();
				seekBar.setProgress(progress*max/total);
				if (!mMediaPlayer.isPlaying()) {
					handler.post(new Runnable() {
						// 完成后调用
						public void run() {
							seekBar.setProgress(0); 
							playImage.setImageResource(R.drawable.icon_vedio);
							if (mTimer != null) {
								mTimer.cancel();
							}
						}
					});
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, 100);
	}
	public abstract void deleInfo(SendInfo sendInfo);
	public abstract void SetOpportunityOwnerTop(SendInfo sendInfo);
	/**
	 * what is passed on unchanged as the handler code, so 0 or 6 choose between creating a group
	 * and opening roomid. A null search result sends 1 and a GalriTraException sends 2. The
	 * progress dialog shows until one of these codes arrives.
	 */
	public void getLogin(final String userName, final int what, final String roomid, final int position){
		// The group made for this request belongs to the row at position (handed on as arg1), and its
		// matched opportunity.
		MapperOpportunityID = sendInfoList.get(position).getOpportunityID();
		MapperType = sendInfoList.get(position).getMapperType();
		mProgressDialog.show();
		new Thread() {

			@Override
			public void run() {
				super.run();
				try {
					result = GalriTraCommon.getGalriTraInfo().searchName(userName);
					if(result != null){
						Message message = new Message();
						message.what = what;
						message.arg1 = position;
						message.obj = roomid;
						handler.sendMessage(message);
					}else{
						handler.sendEmptyMessage(1);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
	/**
	 * Sends row 0's opportunity ID with the matched opportunity and type captured by getLogin;
	 * failures are only printed.
	 */
	private void updateMatchinfo(final String roomid) {
		new Thread(){
			public void run() {
				super.run();
				try {
					GalriTraCommon.getGalriTraInfo().updateMatchinfo(sendInfoList.get(0).getOpportunityID()
							, NewMatchInfoAdapter.this.MapperOpportunityID, roomid,NewMatchInfoAdapter.this.MapperType);
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Any audio path that starts with "http", https included, counts as not yet downloaded. The
	 * path must not be null.
	 */
	public boolean isUnDown(int position){
		String voicePath = sendInfoList.get(position).getAudios();
		if(voicePath.startsWith("http")){
			return true;
		}
		return false;
	}
}
