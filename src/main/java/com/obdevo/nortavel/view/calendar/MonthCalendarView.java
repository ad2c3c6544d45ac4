/*
 * Wraps a single MonthView and turns its events into OnCalendarClickListener calls. A day tap
 * becomes onClickDate, and a jumpToDate that lands on a different year or month also becomes
 * onPageChange. The listener field is read when each event happens, so it can be set or replaced
 * after construction; with no listener both events are dropped.
 */
package com.obdevo.nortavel.view.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A one-month calendar; its owner moves it with getCurrentMonthView().jumpToDate and hears taps
 * and month changes through the OnCalendarClickListener.
 */
public class MonthCalendarView extends FrameLayout {

    private final MonthView currentMonthView;
    private OnCalendarClickListener onCalendarClickListener;

    public MonthCalendarView(Context context) {
        this(context, null);
    }

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An anonymous subclass overrides jumpToDate, so month changes the owner makes through
        // getCurrentMonthView() are reported as page changes.
        currentMonthView = new MonthView(context) {
            @Override
            public void jumpToDate(int year, int month, int day) {
                // Compared before the super call, because super.jumpToDate updates year and month
                // and afterwards they would always match. E.g. showing 2024/0 and jumping to
                // 2024/0/15 only moves the selection and sends no onPageChange.
                boolean pageChanged = year != getYear() || month != getMonth();
                super.jumpToDate(year, month, day);
                if (pageChanged && onCalendarClickListener != null) {
                    onCalendarClickListener.onPageChange(year, month, day);
                }
            }
        };
        addView(currentMonthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        currentMonthView.setOnDayClickListener(new MonthView.OnDayClickListener() {
            @Override
            public void onDayClick(int year, int month, int day) {
                if (onCalendarClickListener != null) {
                    onCalendarClickListener.onClickDate(year, month, day);
                }
            }
        });
    }

    public MonthView getCurrentMonthView() {
        return currentMonthView;
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        this.onCalendarClickListener = onCalendarClickListener;
    }
}
