/*
 * Sets the portrait share grid to four columns with 48 dp icons. PlatformPageAdapter builds its
 * cells with these values, and PlatformPage takes the grid's column count from getColumnCount.
 */
package com.galritra.activity.sharesdk.onekeyshare.theme.classic.port;

import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPage;
import com.galritra.activity.sharesdk.onekeyshare.theme.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * Cells of the portrait share page: four larger icons a row.
 */
public class PlatformPageAdapterPort extends PlatformPageAdapter {

    public PlatformPageAdapterPort(PlatformPage page, ArrayList<Object> platformList) {
        super(page, platformList);
    }

    @Override
    public int getColumnCount() {
        return 4;
    }

    @Override
    protected int getIconSizeDp() {
        return 48;
    }
}
