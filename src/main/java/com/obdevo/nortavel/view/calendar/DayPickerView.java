package com.obdevo.nortavel.view.calendar;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.obdevo.nortavel.view.adapter.SimpleMonthAdapter;

/**
 * A scrolling list of months (SimpleMonthAdapter) to pick one day from.
 */
public class DayPickerView extends RecyclerView {

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /**
     * Shows the months from startTime to endTime (epoch ms), days outside them disabled; with 0, 0
     * from today to the current month of the controller's max year.
     */
    public void setController(DatePickerController controller, long startTime, long endTime) {
        setAdapter(new SimpleMonthAdapter(getContext(), controller, startTime, endTime));
    }
}
