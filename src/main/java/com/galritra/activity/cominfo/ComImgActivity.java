/*
 * Shows one enterprise image, lets the user replace it through a gallery screen, and uploads the
 * chosen image's URL as the supplier face image. An image passed in the "image" extra is shown at
 * start with the next button disabled. Picking a new image enables the button, and delete hides
 * the image and disables it again. On a successful upload the new URL goes back to the caller
 * under the same "image" key.
 */
package com.galritra.activity.cominfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.galritra.R;
import com.galritra.activity.baseactivity.GalritraBaseSwipeActivity;
import com.galritra.activity.web.GalleryMoreActivity;
import com.galritra.app.GalritraCenter;
import com.galritra.entity.OstateNomalEntity;
import com.galritra.global.AsyncTask;
import com.galritra.global.GalriTraCommon;
import com.galritra.ilistener.ImageAnimationListener;
import com.galritra.net.GalriTraException;
import com.galritra.net.GalriTraParameters;
import com.galritra.util.ImageOptionsBuilder;
import com.galritra.view.MultiStateView;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class ComImgActivity extends GalritraBaseSwipeActivity implements
		View.OnClickListener {
	private MultiStateView com_img_msview;
	private ImageView showImgView;
	private ImageView delete_img;
	private Button next_step_btn;
	private ImageLoader loader = ImageLoader.getInstance();
	private String sImage;
	private String sImageUri;

	@Override
	protected int mainLayout() {
		return R.layout.activity_com_img;
	}

	@Override
	protected void initData() {
		sImage = getIntent().getStringExtra("image");
	}

	@Override
	protected void initView() {
		com_img_msview = (MultiStateView) findViewById(R.id.com_img_msview);
		showImgView = (ImageView) com_img_msview
				.getView(MultiStateView.ViewState.CONTENT).findViewById(R.id.show_img);
		delete_img = (ImageView) com_img_msview.getView(MultiStateView.ViewState.CONTENT)
				.findViewById(R.id.delete_img);
		next_step_btn = (Button) findViewById(R.id.next_step_btn);

	}

	@Override
	protected void initVoid() {
		setNavigationTitle(R.string.enterprise_img);
		next_step_btn.setOnClickListener(this);
		showImgView.setOnClickListener(this);
		delete_img.setOnClickListener(this);
		com_img_msview.getView(MultiStateView.ViewState.EMPTY).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ComImgActivity.this,
								GalleryMoreActivity.class);
						// Asks the gallery for a single image; the result comes back with request
						// code 0.
						intent.putExtra("OVERVIEWACTIVITY_KEY_IMAGE_COUNT", 1);
						startActivityForResult(intent, 0);
					}
				});
		if (!TextUtils.isEmpty(sImage))
			setImg(false);
		else
			com_img_msview.setViewState(MultiStateView.ViewState.EMPTY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		if (requestCode == 0 && resultCode == RESULT_OK) {
			List<String> uris = (List<String>) data
					.getSerializableExtra("GALLERYMOREACTIVITY_IMAGE_URI_ARRAY");
			String[] urls = data.getStringArrayExtra("GALLERYMOREACTIVITY_IMAGE_URL_ARRAY");
			// If several entries come back, the last one wins. The local path and the URL are read
			// at the same index, so the two arrays must line up.
			for (int i = 0; i < uris.size(); i++) {
				sImage = "file://" + uris.get(i);
				sImageUri = urls[i];
			}
			// Without an uploadable URL the view stays as it was.
			if (!TextUtils.isEmpty(sImageUri))
				setImg(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Switches to the content state and loads sImage. isEdit sets whether the next button is
	 * usable, so an unchanged starting image cannot be uploaded again.
	 */
	public void setImg(boolean isEdit) {
		next_step_btn.setEnabled(isEdit);
		com_img_msview.setViewState(MultiStateView.ViewState.CONTENT);
		loader.displayImage(sImage, showImgView, ImageOptionsBuilder
				.getInstance().getComlogeOptions(),
				new ImageAnimationListener(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:
			if (GalriTraCommon.verifyNetwork(this)) {
				new ComImgUpTask().execute();
			} else {
				showToast(R.string.network_error);
			}
			break;
		case R.id.show_img:
			GalritraCenter
					.getInstance().helper
					.toBrowseSmoothImageActivity(
							this, sImage,
							showImgView);
			break;
		case R.id.delete_img:
			// Only the view state changes. sImage is kept, and the next button stays disabled
			// until a new image is picked.
			com_img_msview.setViewState(MultiStateView.ViewState.EMPTY);
			next_step_btn.setEnabled(false);
			break;
		default:
			break;
		}
	}

	private class ComImgUpTask extends AsyncTask<Object, Object, String> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(getString(R.string.footer_loading_text));
		}

		@Override
		protected String doInBackground(Object... params)
				throws UnsupportedEncodingException {
			GalriTraParameters bundle = new GalriTraParameters();
			// Sends the supplier ID from the login, the picked URL and the update type.
			bundle.add("supplierid", getLoginInfo().userID);
			bundle.add("faceimage", sImageUri);
			bundle.add("updatetype", "supface");
			String s = null;
			try {
				s = GalriTraCommon.getGalriTraInfo().updateCerImageInfo(bundle);
			} catch (GalriTraException e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			hideProgressDialog();
			// An empty or null response is reported as a network error. Otherwise the server code
			// decides between finishing with the new URL and showing the server's message.
			if (!TextUtils.isEmpty(s)) {
				OstateNomalEntity entity = new OstateNomalEntity(s);
				if (entity.code == 0) {
					getIntent().putExtra("image", sImageUri);
					setResult(RESULT_OK, getIntent());
					finish();
				} else {
					showToast(entity.message);
				}
			} else {
				showToast(R.string.network_error);
			}
		}
	}
}
