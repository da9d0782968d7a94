/*
 * Shows one camera full-screen. onCreate looks the camera up in InternetMainActivity.camers by the
 * "cameraIndex" extra that MotoAdpter puts in the Intent. It then registers this activity as the
 * camera's listener, attaches the camera to the monitor view, and connects and starts channel 0.
 * onDestroy releases the monitor and the listener. The listener callbacks below are left empty.
 */
package com.galritra.internet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.galritra.R;
import com.galritra.entity.MyCamera;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;

public class CameraDetail extends Activity implements IRegisterIOTCListener {
	Monitor monitor;
	MyCamera camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_camera_detail);
		Bundle bundle = getIntent().getExtras();
		// The index is a position in the static InternetMainActivity.camers list, so it is only
		// valid while that list still holds the cameras the grid was built from; an index past its
		// end makes get throw IndexOutOfBoundsException.
		int camerindex = bundle.getInt("cameraIndex");

		camera = InternetMainActivity.camers.get(camerindex);
		camera.registerIOTCListener(this);
		findViewById(R.id.camera_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		monitor = (Monitor) findViewById(R.id.monitordetail);
		// Channel 0 matches the channel that start, startShow and startListening use below.
		monitor.attachCamera(camera, 0);

		// The library is initialised first; then connect, start, startShow and startListening run
		// in that order, all on channel 0. start passes "admin" with the camera's stored password.
		Camera.init();
		camera.connect(camera.getUID());
		camera.start(0, "admin", camera.getPassword());
		camera.startShow(0, true);
		camera.startListening(0);

	}

	public void onDestroy() {
		// The monitor is detached before the listener is dropped and before the superclass
		// teardown, undoing what onCreate attached.
		monitor.deattachCamera();
		camera.unregisterIOTCListener(this);
		super.onDestroy();
	}

	public void onStop() {
		super.onStop();
		Log.e("yxq", "详细页面停止的时候我神马都没做");

	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate,
			int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {

	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {

	}
}
