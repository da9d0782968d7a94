package com.galritra.util.uploadimage;

import android.os.Handler;
import android.os.Message;

public abstract class UploadImageListener {
	
	/**
	 * Created with no looper argument, so it is bound to the creating thread and getRequest runs
	 * there. Progress messages are ignored; a failure calls getRequest with null.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UploadImageWithProgress.UPLOADSUCESS:
				String request = (String)msg.obj;
				UploadImageListener.this.getRequest(request);
				break;
			case UploadImageWithProgress.UPLOADFAIL:
				UploadImageListener.this.getRequest(null);
				break;

			default:	
			}
		};
	};
	
	public void startUpload(String file) {
		new UploadImageWithProgress(file, handler).start();
	}
	
	public abstract void getRequest(String request);
}
