/*
 * Grid adapter that shows one monitor tile per MyCamera plus one extra tile at the end. getView
 * attaches each camera to its tile's Monitor and records that monitor in listmonitors. Clicking
 * the tile's text opens CameraDetail with the tile position as "cameraIndex". RemoveCamera
 * detaches every recorded monitor; InternetMainActivity calls it before clearing the shared camera
 * list.
 */
package com.galritra.internet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.entity.MyCamera;
import com.tutk.IOTC.Monitor;

import java.util.ArrayList;
import java.util.List;

public class MotoAdpter extends BaseAdapter {
	/**
	 * A monitor is appended on every bind, so a recycled view that is bound again is added again.
	 */
	private List<Monitor> listmonitors = new ArrayList<Monitor>();
	public Monitor monitoritem;
	LayoutInflater inflater;
	public List<MyCamera> camers = new ArrayList<MyCamera>();
	public Context monitorctx;

	public MotoAdpter(Context ctx) {
		this.monitorctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
	}

	public void setCamera(List<MyCamera> cms) {
		this.camers = cms;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The extra position is kept for the placeholder tile. For example, 3 cameras give 4 tiles
		// at positions 0 to 3, and 3 is the placeholder. An empty list shows no tiles, not even
		// the placeholder.
		return camers.size() > 0 ? camers.size() + 1 : 0;
	}

	@Override
	public Object getItem(int pos) {
		return camers.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are recycled, so both branches below set the visibility of the monitor, text
		// layout and image rather than relying on the inflated layout.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.monitorlayout, null);
		}

		// True only for the extra last tile.
		if (position == camers.size()) {
			Monitor mots = (Monitor) convertView.findViewById(R.id.monitor);
			LinearLayout lout = (LinearLayout) convertView
					.findViewById(R.id.textlayout);
			lout.setVisibility(View.GONE);
			mots.setVisibility(View.GONE);
			ImageView img = (ImageView) convertView.findViewById(R.id.imggray);
			img.setVisibility(View.VISIBLE);

		} else {

			Monitor mots = (Monitor) convertView.findViewById(R.id.monitor);
			MyCamera camera = camers.get(position);
			mots.setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.textlayout).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.imggray).setVisibility(View.GONE);
			// Channel 0 is the same channel CameraDetail starts.
			mots.attachCamera(camera, 0);
			Log.e("yxq", "camera.Status" + camera.Status);
			listmonitors.add(mots);
			TextView tv = (TextView) convertView.findViewById(R.id.tvitem);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					// position matches an index in InternetMainActivity.camers because setCamera
					// was handed that same list object.
					bundle.putInt("cameraIndex", position);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(monitorctx, CameraDetail.class);
					monitorctx.startActivity(intent);
				}
			});

		}

		return convertView;
	}

	public void RemoveCamera() {
		for (int i = 0; i < listmonitors.size(); i++) {
			Monitor mo = listmonitors.get(i);
			mo.deattachCamera();
		}
	}
}
