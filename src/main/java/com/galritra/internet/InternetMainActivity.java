/*
 * Lists the user's cameras in a grid. onCreate fetches camera records through GalriTraCommon on a
 * background thread and hands them to mHandler. mHandler builds one MyCamera per non-null record,
 * adds each to the static camers list and passes that list to the MotoAdpter. CameraDetail reads
 * the same static list by grid position. Destory, run from onDestroy, releases each camera's
 * listener, detaches the grid's monitors, clears the list and uninitialises the camera library.
 */
package com.galritra.internet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galritra.OChatBaseActivity;
import com.galritra.R;
import com.galritra.entity.CameraInfo;
import com.galritra.entity.CameraInfoResult;
import com.galritra.entity.MyCamera;
import com.galritra.global.GalriTraCommon;
import com.tutk.IOTC.Camera;

import java.util.ArrayList;
import java.util.List;

public class InternetMainActivity extends OChatBaseActivity {
	MotoAdpter adpter;

	public static final String LOGTAG = "InternetCamera";
	private Context mContext;
	private GridView gv;
	MyCamera camera;
	public List<CameraInfo> cameraInfos;
	CameraInfoResult results;
	// 存放摄像机相关信息 用于两个Activ之家的传输
	public static List<MyCamera> camers = new ArrayList<MyCamera>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_internet_main);
		LinearLayout layout = (LinearLayout) findViewById(R.id.clearlay);
		layout.setOrientation(LinearLayout.VERTICAL);

		setNavigationTitle(R.string.activity_internetmain_showroom);
		gv = (GridView) findViewById(R.id.gvmonitor);
		adpter = new MotoAdpter(this);
		gv.setSelector(new ColorDrawable(0));
		gv.setAdapter(adpter);
		// The list is static and can still hold entries from an earlier instance, so it is emptied
		// before the fetch to keep positions in camers in step with this grid.
		camers.clear();
		mContext = this;
		new Thread() {
			@Override
			public void run() {
				// On a fresh instance cameraInfos is null. If getCameraInfo returns null it stays
				// null, and the message still goes out with a null obj, which handleMessage
				// ignores.
				if (cameraInfos == null) {
					results = GalriTraCommon.getGalriTraInfo().getCameraInfo(1);
					if (results != null) {
						cameraInfos = results.cameraInfos;
					}
				}
				// Sending through mHandler moves the result onto the thread that created the
				// activity, where the adapter and its views can be touched.
				Message message = new Message();
				message.what = 1;
				message.obj = cameraInfos;
				mHandler.sendMessage(message);
			}
		}.start();
	}

	@Override
	protected boolean isLoginRequired() {
		return true;
	}

	@Override
	protected void onNavBackBtnClick() {
		finish();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Destory();
		Log.e("YXQ", "我执行了Activ销毁");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				CameraInfo info;
				try {
					// A failure here is only logged, and the cameras are still built.
					Camera.init();
				} catch (Exception e) {
					Log.e("YXQ","摄像头初始化失败"+e.getMessage());
					
				}
				cameraInfos = (List<CameraInfo>) msg.obj;
				if (cameraInfos != null && cameraInfos.size() > 0) {
					for (int i = 0; i < cameraInfos.size(); i++) {
						info = cameraInfos.get(i);
						// Null records are skipped, so camers can be shorter than cameraInfos. The
						// grid and CameraDetail both index camers, not cameraInfos.
						if (info != null) {
							camera = new MyCamera("OSELLCAMERA", info.getKey(),
									" ", info.getPassWord(),InternetMainActivity.this);
							camers.add(camera);
						}
					}
					// The adapter receives this same list object, so the clear() in Destory also
					// empties what the adapter shows.
					adpter.setCamera(camers);
				}
			}
		}
	};

	public void Destory() {
		// camera holds the last MyCamera built, so it is non-null only if handleMessage created at
		// least one. With none built, nothing here runs, including Camera.uninit.
		if (camera != null) {
			for (int i = 0; i < camers.size(); i++) {
				MyCamera monitor = camers.get(i);
				monitor.unIOTCListener();
			}
			if (adpter != null) {
				adpter.RemoveCamera();
			}
			camers.clear();
			Camera.uninit();
		}
	}
}
