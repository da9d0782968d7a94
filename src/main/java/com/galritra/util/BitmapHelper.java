package com.galritra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Bitmaps: QR codes, down-sampled decoding, and photos turned upright.
 */
public class BitmapHelper {

	/**
	 * A square black-on-white QR code of the text, size pixels wide; null for empty text.
	 * @throws WriterException when the text cannot be encoded
	 */
	public static Bitmap createQRCodeBitmap(String content, int size) throws WriterException {
		if (content == null || content.length() == 0 || size <= 0) {
			return null;
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Decodes the picture, down-sampled by a power of two so that it is still at least
	 * targetWidth x targetHeight (no down-sampling when a target is 0 or less).
	 */
	public static Bitmap decodeByteArray(byte[] data, int targetWidth, int targetHeight) {
		if (data == null || data.length == 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int sample = 1;
		if (targetWidth > 0 && targetHeight > 0) {
			while (options.outWidth / (sample * 2) >= targetWidth
					&& options.outHeight / (sample * 2) >= targetHeight) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Some cameras (Samsung's among them) store a photo sideways with an EXIF orientation; this
	 * turns the picture in the file upright and writes it back.
	 */
	public static void sanxingRotate(String path) {
		if (path == null) {
			return;
		}
		int degree;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
