/*
 * Landscape form of the classic platform page: onCreate issues requestLandscapeOrientation before
 * the base creation logic, and the newAdapter override hands the platform list to a
 * PlatformPageAdapterLand.
 */
package com.galritra.activity.sharesdk.onekeyshare.theme.classic.land;

import com.galritra.activity.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPage;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPageAdapter;

import java.util.ArrayList;

public class PlatformPageLand extends PlatformPage {

    public PlatformPageLand(OnekeyShareThemeImpl impl) {
        super(impl);
    }

    @Override
    public void onCreate() {
        // Issued first so the request comes before everything super.onCreate sets up.
        requestLandscapeOrientation();
        super.onCreate();
    }

    @Override
    protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
        return new PlatformPageAdapterLand(this, platformList);
    }

}
