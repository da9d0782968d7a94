package com.galritra.global;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers shared by the screens: times as shown in lists, dp sizes, picture files and
 * folders on the external storage.
 */
public class FeatureFunction {

	/** Folder of the pictures the app takes or crops. */
	public static final String PHOTO_FOLDER = "/OChat/";

	/**
	 * A message time as a list shows it: the clock time for today, month, day and time
	 * within this year, the full date before.
	 * @param time milliseconds since 1970, or seconds (notices keep their time in seconds once
	 *        viewed, see NotificationActivity): a value below 10^12 is taken as seconds
	 */
	public static String getChatTime(long time) {
		if (time > 0 && time < 1000000000000L)
			time *= 1000L;
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
			int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
			if (days == 0) {
				return format("HH:mm", time);
			}
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getChatTime(Long time) {
		return getChatTime(time == null ? 0L : time.longValue());
	}

	/** A time shown beside a trend with pictures: as getChatTime. */
	public static String getTextImgTime(long time) {
		return getChatTime(time);
	}

	/** The time of the last refresh of a list: now. */
	public static String getRefreshTime() {
		return format("yyyy-MM-dd HH:mm", System.currentTimeMillis());
	}

	/** The given milliseconds as a date. */
	public static Date getTimeDate(long time) {
		return new Date(time);
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	public static int dip2px(Context context, int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/** Whether a file extension (with or without the dot) or a file name is that of a picture. */
	public static boolean isPic(String name) {
		if (name == null) {
			return false;
		}
		String ext = name.toLowerCase(Locale.ENGLISH);
		int dot = ext.lastIndexOf('.');
		if (dot >= 0) {
			ext = ext.substring(dot + 1);
		}
		return ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif")
				|| ext.equals("bmp") || ext.equals("webp");
	}

	/**
	 * Writes the bitmap as a JPEG into the picture folder under the given name.
	 * @return the path of the file, or "" when it could not be written
	 */
	public static String saveTempBitmap(Bitmap bitmap, String tempName) {
		if (bitmap == null || !checkSDCard()) {
			return "";
		}
		String folder = Environment.getExternalStorageDirectory() + PHOTO_FOLDER;
		newFolder(folder);
		File file = new File(folder, tempName);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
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

	/** Makes the folder (and its parents) when missing; true when it exists afterwards. */
	public static boolean newFolder(String folderPath) {
		File file = new File(folderPath);
		if (file.isDirectory()) {
			return true;
		}
		return file.mkdirs() || file.isDirectory();
	}

	/** Whether the external storage is mounted and writable. */
	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** A new picture file name from the current time, e.g. IMG_20240101_120000.jpg. */
	public static String getPhotoFileName() {
		return "IMG_" + format("yyyyMMdd_HHmmss", System.currentTimeMillis()) + ".jpg";
	}

	/** The local file name of a remote file: the MD5 of its address, keeping its extension. */
	public static String generator(String url) {
		if (url == null) {
			url = "";
		}
		String name = new MD5().getMD5ofStr(url);
		int slash = url.lastIndexOf('/');
		int dot = url.lastIndexOf('.');
		if (dot > slash && dot < url.length() - 1 && url.length() - dot <= 6) {
			name = name + url.substring(dot);
		}
		return name;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Renames the file to newName in its own folder. */
	public static void reNameFile(File file, String newName) {
		if (file == null || !file.exists()) {
			return;
		}
		File target = new File(file.getParentFile(), newName);
		if (!file.renameTo(target)) {
			android.util.Log.w("FeatureFunction", "rename failed: " + file + " -> " + target);
		}
	}
}
