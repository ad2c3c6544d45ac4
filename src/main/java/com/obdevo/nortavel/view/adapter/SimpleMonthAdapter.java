/*
 * Shows one RecyclerView row per month, counted from a first year and month fixed in the
 * constructor. Binding works out the month for the position, passes minDate, maxDate and
 * selectedDay to that row's MonthView, and installs a click listener. A click stores the day's
 * start in selectedDay, rebinds the rows so the highlight moves, then tells the controller. Every
 * calendar uses GMT+08, so month and day boundaries match in every row.
 */
package com.obdevo.nortavel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevo.nortavel.view.calendar.DatePickerController;
import com.obdevo.nortavel.view.calendar.MonthView;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The months of a DayPickerView, each a title and a MonthView. A day picked in any month becomes
 * the selected day and goes to the controller with a 1-based month.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.MonthHolder> {

    /**
     * Milliseconds in a day, as a long, so limitDays * ONE_DAY is computed in long and cannot
     * overflow int.
     */
    private static final long ONE_DAY = 24L * 60 * 60 * 1000;

    private final Context context;
    private final DatePickerController controller;
    private final int firstYear;
    private final int firstMonth;
    private int monthCount;
    private final long minDate;
    private long maxDate;
    /**
     * Starts at -1 until setSelectedDay or a click sets it.
     */
    private long selectedDay = -1;

    public SimpleMonthAdapter(Context context, DatePickerController controller, long startTime, long endTime) {
        this.context = context;
        this.controller = controller;
        Calendar first = newCalendar();
        Calendar last = newCalendar();
        // Both bounds are used only when both are positive. Otherwise the months run from now to
        // the current month of controller.getMaxYear(), not its December, and maxDate is -1.
        if (startTime > 0 && endTime > 0) {
            first.setTimeInMillis(startTime);
            last.setTimeInMillis(endTime);
            minDate = startTime;
            maxDate = endTime;
        } else {
            last.set(Calendar.YEAR, controller.getMaxYear());
            minDate = System.currentTimeMillis();
            maxDate = -1;
        }
        firstYear = first.get(Calendar.YEAR);
        firstMonth = first.get(Calendar.MONTH);
        // This is an inclusive month count. For example, a first month of March (index 2) and a
        // last month of February (index 1) of the next year give 1 * 12 + 1 - 2 + 1 = 12.
        monthCount = (last.get(Calendar.YEAR) - firstYear) * 12 + last.get(Calendar.MONTH) - firstMonth + 1;
    }

    private static Calendar newCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
    }

    public void setSelectedDay(long day) {
        selectedDay = day;
        notifyDataSetChanged();
    }

    /**
     * Shows only the first months; with limitEnable also days more than limitDays after today
     * cannot be picked.
     */
    public void setLimitMonths(int months, int limitDays, boolean limitEnable) {
        // This can only shrink the count; a larger months value leaves it as it was. Without
        // limitEnable, maxDate keeps its current value.
        monthCount = Math.min(monthCount, months);
        if (limitEnable) {
            // For example, limitDays 30 sets maxDate to now plus 30 * 86,400,000 ms.
            maxDate = System.currentTimeMillis() + limitDays * ONE_DAY;
        }
        notifyDataSetChanged();
    }

    @Override
    public MonthHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        title.setPadding(padding, padding, padding, padding);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xDE000000);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(title);
        MonthView monthView = new MonthView(context);
        layout.addView(monthView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MonthHolder(layout, title, monthView);
    }

    @Override
    public void onBindViewHolder(MonthHolder holder, int position) {
        Calendar calendar = newCalendar();
        // clear() zeroes the time fields, so the date is exactly day 1. add then rolls the year
        // over: firstMonth 10 plus position 3 gives month index 1 of the next year.
        calendar.clear();
        calendar.set(firstYear, firstMonth, 1);
        calendar.add(Calendar.MONTH, position);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        // Calendar months start at 0, so month + 1 is displayed.
        holder.title.setText(String.format(Locale.CHINA, "%d年%d月", year, month + 1));
        holder.monthView.setMonth(year, month);
        holder.monthView.setRange(minDate, maxDate);
        holder.monthView.setSelectedDate(selectedDay);
        holder.monthView.setOnDayClickListener(new MonthView.OnDayClickListener() {
            @Override
            public void onDayClick(int year, int month, int day) {
                Calendar picked = newCalendar();
                picked.clear();
                picked.set(year, month, day);
                // setSelectedDay calls notifyDataSetChanged, which rebinds every visible month so
                // the old highlight clears. clear() above made the stored value the start of that
                // day in GMT+08.
                setSelectedDay(picked.getTimeInMillis());
                // MonthView and Calendar use a 0-based month, while the controller gets it
                // 1-based.
                controller.onDayOfMonthSelected(year, month + 1, day);
            }
        });
    }

    @Override
    public int getItemCount() {
        return monthCount;
    }

    /**
     * Keeps the title and MonthView created in onCreateViewHolder, so binding needs no view
     * lookups.
     */
    static class MonthHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final MonthView monthView;

        MonthHolder(LinearLayout itemView, TextView title, MonthView monthView) {
            super(itemView);
            this.title = title;
            this.monthView = monthView;
        }
    }
}
