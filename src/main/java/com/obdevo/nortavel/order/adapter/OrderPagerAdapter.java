/*
 * Supplies four tabs of order lists, each an OrderListFragment created with a type code and the
 * current isFiltered and isLocked values.
 */
package com.obdevo.nortavel.order.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.order.list.OrderListFragment;

public class OrderPagerAdapter extends FragmentStatePagerAdapter {

    private boolean isFiltered = false;
    private boolean isLocked = false;

    public OrderPagerAdapter(FragmentManager fm, boolean isFiltered) {
        super(fm);
        this.isFiltered = isFiltered;
    }

    /**
     * The setters only change the values used when getItem next builds a fragment; they trigger no
     * refresh, so pages already built keep their old flags.
     */
    public void setFiltered(boolean filtered) {
        this.isFiltered = filtered;
    }

    public void setLocked(boolean locked) {
        this.isLocked = locked;

    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives type 2, 1 gives 1, 2 gives 3 and 3 gives 4, and any other position also
        // falls to 2; getPageTitle follows the same order of flight, train, hotel and car.
        byte type;
        switch (position) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 3;
                break;
            case 3:
                type = 4;
                break;
            default:
                type = 2;
                break;
        }
        return OrderListFragment.newInstance(type, isFiltered, isLocked);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = "飞机";
        switch (position) {
            case 1:
                title = "火车";
                break;
            case 2:
                title = "酒店";
                break;
            case 3:
                title = "用车";
                break;
        }
        return title;
    }
}
