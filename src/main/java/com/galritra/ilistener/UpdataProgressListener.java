package com.galritra.ilistener;

/**
 * Told how far an upload has got, in percent (0..100).
 */
public interface UpdataProgressListener {
	void getProgress(int progress);
}
