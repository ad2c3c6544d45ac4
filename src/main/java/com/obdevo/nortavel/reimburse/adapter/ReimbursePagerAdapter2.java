/*
 * Feeds a two-page ViewPager with expense lists. Page 0 builds
 * ExpenseListFragment.newInstance(false) titled 未提交, and page 1 builds newInstance(true) titled
 * 已提交.
 */
package com.obdevo.nortavel.reimburse.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.reimburse.expense.ExpenseListFragment;

/**
 * 报销页面的ViewPagerAdapter
 */
public class ReimbursePagerAdapter2 extends FragmentStatePagerAdapter {

    public ReimbursePagerAdapter2(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle, since a position beyond 1 gets a null
        // fragment from getItem.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return ExpenseListFragment.newInstance(false);
            case 1:
                return ExpenseListFragment.newInstance(true);
        }
        return null;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return "未提交";
            case 1:
                return "已提交";
        }
        return super.getPageTitle(position);
    }
}
