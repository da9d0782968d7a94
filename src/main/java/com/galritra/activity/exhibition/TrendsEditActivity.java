/*
 * Composes and publishes a new dynamic made of text plus up to nine images, or shows a video
 * preview instead. Tapping send runs sendImage on a background thread; it uploads each path from
 * adapter.getSmallePath() in order, joins the returned URLs with commas, and posts SEND_IMG_SUCCSS
 * to handler. The handler then calls PublishDynamic with the trimmed text and the URLs, and on
 * success sets RESULT_OK and finishes. isSending blocks a second send while one is running. Both
 * back routes ask for confirmation when text or images are present.
 */
package com.galritra.activity.exhibition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.galritra.R;
import com.galritra.activity.SwipeBackActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.TrendImageAdapter;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.home.ResponseData;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.RestAPI;
import com.galritra.util.AlertDialogUtil;
import com.galritra.util.StringHelper;
import com.galritra.widget.InputMsgDialog;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TrendsEditActivity extends SwipeBackActivity implements View.OnClickListener{
	
	private EditText sendEdit;
	private GridView gridView;
	private List<String> pathList;
	private TrendImageAdapter adapter;
	private VideoView videoView;
	
	private TextView titleText;
	private ImageView bacImage;
	private RelativeLayout bacLayout;
	private Button talkBtn;
	
	private TextView sendText;
	/**
	 * Request code for GalleryMoreActivity; the next four constants are message codes for handler.
	 */
	private final int FOR_PATHLIST = 3;
	private final int SEND_SUCCSS = 1;
	private final int SEND_FAILE = 2;
	private final int SEND_IAMGE_WRONG = 4;
	private final int SEND_IMG_SUCCSS = 5;
	private Context context;
	private TextView moreTips;
	private AlertDialog canceldialog;
	private ImageView smileImage;
	private String lan = "";
	private LinearLayout linearLayout;
	private LinearLayout movieLinearLayout;
	/**
	 * Set when send is tapped and cleared on each early return or when sendImage ends, so repeated
	 * taps do nothing meanwhile.
	 */
	private boolean isSending = false;//正在发送
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trend_edit_layout);
		context = this;
		initView();
	}
	
	@Override
	protected boolean isLoginRequired() {
		return false;
	}
	
	private void initView(){
		sendEdit = (EditText)findViewById(R.id.send_image_edit);
		sendEdit.setOnClickListener(this);
		gridView = (GridView)findViewById(R.id.image_grid);
		// Image paths supplied by the caller; a null list becomes an empty one so the size checks
		// below work.
		pathList = getIntent().getStringArrayListExtra("pathlist");
		if(pathList == null){
			pathList = new ArrayList<String>();
		}
		// The adapter receives handler, so it can post messages such as code 10, which refreshes
		// the grid; its delete callback removes the path at that index.
		adapter = new TrendImageAdapter(pathList, this, handler){
			@Override
			public void onclickDeletePhoto(int position) {
				deleImage(position);
			}
		};
		gridView.setAdapter(adapter);
		titleText = (TextView)findViewById(R.id.title_text);
		titleText.setText(getString(R.string.edit_shangquan));
		talkBtn = (Button)findViewById(R.id.chat_box_btn_chinese_speak);
		talkBtn.setVisibility(View.GONE);
		talkBtn.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The cell just past the last image is the add cell. The gallery is told how many
				// slots remain: with 3 images it gets 9 - 3 = 6. Tapping any other cell removes
				// that image.
				if(position == pathList.size()){
					Intent intent = new Intent(TrendsEditActivity.this,GalleryMoreActivity.class);
					intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT",9 - pathList.size());
					Log.d("mImageCount", ""+(9 - pathList.size()));
					intent.putExtra("flag", "returnpath");
					startActivityForResult(intent, FOR_PATHLIST);
				}else{
					pathList.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		});
		bacImage = (ImageView)findViewById(R.id.back_btn);
		bacImage.setVisibility(View.VISIBLE);
		bacLayout = (RelativeLayout)findViewById(R.id.left_press);
		bacLayout.setOnClickListener(this);
		sendText = (TextView)findViewById(R.id.sendt_text);
		sendText.setOnClickListener(this);
		smileImage = (ImageView) findViewById(R.id.smile);
		smileImage.setOnClickListener(this);
		linearLayout = (LinearLayout) findViewById(R.id.mainlayout);
		linearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GalritraCenter.getInstance().helper.hidekeybo(sendEdit);
			}
		});
		movieLinearLayout = (LinearLayout) findViewById(R.id.videoview_layout);
		videoView = (VideoView)findViewById(R.id.send_video);
		movieLinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				videoView.start();
			}
		});
		// "ismovie" switches to video mode: the grid is hidden, and the preview plays from
		// MOVIE_ACTIVITY_PATH when that extra is non-empty.
		if(getIntent().getBooleanExtra("ismovie", false)){
			gridView.setVisibility(View.GONE);
			movieLinearLayout.setVisibility(View.VISIBLE);
			if(!StringHelper.isNullOrEmpty(getIntent().getStringExtra("MOVIE_ACTIVITY_PATH"))){
				videoView.setVideoPath(getIntent().getStringExtra("MOVIE_ACTIVITY_PATH"));
				videoView.start();
			}
		}else{
			gridView.setVisibility(View.VISIBLE);
			movieLinearLayout.setVisibility(View.GONE);
		}
		moreTips = (TextView) findViewById(R.id.more_tips);
		// Shows the fixed limit of 9, the same cap used for the remaining-slot count.
		moreTips.setText(String.format(getString(R.string.gallery_text_left),9));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_press:
			// Leaves at once only when both text and images are empty; otherwise asks for
			// confirmation.
			if(TextUtils.isEmpty(sendEdit.getText().toString()) && (pathList.size() == 0 || pathList == null)){
				finish();
			}else{
				finishDalog();
			}
			break;
		case R.id.sendt_text:
			//图片动态至少需要一张图片
			if(isSending)
				return;
			isSending = true;
			// In photo mode at least one image is required before anything is sent.
			if(getIntent().getBooleanExtra("isphoto", false)){
				if(adapter.getSmallePath().size() == 0){
					showToast(R.string.least_one_picture);
					isSending = false;
					return;
				}
			}
			if (GalriTraCommon.verifyNetwork(TrendsEditActivity.this)) {
				if (StringHelper.isNullOrEmpty(sendEdit.getText().toString()
						.trim()) && pathList.size() <= 0) {
					showToast(R.string.no_empty);
					isSending = false;
					return;
				}else{
					showProgressDialog(getString(R.string.footer_loading_text));
					// Uploads are blocking network calls, so they run off the main thread and
					// report back through handler.
					new Thread(){
						public void run() {
							super.run();
							sendImage();
						};
					}.start();
				}
			}else{
				showToast(R.string.network_error);
				isSending = false;
			}
			break;
		case R.id.smile:
			InputMsgDialog dialog = new InputMsgDialog(context, sendEdit);
			dialog.show();
			break;
		}
	}
	
	/**
	 * Created on the main thread while the activity is built, so handleMessage runs on the UI
	 * thread even for messages posted by sendImage.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_IAMGE_WRONG:
			case SEND_FAILE:
				hideProgressDialog();
				String info = (String) msg.obj;
				// Empty info, or text containing com.galritra such as an exception string from
				// sendImage, gets the generic timeout message instead.
				if(StringHelper.isNullOrEmpty(info) || info.contains("com.galritra")){
					showToast(R.string.video_message_connect_time_out);
				}else{
					showToast(info);
				}
				break;
			case SEND_SUCCSS:
				setResult(Activity.RESULT_OK);
				hideProgressDialog();
				finish();
				break;
			case SEND_IMG_SUCCSS: //图片上传成功
				String path = (String)msg.obj;
				// The text is read again at publish time, so edits made during the upload are
				// included; path holds the comma-separated URLs.
				RestAPI.getInstance().galriTraService()
				.PublishDynamic(getLoginInfo().userID, sendEdit.getText().toString().trim(), path)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ResponseData<Object>>() {
			        @Override
			        public void call(ResponseData<Object> objectResponseData) {
						// Code 0 means published; any other code passes the server's message on to
						// SEND_FAILE.
						if(objectResponseData.state.code == 0){
							handler.sendEmptyMessage(SEND_SUCCSS);
						}else{
							Message messge = new Message();
							messge.obj = objectResponseData.state.message;
							messge.what = SEND_FAILE;
							handler.sendMessage(messge);
						}
					}
				}, new Action1<Throwable>() {
			        @Override
			        public void call(Throwable throwable) {
			        	handler.sendEmptyMessage(SEND_FAILE);
					}
				});
				break;
			case 10:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FOR_PATHLIST:
			if(resultCode == Activity.RESULT_OK){
				// Appends the paths chosen in the gallery to those already selected.
				pathList.addAll(data.getStringArrayListExtra("pathlist"));
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * For two paths whose uploads return "u1" and "u2", strUrl becomes "u1,u2". The first empty
	 * upload result stops the loop and sends SEND_IAMGE_WRONG, so nothing is published. An
	 * exception is reported as SEND_FAILE with its text.
	 */
	public void sendImage() {
		try {
			String strUrl = "";
			List<String> listUrl = adapter.getSmallePath();
			for (int i = 0; i < listUrl.size(); i++) {
				String str = null;
				str = GalriTraCommon.getGalriTraInfo().updataImage(listUrl.get(i));
				if (StringHelper.isNullOrEmpty(str)) {// 上传失败
					isSending = false;
					handler.sendEmptyMessage(SEND_IAMGE_WRONG);
					return;
				}
				// Adds a comma between URLs but not after the last one.
				if (i != listUrl.size() - 1) {
					strUrl = strUrl + str + ",";
				} else {
					strUrl = strUrl + str;
				}
			}
			Message ms = new Message();
			ms.obj = strUrl;
			ms.what = SEND_IMG_SUCCSS;
			handler.sendMessage(ms);
		} catch (Exception e) {
			e.printStackTrace();
			Message messge = new Message();
			messge.obj = e.toString();
			messge.what = SEND_FAILE;
			handler.sendMessage(messge);
			hideProgressDialog();
		}
		isSending = false;
	}
	
	private void finishDalog(){
		// The dialog is built once and reused; show runs before the helper sets its texts and
		// buttons.
		if (canceldialog == null)
		 canceldialog = new AlertDialog.Builder(this).create();
		 canceldialog.show();
		 // The first listener only closes the dialog so editing continues; the second finishes
		 // without setting a result.
		 AlertDialogUtil.setTowButAndNotitle(canceldialog, getResources().getString(R.string.give_up_send), getString(R.string.click_error),getString(R.string.give_up_trends_cancle), new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				canceldialog.dismiss();
			}
		 }, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		 });
	}
	
	public void deleImage(int i){
		pathList.remove(i);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same rule as the on-screen back button; returning true
		// stops the default handling from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if(TextUtils.isEmpty(sendEdit.getText().toString()) && (pathList.size() == 0 || pathList == null)){
				finish();
			}else{
				finishDalog();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
