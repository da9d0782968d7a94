package com.galritra.global;

/**
 * Result callback of a download (VoiceTask): onSuccess with the result when it has arrived,
 * onFailure with the cause and a message otherwise. Subclasses override what they handle.
 */
public abstract class AjaxCallBack<T> {

	public AjaxCallBack() {
	}

	/** The download has finished; t is its result. */
	public void onSuccess(T t) {
	}

	/** The download failed. */
	public void onFailure(Throwable t, String strMsg) {
	}
}
