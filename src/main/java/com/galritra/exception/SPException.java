/*
 * Exception that carries either a literal message or a string resource id, and can show whichever
 * one it holds as a toast.
 */
package com.galritra.exception;

import android.content.Context;
import android.os.Handler;

import com.galritra.StringsApp;

public class SPException extends Exception {
	private static final long serialVersionUID = -5333745547651166329L;

	int stringId = 0;
	String msg = null;
	
	public SPException(int stringId) {
		super();
		this.stringId = stringId;
	}
	
	public SPException(String message) {
		super(message);
		this.msg = message;
	}

	public int getExceptionStringId() {
		return this.stringId;
	}
	
	/**
	 * Posts the work to the handler so the toast runs on that handler's thread. A literal message
	 * is used when set; otherwise the resource id is resolved through the given context.
	 */
	public void showExceptionByToast(final Context context, Handler handler) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				String s = SPException.this.msg != null ? SPException.this.msg : context.getString(stringId);
				StringsApp.getInstance().showToast(s);
				
			}
			
		});
	}

}
