/*
 * Hosts two pages, applications at index 0 and expense forms at index 1, each a fragment built
 * with the current filter, history and batch flags. Each setter stores its flag and calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, the pager then drops its
 * pages and calls getItem again, so the new fragments pick up the flags. getItem also records each
 * fragment it builds so that getItemList can ask it for its rows.
 */
package com.obdevo.nortavel.check.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.check.ApplyCheckFragment;
import com.obdevo.nortavel.check.CheckListFragment;

import java.util.ArrayList;

public class CheckPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Set by getItem and replaced each time the pages are rebuilt.
     */
    private CheckListFragment expenseFragment;
    private ApplyCheckFragment applyFragment;
    private boolean batchMode = false;
    private boolean checkFilter = false;
    private boolean historyMode = false;

    public CheckPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null unless batch mode is on. Page 0 returns the ticked applications, and any other
     * index returns the expense check list. Each fragment field is set only once getItem has built
     * that page.
     */
    public ArrayList<ApprovalSummary> getItemList(int currentItem) {
        // 仅在批量模式下返回对应页面的列表
        ArrayList<ApprovalSummary> itemList = null;
        if (batchMode)
            if (currentItem == 0)
                itemList = applyFragment.getSelectedList();
            else
                itemList = expenseFragment.getCheckList();

        return itemList;
    }

    public void setCheckFilter(boolean checkFilter) {
        this.checkFilter = checkFilter;
        notifyDataSetChanged();
    }

    public void setBatchMode(boolean batchMode) {
        this.batchMode = batchMode;
        notifyDataSetChanged();
    }

    public void setHistoryMode(boolean historyMode) {
        this.historyMode = historyMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two cases handled in getItem and getPageTitle.
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                applyFragment = ApplyCheckFragment.newInstance(checkFilter, historyMode, batchMode);
                return applyFragment;
            case 1:
                expenseFragment = CheckListFragment.newInstance(checkFilter, historyMode, batchMode);
                return expenseFragment;
        }
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone is what forces the fragments to be recreated after a flag
        // change; with the default result the old fragments and their old flags would stay.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "出差申请";
            case 1:
                return "报销单";
        }
        // Any other index falls back to the base title.
        return super.getPageTitle(position);
    }
}
