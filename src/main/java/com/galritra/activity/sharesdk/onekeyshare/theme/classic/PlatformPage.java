package com.galritra.activity.sharesdk.onekeyshare.theme.classic;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galritra.activity.sharesdk.onekeyshare.CustomerLogo;
import com.galritra.activity.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.mob.tools.FakeActivity;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The classic share page: a grid of the platforms and custom logos with a cancel button below.
 * Picking a platform shares the content on it and closes the page; a custom logo runs its own
 * listener. Subclasses fix the orientation and the adapter that lays the cells out.
 */
public abstract class PlatformPage extends FakeActivity {

	protected final OnekeyShareThemeImpl impl;
	private PlatformPageAdapter adapter;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	@Override
	public void onCreate() {
		Context context = getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		adapter = newAdapter(impl.getPlatformList());
		GridView grid = new GridView(context);
		grid.setNumColumns(adapter.getColumnCount());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performItemClick(view, adapter.getItem(position));
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		Button cancel = new Button(context);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				impl.cancel();
				finish();
			}
		});
		root.addView(cancel, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/** The adapter of this page's cells (Platform or CustomerLogo objects). */
	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);

	/**
	 * A custom logo runs its listener; a platform gets the content shared and the page closes.
	 */
	public void performItemClick(View view, Object item) {
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			if (logo.listener != null)
				logo.listener.onClick(view);
		} else if (item instanceof Platform) {
			impl.share((Platform) item);
		}
		finish();
	}
}
