/*
 * Sets the landscape share grid to six columns with 40 dp icons. PlatformPageAdapter builds its
 * cells with these values, and PlatformPage takes the grid's column count from getColumnCount.
 */
package com.galritra.activity.sharesdk.onekeyshare.theme.classic.land;

import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPage;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Cells of the landscape share page: a wide row of smaller icons.
 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

    public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
        super(page, platformList);
    }

    @Override
    public int getColumnCount() {
        return 6;
    }

    @Override
    protected int getIconSizeDp() {
        return 40;
    }
}
