package com.galritra.activity.specimen.center;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.adapter.ComImageAdapter;
import com.galritra.global.GalriTraCommon;
import com.galritra.net.GalriTraException;
import com.galritra.view.MultiStateView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecimenProveDataActivity extends GalritraBaseSwipeActivity {
	private List<String> images = new ArrayList<String>();
	/**
	 * Entries already uploaded; new uploads are appended only after all of them succeed.
	 */
	private List<String> upadteimages = new ArrayList<String>();
	/**
	 * Bare local paths of new picks that still need uploading.
	 */
	private List<String> imagesuri = new ArrayList<String>();
	private GridView gridView;
	private ComImageAdapter adapter;
	private TextView photo_explain_text;
	private Button confirmbtn;
	private MultiStateView com_image_multview;

	/**
	 * Comma-joined form of all uploaded entries, returned as "String".
	 */
	private String updateStr = "";
	@Override
	protected void initView() {
		setNavigationTitle(getIntent().getStringExtra("title"));
		// The passed list replaces the defaults only when it is present and non-empty.
		if (getIntent().getStringArrayListExtra("images") != null&&getIntent().getStringArrayListExtra("images").size()>0) {
			images = getIntent().getStringArrayListExtra("images");
			upadteimages.addAll(images);
		}

		photo_explain_text = (TextView) findViewById(R.id.photo_explain_text);
		photo_explain_text.setText(R.string.enterprise_photo_explain);

		com_image_multview = (MultiStateView) findViewById(R.id.com_image_multview);
		if (images != null&& !images.isEmpty()) {
			com_image_multview.setViewState(MultiStateView.ViewState.CONTENT);
		}
		com_image_multview.getView(MultiStateView.ViewState.EMPTY)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SpecimenProveDataActivity.this,
								GalleryMoreActivity.class);
						intent.putExtra(
								"OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
								6 - images.size());
						intent.putExtra("flag", "returnpath");
						startActivityForResult(intent, 0);
					}
				});

		gridView = (GridView) findViewById(R.id.gridview);
		adapter = new ComImageAdapter(this, images);

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a tap at the position one past the last image opens the picker, and only
				// while fewer than six images exist; taps on images do nothing here.
				if (images.size() < 6 && position == images.size()) {
					Intent intent = new Intent(SpecimenProveDataActivity.this,
							GalleryMoreActivity.class);
					intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT",
							6 - images.size());
					intent.putExtra("flag", "returnpath");
					startActivityForResult(intent, 0);
				}
			}
		});
		confirmbtn = (Button) findViewById(R.id.confirmbtn);
		confirmbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateCominfo();
			}
		});
	}

	@Override
	protected int mainLayout() {
		return R.layout.com_image_layout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<String> pathList = (List<String>) data
					.getSerializableExtra("pathlist");
			for (int i = 0; i < pathList.size(); i++) {
				images.add("file://" + pathList.get(i));
				imagesuri.add(pathList.get(i));
			}
			adapter.setImages(images);
			if (!images.isEmpty()) {
				com_image_multview.setViewState(MultiStateView.ViewState.CONTENT);
			} else {
				com_image_multview.setViewState(MultiStateView.ViewState.EMPTY);
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 更新图片url
	 */
	private void updateCominfo() {
		// The upload starts only when verifyNetwork passes; otherwise only a toast is shown.
		if (GalriTraCommon.verifyNetwork(this)) {
			showProgressDialog(getString(R.string.footer_loading_text));
			new Thread() {
				public void run() {
					super.run();
					int i = 0;
					// Uploads go into a copy, so a failed try leaves the list as it was for the next.
					final List<String> submitted = new ArrayList<String>(upadteimages);
					try {
						// Uploads run one at a time. An exception ends the loop, and message 2
						// reports it; nothing is returned.
						for (i = 0; i < imagesuri.size(); i++) {
							String imageurl = GalriTraCommon.getGalriTraInfo()
									.updataImage(imagesuri.get(i));

							// Each returned URL follows the earlier entries in the copy, in upload
							// order.
							submitted.add(imageurl);
						}

					} catch (GalriTraException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
						return;
					}
					// The field is replaced only after every upload has succeeded.
					upadteimages = submitted;
					// Joins with commas and no trailing comma, e.g. ["a", "b", "c"] gives "a,b,c".
					for (i = 0; i < upadteimages.size(); i++) {
						if (i == upadteimages.size() - 1) {
							updateStr = updateStr + upadteimages.get(i);
						} else {
							updateStr =updateStr + upadteimages.get(i) + ",";

						}

					}

					// The result is handed to the main thread, where the handler finishes the
					// screen.
					handler.sendEmptyMessage(1);

				};
			}.start();
		} else {
			showToast(R.string.network_error);
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			switch (what) {
				case 1:
					Intent intent = getIntent();
					// setResult keeps this same Intent object, so the extras put on it just after
					// still reach the caller.
					setResult(RESULT_OK,intent);
					intent.putExtra("String", updateStr);
					intent.putExtra("list", (Serializable) upadteimages);
					finish();
					break;
				case 2:
					// On failure the screen stays open with its lists unchanged, so confirm can be
					// pressed again.
					hideProgressDialog();
					showToast(R.string.network_error);
					break;
			}
		};
	};

	/**
	 * Removes the image at position from the grid and its matching entry from the other two lists,
	 * then updates the view state.
	 */
	public void remvoeImage(int position) {
		if (!imagesuri.isEmpty()) {
			// Strips the prefix to find the bare path; remove(Object) drops the first equal
			// element and does nothing when none matches, as for a passed-in entry.
			imagesuri.remove(images.get(position).replace("file://", ""));
		}
		upadteimages.remove(images.get(position));
		images.remove(position);
		adapter.notifyDataSetChanged();
		if (!images.isEmpty()) {
			com_image_multview.setViewState(MultiStateView.ViewState.CONTENT);
		} else {
			com_image_multview.setViewState(MultiStateView.ViewState.EMPTY);
		}
	}
}
