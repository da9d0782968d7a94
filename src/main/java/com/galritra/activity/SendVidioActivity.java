/*
 * Lets the user write a caption, with emoji picked from a grid, for a recorded video and post it.
 * The video path and an optional screenshot path arrive as intent extras. initView plays the
 * video, focuses the caption field and opens the keyboard after a delay. Tapping send checks the
 * network and the caption, then a worker thread uploads the video, the screenshot if given, and
 * the post. It reports back through handler, which runs on the main thread, closes the progress
 * dialog and, on success, broadcasts SEND_FRIEND_SUCCSS and finishes.
 */
package com.galritra.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.adapter.EmojiAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.global.GalriTraCommon;
import org.json.JSONObject;
import com.galritra.util.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SendVidioActivity extends OChatBaseActivity implements
		View.OnClickListener {

	private TextView titleText;
	private TextView sendText;
	private EditText sendTextEdit;
	private VideoView videoView;
	/**
	 * Message codes for handler; the worker thread started in onClick sends one of them for each
	 * send attempt.
	 */
	private final int SEND_SUCCSS = 1;
	private final int SEND_FAILE = 2;
	private RelativeLayout bacBtn;
	private LinearLayout videoview_layout;
	private ImageView backImage;
	private Timer timer;
	/**
	 * Video path copied from the MOVIE_ACTIVITY_PATH extra in initView; the send thread uploads
	 * the file at this path.
	 */
	String strpath = "";
	private LinearLayout linearLayout;
	private ImageView smileImage;
	private GridView mEmotionGridView;
	private EmojiAdapter mEmojiAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_vido_layout);
		initView();
	}

	public void initView() {
		bacBtn = (RelativeLayout) findViewById(R.id.left_press);
		bacBtn.setOnClickListener(this);
		sendTextEdit = (EditText) findViewById(R.id.send_text_edit);
		sendTextEdit.setOnClickListener(this);
		sendText = (TextView) findViewById(R.id.sendt_text);
		videoView = (VideoView) findViewById(R.id.send_video);
		sendText.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(getString(R.string.friends_label));
		backImage = (ImageView) findViewById(R.id.back_btn);
		backImage.setVisibility(View.VISIBLE);
		videoview_layout = (LinearLayout) findViewById(R.id.videoview_layout);
		// Only a non-empty path is handed to the VideoView, but start is called either way.
		if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra(
				"MOVIE_ACTIVITY_PATH"))) {
			videoView.setVideoPath(getIntent()
					.getStringExtra("MOVIE_ACTIVITY_PATH"));
		}
		videoView.start();
		// Tapping the video area calls start again so the user can replay it.
		videoview_layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				videoView.start();
			}
		});
		sendTextEdit.setFocusable(true);
		sendTextEdit.setFocusableInTouchMode(true);
		sendTextEdit.requestFocus();

		// The keyboard request runs on a Timer thread 998 ms later. The timer is kept in a field
		// so onDestroy can cancel it if the activity closes before the task runs.
		if (sendTextEdit.hasFocus()) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				public void run() {
					InputMethodManager inputManager = (InputMethodManager) sendTextEdit
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					inputManager.showSoftInput(sendTextEdit, 0);
				}
			}, 998);
		}
		smileImage = (ImageView) findViewById(R.id.smile);
		smileImage.setOnClickListener(this);
		mEmotionGridView = (GridView) findViewById(R.id.emoji_grid);
		
		strpath = getIntent().getStringExtra("MOVIE_ACTIVITY_PATH");
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		// Tapping the background hides the keyboard through the app-wide helper.
		linearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GalritraCenter.getInstance().helper.hidekeybo(sendTextEdit);
			}
		});
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

	/**
	 * This handler runs on the main thread, so the worker thread in onClick reports here instead
	 * of touching toasts, dialogs or the activity itself.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_SUCCSS:
				Toast.makeText(
						SendVidioActivity.this,
						getString(R.string.posted_successfully),
						Toast.LENGTH_LONG).show();
				Intent intent = new Intent();
				// Announces the post with a SEND_FRIEND_SUCCSS broadcast to any registered
				// receiver.
				intent.setAction("SEND_FRIEND_SUCCSS");
				sendBroadcast(intent);
				SendVidioActivity.this.hideProgressDialog();
				finish();
				break;
			case SEND_FAILE:
				// msg.obj holds either the server's errorMsg or the network_error text.
				Toast.makeText(SendVidioActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				SendVidioActivity.this.hideProgressDialog();
				break;

			default:
				break;
			}
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_press:
			finish();
			break;
		case R.id.sendt_text:
			// The checks run in order: network first, then a non-blank trimmed caption. Either
			// failure only shows a toast, and no progress dialog is opened.
			if (GalriTraCommon.verifyNetwork(this)) {
				if (!StringHelper
						.isNullOrEmpty(sendTextEdit.getText().toString().trim())) {
					showProgressDialog(getString(R.string.footer_loading_text));
					new Thread() {
						public void run() {
							super.run();
							try {
								String jietu = "";
								// updataImage uploads a file and returns a string that is passed
								// on to releaseInfo; the video is uploaded first, then the
								// screenshot.
								String str = GalriTraCommon.getGalriTraInfo()
										.updataImage(strpath);
								// The screenshot is optional; without it, jietu stays empty and
								// releaseInfo still runs.
								if (!StringHelper.isNullOrEmpty(getIntent().getStringExtra(
										"MOVIE_ACTIVITY_SCREEN_PATH"))) {
									jietu = GalriTraCommon
											.getGalriTraInfo()
											.updataImage(
													getIntent().getStringExtra(
															"MOVIE_ACTIVITY_SCREEN_PATH"));
								}
								String reString = GalriTraCommon
										.getGalriTraInfo()
										.releaseInfo(
												getLoginInfo().userID,
												sendTextEdit.getText()
														.toString().trim(),
												jietu, str, "", "");
								// The reply must be JSON with a state object. Code 0 means
								// success; any other code sends the state's errorMsg to the
								// handler.
								JSONObject object = new JSONObject(reString)
										.getJSONObject("state");
								if (object.getInt("code") == 0) {
									handler.sendEmptyMessage(SEND_SUCCSS);
								} else {
									Message messge = new Message();
									messge.obj = object.getString("errorMsg");
									messge.what = SEND_FAILE;
									handler.sendMessage(messge);

								}

							} catch (Exception e) {
								// Any exception, such as a failed upload or a malformed reply,
								// becomes SEND_FAILE with the generic network error, so the
								// progress dialog is still closed.
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(SEND_FAILE,
										getString(R.string.network_error)));
							}
						};
					}.start();

				} else {
					Toast.makeText(SendVidioActivity.this,
							getString(R.string.no_empty), Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(SendVidioActivity.this,
						getString(R.string.network_error), Toast.LENGTH_LONG)
						.show();
			}

			
			break;
		case R.id.smile:
			
			// Toggles the emoji grid, building a new adapter each time it opens. The keyboard is
			// hidden in both cases.
			if (mEmotionGridView.getVisibility() == View.VISIBLE) {
				mEmotionGridView.setVisibility(View.GONE);
			} else {
				mEmotionGridView.setVisibility(View.VISIBLE);
				mEmojiAdapter = new EmojiAdapter(getBaseContext(), getEmojiList());
				mEmotionGridView.setAdapter(mEmojiAdapter);
				mEmotionGridView.setOnItemClickListener(emojiOncListener);
			}
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.send_text_edit:
			// Tapping the caption field closes the emoji grid so the keyboard takes its place.
			mEmotionGridView.setVisibility(View.GONE);
			break;
		default:
			break;

		}

	}

	/**
	 * Inserts the tapped emoji at the cursor as its bracketed name, drawn with the bitmap taken
	 * from the tapped cell.
	 */
	private AdapterView.OnItemClickListener emojiOncListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (view instanceof ImageView) {
				ImageView img = (ImageView) view;
				Drawable tmpDrawable = img.getDrawable();
				
				if (tmpDrawable instanceof BitmapDrawable) {
					BitmapDrawable tmpBitmapDrawable = (BitmapDrawable) tmpDrawable;
					Bitmap tmpBitmap = tmpBitmapDrawable.getBitmap();
					String face = mEmojiAdapter.getItem(i);
					// A new drawable around the same bitmap gets its own bounds, leaving the grid
					// cell's drawable unchanged.
					Drawable drawable = new BitmapDrawable(getResources(), tmpBitmap);
					int iconWidth = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
					int iconHeight = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
					
					// Negative sizes are clamped to 0.
					iconWidth = (iconWidth > 0) ? iconWidth : 0;
					iconHeight = (iconHeight > 0) ? iconHeight : 0;
					drawable.setBounds(0, 0, iconWidth, iconHeight);
					ImageSpan imageSpan = new ImageSpan(drawable);
					// The span covers the whole bracketed name, so the field's text keeps the name
					// while the image is shown in its place.
					SpannableString spannableString = new SpannableString("[" + face + "]");
					spannableString.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Editable dEditable = sendTextEdit.getEditableText();
					
					// Keeps the caption under 1000 characters: with 989 characters already typed,
					// 1000 - 989 = 11 is not above 11, so nothing is inserted.
					int length = 1000 - sendTextEdit.getText().length() ;
					if (length <= 11){
						return;
					}
					int dstart = sendTextEdit.getSelectionStart();
					dEditable.insert(dstart, spannableString);
				}
			}
		}
	};
	
	/**
	 * 获取表情列表
	 * 
	 * @return 表情列表
	 */
	private List<String> getEmojiList() {
		// Each name is emoji_ plus a number; baseCode is 0, so the number is used as is. Together,
		// the blocks cover 0 through 373 once each, giving 374 names. Their order fixes each grid
		// position, which onItemClick reads back by index through mEmojiAdapter.getItem.
		List<String> emotionLists = new ArrayList<String>();
		
		int baseCode = 0;

		for (int i = 85; i <= 88; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 340; i <= 363; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 94; i <= 101; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 115; i <= 117; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 364; i <= 373; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 12; i <= 17; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 0; i <= 11; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 18; i <= 84; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 89; i <= 93; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 102; i <= 114; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		for (int i = 118; i <= 339; i ++) {
			emotionLists.add("emoji_" + (baseCode + i));
		}

		return emotionLists;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the keyboard task if it has not run yet.
		if (timer != null) {
			timer.cancel();
		}
	}

}
