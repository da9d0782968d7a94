/*
 * Runs a shake screen for a signed-in user, with two modes picked by a radio group: shake to find
 * a random friend, or shake to draw a prize. A shake plays a split-image animation with sound and
 * vibration, then after two seconds a background thread calls the server and parses its JSON
 * reply. Worker threads do not touch views; they post numbered messages to the main-thread
 * handler, which renders a result, a loading item, a countdown tick or a no-chance dialog. Field
 * type holds the selected mode and startType the mode at shake time, so late results can be
 * checked against the current mode. Switching to prize mode fetches prize info first, and a
 * countdown thread then ticks once per second until the draw opens.
 */
package com.galritra.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galritra.R;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.entity.GalriTraState;
import com.galritra.entity.ShakeFriend;
import com.galritra.entity.ShakePrize;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.ShakeListener;
import com.galritra.net.GalriTraException;
import com.galritra.util.AlertDialogUtil;
import com.galritra.view.TopRedView;
import com.galritra.widget.AsyncImageView;
import com.galritra.widget.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the result items and its own radio listener for switching
 * modes.
 */
public class ShakeFriendActivity extends SwipeBackActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Holds at most one result view; every method that adds a view clears it first.
	 */
	private LinearLayout shake_item_layout;
	private LayoutInflater inflater;
	private String title;
	private String errorText;
	private String nochance;
	private String error_prize;
	private String error_no_lottey;
	private String tip;
	private String sign_nothing;
	
	Vibrator mVibrator;						//震动
	private SoundPool sp;					//声音池
	/**
	 * Maps the app's sound key 1 to the sample ID that SoundPool.load returns.
	 */
	private HashMap<Integer, Integer> map;	//声音池集合
	
	/**
	 * Hint text shown while friend mode is idle; hidden during a shake.
	 */
	private LinearLayout shake_text;
	/**
	 * The two halves that slide apart during the shake animation; the image views inside them swap
	 * artwork per mode.
	 */
	private RelativeLayout mImgUp;			
	private RelativeLayout mImgDn;
	private ImageView shakeImgUp_img;
	private ImageView shakeImgDown_img;
	private RadioGroup shake_group;
	private RadioButton shake_friend_check;
	private RadioButton shake_prize_check;

	ShakeListener mShakeListener = null;	//摇一摇监听
	private ShakeFriend shakeFriend = null; //摇到的朋友
	private ShakePrize shakePrize = null; 	//摇到的奖

	/**
	 * Set only by mode switches; startType copies it at each shake so async results can be
	 * compared with the mode they were requested for.
	 */
	private int type = 0;			//摇朋友和摇奖的标示
	private final int TYPEFRIEND = 0;
	private final int TYPEPRIZE = 1;
	private int startType = TYPEFRIEND;

	private ImageView shake_prize_loading_img;
	private TextView prize_hour;
	private TextView prize_minute;
	private TextView prize_second;
	private LinearLayout prize_top_layout;
	private TextView shake_no_lottey;
	private TextView prize_top_title;
	private TextView prize_begin;
	private LinearLayout prize_time;
	
	private LinearLayout shake_prize_loading_layout;
	
	/**
	 * When true, prize draw results are discarded. It is set when the user has no chances, on
	 * every countdown tick, and when no draw is available; it is cleared when the countdown
	 * reaches zero.
	 */
	private boolean isShakeChangeAndUnShake = false;//是否摇动或者切换
	
	/**
	 * One dialog reused for the no-chance prompt; it cannot be cancelled, so only its two buttons
	 * close it.
	 */
	private AlertDialog alertDialog = null;

	private StartTimeThread startTimeThread = null;	//摇奖倒计时线程

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_friend_layout);
		title = getResources().getString(R.string.shake_title);
		errorText = getResources().getString(R.string.shake_error);
		sign_nothing = getResources().getString(R.string.sign_nothing);
		nochance = getResources().getString(R.string.no_chance_to_shake);
		error_prize = getResources().getString(R.string.get_prize_fail_no_net);
		error_no_lottey = getResources().getString(R.string.shake_no_lottey);
		tip = getResources().getString(R.string.tip);
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCancelable(false);
		TopRedView top = new TopRedView(this, title);
		top.showBackBtn();
		top.hideSend();
		top.showRecordImg();
		initView();
		initPrizeView();
		initSoundPool();
	}

	private void initView() {
		inflater = LayoutInflater.from(this);
		shake_item_layout = (LinearLayout) findViewById(R.id.shake_item_layout);
		shake_text = (LinearLayout) findViewById(R.id.shake_text);
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		
		mImgUp = (RelativeLayout) findViewById(R.id.shakeImgUp);
		mImgDn = (RelativeLayout) findViewById(R.id.shakeImgDown);
		shakeImgUp_img = (ImageView) findViewById(R.id.shakeImgUp_img);
		shakeImgDown_img = (ImageView) findViewById(R.id.shakeImgDown_img);
		shake_group = (RadioGroup) findViewById(R.id.shake_group);
		shake_friend_check = (RadioButton) findViewById(R.id.shake_friend_check);
		shake_prize_check = (RadioButton) findViewById(R.id.shake_prize_check);
		shake_group.setOnCheckedChangeListener(this);
		// In prize mode the callback first checks the chances from the last init reply: an empty
		// or "0" CanTimes posts message 7 and returns before any animation, sound or request.
		mShakeListener = new ShakeListener(this);
		mShakeListener
				.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						// Snapshot of the mode at shake time, compared again when the reply
						// arrives.
						startType = type;
						if (startType == TYPEPRIZE) {
							shake_prize_loading_img
									.startAnimation(addLoadingAnim());
							prize_top_layout.setVisibility(View.INVISIBLE);
							//没有摇奖机会时弹出提示
							if (TextUtils.isEmpty(shakePrize.getCanTimes()) || "0".equals(shakePrize.getCanTimes())) {
								isShakeChangeAndUnShake = true;
								handler.sendEmptyMessage(7);
								return;
							}
						}
						shake_text.setVisibility(View.INVISIBLE);
						shake_item_layout.removeAllViews();
						startAnim();
						// Stops detection so a second shake cannot overlap this one; the handler
						// restarts it when a result or failure arrives.
						mShakeListener.stop();
						startVibrato();
						// The 2000 ms delay matches the two 1000 ms halves of startAnim, so the
						// request starts once the images have closed again.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								//开子线程 处理数据  根据type   然后加上loading 动画 并现实出来 ， 异步网路访问    更新层
								ShakeThread();
							}
						},2000);
					}
				});
	}

	private void initPrizeView() {
		prize_top_layout = (LinearLayout) findViewById(R.id.prize_top_layout);
		prize_top_layout.setVisibility(View.GONE);
		
		shake_prize_loading_layout = (LinearLayout) findViewById(R.id.shake_prize_loading_layout);
		shake_prize_loading_layout.setVisibility(View.GONE);
		
		prize_top_title = (TextView) findViewById(R.id.prize_top_title);
		prize_begin = (TextView) findViewById(R.id.prize_begin);
		prize_time = (LinearLayout) findViewById(R.id.prize_time);
		prize_hour = (TextView) findViewById(R.id.prize_hour);
		prize_minute = (TextView) findViewById(R.id.prize_minute);
		prize_second = (TextView) findViewById(R.id.prize_second);
		shake_no_lottey = (TextView) findViewById(R.id.shake_no_lottey);
		shake_prize_loading_img = (ImageView) findViewById(R.id.shake_prize_loading_img);
	}
	
	/**
	 * Switches on the current type, but posts the loading message (8 for friends, 6 for prizes)
	 * only if the mode has not changed since the shake; the HTTP call runs on this worker thread.
	 */
	private void ShakeThread() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				switch (type) {
				//摇朋友
				case TYPEFRIEND:
					if (startType == TYPEFRIEND) 
						handler.sendEmptyMessage(8);
					shakeFriendHttp();
					break;
				//摇奖
				case TYPEPRIZE:
					if (startType == TYPEPRIZE)
						handler.sendEmptyMessage(6);
					shakePrizeHttp();
					break;
				}
			}
		}).start();
	}
	
	/**
	 * Every message first restores the shake images, stops vibration and clears the prize spinner,
	 * then handles its own case; countdown ticks (3) repeat this reset once a second.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isImgVisable(true);
			mVibrator.cancel();
			shake_prize_loading_img.clearAnimation();
			shake_prize_loading_layout.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			// 失败
			case 0:
				mShakeListener.start();
				shake_text.setVisibility(View.VISIBLE);
				mImgUp.setVisibility(View.VISIBLE);
				mImgDn.setVisibility(View.VISIBLE);
				// The mode is read before check() because changing the radio selection runs
				// startFriendInit, which resets type to friend and would hide which mode failed.
				int failType = type;
				// Any failure returns the screen to friend mode; in prize mode startFriendInit is
				// also called directly to stop the countdown and restore the friend images.
				shake_group.check(R.id.shake_friend_check);
				if (failType == TYPEFRIEND) {
					showToast(errorText);
				} else if (failType == TYPEPRIZE) {
					startFriendInit();
					showToast(error_prize);
				}
				break;
			// 成功摇到朋友
			case 1:
				mShakeListener.start();
				shake_text.setVisibility(View.VISIBLE);
				addItem(shakeFriend);
				break;
			// 成功进入摇奖
			case 2: 
				loadingPrizeSuccess();
				break;
			case 3://设置时间
				// Remaining seconds from StartTimeThread; for example 3725 is shown as 1 hour, 2
				// minutes, 5 seconds. Shaking stays blocked until the tick for 0 arrives.
				int time = msg.arg1;
				spliteTime(time);
				isShakeChangeAndUnShake = true;
				if (time == 0) {
					isShakeChangeAndUnShake = false;
					mShakeListener.start();
				}
				break;
			case 4://奖放成功
				mShakeListener.start();
				addPrizeInitItem(shakePrize, true);
				break;
			case 5://奖放失败
				mShakeListener.start();
				addPrizeFialItem(shakePrize);
				break;
			case 6://摇有奖
				shake_prize_loading_layout.setVisibility(View.VISIBLE);
				isImgVisable(false);
				shake_prize_loading_img.startAnimation(addLoadingAnim());
				break;
			case 7://没机会摇
				// The guard stops a second show() while the dialog is already open; its title,
				// text and buttons are then set through AlertDialogUtil.
				if (alertDialog != null && !alertDialog.isShowing())
					alertDialog.show();
				AlertDialogUtil.setTowButAndText(alertDialog, tip, nochance, downListener,
						cancalListener);
				break;
			case 8://添加loading
				addFriendLoadingItem();
				break;
			}

		};
	};
	
	/** 获取更多机会按钮 */
	View.OnClickListener downListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the guide page for earning more chances, then closes the dialog.
			startUrlIntent("http://oc.shakeapp.example/Active/ActiveGuide#box_guide_about");
			if (alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
		}
	};
	
	/** 取消按钮 */
	View.OnClickListener cancalListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (alertDialog != null && alertDialog.isShowing())
				alertDialog.dismiss();
		}
	};
	
	/**
	 * Runs the draw request first, then reports only if this was a prize shake and shaking was not
	 * blocked meanwhile. An empty reply or parse failure posts 0, Status true posts 4 (win) and
	 * false posts 5 (miss); an exception posts 0 under the same condition.
	 */
	private void shakePrizeHttp() {
		try {
			String shakePrizeStr = GalriTraCommon.getGalriTraInfo().shakePrize();
			if (startType == TYPEPRIZE && !isShakeChangeAndUnShake) {
				isShakeChangeAndUnShake = false;
				if (TextUtils.isEmpty(shakePrizeStr)) {
					handler.sendEmptyMessage(0);
				} else {
					shakePrize = parseShakePrizeStr(shakePrizeStr);
					if (shakePrize == null)
						handler.sendEmptyMessage(0);
					else if (shakePrize.isStatus())
						handler.sendEmptyMessage(4);
					else
						handler.sendEmptyMessage(5);
				}
			}

		} catch (GalriTraException e) {
			e.printStackTrace();
			if (startType == TYPEPRIZE && !isShakeChangeAndUnShake)
				handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Checks type rather than startType because this call follows a switch to prize mode, not a
	 * shake. A parsed reply posts 2; an empty reply, a null parse or an exception posts 0, and
	 * only while prize mode is still selected.
	 */
	private void shakePrizeInitHttp() {
		try {
			String shakePrizeInitstr = GalriTraCommon.getGalriTraInfo()
					.shakePrizeInit();
			if (type == TYPEPRIZE) {
				if (TextUtils.isEmpty(shakePrizeInitstr)) {
					handler.sendEmptyMessage(0);
				} else {
					shakePrize = parseShakePrizeInit(shakePrizeInitstr);
					if (shakePrize != null)
						handler.sendEmptyMessage(2);
					else
						handler.sendEmptyMessage(0);
				}
			}

		} catch (GalriTraException e) {
			e.printStackTrace();
			if (type == TYPEPRIZE)
				handler.sendEmptyMessage(0);
		}
	}

	/**
	 * A reply counts as a found friend only if it parses and has a non-empty username; otherwise,
	 * and on exception, 0 is posted while the shake was in friend mode.
	 */
	private void shakeFriendHttp() {
		try {
			String friendStr = GalriTraCommon.getGalriTraInfo().ShakeFriend();
			if (startType == TYPEFRIEND) {
				if (TextUtils.isEmpty(friendStr)) {
					handler.sendEmptyMessage(0);
				} else {
					shakeFriend = parseShakeFriend(friendStr);
					if (shakeFriend != null
							&& !TextUtils.isEmpty(shakeFriend.getUsername()))
						handler.sendEmptyMessage(1);
					else
						handler.sendEmptyMessage(0);
				}
			}

		} catch (GalriTraException e) {
			if (startType == TYPEFRIEND)
				handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Reads the common reply envelope: a "state" object, wrapped in GalriTraState, whose code must
	 * be 0, plus a "data" object. It returns null if state is absent or nonzero, data is absent,
	 * or the JSON is malformed. Missing data keys become empty strings through optString.
	 */
	public ShakeFriend parseShakeFriend(String friendStr) {
		ShakeFriend shakeFriend = null;
		GalriTraState mState = null;
		try {
			JSONObject object = new JSONObject(friendStr);
			if (!object.isNull("state")) {
				mState = new GalriTraState(object.getJSONObject("state"));
			}
			if (mState != null && mState.code == 0) {
				if (object.has("data")) {
					shakeFriend = new ShakeFriend();
					JSONObject data = object.optJSONObject("data");
					shakeFriend.setUsername(data.optString("username"));
					shakeFriend.setUserface(data.optString("userface"));
					shakeFriend.setUsersign(data.optString("usersign"));
					shakeFriend.setNickname(data.optString("nickname"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shakeFriend;
	}

	/**
	 * Same envelope as parseShakeFriend; CountDown is the number of seconds until the draw opens,
	 * and "-1" is treated by loadingPrizeSuccess as no draw available.
	 */
	public ShakePrize parseShakePrizeInit(String shakePrizeInitStr) {
		ShakePrize shakeprize = null;
		GalriTraState mState = null;
		try {
			JSONObject object = new JSONObject(shakePrizeInitStr);
			if (!object.isNull("state")) {
				mState = new GalriTraState(object.getJSONObject("state"));
			}
			if (mState != null && mState.code == 0) {
				if (object.has("data")) {
					shakeprize = new ShakePrize();
					JSONObject data = object.optJSONObject("data");
					shakeprize.setCanTimes(data.optString("CanTimes"));
					shakeprize.setCountDown(data.optString("CountDown"));
					shakeprize.setLuckName(data.optString("LuckName"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shakeprize;
	}

	/**
	 * Status defaults to false when absent, so a reply without it is shown as a miss (message 5)
	 * rather than a win.
	 */
	public ShakePrize parseShakePrizeStr(String shakePrizeStr) {
		ShakePrize shakeprize = null;
		GalriTraState mState = null;
		try {
			JSONObject object = new JSONObject(shakePrizeStr);
			if (!object.isNull("state")) {
				mState = new GalriTraState(object.getJSONObject("state"));
			}
			if (mState != null && mState.code == 0) {
				if (object.has("data")) {
					shakeprize = new ShakePrize();
					JSONObject data = object.optJSONObject("data");
					shakeprize.setStatus(data.optBoolean("Status", false));
					shakeprize.setUserId(data.optString("UserID"));
					shakeprize.setMessage(data.optString("Message"));
					shakeprize.setCanTimes(data.optString("CanTimes"));
					shakeprize.setAwardId(data.optString("AwardID"));
					shakeprize.setAwardName(data.optString("AwardName"));
					shakeprize.setAwardPic(data.optString("AwardPic"));
					shakeprize.setProPath(data.optString("ProPath"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return shakeprize;
	}

	/** 摇出来的item动画 */
	public Animation addAnim() {
		Animation animup = AnimationUtils.loadAnimation(this,
				R.anim.shake_friend);
		return animup;
	}

	/** 加载动画 */
	private Animation addLoadingAnim() {
		Animation anim = AnimationUtils
				.loadAnimation(this, R.anim.img_rotate_anim);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		return anim;
	}

	/** 上下两图的动画 */
	public void startAnim() {
		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);
	}
	
	/** 初始化声音池 */
	private void initSoundPool() {
		// Allows up to five overlapping streams on the music stream.
		sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		map = new HashMap<Integer, Integer>();
		map.put(1, sp.load(this, R.raw.shake2, 1));
	}
	
	/**播放声音*/
	private void playSound(int sound, int number) {
		AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
		/*
		 * 最大音量
		 */
		float audioMaxVolum = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		/*
		 * 当前音量
		 */
		float audioCurrentVolum = am.getStreamVolume(AudioManager.STREAM_MUSIC); 
		
		/*
		 * 音量调节
		 */
		float audioRatio = audioCurrentVolum / audioMaxVolum;
		sp.play(map.get(sound), audioRatio, 		//左右声道
				audioRatio, 1, 
				number, 
				1);
	}
	
	/** 添加item方法 上层 */
	private void addItem(ShakeFriend shakeFriend) {
		shake_item_layout.removeAllViews();
		View view = inflater.inflate(R.layout.shake_friend_item, null);
		view.setOnClickListener(this);
		CircleImageView asyncImageView = (CircleImageView) view.findViewById(R.id.head_img);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView sign = (TextView) view.findViewById(R.id.shake_sign);
		asyncImageView.setRemoteImageURL(shakeFriend.getUserface());
		if (TextUtils.isEmpty(shakeFriend.getNickname())) {
			name.setText(shakeFriend.getUsername());
		} else {
			name.setText(shakeFriend.getNickname());
		}
		if (TextUtils.isEmpty(shakeFriend.getUsersign())) {
			sign.setText(sign_nothing);
		} else {
			sign.setText(shakeFriend.getUsersign());
		}
		view.startAnimation(addAnim());
		shake_item_layout.addView(view);
	}

	/**
	 * Opens the profile screen for the shaken user under the "userName" extra.
	 */
	private void startIntent(String userName) {
		Intent intent = new Intent(this, CompInfoActivity.class);
		intent.putExtra("userName", userName);
		startActivity(intent);
	}

	private void startUrlIntent(String url) {
		Intent intent = new Intent(this, ShowByGetUrlAndNameActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}
	
	/**开启震动并且播放声音*/
	public void startVibrato() {
		playSound(1, 1);
		// For a pattern, the first value is a delay: wait 500 ms, vibrate 200, pause 500, vibrate
		// 200; -1 means the pattern does not repeat.
		mVibrator.vibrate(new long[]{500,200,500,200}, -1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (sp != null) {
			sp.release();
		}
		if (startTimeThread != null) {
			startTimeThread.Quit();
			startTimeThread = null;
		}
		if (mShakeListener != null)
			mShakeListener.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mShakeListener != null)
			mShakeListener.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mShakeListener != null)
			mShakeListener.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shake_item:
			switch (type) {
			case TYPEFRIEND:
				startIntent(shakeFriend.getUsername());
				break;
			}
			break;
		case R.id.get_prize_layout:
			if (!TextUtils.isEmpty(shakePrize.getProPath()))
				startUrlIntent(shakePrize.getProPath());
			break;
		case R.id.get_more_chance:
			startUrlIntent("http://oc.shakeapp.example/Active/ActiveGuide#box_guide_about");
		default:
			break;
		}
	}

	/**
	 * Stops any running countdown before resetting the views, so stale ticks cannot redraw the
	 * prize timer over friend mode.
	 */
	private void startFriendInit() {
		mShakeListener.start();
		if (startTimeThread != null) {
			startTimeThread.Quit();
			startTimeThread = null;
		}
		shake_item_layout.removeAllViews();
		shake_text.setVisibility(View.VISIBLE);
		prize_top_layout.setVisibility(View.INVISIBLE);
		shake_prize_loading_layout.setVisibility(View.GONE);
		shakeImgUp_img.setImageResource(R.drawable.shake_friend_up);
		shakeImgDown_img.setImageResource(R.drawable.shake_friend_down);
		type = TYPEFRIEND;
		mShakeListener.start();
	}

	/**
	 * Swaps in the prize artwork and blocks shaking while the prize info loads on a worker thread;
	 * the reply comes back as message 2, or as 0 on failure.
	 */
	private void startPrizeInit() {
		shake_item_layout.removeAllViews();
		shake_text.setVisibility(View.GONE);
		shake_prize_loading_layout.setVisibility(View.VISIBLE);
		shakeImgUp_img.setImageResource(R.drawable.shake_prize_up);
		shakeImgDown_img.setImageResource(R.drawable.shake_prize_down);
		type = TYPEPRIZE;
		loadingPrize();
		shakePrizeInitThread();

	}

	private void loadingPrize() {
		isImgVisable(false);
		shake_prize_loading_img.startAnimation(addLoadingAnim());
		mShakeListener.stop();
	}

	/**
	 * CountDown "-1" means no draw is open: shaking stays blocked, the detector stays stopped, and
	 * the no-lottery text and toast appear. Otherwise the info item is shown, the countdown starts
	 * and shaking resumes.
	 */
	private void loadingPrizeSuccess() {
		isImgVisable(true);
		prize_top_layout.setVisibility(View.VISIBLE);
		prize_top_title.setText(shakePrize.getLuckName());
		prize_begin.setVisibility(View.GONE);
		prize_time.setVisibility(View.VISIBLE);
		prize_top_title.setVisibility(View.VISIBLE);
		shake_no_lottey.setVisibility(View.GONE);
		shake_prize_loading_img.clearAnimation();
		if ("-1".equals(shakePrize.getCountDown())){
			isShakeChangeAndUnShake = true;
			prize_time.setVisibility(View.GONE);
			prize_top_title.setVisibility(View.GONE);
			shake_no_lottey.setVisibility(View.VISIBLE);
			Toast.makeText(this, error_no_lottey, Toast.LENGTH_SHORT).show();
		} else {
			addPrizeInitItem(shakePrize, false);
			mShakeListener.start();
		}
	}

	private void shakePrizeInitThread() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				shakePrizeInitHttp();
			}
		}).start();
	}

	/**
	 * The annotation covers View.setBackground, which needs API level 16 (Jelly Bean).
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addPrizeInitItem(ShakePrize shakePrize, boolean isPrize) {
		shake_item_layout.removeAllViews();
		View view = inflater.inflate(R.layout.shake_prize_init_item, null);
		LinearLayout get_prize_layout = (LinearLayout) view
				.findViewById(R.id.get_prize_layout);
		get_prize_layout.setOnClickListener(this);
		AsyncImageView head_img = (AsyncImageView) view
				.findViewById(R.id.head_img);
		TextView shake_chance = (TextView) view
				.findViewById(R.id.shake_chance);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView shake_message = (TextView) view
				.findViewById(R.id.shake_message);
		TextView get_more_chance = (TextView) view
				.findViewById(R.id.get_more_chance);
		get_more_chance.setOnClickListener(this);

		shake_chance.setText(shakePrize.getCanTimes());
		if (isPrize) {
			view.setBackground(null);
			view.setPadding(0, 0, 0, 0);
			get_prize_layout.setVisibility(View.VISIBLE);
			name.setText(shakePrize.getAwardName());
			shake_message.setText(shakePrize.getMessage());
			head_img.setRemoteImageURL(shakePrize.getAwardPic());
		} else {
			if (startTimeThread != null) {
				startTimeThread.Quit();
				startTimeThread = null;
			}
			startTimeThread = new StartTimeThread();
			startTimeThread.start();
		}
		view.startAnimation(addAnim());
		shake_item_layout.addView(view);
	}

	/**
	 * Shows a missed draw with the remaining chance count and the server's message.
	 */
	private void addPrizeFialItem(ShakePrize shakePrize) {
		shake_item_layout.removeAllViews();
		View view = inflater.inflate(R.layout.shake_prize_fail_item, null);
		TextView shake_chance = (TextView) view
				.findViewById(R.id.shake_chance);
		TextView shake_fail_message = (TextView) view
				.findViewById(R.id.shake_fail_message);
		TextView get_more_chance = (TextView) view
				.findViewById(R.id.get_more_chance);
		get_more_chance.setOnClickListener(this);

		shake_chance.setText(shakePrize.getCanTimes());
		shake_fail_message.setText(shakePrize.getMessage());
		view.startAnimation(addAnim());
		shake_item_layout.addView(view);
	}

	/**
	 * Placeholder spinner item shown in the result area while the friend request runs.
	 */
	private void addFriendLoadingItem() {
		shake_item_layout.removeAllViews();
		View view = inflater.inflate(R.layout.shake_friend_loading_layout, null);
		ImageView shake_friend_loading_img = (ImageView) view.findViewById(R.id.shake_friend_loading_img);
		shake_friend_loading_img.startAnimation(addLoadingAnim());
		shake_item_layout.addView(view);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.shake_friend_check:
			startFriendInit();
			break;
		case R.id.shake_prize_check:
			startPrizeInit();
			break;

		}
	}

	/**
	 * Counts down from the CountDown seconds, posting message 3 with the remaining seconds once a
	 * second down to 0 inclusive; for example "3" posts 3, 2, 1, 0. The quit flag is checked
	 * before each post.
	 */
	private class StartTimeThread extends Thread {
		private boolean quit = false;
		
		public void Quit() {
			quit = true;
		}
		@Override
		public void run() {
			int time = Integer.parseInt(shakePrize.getCountDown());
			while (time >= 0) {
				if (quit) {
					return;
				}
				Message msg = handler.obtainMessage();
				msg.what = 3;
				msg.arg1 = time;
				handler.sendMessage(msg);

				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				time--;
			}
		}
	}

	/**
	 * At 0 the timer is swapped for the "begin" label. For 3725: hour = 3725 / 3600 = 1, minute =
	 * (3725 - 3600) / 60 = 2, second = 3725 - 120 - 3600 = 5.
	 */
	private void spliteTime(int time) {
		int hour = 0, minute = 0, second = 0;
		if (time == 0) {
			prize_time.setVisibility(View.GONE);
			prize_begin.setVisibility(View.VISIBLE);
		} 
		if (time < 60) {
			second = time;
		} else if (time >= 60 && time < 60 * 60) {
			minute = time / 60;
			second = time - minute * 60;
		} else {
			hour = time / (60 * 60);
			minute = (time - hour * 60 * 60) / 60;
			second = time - minute * 60 - hour * 60 * 60;
		}
		setTime(hour, minute, second);
	}

	/**
	 * Values are shown without zero padding, so 5 seconds displays as "5".
	 */
	private void setTime(int hour, int minute, int second) {
		prize_hour.setText(hour + "");
		prize_minute.setText(minute + "");
		prize_second.setText(second + "");
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the images keep their space and the layout does not
	 * shift while the spinner runs.
	 */
	private void isImgVisable(boolean isVisable) {
		int visible = isVisable ? View.VISIBLE : View.INVISIBLE;
		shakeImgUp_img.setVisibility(visible);
		shakeImgDown_img.setVisibility(visible);
	}
}
