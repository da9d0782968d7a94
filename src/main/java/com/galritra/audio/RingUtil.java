/*
 * Plays the device's default ringtone through one MediaPlayer held by a shared instance; start
 * replaces any player already running and close releases it.
 */
package com.galritra.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;

public class RingUtil {



    private static RingUtil instance = null;

    public static RingUtil getInstance(){
        if(instance==null){
            instance = new RingUtil();
        }
        return instance;
    }

    private MediaPlayer mMediaPlayer;

    public void start(Context mContext){

        close();
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
            // prepare blocks until the source is ready; on failure the exception is printed, and
            // the unstarted player stays held until close.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close(){
        if(mMediaPlayer!=null){
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

}
