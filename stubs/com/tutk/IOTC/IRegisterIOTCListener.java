/*
 * Stand-in for the TUTK IOTC camera SDK (com.tutk.IOTC, a native P2P device SDK), not served by any
 * registry. Plain stand-in: what a Camera tells its listeners.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

public interface IRegisterIOTCListener {
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	/** resultCode is one of Camera.CONNECTION_STATE_*. */
	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
