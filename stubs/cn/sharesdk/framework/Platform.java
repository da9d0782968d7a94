/*
 * Stand-in for ShareSDK (cn.sharesdk), not served by any registry. Plain stand-in: a share target (a social network) by
 * name. The networks cannot be reached here: share() reports onError to the listener, on the main
 * thread, as ShareSDK does when the network fails.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Platform {

	public static final int ACTION_SHARE = 9;

	/** What to share: title, text, links and image, by their ShareSDK names. */
	public static class ShareParams {
		private final Map<String, Object> params = new HashMap<String, Object>();

		public ShareParams() {
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			params.put("titleUrl", titleUrl);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}

		public void setImageUrl(String imageUrl) {
			params.put("imageUrl", imageUrl);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setSite(String site) {
			params.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			params.put("siteUrl", siteUrl);
		}

		public Object get(String key) {
			return params.get(key);
		}

		public HashMap<String, Object> toMap() {
			return new HashMap<String, Object>(params);
		}
	}

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener current = listener;
		if (current == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				current.onError(Platform.this, ACTION_SHARE,
						new java.io.IOException("The share service of " + name + " cannot be reached"));
			}
		});
	}
}
