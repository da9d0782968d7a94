/*
 * Wraps a TUTK IOTC Camera as one video source that is its own event listener and starts
 * connecting as soon as it is built. The constructor stores the credentials, registers the
 * listener and calls startRun, which starts, listens, shows and connects on mChannel.
 * unIOTCListener undoes those steps. Session callbacks only log the state, except unknown-device,
 * which disconnects, and connect-failed, which disconnects and reruns startRun.
 */
package com.galritra.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.UUID;

public class MyCamera extends Camera implements IRegisterIOTCListener{
	//索引
	private int mIndex;
	//视频索引
	private int mChannel;
	//别名
	private String mName;
	//UUID
	private UUID mUUID;
	//UID
	private String mUID;
	//账号
	private String mAcc;
	//密码
	private String mPwd;
	//连接状态
	public int Status;
	//音频模式
	public int LastAudioMode;
	private Context mContext;

	public MyCamera(String name,String uid,String account,String password,Context context)
	{
		mUUID = UUID.randomUUID();
		mName = name;
		mUID = uid;
		mAcc = account;
		mPwd = password;
		mContext = context;
		// Registering before startRun ensures the session callbacks from the first connect attempt
		// reach receiveSessionInfo.
		registerIOTCListener(this);
		startRun();
	}
	/**
	 * Starts the channel with the fixed account "admin" and mPwd, then connects to mUID. mChannel
	 * and mIndex are never assigned in this class, so every call uses channel 0 and every log line
	 * is prefixed 0.
	 */
	public void startRun()
	{
		//连接头视频
		start(mChannel, "admin", mPwd);
		//开启监听视频
		startListening(mChannel);
		//开启显示视频
		startShow(mChannel,true);
		//连接视频
		connect(mUID);
		
	}	
	//摧毁时全面关闭
	public void unIOTCListener()
	{
		//注销监听器
		unregisterIOTCListener(this);
		//停止视频
		stop(mChannel);
		//结束监听
		stopListening(mChannel);
		//停止播放
		stopShow(mChannel);
		//断开连接
		disconnect();
	}

	@Override
	public void connect(String uid)
	{
		super.connect(uid);
		// The UID is recorded after the superclass connect, so getUID reports the device last
		// connected to.
		mUID = uid;
	}
	@Override
	public void connect(String uid, String password)
	{
		super.connect(uid, password);
		mUID = uid;
	}
	//获取UUID
	public String getUUID()
	{
		return mUUID.toString();
	}
	public void setName(String name)
	{
		mName = name;
	}
	//获取UID
	public String getUID()
	{
		return mUID;
	}
	//获取密码
	public String getPassword()
	{
		return mPwd;
	}
	//设置密码
	public void setPassword(String pwd)
	{
		mPwd = pwd;
	}
	@Override
	public void receiveChannelInfo(Camera arg0, int arg1, int arg2)
	{
	}
	
	@Override
	public void receiveFrameData(Camera arg0, int channel, Bitmap bmp)
	{
	}
	@Override
	public void receiveFrameInfo(Camera arg0, int channel, long bitrate, int fps,
			int totalFlow, int onlineNm, int frameCount)
	{
	}

	@Override
	public void receiveIOCtrlData(Camera arg0, int channel, int arg2, byte[] arg3)
	{
	}

	@Override
	public void receiveSessionInfo(Camera arg0, int resultCode)
	{
		switch(resultCode)
		{
		case 1:
			Log.e("camdev",mIndex+"CONNECTION_STATE_CONNECTING=31");
			break;
		case 2:
			Log.e("camdev",mIndex+"CONNECTION_STATE_CONNECTED=22");
			break;
		case 3:
			Log.e("camdev",mIndex+"CONNECTION_STATE_DISCONNECTED=43");
			break;
		case 4:
			Log.e("camdev",mIndex+"CONNECTION_STATE_UNKNOWN_DEVICE=64");
			//断开设备
			disconnect();
			break;
		case 5:
			Log.e("camdev",mIndex+"=85");
			break;
		case 6:
			Log.e("camdev",mIndex+"CONNECTION_STATE_TIMEOUT=56");
			break;
		case 7:
			Log.e("camdev",mIndex+"=77");
			break;
		case 8:
			Log.e("camdev",mIndex+"CONNECTION_STATE_CONNECT_FAILED=18");
			//连接失败时重新连接
			disconnect();
			// Nothing counts attempts, so each connect-failed report launches another full
			// startRun.
			startRun();
			break;
		default:
			break;
		}
	}
}
