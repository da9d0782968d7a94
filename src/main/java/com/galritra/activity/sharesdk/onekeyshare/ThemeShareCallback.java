/*
 * Callback that receives, for each share platform, the parameter map to share with it.
 */
package com.galritra.activity.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

import java.util.HashMap;

public interface ThemeShareCallback{

    /**
     * 分享回调
     * @param shareParams
     */
    void doShare(HashMap<Platform, HashMap<String, Object>> shareParams);
}
