package com.galritra.activity.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * What a share page works with: the content (by ShareSDK's parameter names), the platforms offered,
 * and the callbacks. The page calls share() with the platform the user picked, or cancel().
 */
public class OnekeyShareThemeImpl {

	private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private final ArrayList<String> platformNames = new ArrayList<String>();
	private CancelBtnCallBack cancelBtnCallBack;
	private PlatformActionListener callback;

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setImageUrl(String imageUrl) {
		shareParamsMap.put("imageUrl", imageUrl);
	}

	/** The platforms offered, by ShareSDK name, in this order. */
	public void addPlatform(String platformName) {
		if (!platformNames.contains(platformName))
			platformNames.add(platformName);
	}

	public void setCancelBtnCallBack(CancelBtnCallBack cancelBtnCallBack) {
		this.cancelBtnCallBack = cancelBtnCallBack;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** The cells of the page: each Platform. */
	public ArrayList<Object> getPlatformList() {
		ArrayList<Object> list = new ArrayList<Object>();
		for (String name : platformNames)
			list.add(ShareSDK.getPlatform(name));
		return list;
	}

	/** Shares the content on the platform, which tells the listener how it ended. */
	public void share(Platform platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText((String) shareParamsMap.get("text"));
		sp.setUrl((String) shareParamsMap.get("url"));
		sp.setImageUrl((String) shareParamsMap.get("imageUrl"));
		platform.setPlatformActionListener(callback);
		platform.share(sp);
	}

	/** The user closed the page without sharing. */
	public void cancel() {
		if (cancelBtnCallBack != null)
			cancelBtnCallBack.cancelCallBack();
	}
}
