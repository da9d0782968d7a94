package com.galritra.o2o;

import android.content.Context;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Incremental upgrade: builds the new APK from the installed one and a downloaded bsdiff patch
 * ("BSDIFF40": a header, then bzip2 blocks of control triples, diff bytes and extra bytes).
 */
public class BatchUtils {

	/** Applies the patch to this app's installed APK and writes the result; 0 on success. */
	public static int applyPatchToOwn(Context context, String newApkPath, String patchPath) throws IOException {
		String oldApk = Utils.getSourceApkPath(context, context.getPackageName());
		if (oldApk == null) {
			return -1;
		}
		return applyPatch(readFile(new File(oldApk)), readFile(new File(patchPath)), newApkPath);
	}

	static int applyPatch(byte[] old, byte[] patch, String newPath) throws IOException {
		if (patch.length < 32 || !"BSDIFF40".equals(new String(patch, 0, 8, "US-ASCII"))) {
			return -2;
		}
		long ctrlLen = offtin(patch, 8);
		long diffLen = offtin(patch, 16);
		int newSize = (int) offtin(patch, 24);
		if (ctrlLen < 0 || diffLen < 0 || newSize < 0 || 32 + ctrlLen + diffLen > patch.length) {
			return -2;
		}
		DataInputStream ctrl = block(patch, 32, ctrlLen);
		DataInputStream diff = block(patch, 32 + ctrlLen, diffLen);
		DataInputStream extra = block(patch, 32 + ctrlLen + diffLen, patch.length - 32 - ctrlLen - diffLen);
		byte[] result = new byte[newSize];
		byte[] triple = new byte[24];
		int newPos = 0;
		long oldPos = 0;
		while (newPos < newSize) {
			ctrl.readFully(triple);
			long add = offtin(triple, 0), copy = offtin(triple, 8), seek = offtin(triple, 16);
			if (add < 0 || copy < 0 || newPos + add + copy > newSize) {
				return -2;
			}
			diff.readFully(result, newPos, (int) add);
			for (int i = 0; i < add; i++) {
				long o = oldPos + i;
				if (o >= 0 && o < old.length) {
					result[newPos + i] += old[(int) o];
				}
			}
			newPos += add;
			oldPos += add;
			extra.readFully(result, newPos, (int) copy);
			newPos += copy;
			oldPos += seek;
		}
		FileOutputStream out = new FileOutputStream(newPath);
		try {
			out.write(result);
		} finally {
			out.close();
		}
		return 0;
	}

	/** A bsdiff number: 8 bytes little-endian, the top bit of the last byte is the sign. */
	private static long offtin(byte[] b, int at) {
		long y = b[at + 7] & 0x7F;
		for (int i = 6; i >= 0; i--) {
			y = (y << 8) | (b[at + i] & 0xFF);
		}
		return (b[at + 7] & 0x80) != 0 ? -y : y;
	}

	private static DataInputStream block(byte[] patch, long from, long length) throws IOException {
		return new DataInputStream(new BZip2CompressorInputStream(
				new ByteArrayInputStream(patch, (int) from, (int) length)));
	}

	private static byte[] readFile(File file) throws IOException {
		byte[] data = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			new DataInputStream(in).readFully(data);
		} finally {
			in.close();
		}
		return data;
	}
}
