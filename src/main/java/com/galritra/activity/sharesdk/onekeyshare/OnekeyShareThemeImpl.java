package com.galritra.activity.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * What a share page works with: the content (by ShareSDK's parameter names), the platforms and
 * custom logos offered, and the callbacks. The page calls share() with the platform the user
 * picked, or cancel().
 */
public class OnekeyShareThemeImpl {

	private final HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private final ArrayList<String> platformNames = new ArrayList<String>();
	private final ArrayList<CustomerLogo> customerLogos = new ArrayList<CustomerLogo>();
	private ShareContentCustomizeCallback customizeCallback;
	private ThemeShareCallback themeShareCallback;
	private CancelBtnCallBack cancelBtnCallBack;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setImageUrl(String imageUrl) {
		shareParamsMap.put("imageUrl", imageUrl);
	}

	public void setImagePath(String imagePath) {
		shareParamsMap.put("imagePath", imagePath);
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	/** The platforms offered, by ShareSDK name, in this order. */
	public void addPlatform(String platformName) {
		if (!platformNames.contains(platformName))
			platformNames.add(platformName);
	}

	public void addCustomerLogo(CustomerLogo logo) {
		customerLogos.add(logo);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
		this.customizeCallback = customizeCallback;
	}

	public void setThemeShareCallback(ThemeShareCallback themeShareCallback) {
		this.themeShareCallback = themeShareCallback;
	}

	public void setCancelBtnCallBack(CancelBtnCallBack cancelBtnCallBack) {
		this.cancelBtnCallBack = cancelBtnCallBack;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	/** The cells of the page: each Platform, then each CustomerLogo. */
	public ArrayList<Object> getPlatformList() {
		ArrayList<Object> list = new ArrayList<Object>();
		for (String name : platformNames)
			list.add(ShareSDK.getPlatform(name));
		list.addAll(customerLogos);
		return list;
	}

	/**
	 * Shares the content on the platform. The customize callback may change the parameters first;
	 * with a theme callback the parameters go to it, otherwise the platform shares them and tells
	 * the listener how it ended.
	 */
	public void share(Platform platform) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle((String) shareParamsMap.get("title"));
		sp.setTitleUrl((String) shareParamsMap.get("titleUrl"));
		sp.setText((String) shareParamsMap.get("text"));
		sp.setUrl((String) shareParamsMap.get("url"));
		sp.setImageUrl((String) shareParamsMap.get("imageUrl"));
		sp.setImagePath((String) shareParamsMap.get("imagePath"));
		sp.setSite((String) shareParamsMap.get("site"));
		sp.setSiteUrl((String) shareParamsMap.get("siteUrl"));
		if (customizeCallback != null)
			customizeCallback.onShare(platform, sp);
		if (themeShareCallback != null) {
			HashMap<Platform, HashMap<String, Object>> shareData = new HashMap<Platform, HashMap<String, Object>>();
			shareData.put(platform, sp.toMap());
			themeShareCallback.doShare(shareData);
		} else {
			platform.setPlatformActionListener(callback);
			platform.share(sp);
		}
	}

	/** The user closed the page without sharing. */
	public void cancel() {
		if (cancelBtnCallBack != null)
			cancelBtnCallBack.cancelCallBack();
	}
}
