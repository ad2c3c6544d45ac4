package com.obdevo.nortavel.check.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.obdevo.nortavel.applyFor.model.ApprovalSummary;
import com.obdevo.nortavel.check.ApplyCheckFragment;
import com.obdevo.nortavel.check.CheckListFragment;

import java.util.ArrayList;

/**
 * Two fixed pages: 0 is trip applications, 1 is expense reports.
 */
public class CheckPagerAdapter extends FragmentStatePagerAdapter {

    private CheckListFragment expenseFragment;
    private ApplyCheckFragment applyFragment;
    private boolean dataLoaded = false;
    private boolean readOnly = false;
    private boolean checkable = false;

    public CheckPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Returns null until data is loaded. Page 0 returns the ticked applications, and any other
     * index returns the expense check list. Each fragment field is set only once getItem has built
     * that page.
     */
    public ArrayList<ApprovalSummary> getItemList(int currentItem) {
        // 仅在数据加载后返回对应页面的列表
        ArrayList<ApprovalSummary> itemList = null;
        if (dataLoaded)
            if (currentItem == 0)
                itemList = applyFragment.getSelectedList();
            else
                itemList = expenseFragment.getCheckList();

        return itemList;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        notifyDataSetChanged();
    }

    /**
     * Each setter calls notifyDataSetChanged. With POSITION_NONE the pages are rebuilt through
     * getItem, which is how new flags reach the fragments.
     */
    public void setDataLoaded(boolean dataLoaded) {
        this.dataLoaded = dataLoaded;
        notifyDataSetChanged();
    }

    public void setCheckable(boolean checkable) {
        this.checkable = checkable;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                applyFragment = ApplyCheckFragment.newInstance(readOnly, checkable, dataLoaded);
                return applyFragment;
            case 1:
                expenseFragment = CheckListFragment.newInstance(readOnly, checkable, dataLoaded);
                return expenseFragment;
        }
        return null;
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged drop and recreate both pages.
     */
    @Override
    public int getItemPosition(Object object) {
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
        return super.getPageTitle(position);
    }
}
