/*
 * Portrait form of the classic platform page: onCreate issues requestPortraitOrientation before
 * the base creation logic, and the newAdapter override hands the platform list to a
 * PlatformPagePortAdapter-style PlatformPageAdapterPort.
 */
package com.galritra.activity.sharesdk.onekeyshare.theme.classic.port;

import com.galritra.activity.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPage;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPagePort extends PlatformPage {

    public PlatformPagePort(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        // Issued first so the request comes before everything super.onCreate sets up.
        requestPortraitOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
        return new PlatformPageAdapterPort(this, platformList);
    }

}
