package com.obdevo.nortavel.view.calendar;

/**
 * Taps and month changes of a MonthCalendarView; month is 0-based, as in Calendar.MONTH.
 */
public interface OnCalendarClickListener {
    void onClickDate(int year, int month, int day);

    void onPageChange(int year, int month, int day);
}
