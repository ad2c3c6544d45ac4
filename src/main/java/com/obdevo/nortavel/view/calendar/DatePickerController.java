package com.obdevo.nortavel.view.calendar;

/**
 * The owner of a DayPickerView: the last year it shows and the day picked (month 1-based).
 */
public interface DatePickerController {
    int getMaxYear();

    void onDayOfMonthSelected(int year, int month, int day);
}
