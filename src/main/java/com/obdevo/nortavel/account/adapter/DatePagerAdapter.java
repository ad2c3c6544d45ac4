/*
 * Pages account lists by date range. In modes 0 to 2 there are 1024 pages: the second-to-last is
 * the period holding the anchor calendar, and each earlier position steps one day, week or month
 * back. The last page is always the unreimbursed list. Mode 3 has two pages: a custom range from
 * setStartDate and setEndDate, then the unreimbursed page. formatStartDate and formatEndDate
 * derive each page's range from its position. getItem passes the range to the fragment as strings,
 * and getPageTitle parses them back into labels.
 */
package com.obdevo.nortavel.account.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obdevo.nortavel.account.edit.AccountListFragment;
import com.obdevo.nortavel.account.edit.AccountListFragment3;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期的ViewPager适配器
 */
public class DatePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Anchor taken once at construction in GMT+08; only clones are shifted, so every page is
     * relative to the moment the adapter was built.
     */
    private Calendar calendar;
    //dateType->0选择的日期，1选择的周，2选择的月，3自定义起止日期
    private int dateType = 0;

    private String startDate;
    private String endDate;

    public DatePagerAdapter(FragmentManager fm) {
        super(fm);

        calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"), Locale.CHINA);
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
    }

    //未报销部分，从总数里减2（不显示今天），在去减游标位置，
    //正常显示，position和总数-2做对比，获取偏移数量
    private String formatEndDate(int position) {
        Calendar cl = (Calendar) calendar.clone();
        switch (dateType) {
            default:
                // The offset is getCount() - 2 - position; for example, position 1022 gives 0 (the
                // anchor day) and position 1020 gives two days back.
                cl.add(Calendar.DAY_OF_MONTH, -(getCount() - 2 - position));
                break;
            case 1:
                // The current page keeps the anchor day as its week end. Earlier pages move to the
                // Sunday that set() picks in the calendar's week and then one week forward; an
                // anchor already on Sunday is first stepped back a week.
                int dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                if (position != getCount() - 2) {
                    if (dayOfWeek != Calendar.SUNDAY) {
                        cl.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                    } else {
                        cl.add(Calendar.WEEK_OF_YEAR, -1);
                    }
                    cl.add(Calendar.WEEK_OF_YEAR, 1);
                }
                cl.add(Calendar.WEEK_OF_YEAR, -(getCount() - 2 - position));
                break;
            case 2:
                cl.add(Calendar.MONTH, -(getCount() - 2 - position));
                // The month is shifted before the day is fixed, so Calendar clamps an anchor such
                // as the 31st into a shorter month; earlier months then end on their last day (28
                // to 31).
                if (position != getCount() - 2) {
                    cl.set(Calendar.DAY_OF_MONTH, cl.getActualMaximum(Calendar.DAY_OF_MONTH));
                }
                break;
        }
        return DateUtils.getNidingFormat(cl.getTimeInMillis());
    }

    private String formatStartDate(int position) {
        Calendar cl = (Calendar) calendar.clone();
        //dateType->0选择的日期，1选择日期所在周，2选择日期所在的月
        switch (dateType) {
            default:
                cl.add(Calendar.DAY_OF_MONTH, -(getCount() - 2 - position));
                break;
            case 1:
                int dayOfWeek = cl.get(Calendar.DAY_OF_WEEK);
                // Week pages start on the Monday of the anchor's week before the offset in weeks
                // is applied.
                if (dayOfWeek != Calendar.MONDAY) {
                    cl.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                }

                if (dayOfWeek == Calendar.SUNDAY) {
                    //如果是星期天是一周的开始 应该是提前一星期
                    cl.add(Calendar.WEEK_OF_YEAR, -1);
                }
                cl.add(Calendar.WEEK_OF_YEAR, -(getCount() - 2 - position));
                break;
            case 2:
                // Month pages always start on day 1 of the shifted month, including the current
                // one.
                cl.add(Calendar.MONTH, -(getCount() - 2 - position));
                cl.set(Calendar.DAY_OF_MONTH, 1);
                break;
        }
        return DateUtils.getNidingFormat(cl.getTimeInMillis());
    }

    public int getDateType() {
        return dateType;
    }

    public void setDateType(int dateType) {
        this.dateType = dateType;
        // Paired with POSITION_NONE in getItemPosition, this recreates every fragment so each gets
        // ranges for the new mode.
        notifyDataSetChanged();
    }

    public void setStartDate(String date) {
        // Does not refresh pages; the custom range reaches fragments only when they are next
        // created, for example through setDateType(3).
        startDate = date;
    }

    public void setEndDate(String date) {
        endDate = date;
    }

    @Override
    public int getCount() {
        // Modes 0 to 2: positions 0 to 1022 are periods and 1023 is the unreimbursed page. Mode 3:
        // position 0 is the custom range and position 1 is the unreimbursed page.
        return dateType == 3 ? 2 : 1024;
    }

    @Override
    public Fragment getItem(int position) {
        // 手动绑定fragment，最后一页为未报销
        if (position == getCount() - 1) {
            AccountListFragment3 accountListFragment3 = new AccountListFragment3();
            Bundle bundle = new Bundle();
            bundle.putInt("simple_data", position);
            accountListFragment3.setArguments(bundle);
            return accountListFragment3;
        }
        if (dateType == 3) {
            AccountListFragment accountListFragment = new AccountListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("delivery_entity", startDate);
            bundle.putString("delivery_entity_sub", endDate);
            // The custom range passes -1 as simple_data, where the other modes pass the page
            // position.
            bundle.putInt("simple_data", -1);
            bundle.putInt("start_type", dateType);
            accountListFragment.setArguments(bundle);
            return accountListFragment;
        }

        AccountListFragment accountListFragment = new AccountListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("delivery_entity", formatStartDate(position));
        bundle.putString("delivery_entity_sub", formatEndDate(position));
        bundle.putInt("simple_data", position);
        bundle.putInt("start_type", dateType);
        accountListFragment.setArguments(bundle);
        return accountListFragment;

    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == getCount() - 1) {
            return "未报销";
        }
        // Anchor year and month decide whether labels leave out the year or month.
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int startYear, startMonth;
        int endYear;
        Calendar calendarStart;
        Calendar calendarEnd;

        // setDefault changes the default time zone for the whole process, affecting every Calendar
        // or Date later created with defaults.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        calendarStart = Calendar.getInstance();
        calendarStart.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        // The formatted start string is parsed back to milliseconds through the
        // DateUtils.getNidingFormat overload.
        calendarStart.setTimeInMillis(DateUtils.getNidingFormat(formatStartDate(position)));
        startYear = calendarStart.get(Calendar.YEAR);

        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
        calendarEnd = Calendar.getInstance();
        calendarEnd.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        calendarEnd.setTimeInMillis(DateUtils.getNidingFormat(formatEndDate(position)));
        endYear = calendarEnd.get(Calendar.YEAR);

        switch (dateType) {
            default:
                if (position == getCount() - 2) {
                    // In day mode, the anchor page is labelled "today" instead of a date.
                    return "今天";
                }
                return DateUtils.getAccountDayDate(calendarEnd.getTimeInMillis(), false, currentYear == endYear);
            case 1:
                // The end date's year flag is true only when both ends fall in the anchor's year.
                return String.format("%s到%s", DateUtils.getAccountDayDate(calendarStart.getTimeInMillis(), false, currentYear == startYear), DateUtils.getAccountDayDate(calendarEnd.getTimeInMillis(), false, startYear == endYear && currentYear == startYear));
            case 2:
                return DateUtils.getAccountMonthDate(calendarEnd.getTimeInMillis(), endYear == currentYear);
            case 3:
                TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                calendarStart = Calendar.getInstance();
                calendarStart.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                calendarStart.setTimeInMillis(DateUtils.getNidingFormat(startDate));
                startYear = calendarStart.get(Calendar.YEAR);
                startMonth = calendarStart.get(Calendar.MONTH);

                TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
                calendarEnd = Calendar.getInstance();
                calendarEnd.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                calendarEnd.setTimeInMillis(DateUtils.getNidingFormat(endDate));

                // Both ends of the custom range use the start date's month and year comparisons
                // for their flags.
                return String.format("%s到%s", DateUtils.getAccountDayDate(calendarStart.getTimeInMillis(), currentMonth == startMonth, currentYear == startYear),
                        DateUtils.getAccountDayDate(calendarEnd.getTimeInMillis(), currentMonth == startMonth, currentYear == startYear));
        }
    }
}
