/*
 * Supplies the settings pages of a ViewPager, and the set of pages depends on whether a StaffInfo
 * was given. Without staff there are two pages, account settings and the policy profile. With
 * staff, a staff-info page comes first, making three. getItem, getCount and getPageTitle each
 * branch on staff in the same way, so a change to the pages must be made in all three.
 */
package com.obdevo.nortavel.setting.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.setting.fragment.AccountSettingFragment;
import com.obdevo.nortavel.setting.fragment.StaffInfoFragment;
import com.obdevo.nortavel.setting.fragment.StaffProfileFragment;
import com.obdevo.nortavel.staff.model.StaffInfo;

public class TravelPagerAdapter extends FragmentStatePagerAdapter {
    private StaffInfo staff;

    public TravelPagerAdapter(FragmentManager fm, StaffInfo staff) {
        super(fm);
        this.staff = staff;
    }

    @Override
    public Fragment getItem(int position) {
        // In this branch staff is null, so the profile fragment is given a null staff.
        if (staff == null) {
            switch (position) {
                // default shares case 0, so a position out of range returns the first page instead
                // of throwing.
                default:
                case 0:
                    return new AccountSettingFragment();
                case 1:
                    StaffProfileFragment staffProfileFragment = new StaffProfileFragment();
                    staffProfileFragment.setStaff(staff);
                    return staffProfileFragment;
            }
        } else {
            switch (position) {
                default:
                case 0:
                    StaffInfoFragment staffInfoFragment = new StaffInfoFragment();
                    staffInfoFragment.setStaff(staff);
                    return staffInfoFragment;
                case 1:
                    return new AccountSettingFragment();
                case 2:
                    StaffProfileFragment staffProfileFragment = new StaffProfileFragment();
                    staffProfileFragment.setStaff(staff);
                    return staffProfileFragment;
            }
        }
    }

    @Override
    public int getCount() {
        // Must match the number of cases handled in getItem and getPageTitle.
        return staff == null ? 2 : 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (staff == null) {
            switch (position) {
                default:
                case 0:
                    return "账号设置";
                case 1:
                    return "差旅政策";
            }
        } else {
            switch (position) {
                default:
                case 0:
                    return "员工资料";
                case 1:
                    return "账号设置";
                case 2:
                    return "差旅政策";
            }
        }
    }
}
