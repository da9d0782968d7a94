/*
 * Press-and-hold video capture: pressing the shoot area starts a MovieRecorderView recording, and
 * lifting the finger ends it. Dragging the finger more than 400 pixels up before the recording
 * finishes marks the take as cancelled. The finish callback resets the camera and progress bar
 * when the take was cancelled or lasted one second or less. Otherwise it returns the video file,
 * its length and an optional screenshot to the caller through setResult and closes. The touch
 * listener sets the shared flag iscancle, and the finish callback reads and clears it.
 */
package com.galritra;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.widget.MovieRecorderView;

import java.io.File;
import java.io.IOException;

public class MovieActivity extends OChatBaseActivity implements View.OnClickListener {
	
	private MovieRecorderView movieRecorderView;
	private TextView textView;
	
	/**
	 * Y position of the finger when the current recording started; each ACTION_MOVE measures the
	 * upward drag from it.
	 */
	Float startY=0f;
	
	/**
	 * Set by ACTION_MOVE while the finger is far enough up, and read and cleared in
	 * onRecordFinish, so only the last move before the finish decides whether the take is kept.
	 */
	private boolean iscancle=false;
	private int windowWidth=0;
	private int windowHeight=0;
	/**
	 * Time in milliseconds when the last recording was started, used to ignore presses that come
	 * too soon after it.
	 */
	private long clicktime;
	private boolean flag=true;
	
	private File file;
	private int timecount;
	private LinearLayout top_view;
	TextView text_right;
	private View btn_layot;
	
	Handler handler=new Handler();
    
	/** Called when the activity is first created. */   
    @Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moive);
        setNavigationTitle(R.string.public_goods);
        WindowManager manager=this.getWindowManager();
        Display display=manager.getDefaultDisplay();
        windowWidth=display.getWidth();
        windowHeight=display.getHeight();
        initView();
    }
    
    @Override
    protected boolean isLoginRequired() {
    	return true;
    }
    
    @Override
    protected void onNavRightBtnClick() {
    	super.onNavRightBtnClick();
    	finish();
    }
    
	private void initView() {
		top_view=(LinearLayout) findViewById(R.id.top_view);
		top_view.setVisibility(View.GONE);
		movieRecorderView=(MovieRecorderView) findViewById(R.id.movie_recorder_view);
		movieRecorderView.fitPreviewToScreenWidth();
		Intent intent=getIntent();
		textView=(TextView) findViewById(R.id.text_release_to_cancle);
		textView.setVisibility(View.INVISIBLE);
		// When the caller supplies no "MOVIE_ACTIVITY_MAX_TIME" extra, the recorder limit defaults
		// to 8.
		int maxtime=intent.getIntExtra("MOVIE_ACTIVITY_MAX_TIME", 8); //拍摄视频最长长度
		movieRecorderView.setmRecordMaxTime(maxtime);
		text_right=(TextView) findViewById(R.id.nav_header_right_btn_text);
		text_right.setVisibility(View.VISIBLE);
		text_right.setText(R.string.cancel);
		setNavRightBtnVisibility(View.VISIBLE);
		setNavRightBtnImageRes(R.drawable.alp_bg);
		btn_layot=findViewById(R.id.press_to_shoot);
		btn_layot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: //单击动作
					// A press within 1000 ms of the last started recording starts nothing, but its
					// ACTION_UP still calls finishRecord and hides the progress bar.
					if(System.currentTimeMillis()-clicktime>1000){
						movieRecorderView.setProgressVisable(true);
						textView.setVisibility(View.VISIBLE);
						startY=event.getY();
						movieRecorderView.record(new MovieRecorderView.OnRecordFinishListener() { //录完视频时动作

							@Override
							public void onRecordFinish() {
								if (iscancle == false) {
									if (movieRecorderView.getTimeCount() <= 1000) { //录制时间小于1秒为误操作，重置初始化
										try {
											movieRecorderView.initCamera();
											movieRecorderView.redoProgress();
										} catch (IOException e) {
											e.printStackTrace();
										}
										showToast(getString(R.string.record_time_too_short));
									} else {
										file = movieRecorderView
												.getmVecordFile();
										File ScreenFile = movieRecorderView
												.getmVecordPrintScreen();

										// With no video file, no result is set and the activity
										// stays open.
										if (file != null) {
											timecount = movieRecorderView
													.getTimeCount();
											// The caller gets the file, its path and the recorded
											// time count; the screenshot extras are added only
											// when the recorder produced a screenshot file.
											Intent i = new Intent();
											i.putExtra(
													"MOVIE_ACTIVITY_FILE",
													file);
											i.putExtra(
													"MOVIE_ACTIVITY_COUNTTIME",
													timecount);
											i.putExtra("MOVIE_ACTIVITY_PATH",
													file.getPath());
											if (ScreenFile != null) {
												i.putExtra(
														"MOVIE_ACTIVITY_SCREEN_FILE",
														ScreenFile);
												i.putExtra(
														"MOVIE_ACTIVITY_SCREEN_PATH",
														ScreenFile.getPath());
											}

											setResult(RESULT_OK, i);
											finish();
										}
									}
								} else {
									// Cancelled take: the camera and progress bar are reset, and
									// the flag is cleared so the next press is not treated as
									// cancelled too.
									try {
										movieRecorderView.initCamera();
										movieRecorderView.redoProgress();
									} catch (IOException e) {
										e.printStackTrace();
									}
									iscancle = false;
									// The hint text is changed through the handler created with
									// the activity, so the change runs on the main thread's
									// message queue.
									handler.post(new Runnable() {
										@Override
										public void run() {
											textView.setText(getString(R.string.up_to_cancle));
										}
									});
								}

							}
						});
						clicktime=System.currentTimeMillis();
					}
					break;
				case MotionEvent.ACTION_UP:
					movieRecorderView.finishRecord();
					movieRecorderView.setProgressVisable(false);
					textView.setVisibility(View.INVISIBLE);
					break;
					case MotionEvent.ACTION_MOVE: 
						// Example: a press starting at y=900 that moves to y=450 gives 450 > 400
						// and marks the take cancelled; moving back to y=600 gives 300 and clears
						// the mark again.
						if(startY-event.getY()>400){
							iscancle=true;
							handler.post(new Runnable() {
								@Override
								public void run() {
									textView.setText(getString(R.string.realse_to_cancle));
								}
							});
						}else{
							iscancle=false;
							handler.post(new Runnable() {
								@Override
								public void run() {
									textView.setText(getString(R.string.up_to_cancle));
								}
							});
						}
						break;
				}
				// Every event is consumed, so after ACTION_DOWN the view keeps receiving the
				// ACTION_MOVE and ACTION_UP events the recording depends on.
				return true;
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		}
	}
}
