package com.galritra.view.circularavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's avatar: a round tile holding the round faces of up to five members, the faces set
 * round the centre (one face fills the tile). Each face shows the default bitmap until its URL has
 * loaded through the shared ImageLoader; a face that arrives after setUrls was called again with
 * other URLs is dropped.
 */
public class CircularRealImageView extends ImageView {
	private static final int MAX_FACES = 5;

	private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private Bitmap mDefaultMap;
	private List<String> mUrls = new ArrayList<String>();
	private Bitmap[] mFaces = new Bitmap[0];

	public CircularRealImageView(Context context) {
		this(context, null);
	}

	public CircularRealImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
	}

	public void setDefaultMaps(Bitmap defaultMap) {
		this.mDefaultMap = defaultMap;
		invalidate();
	}

	/** Shows the faces of the first five URLs (null or empty URLs keep the default face). */
	public void setUrls(ArrayList<String> urls) {
		final List<String> wanted = new ArrayList<String>();
		if (urls != null) {
			wanted.addAll(urls.subList(0, Math.min(urls.size(), MAX_FACES)));
		}
		mUrls = wanted;
		mFaces = new Bitmap[wanted.size()];
		invalidate();
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			return;
		}
		for (int i = 0; i < wanted.size(); i++) {
			String url = wanted.get(i);
			if (url == null || url.length() == 0) {
				continue;
			}
			final int index = i;
			loader.loadImage(url, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Faces for an earlier set of URLs are no longer wanted.
					if (wanted == mUrls && loadedImage != null) {
						mFaces[index] = loadedImage;
						invalidate();
					}
				}
			});
		}
	}

	/** The bitmap shown for face index: its loaded image, else the default bitmap (may be null). */
	private Bitmap getFace(int index) {
		Bitmap face = index < mFaces.length ? mFaces[index] : null;
		return face != null ? face : mDefaultMap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mUrls.isEmpty()) {
			super.onDraw(canvas);
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		if (radius <= 0) {
			return;
		}
		canvas.drawCircle(cx, cy, radius, backgroundPaint);
		int n = mUrls.size();
		if (n == 1) {
			drawFace(canvas, getFace(0), cx, cy, radius);
			return;
		}
		// n faces of radius r touching their neighbours on a ring inside the tile.
		double sin = Math.sin(Math.PI / n);
		float faceRadius = (float) (radius * sin / (1 + sin)) * 0.95f;
		float ring = radius - faceRadius / 0.95f;
		for (int i = 0; i < n; i++) {
			double angle = -Math.PI / 2 + i * 2 * Math.PI / n;
			drawFace(canvas, getFace(i), cx + (float) (ring * Math.cos(angle)), cy + (float) (ring * Math.sin(angle)),
					faceRadius);
		}
	}

	private void drawFace(Canvas canvas, Bitmap face, float cx, float cy, float r) {
		if (face == null || face.isRecycled() || face.getWidth() == 0 || face.getHeight() == 0) {
			return;
		}
		BitmapShader shader = new BitmapShader(face, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float scale = 2 * r / Math.min(face.getWidth(), face.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - face.getWidth() * scale / 2f, cy - face.getHeight() * scale / 2f);
		shader.setLocalMatrix(shaderMatrix);
		facePaint.setShader(shader);
		canvas.drawCircle(cx, cy, r, facePaint);
	}
}
