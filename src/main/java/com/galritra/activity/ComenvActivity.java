/*
 * Lists the image addresses passed in the "workimages" extra. Tapping an image opens it in a full
 * image viewer, with the tapped view passed along for the transition.
 */
package com.galritra.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galritra.R;
import com.galritra.adapter.ComEvnAdapter;
import com.galritra.app.GalritraCenter;

import java.util.List;

public class ComenvActivity extends SwipeBackActivity {
	private List<String> imageList;
	private ComEvnAdapter adapter;
	private ListView EnvList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_env_layout);
		setNavigationTitle(R.string.bangong);
		initView();
	}

	private void initView() {
		EnvList = (ListView) findViewById(R.id.image_list);
		imageList=getIntent().getStringArrayListExtra("workimages");
		// The adapter and click handler are set only when the list has entries. An empty list
		// leaves the list view with no adapter.
		if(imageList.size()>0){
			adapter=new ComEvnAdapter(ComenvActivity.this, imageList);
			EnvList.setAdapter(adapter);
			EnvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped row's own string is looked up through the adapter, so the
					// position maps straight to the image address.
					GalritraCenter.getInstance().helper.toBrowseSmoothImageActivity(ComenvActivity.this, adapter.getItem(position), view);
				}
			});
		}
		
	}

	@Override
	protected boolean isLoginRequired() {
		return false;
	}

}
