package com.galritra.action;

import android.content.Context;

import com.galritra.control.ReaderImpl;
import com.galritra.global.FeatureFunction;

import java.io.File;

/**
 * Plays the voice of a chat message. A message holds either the URL of the uploaded voice (then
 * the file downloaded for it lies in the audio folder under the name FeatureFunction.generator
 * gives the URL) or the name of a recording in the audio folder that is not uploaded yet.
 * Playing one voice stops the one before; playing the same one again stops it (VoicePlay).
 */
public class AudioPlay extends VoicePlay {

	private Context context;

	public AudioPlay(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void play(String url) {
		File file = getLocalFile(url);
		if (file == null || !file.exists()) {
			onFileNotExists();
			return;
		}
		super.play(file.getAbsolutePath());
	}

	private File getLocalFile(String url) {
		if (url == null || url.length() == 0)
			return null;
		File dir = ReaderImpl.getAudioPath(context);
		if (url.startsWith("http://") || url.startsWith("https://"))
			return new File(dir, FeatureFunction.generator(url));
		File file = new File(url);
		if (file.isAbsolute())
			return file;
		return new File(dir, url);
	}

	public void onFileNotExists() {
	}
}
