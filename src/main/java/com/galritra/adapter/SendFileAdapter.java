/*
 * Shows a list of files, pairing each display name in one list with the file path at the same
 * index in a second list. getView reads the file at each path to pick a folder or file icon and
 * hide the size for folders. It also fills in a readable size and a last-modified time. Both lists
 * are held by reference, and the row count comes from the names list, so the paths list must be at
 * least as long.
 */
package com.galritra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galritra.R;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SendFileAdapter extends BaseAdapter {
	LayoutInflater inflater;
	private Context context;
	/**
	 * Names shown in the rows. getCount uses its size, and paths are read at the same positions.
	 */
	private List<String> mFileList = new ArrayList<String>();
	private List<String> paths = new ArrayList<String>();

	public SendFileAdapter(Context context, List<String> mvaluelist,
			List<String> paths) {
		this.context = context;
		this.mFileList = mvaluelist;
		this.paths = paths;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mFileList.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		ViewHolder holde = null;
		// A recycled row reuses the holder stored in its tag, so the view lookups happen once per
		// inflated row.
		if (view == null) {
			holde = new ViewHolder();
			view = inflater.inflate(R.layout.send_list_item, null);
			holde.textView = (TextView) view.findViewById(R.id.file_name);
			holde.imageView = (ImageView) view.findViewById(R.id.file_image);
			holde.filesize = (TextView) view.findViewById(R.id.file_size);
			holde.lasttime = (TextView) view.findViewById(R.id.file_time);
			view.setTag(holde);
		} else {
			holde = (ViewHolder) view.getTag();
		}

		File file = new File(paths.get(i));
		if (file.isDirectory()) {
			holde.imageView.setImageResource(R.drawable.file);
			// INVISIBLE keeps the size field's space, so folder rows line up with file rows. The
			// size text is still set below.
			holde.filesize.setVisibility(View.INVISIBLE);
		} else {
			holde.imageView.setImageResource(R.drawable.file1);
			holde.filesize.setVisibility(View.VISIBLE);
		}
		holde.textView.setText(mFileList.get(i));

		File f = new File(paths.get(i));
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		holde.filesize.setText(getSizeString(f.length()));

		holde.lasttime.setText(getFileLastModifiedTime(paths.get(i)));
		return view;
	}
	
	
	private String getFileLastModifiedTime(String path) {
		String lastmodifytime = null;
		String newpath = path.toString();
		File f = new File(newpath);
		Calendar cal = Calendar.getInstance();
		// File.lastModified returns 0 for a missing file or on an I/O error, which formats as the
		// epoch in the device's time zone.
		long time = f.lastModified();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		cal.setTimeInMillis(time);
		lastmodifytime = formatter.format(cal.getTime());
		return lastmodifytime;
	}

	// 转换文件大小,判断文件大小
	private String getSizeString(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		String ShowSize = null;

		// Each step divides by 1024 and moves up one unit while the value is at least 1024. For
		// example, 1536 bytes gives 1.50KB and 5242880 gives 5.00MB. Anything from 1024 GB upward
		// is shown in TB with no further cap.
		if (size < 1024l) {
			ShowSize = size + "B";
		} else {
			float temp = size / 1024f;
			if (temp < 1024) {
				ShowSize = df.format(temp) + "KB";
			} else {
				temp = temp / 1024;
				if (temp < 1024) {
					ShowSize = df.format(temp) + "MB";
				} else {
					temp = temp / 1024;
					if (temp < 1024) {
						ShowSize = df.format(temp) + "GB";
					} else {
						temp = temp / 1024;
						ShowSize = df.format(temp) + "TB";
					}
				}
			}
		}
		return ShowSize;
	}

	public class ViewHolder {
		TextView textView;
		ImageView imageView;
		TextView filesize;
		TextView lasttime;
	}
}
