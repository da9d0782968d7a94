/*
 * Uploads one image file on its own thread and reports through the Handler it is given, so each
 * result is delivered on the thread that owns that Handler's looper. Progress arrives as
 * UPLOADPROGRESS with the value in arg1. A non-empty reply arrives as UPLOADSUCESS with the reply
 * string in obj. An empty or null reply, or a GalriTraException, sends UPLOADFAIL with no payload.
 */
package com.galritra.util.uploadimage;

import android.os.Handler;
import android.os.Message;

import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.UpdataProgressListener;
import com.galritra.net.GalriTraException;
import com.galritra.util.StringHelper;

public class UploadImageWithProgress extends Thread{
	
	public static final int UPLOADSUCESS = 0x88;
	public static final int UPLOADFAIL = 0x77;
	public static final int UPLOADPROGRESS = 0x99;
	
	private String file = null;
	private Handler handler;
	
	public UploadImageWithProgress(String file, Handler handler) {
		this.file = file;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		super.run();
		try {
			// The call blocks until the upload ends, and the progress callbacks fire from inside
			// it.
			String reply = GalriTraCommon.getGalriTraInfo().updataImageWithProgress(file, new UpdataProgressListener()
			{
				
				@Override
				public void getProgress(int progress) {
					Message message = new Message();
					message.arg1 = progress;
					message.what = UPLOADPROGRESS;
					handler.sendMessage(message);
				}
			});
			if(!StringHelper.isNullOrEmpty(reply)){
				Message message = new Message();
				message.obj = reply;
				message.what = UPLOADSUCESS;
				handler.sendMessage(message);
			}
			else {
				handler.sendEmptyMessage(UPLOADFAIL);
			}
		} catch (GalriTraException e) {
			handler.sendEmptyMessage(UPLOADFAIL);
			e.printStackTrace();
		}
	}

}
