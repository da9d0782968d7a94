/*
 * Shows a list of match posts and plays their voice notes, with deletion, download and room
 * opening left to a subclass through three abstract hooks. getView binds each row from its
 * SendInfo, either as a deleted-post header or as full content with text or a voice player, an
 * image grid, an unread dot and a done button. All rows share one MediaPlayer, one Timer that
 * drives the seek bar, and holder1, the holder of the last bound row. getLogin looks up a user on
 * a worker thread and hands the result to the main-thread handler. The handler then either
 * broadcasts a group-create request or opens PostsToShare with the selected room.
 */
package com.galritra.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.galritra.entity.Login;
import com.galritra.entity.LoginResult;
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

/**
 * Subclasses supply the network and download side: deleInfo, downvoice and SetOpportunityOwnerTop.
 */
public abstract class MatchInfoAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private MediaPlayer mMediaPlayer ;
	private List<SendInfo> sendInfoList=new ArrayList<SendInfo>();
	private Timer mTimer ;
	private DisplayImageOptions options;
	/**
	 * Rebuilt in the handler as exactly two users, the logged-in user and the looked-up user,
	 * before being sent on.
	 */
	private List<Login> mSelectedUser = new ArrayList<Login>();
	private Login login;
	private List<Login> AllSelectedUser = new ArrayList<Login>();
	/**
	 * Written by getLogin's worker thread before it sends its message, so handler cases 0 and 6
	 * can read result.mLogin.
	 */
	private LoginResult result;
	private String MapperOpportunityID;
	private int createGroupPostion;
	private String MapperType;
	private String name;
	private CustomDialog mProgressDialog;
	private ImageLoader imageLoader;
	/**
	 * Set only after prepare() succeeds, so a click never starts a player that failed to load.
	 */
	private boolean mPrepared;
	public MatchInfoAdapter(Context context,List<SendInfo> sendInfoList) {
		this.context = context;
		this.sendInfoList = sendInfoList;
		inflater = LayoutInflater.from(context);
		imageLoader =ImageLoader.getInstance();
		login = GalriTraCommon.getLoginResult(context);
		options = ImageOptionsBuilder.getInstance().getUserOptions();
		mProgressDialog = new CustomDialog(context);
		mProgressDialog.setMsg(context.getString(R.string.footer_loading_text));
		mProgressDialog.setCancelable(true);
	}

	@Override
	public int getCount() {
		return sendInfoList.size();
	}

	@Override
	public SendInfo getItem(int position) {
		return sendInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * These fields are reassigned on every getView call, so after a bind they refer to the last
	 * bound row, not to any fixed row.
	 */
	MatchInfoGridViewAdapter adapter;
	viewHolder1 holder1 ;

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = inflater.inflate(R.layout.match_info_item, null);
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
			holder1.time=(TextView) convertView.findViewById(R.id.time);
			holder1.done = (TextView) convertView.findViewById(R.id.done);
			holder1.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.lowe_layout);
			holder1.bottom=(TextView) convertView.findViewById(R.id.bottom);
			holder1.match_unread=(ImageView) convertView.findViewById(R.id.match_unread);
			holder1.match_textview=(TextView) convertView.findViewById(R.id.match_textview);
			holder1.match_info_divider=(LinearLayout) convertView.findViewById(R.id.match_info_divider);

			holder1.match_type=(TextView) convertView.findViewById(R.id.match_type);
			convertView.setTag(holder1);

		}else{
			holder1 = (viewHolder1) convertView.getTag();
		}
		// An IsDelete of "1" marks a deleted post: only the avatar, name and time remain, and the
		// body and voice controls are hidden.
		if("1".equals(sendInfoList.get(i).getIsDelete())){
			holder1.relativeLayout.setVisibility(View.GONE);
			holder1.Content.setVisibility(View.GONE);
			holder1.time.setText(sendInfoList.get(i).getCreateTime());
			holder1.name.setText(sendInfoList.get(i).getUserName());
			holder1.playImage.setVisibility(View.GONE);
			holder1.seekBar.setVisibility(View.GONE);
			holder1.name.setVisibility(View.VISIBLE);
			holder1.headImage.setVisibility(View.VISIBLE);
			holder1.headFrame.setVisibility(View.VISIBLE);
			holder1.voiceTime.setVisibility(View.GONE);
			imageLoader.displayImage(sendInfoList.get(i).getUserFace(), holder1.headImage, options);

		}else{
			holder1.Content.setVisibility(View.VISIBLE);
			holder1.relativeLayout.setVisibility(View.VISIBLE);
			holder1.match_unread.setVisibility(View.GONE);
			holder1.voiceTime.setVisibility(View.GONE);
			holder1.headImage.setVisibility(View.GONE);
			holder1.headFrame.setVisibility(View.GONE);
			holder1.name.setVisibility(View.GONE);
			// The unread flag is stored per logged-in user ID and opportunity ID. Setting isUnread
			// on the item lets callers see the state without reading it again.
			boolean isUnread = GalritraCenter.getInstance().sharedHelper.getMultiBoolean(
					GalriTraCommon.getLoginResult(context).userID, getItem(i).getOpportunityID());
			if (isUnread) {
				getItem(i).isUnread = true;
				holder1.match_unread.setVisibility(View.VISIBLE);
			}

			// A post shows either its text or its voice player, never both; an empty content
			// string means a voice post.
			if(!StringHelper.isNullOrEmpty(sendInfoList.get(i).getContent())){
				holder1.Content.setVisibility(View.VISIBLE);
				holder1.linearLayout.setVisibility(View.GONE);
			}else{
				holder1.Content.setVisibility(View.GONE);
				holder1.linearLayout.setVisibility(View.VISIBLE);
				holder1.playImage.setVisibility(View.VISIBLE);
				holder1.seekBar.setVisibility(View.VISIBLE);

				// Created lazily on the first voice row and then shared by every row, so only one
				// clip can play at a time.
				if(mMediaPlayer==null){
					mMediaPlayer=	new MediaPlayer();
				}
				// The duration is read only from a local file. Remote paths show no length until
				// downvoice has fetched them.
				if(!isUnDown(i)){//已下载到本地时显示语音时长
					holder1.voiceTime.setVisibility(View.VISIBLE);
					// The value is divided by 1000 and truncated, so 4500 gives 4, shown as 4''.
					int time = (int) FileSystemHelper.getAmrDuration(new File(getItem(i).getAudios()))/1000;
					holder1.voiceTime.setText(time+"''");
				}                                                                  
				setImageOnclick(i,holder1.playImage, holder1.seekBar);
			}

			// A new grid adapter is built on every bind, so a recycled row never keeps the
			// previous post's images.
			adapter = new MatchInfoGridViewAdapter(context,sendInfoList.get(i).getList());

			holder1.gridView.setAdapter(adapter);
			holder1.name.setText(sendInfoList.get(i).getUserName());
			holder1.Content.setText(sendInfoList.get(i).getContent());
			holder1.time.setText(sendInfoList.get(i).getCreateTime());

			holder1.done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showDailog(sendInfoList.get(i));
				}
			});
			holder1.match_textview.setText(context.getString(R.string.match_text)+"("+sendInfoList.get(i).getMapperCount()+")");
			
			
			// The grid is shown only when the image list has at least one entry and its first
			// entry is not empty.
			if(sendInfoList.get(i).getList().size()>0&&!StringHelper.isNullOrEmpty(sendInfoList.get(i).getList().get(0))){
				holder1.gridView.setVisibility(View.VISIBLE);
			}else{
				holder1.gridView.setVisibility(View.GONE);
			}



		}
		if(StringHelper.isNullOrEmpty(sendInfoList.get(i).getRoomID())&&!"1".equals(sendInfoList.get(i).getIsDelete())||"1".equals(sendInfoList.get(i).getIsDelete())){
		}
		// A BOType of "1" selects the gongying label. Every other value, including null, selects
		// caigou.
		if("1".equals(sendInfoList.get(i).getBOType())){
			holder1.match_type.setText(context.getString(R.string.gongying));
		}else{
			holder1.match_type.setText(context.getString(R.string.caigou));
		}
		
		// The last row hides its divider. With 5 items, only position 4 hides it.
		if(i==sendInfoList.size()-1){
			holder1.match_info_divider.setVisibility(View.GONE);
		}else{
			holder1.match_info_divider.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}


	class viewHolder1 {
		CircleImageView headImage;
		TextView name;
		TextView time;
		TextView Content;
		MyGridView gridView;
		FrameLayout headFrame;
		LinearLayout linearLayout;
		SeekBar seekBar;
		TextView voiceTime;
		ImageView playImage;
		RelativeLayout relativeLayout;
		TextView done;
		TextView bottom;
		ImageView match_unread;
		TextView match_textview;
		TextView match_type;
		LinearLayout match_info_divider;

	}
	/**
	 * reset() must come before setDataSource(), because the shared player may still hold a
	 * previous clip. prepare() runs synchronously. Any exception leaves mPrepared false, and the
	 * click handler then returns without starting.
	 */
	private void initmMediaPlayer(String path1) {
		mPrepared = false;
		try
		{
			mMediaPlayer.reset();//重置为初始状态
			mMediaPlayer.setDataSource(path1);//选择要播放的文件
			mMediaPlayer.prepare();//准备播放
			mPrepared = true;
		}
		catch(Exception e){e.printStackTrace();}
	}


	
	/**
	 * Two-button dialog: the first button records an operation code through the shared center
	 * helper and then passes the post to deleInfo. The second button only closes the dialog.
	 */
	public void showDailog(final SendInfo sendInfo){
		
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setCancelable(true);
		dialog.show();
		AlertDialogUtil.setTowButAndNotitle(dialog, context.getString(R.string.more_done),context.getString(R.string.delete),
				context.getString(R.string.resend_cancle), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						center.helper.putOperationToSp("200301");
						deleInfo(sendInfo);
						dialog.dismiss();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Tapping a row whose audio is still a remote http path asks the subclass to download it.
	 * Otherwise the tap toggles playback: it loads and starts the clip when idle, or stops the
	 * shared player when it is already playing.
	 */
	public void setImageOnclick(final int i,final ImageView img,final SeekBar seekBar){

		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {

				Log.e("initmMediaPlayer", "path : " + sendInfoList.get(i).getAudios());
				if(isUnDown(i)){
					downvoice(i);
				}else{
					if(!mMediaPlayer.isPlaying()){
						initmMediaPlayer(sendInfoList.get(i).getAudios());
						if (!mPrepared) {
							return;
						}

						// The seek bar timer starts just before start(), so its first tick sees
						// the player already loaded.
						setSeekBar(seekBar, img);

						mMediaPlayer.start();

						((ImageView)clicked).setImageResource(R.drawable.icon_audio);
					}else{
						mMediaPlayer.stop();
						((ImageView)clicked).setImageResource(R.drawable.icon_vedio);
					}
				}
			}
		});
	}


	/**
	 * Each call creates a new Timer that ticks every 100 ms on the timer's own thread. mTimer
	 * always points to the latest one. Once the player stops, the reset and cancel are posted
	 * through handler so the views change on the main thread.
	 */
	public void setSeekBar(final SeekBar seekBar,final ImageView playImage){
		mTimer = new Timer();  
		TimerTask mTimerTask = new TimerTask(){
			public void run() {
				int position = mMediaPlayer.getCurrentPosition();  
				//获得歌曲长度  
				int time = mMediaPlayer.getDuration();

				// Progress scales the position to the bar's range. For example, 1500 ms into a
				// 3000 ms clip on a bar with max 100 gives 50. The max is read from holder1, the
				// holder of the most recently bound row.
				int max = holder1.seekBar.getMax();
				seekBar.setProgress((position * max) / time);  

				if(!mMediaPlayer.isPlaying()){

					handler.post(new Runnable() {
						@Override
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
	public abstract void downvoice(int i);
	public abstract void SetOpportunityOwnerTop(SendInfo sendInfo);




	/**
	 * Created when the adapter is built, so it runs on the constructing thread's looper. The
	 * message codes are 0 (broadcast a two-user group create), 1 (user not found), 2 (lookup
	 * failed, with a toast) and 6 (open PostsToShare with the room in msg.obj).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				Intent intent2 = new Intent("com.galritra.o2o.create_galritra_muc_action");
				// The current time in milliseconds serves as the new group's name.
				intent2.putExtra("groupname", String.valueOf(System.currentTimeMillis()));
				mProgressDialog.dismiss();
				mSelectedUser.clear();
				mSelectedUser.add(login);
				mSelectedUser.add(result.mLogin);
				intent2.putExtra("userlist", (Serializable) mSelectedUser);
				context.sendBroadcast(intent2);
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
                 
				Intent chatintent = new Intent(context, PostsToShare.class);
				mSelectedUser.clear();
				mSelectedUser.add(login);
				mSelectedUser.add(result.mLogin);
				chatintent.putExtra("users", (Serializable) mSelectedUser);

				String room2 = (String) msg.obj;
				chatintent.putExtra("room", room2);
				context.startActivity(chatintent);				
				break;
			}
		};
	};
	/**
	 * The caller's i becomes the message code, so it should be 0 or 6 to reach a success branch. A
	 * null search result sends 1 and an exception sends 2, and every branch dismisses the progress
	 * dialog shown here.
	 */
	public void getLogin(final String userName,final int i, final String roomid){
		mProgressDialog.show();
		new Thread() {
			public void run() {
				super.run();
				try {
					result = GalriTraCommon.getGalriTraInfo().searchName(userName);
					if (result != null) {
						Message message = new Message();
						message.what = i;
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
	 * Runs on its own thread with the first list item's opportunity ID and the MapperOpportunityID
	 * and MapperType fields. Failures are only printed.
	 */
	private void updateMatchinfo(final String roomid) {
		new Thread(){
			public void run() {
				super.run();
				try {
					GalriTraCommon.getGalriTraInfo().updateMatchinfo(sendInfoList.get(0).getOpportunityID(),MapperOpportunityID,roomid,MapperType);
				} catch (GalriTraException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * A path that begins with "http" has not been downloaded yet. Any other path is treated as a
	 * local file.
	 */
	public boolean isUnDown(int i) {
		if(sendInfoList.get(i).getAudios().startsWith("http")){//如果该路径是网络路径, 以http开头
			return true;
		}else{
			return false;
		}
	}
	private GalritraCenter center = GalritraCenter.getInstance();
}
