/*
 * Builds the screen for posting a buy or sell listing that carries typed text or one recorded
 * voice clip, plus up to 9 images. Images come from the gallery or the camera into pathList. A
 * press on the voice view records a clip, which MediaPlayer plays back while a polling thread
 * moves the seek bar through the Handler. Sending first uploads every image, then a background
 * thread uploads the voice clip and posts the listing. The Handler turns each stage into
 * progress-dialog updates and, on success, into a stored session row, a broadcast and a jump to
 * the result screen.
 */
package com.galritra.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.StringsApp;
import com.galritra.action.AudioRecorderAction;
import com.galritra.action.VoicePlayListener;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.activity.web.ShowSendOKFinishActivity;
import com.galritra.adapter.SendImageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.control.ReaderImpl;
import com.galritra.db.DBHelper;
import com.galritra.db.SessionTable;
import com.galritra.entity.NewSendInfoEntity;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.entity.Session;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.FeatureFunction;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraService;
import com.galritra.net.RestAPI;
import com.galritra.util.StringHelper;
import com.galritra.util.uploadimage.UploadImageListener;
import com.galritra.view.CustomLoadingDialog;
import com.galritra.view.TopRedView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class NewSendInfoActivity extends SwipeBackActivity implements
		View.OnClickListener {

	ImageView gallery;
	ImageView carmer;
	private EditText sendEdit;
	private GridView gridView;
	private SendImageAdapter adapter;
	private TextView sendt_text;
	/**
	 * Set when the camera is launched so that the request-2 result can find the file the camera
	 * wrote.
	 */
	private String mPhotoPath = "";
	public static final String TEMP_FILE_NAME = "send.jpg";
	/**
	 * Holds at most 9 paths, enforced by the camera check and the count passed to the gallery. The
	 * adapter is built on this same list, so it must be changed in place and then followed by
	 * adapter.setList or notifyDataSetChanged.
	 */
	private List<String> pathList = new ArrayList<String>();
	private CustomLoadingDialog loadingDialog;// 圈圈
	/**
	 * Comma-joined uploaded image references, rebuilt from "" on every send; e.g. three uploads
	 * give "a,b,c".
	 */
	String Images = "";
	/**
	 * The server reference for the uploaded voice clip; case 2 of the handler uses it to decide
	 * whether the session preview shows text or the voice label.
	 */
	String updatevoice = "";
	/**
	 * "1" means sell and "2" means buy; it is read from and written back to the per-user "buy"
	 * preference.
	 */
	String type = null;
	private RadioButton sellbtn;// 出售
	private RadioButton buybtn;// 求购
	private RadioGroup radioGroup;
	private final int UPLOADDIALOG = 85;
	private final int CANCELUPLOAD = 86;

	/**
	 * Number of progress steps for one send: each image, the voice clip if any, plus one.
	 */
	private int progressCopies;
	private boolean isCancelUpload = false;// 是否取消上传
	private GalriTraService galriTraService;
	private Subscription mSubscription;
	private GalritraCenter center = GalritraCenter.getInstance();
	private AudioRecorderAction audioRecorder;
	private ReaderImpl mReaderImpl;
	private ImageView delVoice;
	private LinearLayout seekBarLayout;
	private MediaPlayer mMediaPlayer; //播放音频控件
	private VoicePlayListener playListener;
	private String voicePath;
	private TextView example_text;
	private TextView max_text;
	ImageView voice;
	private int progressSingle;
	private SeekBar seekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_send_info_layout);

		mMediaPlayer = new MediaPlayer();
		initView();

		galriTraService = RestAPI.getInstance().galriTraService();

		getMatchInfo();
	}

	/**
	 * Any earlier request is unsubscribed first, so only one result can update the hint. The call
	 * runs on the IO scheduler and its result is handled on the main thread.
	 */
	private void getMatchInfo() {
		if (mSubscription != null)
			mSubscription.unsubscribe();

		mSubscription = galriTraService.getMatchInfo().subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<NewSendInfoEntity>>() {
					@Override
					public void call(ResponseData<NewSendInfoEntity> responseData) {
						hideProgressDialog();
						// A code of 0 fills the example hint; any other code shows the server
						// message only when it is not empty, and network errors are only logged.
						if (responseData.state.code == 0 ) {
							example_text.setHint(getString(R.string.send_business_example_hint) + responseData.data.exampleContent);
						} else if (!TextUtils.isEmpty(responseData.state.message)) {
							showToast(responseData.state.message);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	/**
	 * Wiring order matters: handler and runnable are field initialisers, so they already exist
	 * when ReaderImpl and the adapter receive handler here.
	 */
	private void initView() {
		example_text = (TextView) findViewById(R.id.example_text);
		max_text = (TextView) findViewById(R.id.max_hint);
		audioRecorder = new AudioRecorderAction(getBaseContext());
		mReaderImpl = new ReaderImpl(NewSendInfoActivity.this, handler, audioRecorder) {

			@Override
			public void stop(String path) {
				// An empty path means the recording was rejected as too short. Otherwise the clip
				// replaces any typed text, since sendEdit is cleared and then hidden by
				// initmMediaPlayer.
				if (TextUtils.isEmpty(path)) {
					showToast(getString(R.string.record_time_too_short));
				} else {
					voicePath = path;
					sendEdit.setText("");
					initmMediaPlayer(path);
				}
			}

		};
		sellbtn = (RadioButton) findViewById(R.id.sell);
		buybtn = (RadioButton) findViewById(R.id.buy);
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		// The last chosen type is stored per user. If reading it throws, the preference files are
		// cleared and "0" is used, which checks neither radio button.
		try {
			type = GalritraCenter.getInstance().sharedHelper
					.getMultiString(getLoginInfo().userID, "buy");
		} catch (Exception e) {
			cleanshare();
			type = "0";
		}
		if (type.equals("2")) {
			radioGroup.check(R.id.buy);
		} else if (type.equals("1")) {
			radioGroup.check(R.id.sell);
		}
		gallery = (ImageView) findViewById(R.id.gallery);
		gallery.setOnClickListener(this);
		carmer = (ImageView) findViewById(R.id.carmera);
		carmer.setOnClickListener(this);
		sendEdit = (EditText) findViewById(R.id.send_image_edit);
		sendEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The max hint shows only while the box is empty; the example text is re-shown on
				// empty but is not hidden here.
				if (TextUtils.isEmpty(s)) {
					example_text.setVisibility(View.VISIBLE);
					max_text.setVisibility(View.VISIBLE);
				} else
					max_text.setVisibility(View.GONE);
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		seekBarLayout = (LinearLayout) findViewById(R.id.seekbar_layout);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Seeking happens only while paused. This also fires when the handler resets
				// progress to 0 after playback ends, which rewinds the player. Example: duration
				// 30000 ms, progress 50 of 100 gives seekTo(15000).
				if (!mMediaPlayer.isPlaying()) {
					int dest = seekBar.getProgress();
					int time = mMediaPlayer.getDuration();
					int max = seekBar.getMax();
					mMediaPlayer.seekTo(time * dest / max);
				}
			}
		});
		delVoice = (ImageView) findViewById(R.id.delet_image);
		delVoice.setOnClickListener(this);
		palyVoice = (ImageView) findViewById(R.id.paly_voice);
		palyVoice.setOnClickListener(this);
		time = (TextView) findViewById(R.id.time);
		voice = (ImageView) findViewById(R.id.voice);
		voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_UP: {
						stop_recording();
						break;
					}
					case MotionEvent.ACTION_DOWN: {
						// A press within 1 s of the last one is ignored but still restarts the 1 s
						// window, so rapid tapping keeps being ignored.
						if (System.currentTimeMillis() - lastClickTime < 1000) {
							lastClickTime = System.currentTimeMillis();
							break;
						}
						if (!GalritraCenter.getInstance().helper.isVersionNotSupport(NewSendInfoActivity.this)) {
							lastClickTime = System.currentTimeMillis();
							if (FeatureFunction.checkSDCard()) {
								mReaderImpl.showDg();
								isrecording = true;
								// Recording is capped at 60 s: runnable calls stop_recording,
								// which also removes this callback if the finger lifts first.
								handler.postDelayed(runnable, 60 * 1000);
								center.helper.putOperationToSp("100301");
							}
						}
						break;
					}
				}
				// Returning true consumes ACTION_DOWN so that the matching ACTION_UP also reaches
				// this listener and ends the recording.
				return true;
			}
		});
		gridView = (GridView) findViewById(R.id.image_grid);
		gridView.setSelector(new ColorDrawable(0));
		// Removing the last image hides the grid; the grid is shown again when a result adds a
		// path.
		adapter = new SendImageAdapter(pathList, this, handler) {
			@Override
			public void onclickDeletePhoto(int position) {
				pathList.remove(position);
				notifyDataSetChanged();
				if (pathList.size() == 0) {
					gridView.setVisibility(View.GONE);
				}
			}
		};
		gridView.setAdapter(adapter);

		TopRedView topRedView = new TopRedView(this, R.string.send_business_chance);
		topRedView.setLeft_text(R.string.cancel);

		sendt_text = (TextView) findViewById(R.id.sendt_text);
		sendt_text.setText(getString(R.string.fabu));
		sendt_text.setOnClickListener(this);

	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.carmera:
				// The camera opens only below 9 images. Its output file name is the current time
				// plus TEMP_FILE_NAME in a folder on external storage.
				if (pathList.size() < 9) {
					Intent takeIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					File out = new File(Environment
							.getExternalStorageDirectory() + "/OChat/",
							System.currentTimeMillis() + TEMP_FILE_NAME);
					mPhotoPath = out.getPath();
					Uri uri = Uri.fromFile(out);
					takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(takeIntent, 2);
				}
				break;
			case R.id.gallery:
				Intent intent = new Intent(NewSendInfoActivity.this,
						GalleryMoreActivity.class);
				// The gallery is told how many more images it may return, e.g. 9 - 4 = 5.
				intent.putExtra(
						"OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
						9 - pathList.size());
				intent.putExtra("flag", "returnpath");
				startActivityForResult(intent, 1);
				break;
			case R.id.paly_voice: {
				// Pressing toggles between pause and start. Playback itself is started here only,
				// because initmMediaPlayer just prepares the player.
				if (mMediaPlayer.isPlaying()) {
					palyVoice.setImageResource(R.drawable.icon_vedio);
					mMediaPlayer.pause();
				} else {
					palyVoice.setImageResource(R.drawable.icon_audio);
					mMediaPlayer.start();
				}
			}
			break;
			// Deleting the clip restores the text input, stops the polling thread and the player,
			// and clears voicePath so the send check treats the post as text-only.
			case R.id.delet_image:
				seekBarLayout.setVisibility(View.GONE);
				sendEdit.setVisibility(View.VISIBLE);
				example_text.setVisibility(View.VISIBLE);
				max_text.setVisibility(View.VISIBLE);
				if (thread != null) {
					thread.setPlaying(false);
					thread = null;
				}
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				voicePath = "";
				break;
			case R.id.sendt_text:
				// A post needs either a recorded clip or non-blank text, and one of sell or buy
				// must be chosen.
				if (StringHelper.isNullOrEmpty(voicePath) && StringHelper.isNullOrEmpty(sendEdit.getText().toString().trim())) {
					showToast(R.string.send_business_chance_empty);
					break;
				}
				if (!sellbtn.isChecked() && !buybtn.isChecked()) {
					showToast(R.string.please_choose_send_type);
					break;
				}
				if (GalriTraCommon.verifyNetwork(this)) {
					updateImage();
					center.helper.putOperationToSp("100401");
				} else {
					showToast(R.string.network_error);
				}
				break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				if (resultCode == RESULT_OK) {
					gridView.setVisibility(View.VISIBLE);
					// Gallery paths are appended after any existing ones.
					pathList.addAll(data
							.getStringArrayListExtra("pathlist"));
					adapter.setList(pathList);
				}
				break;
			case 2:
				if (RESULT_OK == resultCode) {
					gridView.setVisibility(View.VISIBLE);
					// The captured photo is downscaled and re-saved, and the path of the saved
					// copy is the one added.
					pathList.add(scalePicture(mPhotoPath, new File(mPhotoPath)));
					adapter.setList(pathList);
				}
				break;
		}
	}

	/**
	 * Returns the path produced by FeatureFunction.saveTempBitmap, named after the captured file.
	 */
	private String scalePicture(String filename, File mFile) {
		Bitmap bitmap = scalePictureBitmap(filename);
		return FeatureFunction.saveTempBitmap(bitmap, mFile.getName());
	}

	/**
	 * Works in two passes. The first reads only the bounds and requests a whole-number sample size
	 * of longer side / 1024 (e.g. 4000x3000 gives 3). The second decodes and then scales the
	 * longer side to exactly 1024. If an exception occurs, the last bitmap assigned is returned,
	 * which may be null.
	 */
	public Bitmap scalePictureBitmap(String filename) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(filename, opt);
			int picWidth = opt.outWidth;
			int picHeight = opt.outHeight;
			int width = 1024;
			opt.inSampleSize = 1;
			if (picWidth > picHeight) {
				if (picWidth > width)
					opt.inSampleSize = picWidth / (width);
			} else {
				if (picHeight > width)
					opt.inSampleSize = picHeight / (width);
			}
			opt.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeFile(filename, opt);
			int afterwidth = bitmap.getWidth();
			int afterheight = bitmap.getHeight();
			float scale = 1;
			// only shrink when the longer side exceeds the limit
			int longer;
			if (afterheight > afterwidth) {
				longer = afterheight;
			} else {
				longer = afterwidth;
			}
			// Whatever size the decoder returns, e.g. 2000x1500 gives scale 0.512 and a 1024x768
			// result; images already within 1024 keep scale 1.
			if (longer > width) {
				scale = (float) width / longer;
			}
			bitmap = Bitmap.createScaledBitmap(bitmap,
					(int) (afterwidth * scale), (int) (afterheight * scale), true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

//******************************************************** 录音 ********************************************************
	private boolean isrecording = false;
	private MediaPlayThread thread;
	private TextView time;
	private ImageView palyVoice;
	/**
	 * Time of the last accepted or ignored press on the voice view, used for the 1 s guard.
	 */
	Long lastClickTime = System.currentTimeMillis();

	Runnable runnable = new Runnable() {
		public void run() {
			stop_recording();
		}
	};

	/**
	 * Guarded by isrecording so that a second call, from ACTION_UP after the 60 s timeout or the
	 * other way round, does nothing.
	 */
	private void stop_recording() {
		if (isrecording) {
			mReaderImpl.cancelDg();
			isrecording = false;
			handler.removeCallbacks(runnable);
		}
	}

	//******************************************************** 播放 ********************************************************
	private void initmMediaPlayer(String path) {
		// reset() lets the same player be reused for a new clip. prepareAsync returns at once, so
		// the player may not yet be ready when the UI below is shown.
		try {
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.prepareAsync();
			time.setText((int) mReaderImpl.getReaderTime() + "''");
			seekBarLayout.setVisibility(View.VISIBLE);
			sendEdit.setVisibility(View.GONE);
			max_text.setVisibility(View.GONE);
			// Any previous polling thread is told to stop before a new one replaces it, so only
			// one thread keeps sending progress ticks.
			if (thread != null) {
				thread.setPlaying(false);
			}
			thread = new MediaPlayThread();
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends message 0x00 to the handler every 100 ms until setPlaying(false), whether or not audio
	 * is playing.
	 */
	private class MediaPlayThread extends Thread {
		final int milliseconds = 100;
		private boolean playing = true;

		public void setPlaying(boolean playing) {
			this.playing = playing;
		}

		@Override
		public void run() {
			super.run();
			while (playing) {
				try {
					sleep(milliseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(0x00);
			}
		}
	}

	private int currentProgress;
	/**
	 * A single main-thread handler serves the recorder, the image adapter, the upload listeners
	 * and the posting thread; each message number below selects one stage.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0x00://播放音频时触发的消息
					if (mMediaPlayer != null) {
						int position = mMediaPlayer.getCurrentPosition();
						int time = mMediaPlayer.getDuration();
						int max = seekBar.getMax();
						// A zero duration sets progress 0 instead of dividing by it; otherwise
						// position 15000 of 30000 with max 100 gives 50.
						if (time == 0) {
							seekBar.setProgress(0);
						} else {
							seekBar.setProgress(position * max / time);
						}

						//播放完成后
						if (!mMediaPlayer.isPlaying()) {
							// Once playback is not running, the bar resets and the play icon is
							// restored.
							seekBar.setProgress(0);
							palyVoice.setImageResource(R.drawable.icon_vedio);
						}
					}
					break;
				case 3:
					showToast((String) msg.obj);
					break;

				// Takes a ready-made image string as msg.obj and posts with it directly.
				case 4:
					Images = (String) msg.obj;
					updateInfo();
					break;
				// Each finished upload adds one step, and the text is capped at "100%" because
				// steps can add up past 100.
				case UPLOADDIALOG:
					currentProgress += progressSingle;
					if (loadingDialog != null) {
						if (currentProgress >= 100) {
							loadingDialog.setProgress("100%");
						} else {
							loadingDialog.setProgress(currentProgress
									+ "" + "%");
						}
					}
					break;
				// Success: the session row with the fixed id "sesion_id_match" is created or
				// refreshed with the time and a preview, either the text or the voice label when a
				// clip was uploaded.
				case 2:
					if (loadingDialog != null) {
						loadingDialog.setProgress("100%");
					}
					SQLiteDatabase db = DBHelper.getInstance(
							NewSendInfoActivity.this).getWritableDatabase();
					SessionTable st = new SessionTable(db);

					Session sesion = st.query("sesion_id_match");
					if (sesion == null) {
						sesion = new Session();
						sesion.setFromId("sesion_id_match");
						sesion.setSendTime(System.currentTimeMillis());
						sesion.setLoginId(GalriTraCommon.getUid(StringsApp.getInstance()));
						sesion.setIsRoom(0);
						if (StringHelper.isNullOrEmpty(updatevoice)) {
							sesion.setContent(sendEdit.getText().toString());
						} else {
							sesion.setContent("[" + getString(R.string.voice) + "]");
						}

						sesion.sessionType = 1;
						st.insert(sesion);
					} else {
						sesion.setSendTime(System.currentTimeMillis());
						if (StringHelper.isNullOrEmpty(updatevoice)) {
							sesion.setContent(sendEdit.getText().toString());
						} else {
							sesion.setContent("[" + getString(R.string.voice) + "]");
						}
						st.update(sesion);
					}
					// The broadcast asks listeners to refresh, and the chosen type is saved so
					// that the next visit preselects it.
					Intent intent = new Intent();
					intent.setAction("com.galritra.o2o.galritra_refresh_alias_action");
					sendBroadcast(intent);
					GalritraCenter.getInstance().sharedHelper
							.putMultiString(getLoginInfo().userID, "buy", type);
					GalritraCenter.getInstance().helper.setAppflyer("galritra_posts");
					Intent intentShow = new Intent(NewSendInfoActivity.this,
							ShowSendOKFinishActivity.class);
					// msg.obj is the integer "data" field of the posting response.
					intentShow.putExtra("Score", msg.obj.toString());
					startActivity(intentShow);
					finish();
					break;
				case 1:

					showToast(R.string.operate_failed);
					break;

				case CANCELUPLOAD:// 取消上传,隐藏上传进度条
					hideProgressDialog();
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {
		if (mSubscription != null)
			mSubscription.unsubscribe();
		if (thread != null) {
			thread.setPlaying(false);
			thread = null;
		}
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.stop();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		super.onDestroy();
	}

	/**
	 * Only sets a flag, and updateInfo checks it once after the voice upload and before posting.
	 * Image uploads already started are not stopped by it.
	 */
	@Override
	protected void upProgressCancelVoid() {
		// 取消上传
		isCancelUpload = true;
	}

	private int size;

	/**
	 * Resets all per-send state before starting. With no images, it posts at once; otherwise the
	 * last upload callback calls updateInfo.
	 */
	private void updateImage() {
		progressCopies = 0;
		currentProgress = 0;
		size = 0;
		Images = "";
		isCancelUpload = false;
		loadingDialog = showLoadingProgressDialog("0%");
		// Example: a clip and 2 images give 4 copies and 25% per step; 3 copies give 33% each, and
		// the success message then sets 100%.
		if (!TextUtils.isEmpty(voicePath)){
			progressCopies ++;
		}
		progressCopies += pathList.size();
		progressCopies ++;
		progressSingle = 100 / (progressCopies);
		if (pathList.isEmpty()) {
			updateInfo();
		}
		for (int i = 0; i < pathList.size(); i++) {
			UploadImageListener imageListener = new UploadImageListener() {
				@Override
				public void getRequest(String request) {
					// A failed upload (null) posts nothing: the dialog closes and the user is told.
					if (request == null) {
						handler.sendEmptyMessage(CANCELUPLOAD);
						handler.sendEmptyMessage(1);
						return;
					}
					size++;
					handler.sendEmptyMessage(UPLOADDIALOG);
					// References are appended in the order the callbacks arrive, not in list
					// order, and the callback that brings size to the list length posts the
					// listing.
					if (size != pathList.size()) {
						Images += request + ",";
					} else {
						Images += request;
						updateInfo();
					}
				}
			};
			imageListener.startUpload(pathList.get(i));
		}
	}

	/**
	 * The type comes from the sell button, otherwise "2". It is copied into finalType for the
	 * worker thread, which does the network work off the main thread and reports back only through
	 * handler messages.
	 */
	private void updateInfo() {
		if (sellbtn.isChecked()) {
			type = "1";
		} else {
			type = "2";
		}
		final String finalType = type;
		new Thread() {
			public void run() {
				try {
					// The voice upload happens here, after all images, and counts as one progress
					// step.
					if (!StringHelper.isNullOrEmpty(voicePath)) {
						updatevoice = GalriTraCommon.getGalriTraInfo().updataImage(voicePath);
						handler.sendEmptyMessage(UPLOADDIALOG);
					}
					if (isCancelUpload) {
						handler.sendEmptyMessage(CANCELUPLOAD);
						return;
					}
					String value = GalriTraCommon.getGalriTraInfo().NewSendInfo(getLoginInfo().userID, finalType,
							Images, updatevoice, sendEdit.getText().toString());
					OstateNomalEntity ostateEntity = new OstateNomalEntity(value);
					Message msg = new Message();
					// A code of 0 sends message 2 with the score; any other code sends message 3
					// with the server message as a toast.
					if (ostateEntity.code == 0) {
						msg.what = 2;

						try {
							msg.obj = new JSONObject(value).optInt("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						handler.sendMessage(msg);
					} else {
						msg.what = 3;
						msg.obj = ostateEntity.message;
						handler.sendMessage(msg);
					}
				} catch (GalriTraException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(CANCELUPLOAD);
					handler.sendEmptyMessage(1);
				}
				super.run();
			}

		}.start();

	}

	/**
	 * Deletes every file in the app's shared_prefs folder whose name starts with "1"; subfolders
	 * and other files are left alone.
	 */
	private void cleanshare() {
		File file = new File("/data/data/" + getPackageName().toString()
				+ "/shared_prefs");
		if (file.exists() && file.isDirectory()) {
			for (File file2 : file.listFiles()) {
				if (file2.isFile() && file2.getName().startsWith("1")) {
					file2.delete();
				}
			}
		}
	}

}
