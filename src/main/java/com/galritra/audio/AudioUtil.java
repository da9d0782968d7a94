/*
 * Turns the device speakerphone on or off through the system AudioManager, using one shared
 * instance that is created on the first getInstance call.
 */
package com.galritra.audio;

import android.content.Context;
import android.media.AudioManager;

public class AudioUtil {


    private static AudioUtil instance = null;

    public static AudioUtil getInstance(){
        if(instance==null){
            instance = new AudioUtil();
        }
        return instance;
    }

    public void openSpeaker(Context context){

        try{
            AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Only writes the setting when it differs from the current state; any exception is
            // printed and the call returns.
            if(!localAudioManager.isSpeakerphoneOn()){
                localAudioManager.setSpeakerphoneOn(true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void closeSpeaker(Context context){
        try{
            AudioManager localAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Skips the call when no audio service is returned.
            if (localAudioManager != null){
                if (localAudioManager.isSpeakerphoneOn()){
                    localAudioManager.setSpeakerphoneOn(false);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private int currVolume;

}
