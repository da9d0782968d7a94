package com.galritra.activity.sharesdk.onekeyshare.theme.classic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.activity.sharesdk.onekeyshare.CustomerLogo;
import com.mob.tools.utils.R;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The cells of a share page: an icon over a label for each Platform or CustomerLogo. A platform's
 * label is the app's string "ssdk_" + its name in lower case, or its name when there is none.
 * Subclasses give the number of columns and the icon size for their orientation.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {

	protected final PlatformPage page;
	protected final ArrayList<Object> platformList;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList) {
		this.page = page;
		this.platformList = platformList == null ? new ArrayList<Object>() : platformList;
	}

	/** Columns of the grid. */
	public abstract int getColumnCount();

	/** Side of a cell's icon, in dp. */
	protected abstract int getIconSizeDp();

	@Override
	public int getCount() {
		return platformList.size();
	}

	@Override
	public Object getItem(int position) {
		return platformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		LinearLayout cell;
		ImageView icon;
		TextView label;
		if (convertView instanceof LinearLayout) {
			cell = (LinearLayout) convertView;
			icon = (ImageView) cell.getChildAt(0);
			label = (TextView) cell.getChildAt(1);
		} else {
			cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			int pad = dp(context, 8);
			cell.setPadding(pad, pad, pad, pad);
			icon = new ImageView(context);
			int size = dp(context, getIconSizeDp());
			cell.addView(icon, new LinearLayout.LayoutParams(size, size));
			label = new TextView(context);
			label.setGravity(Gravity.CENTER);
			label.setMaxLines(2);
			cell.addView(label, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		Object item = getItem(position);
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			icon.setImageBitmap(logo.logo);
			label.setText(logo.label);
		} else {
			Platform platform = (Platform) item;
			icon.setImageResource(android.R.drawable.ic_menu_share);
			int res = R.getStringRes(context, "ssdk_" + platform.getName().toLowerCase());
			label.setText(res > 0 ? context.getString(res) : platform.getName());
		}
		return cell;
	}

	private static int dp(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
