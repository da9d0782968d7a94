/*
 * Stand-in for ShareSDK (cn.sharesdk), not served by any registry. Plain stand-in: told how a share ended;
 * here the share service cannot be reached, so onError is what listeners get.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
