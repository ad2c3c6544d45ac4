/*
 * Supplies a two-page tab pager: page 0 holds the application list fragment built with submitted
 * set to false, page 1 the one built with it set to true, and getPageTitle gives the matching tab
 * labels 未提交 and 已提交.
 */
package com.obdevo.nortavel.applyFor.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.applyFor.fragment.ApplyForListFragment;

/**
 * 未提交，已提交
 */
public class ApplyStatePagerAdapter extends FragmentStatePagerAdapter {

    public ApplyStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        boolean isSubmitted;
        // Only positions 0 and 1 occur because getCount returns 2; any other position yields null.
        switch (position) {
            case 0:
                isSubmitted = false;
                break;
            case 1:
                isSubmitted = true;
                break;
            default:
                return null;
        }
        return ApplyForListFragment.newInstance(isSubmitted);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "未提交";
            case 1:
                return "已提交";
        }
        return super.getPageTitle(position);
    }
}
