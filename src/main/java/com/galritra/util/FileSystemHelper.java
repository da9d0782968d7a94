package com.galritra.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Facts about files on the device.
 */
public class FileSystemHelper {

	/** Magic number at the start of an AMR-NB file. */
	private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes();
	/** Speech bytes of an AMR-NB frame for each frame type (RFC 4867); the header byte comes on top. */
	private static final int[] AMR_FRAME_BYTES = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };
	/** Every AMR frame holds 20 ms of sound. */
	private static final int AMR_FRAME_MS = 20;

	/**
	 * The length of an AMR-NB recording in milliseconds, counted from its frames; 0 when the file
	 * is missing or not an AMR file.
	 */
	public static long getAmrDuration(File file) {
		if (file == null || !file.isFile()) {
			return 0;
		}
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			byte[] magic = new byte[AMR_MAGIC.length];
			if (in.read(magic) != magic.length) {
				return 0;
			}
			for (int i = 0; i < magic.length; i++) {
				if (magic[i] != AMR_MAGIC[i]) {
					return 0;
				}
			}
			long frames = 0;
			int header;
			while ((header = in.read()) != -1) {
				int size = AMR_FRAME_BYTES[(header >> 3) & 0x0F];
				long skipped = 0;
				while (skipped < size) {
					long n = in.skip(size - skipped);
					if (n <= 0) {
						break;
					}
					skipped += n;
				}
				if (skipped < size) {
					break;
				}
				frames++;
			}
			return frames * AMR_FRAME_MS;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
