/*
 * Runs the camera scan screen: the camera opens once the preview surface exists, a
 * CaptureActivityHandler decodes frames, and each decoded barcode comes back through handleDecode.
 * The format picks the path, though 1D codes end in the same text handling as QR and Data Matrix
 * codes. The launch mode in mRegister decides whether the text opens another screen, is checked
 * over the network on a background thread, or is returned as the activity result. onResume,
 * onPause and the surface callbacks share hasSurface and handler, so the camera and decode handler
 * are started and stopped in step with the preview surface.
 */
package com.galritra;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.galritra.activity.cominfo.CompInfoActivity;
import com.galritra.activity.join.ChooseStoreTopActivity;
import com.galritra.activity.web.ShowByGetUrlAndNameActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.camera.CameraManager;
import com.galritra.decoding.CaptureActivityHandler;
import com.galritra.decoding.InactivityTimer;
import com.galritra.global.GalriTraCommon;
import com.galritra.util.LogHelper;
import com.galritra.util.StringHelper;
import com.galritra.widget.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * This activity opens the camera and does the actual scanning on a background thread. It draws a
 * viewfinder to help the user place the barcode correctly, shows feedback as
 * the image processing is happening, and then overlays the results when a
 * scan is successful.
 */
public class CaptureActivity extends OChatBaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = CaptureActivity.class.getSimpleName();
	/**
	 * Decode handler for the current camera session; it is null while paused, and initCamera only
	 * builds a new one when it is null.
	 */
	public CaptureActivityHandler handler;
	public Context mContext;
	
	public final static String ISREGISTER_KEY = "isRegister";
	public static final String RESULT_VALUE_KEY = "RESULT_VALUE_KEY";
	/**
	 * Launch modes read from the ISREGISTER_KEY extra: 0 acts on the scanned text, 1 returns it as
	 * a user name, and 2 returns it under RESULT_VALUE_KEY.
	 */
	private final int FROM_REGISTER = 1;
	private final int FROM_NORMAL = 0;
	public static final int FROM_ACTIVITY_FOR_RESULT = 2;
	/**
	 * Result code sent back to the caller when the scanned text cannot be used in modes 1 and 2.
	 */
	private final int RESULT_FAILED = 1;
	private int mRegister;

	private LinearLayout mBackBtn;
	private Button mInputBtn;
	
	/**
	 * When true, handleDecode closes the screen after one result; the background lookups clear it
	 * so the screen stays open for their reply.
	 */
	protected boolean isScanOnce = true;
	
	private static final float BEEP_VOLUME = 1.0f;
	private static final long VIBRATE_DURATION = 200L;

	public ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, because the camera can only be opened onto a live
	 * surface.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private boolean vibrate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Keeps the screen awake while the user aims the camera.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON,
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		initContentView();
		Intent intent = getIntent();
		if (intent != null)
		{
			//0：调取模式（主activity可能被重建） 1：注册模式（创建新的用户）
			mRegister = intent.getIntExtra(ISREGISTER_KEY, FROM_NORMAL);
		}
		
		if (GalritraCenter.getInstance().helper.checkCameraDevice(this))
		{
			// The camera manager is only set up when the device check passes.
			CameraManager.init(getApplication());
		}
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}
	
	protected void initContentView()
	{
		// Runs before setContentView; subclasses can override this method to use a different
		// layout.
		StringsApp.getInstance().setFlag2DCodeAgentCustomer(2);
		setContentView(R.layout.capture);
		setNavigationTitle(getString(R.string.saoyisao_label));
		
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
	}
	
	protected void setViewfinderView(ViewfinderView v)
	{
		viewfinderView = v;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// After a pause the surface may still exist, so the camera opens at once; otherwise
		// surfaceCreated opens it when the surface arrives.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off for this session; vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Builds the normal beep up front so the first scan plays with little delay.
		initBeepSound(false);
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// Stops decoding before the camera closes; clearing the field lets the next initCamera
			// build a fresh handler.
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		
		if (event.getAction() == KeyEvent.ACTION_UP) {
			switch (event.getKeyCode()) {
			// Back is handled when the key is released, and that release is not passed on;
			// key-down events and other keys go to the default dispatch.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			default:
				ret = super.dispatchKeyEvent(event);
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the camera cannot be opened, a toast is shown and no decode handler is created,
			// so nothing is scanned until the next resume.
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException | RuntimeException e) {
			// If the camera has not been closed for some reason, such as to disable the permissions, there will be the flashback anomaly catches the error
			showToast(R.string.camera_error);
			return;
		}
		
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a repeated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	protected boolean isScanOnce()
	{
		return isScanOnce;
	}
	
	/**
	* Notify the user to verify the scan results can be processed effectively
	*/
	public void judgeErrorAudio(String code)
	{
		// Text of 13 characters that starts with "UN" gets the normal beep, and any other text
		// gets the error sound; for example "UN1234567890A" beeps, while "12345" or a 13-character
		// code without the prefix plays the error sound.
		if (code.length() == 13)
		{
			if (code.startsWith("UN"))
			{
				initBeepSound(false);
			}
			else
				initBeepSound(true);
		}
		else
			initBeepSound(true);
	}
	
	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		// Resets the inactivity timer, shows the decoded frame, picks and plays the sound, then
		// routes the text by barcode format.
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);
		judgeErrorAudio(rawResult.getText());
		playBeepSoundAndVibrate();
		LogHelper.d(TAG, "decode result: " + rawResult.getText() + ", format: " + rawResult.getBarcodeFormat());

		BarcodeFormat f = rawResult.getBarcodeFormat();
		if (BarcodeFormat.QR_CODE.equals(f) || BarcodeFormat.DATA_MATRIX.equals(f))
		{
			handle2DCodeResult(rawResult.getText());
		}
		else if (BarcodeFormat.UPC_E.equals(f)
				|| BarcodeFormat.UPC_A.equals(f)
				|| BarcodeFormat.EAN_8.equals(f)
				|| BarcodeFormat.EAN_13.equals(f) 
				|| BarcodeFormat.UPC_EAN_EXTENSION.equals(f) 
				|| BarcodeFormat.CODE_128.equals(f) 
				|| BarcodeFormat.CODE_39.equals(f) 
				|| BarcodeFormat.CODE_93.equals(f)
				|| BarcodeFormat.CODABAR.equals(f)
				|| BarcodeFormat.ITF.equals(f)
				|| BarcodeFormat.RSS_EXPANDED.equals(f))
		{
			handle1DCodeResult(rawResult.getText());
		}
		else // 不支持的类型
		{
			showToast(R.string.not_support_barcode);
		}


		// Modes 1 and 2 set the activity result before this finish, so the caller receives it.
		if (isScanOnce())
			finish();
	}


    protected void handle2DCodeResult(String result)
    {
        String url = null;
		if (result.toLowerCase().startsWith("oc.galritra.com")) {
			url = "http://" + result;
		} else {
			url = result;
		}

		if (mRegister == FROM_NORMAL) {
			// auto nevigate app
			if (url.toLowerCase().startsWith(
					"http://oc.galritra.com/supplier/home/")) {
				// The merchant ID is the lowercased text after the last "/", so
				// ".../supplier/home/AB12" gives "ab12".
				String merchantID = url.toLowerCase().substring(
						url.toLowerCase().lastIndexOf("/") + 1);

				Intent intent = new Intent(CaptureActivity.this,
						CompInfoActivity.class);
				intent.putExtra("userid", merchantID);
				startActivity(intent);
			}
			else if (url.toLowerCase().startsWith(
					"http://oc.galritra.com/app/download?")) {
				// QR code from web,then download the app
				String merchantID = url.toLowerCase().substring(
						url.toLowerCase().lastIndexOf("=") + 1);

				Intent intent = new Intent(CaptureActivity.this,
						CompInfoActivity.class);
				intent.putExtra("userid", merchantID);
				startActivity(intent);
			} else if (url.toLowerCase().startsWith("http://oc.galritra.com/")
					|| url.toLowerCase().startsWith("http://news.galritra.com/")) {
				if (url.toLowerCase().contains("product")
						&& url.toLowerCase().contains("productdetails")) {
					
					// OkHttp parses the URL to read the "id" query parameter; an address OkHttp
					// cannot parse throws here.
					Request.Builder builder = new Request.Builder().url(url);
				    Request request =  builder.build();
				    HttpUrl httpUrl = request.url();
				    String pid =  httpUrl.queryParameter("id");
					
					Intent intent = new Intent(CaptureActivity.this,
							ChooseStoreTopActivity.class);
					intent.putExtra("productID", pid);
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,
							ShowByGetUrlAndNameActivity.class);
					if (url.toLowerCase().startsWith(
							"http://news.galritra.com/weblogin/clientlogin")) {
						// The client-login link gets the logged-in user ID and the language added,
						// and it is not marked as a capture.
						intent.putExtra("url", url + "&uid="
								+ getLoginInfo().userID
								+ "&lang=" + GalriTraCommon.getLanguage());
					} else {
						// Picks "&" or "?" depending on whether the URL already has a query, then
						// adds the app, platform and version name.
						if (url.contains("?")) {
							intent.putExtra("url", url + "&app=galritra"
									+ "&plat=android"
									+ "&version="
									+ GalritraCenter.getInstance().helper
											.getLocalVersionName());
						} else {
							intent.putExtra("url", url + "?app=galritra"
									+ "&plat=android"
									+ "&version="
									+ GalritraCenter.getInstance().helper
											.getLocalVersionName());
						}
						intent.putExtra("iscapture", true);
					}
					mContext.startActivity(intent);
				}
			} else if (url.toLowerCase().startsWith("http://")
					|| url.toLowerCase().startsWith("https://")) {
				 // Any other web address is handed to the system, so a browser or another app
				 // opens it.
				 Uri uri = Uri.parse(url); 
		         Intent intent = new Intent(Intent.ACTION_VIEW, uri); 
		         startActivity(intent); 
			} else if (StringHelper.isInteger(url)) {
				// Look up the product id for the scanned number in the background
				isScanOnce = false;
				// The text and the current decode handler are captured for the worker thread,
				// which sends its reply through that handler.
				final String code = url;
				final CaptureActivityHandler resultHandler = handler;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String strId = GalriTraCommon.getGalriTraInfo()
									.GetProductIDBySamID(code);
							Message msg = new Message();
							msg.what = R.id.search_product_detail;
							if (TextUtils.isEmpty(strId))
							{
								// If the lookup returns nothing, the scanned number itself is sent
								// on as the product ID.
								strId = code;
							}
							msg.obj = strId;
							resultHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							// A failed lookup is sent as an is_exist_username message with arg1 0
							// and the network error text as its object.
							resultHandler.obtainMessage(R.id.is_exist_username, 0, 0, getString(R.string.network_error)).sendToTarget();
						}
					}
				}).start();
			} else {
				isScanOnce = false;
				// Any text left over is treated as a user name and checked on a worker thread;
				// arg1 is 1 if the user exists and 0 if not.
				final String userName = url;
				final CaptureActivityHandler resultHandler = handler;
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							boolean isExists = GalriTraCommon.getGalriTraInfo()
									.isExistsUser(userName);
							Message msg = new Message();
							msg.what = R.id.is_exist_username;
							if (isExists) {
								msg.arg1 = 1;
							} else {
								msg.arg1 = 0;
							}
							msg.obj = userName;
							resultHandler.sendMessage(msg);
						} catch (Exception ex) {
							ex.printStackTrace();
							resultHandler.obtainMessage(R.id.is_exist_username, 0, 0, getString(R.string.network_error)).sendToTarget();
						}
					}
				}).start();
			}

		} else if (mRegister == FROM_REGISTER) // 从注册
		{
			// In register mode web addresses are rejected; only plain non-empty text comes back
			// under "userName".
			if (url.startsWith("http://") || url.startsWith("https://")) {
				setResult(RESULT_FAILED);
			} else {
				if (url != null && !url.isEmpty()) {
					Intent data = new Intent();
					data.putExtra("userName", url);
					setResult(RESULT_OK, data);
				} else {
					setResult(RESULT_FAILED);
				}
			}
		} else if (mRegister == FROM_ACTIVITY_FOR_RESULT) {
			// In mode 2 any non-empty text is returned as is, URLs included.
			if (url != null && !url.isEmpty()) {
				Intent data = new Intent();
				data.putExtra(RESULT_VALUE_KEY, url);
				setResult(RESULT_OK, data);
			} 
			else {
				setResult(RESULT_FAILED);
			}
		}
    }

   protected void handle1DCodeResult(String result)
   {
	   // 1D barcodes go through the same text handling as 2D codes.
	   handle2DCodeResult(result);
   }

	/**
	 * Creates the beep MediaPlayer in advance so that the sound can be
	 * triggered with the least latency possible.
	 */
	protected void initBeepSound(boolean isError) {
		// With playBeep off no player is built, so playBeepSoundAndVibrate only vibrates.
		if (playBeep) {
			if (mediaPlayer == null) {
				// The volume on STREAM_SYSTEM is not adjustable, and users
				// found it too loud,
				// so we now play on the music stream.
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(beepListener);
				AssetFileDescriptor file;
				if (isError)
				{
					file = getResources().openRawResourceFd(R.raw.error);
				}
				else
					file = getResources().openRawResourceFd(R.raw.beep);
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
					mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
					mediaPlayer.prepare();
				} catch (IOException e) {
					mediaPlayer = null;
				}
			}
			else
			{
				// The previous player is released and rebuilt on each call, so the loaded clip
				// always matches the latest isError choice.
				mediaPlayer.release();
				
				this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setOnCompletionListener(beepListener);
				AssetFileDescriptor file;
				if (isError)
				{
					file = getResources().openRawResourceFd(R.raw.error);
				}
				else
					file = getResources().openRawResourceFd(R.raw.beep);
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
					file.close();
					mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
					mediaPlayer.prepare();
				} catch (IOException e) {
					// When loading fails the player is set to null, and playBeepSoundAndVibrate
					// then skips the sound.
					mediaPlayer = null;
				}
			}
		}
	}

	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			// Plays the clip that judgeErrorAudio loaded just before this call.
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds to the start so the same prepared player can play again.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	protected boolean isLoginRequired() {
		// Register mode opens without a login, because it is used while an account is being
		// created.
		if (mRegister == FROM_REGISTER)
		{
			return false;
		}
		return true;
	}

	protected void restartPreviewAndDecode()
	{
		if (handler != null)
		{
			// Asks the decode handler to restart the preview and decoding; nothing happens while
			// paused, since handler is then null.
			Message message = handler.obtainMessage(R.id.restart_preview);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * 延迟2s 后
	 */
	private void continueRestartPreviewAndDecode()
	{
		handler = (CaptureActivityHandler)getHandler();
		if (handler != null)
		{
			// Waits 2000 ms on the decode handler's queue before restarting, so the last result
			// stays on screen in the meantime.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					restartPreviewAndDecode();
				}
			}, 2000);
		}
	}
	
}
