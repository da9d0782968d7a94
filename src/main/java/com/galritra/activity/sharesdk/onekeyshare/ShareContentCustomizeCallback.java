package com.galritra.activity.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 自定义分享内容的回调 */
public interface ShareContentCustomizeCallback {
    /** 分享时可修改分享参数 */
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
