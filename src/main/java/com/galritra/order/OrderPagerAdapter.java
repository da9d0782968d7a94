/*
 * Supplies one OrdersFragment page per order summary, built from that summary's status and the
 * shared order type. The page titles show the status name with its count.
 */
package com.galritra.order;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;
import java.util.Locale;

public class OrderPagerAdapter extends FragmentPagerAdapter {

    private List<OrderSummary> mOrderSummaries;
    private int mOrderType;

    public OrderPagerAdapter(FragmentManager fm, List<OrderSummary> orderSummaries, int orderType) {
        super(fm);
        mOrderSummaries = orderSummaries;
        mOrderType = orderType;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged. Pages
        // and titles then follow a changed summary list.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags each fragment by this id, so using the summary's hashCode ties
        // a cached fragment to its summary rather than to its index.
        return mOrderSummaries.get(position).hashCode();
    }

    @Override
    public Fragment getItem(int position) {
        return OrdersFragment.newInstance(mOrderSummaries.get(position).orderStatus, mOrderType);
    }

    @Override
    public int getCount() {
        return mOrderSummaries == null ? 0 : mOrderSummaries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For example, a status name with a count of 3 becomes that name followed by "(3)".
        return String.format(Locale.getDefault(), "%s(%d)", mOrderSummaries.get(position).orderStatusName, mOrderSummaries.get(position).count);
    }
}
