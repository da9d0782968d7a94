/*
 * Stand-in for ShareSDK (cn.sharesdk), not served by any registry. Plain stand-in: the entry point that hands out the share
 * targets (Platform) by name, and lists the platforms of the SDK parts the app carries (Yixin: cn.sharesdk.yixin).
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public final class ShareSDK {

	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	private ShareSDK() {
	}

	/** The platforms the app can share to. */
	public static Platform[] getPlatformList() {
		return new Platform[] { getPlatform("Yixin"), getPlatform("YixinMoments") };
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
