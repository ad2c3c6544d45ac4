/*
 * Shows a horizontal strip of day cells from a start date to an end date and tracks which one is
 * selected. The constructor computes the day keys for today, tomorrow and the day after, builds
 * one Calendar per day, and builds a parallel list of selection flags in which only the day
 * matching the requested millis is true. Binding labels each cell with a relative day word or a
 * weekday character and a two-digit day of month. A click moves the true flag to the clicked cell,
 * reports the date to the listener and redraws the whole strip.
 */
package com.obdevo.nortavel.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.obdevo.nortavel.R;
import com.obdevo.nortavel.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class PlaneDateAdapter extends RecyclerView.Adapter {

    /**
     * Day keys computed once at construction; each following day is the previous key plus
     * 86,400,000 ms, and binding compares them with each cell's key computed the same way.
     */
    private long today, tomorrow, dayAfterTomorrow;
    private Context context;
    /**
     * Year-month-day key of the day that starts selected; initDates compares every generated date
     * against it.
     */
    private long selectedDay;
    private List<Calendar> dates;
    /**
     * Parallel to dates, one flag per cell; the swap in the click handler relies on it having
     * exactly one true entry at selectedPosition.
     */
    private ArrayList<Boolean> selectionStates;
    private RecyclerView recyclerView;
    private int selectedPosition;
    private DateSelectListener listener;
    private Calendar startDate, endDate;

    public PlaneDateAdapter(Context context, RecyclerView recyclerView, Calendar start, Calendar end, long millis) {

        // Default used when no generated date matches selectedDay; initDates overwrites it on a
        // match, so it must be set before initDates runs.
        selectedPosition = 1;

        today = DateUtils.getAccountTime(DateUtils.getAccountDate(System.currentTimeMillis()));
        tomorrow = today + 24 * 60 * 60 * 1000;
        dayAfterTomorrow = tomorrow + 24 * 60 * 60 * 1000;

        this.context = context;
        this.recyclerView = recyclerView;
        this.selectedDay = DateUtils.getYearMonthDay(millis);
        this.startDate = start;
        this.endDate = end;
        initDates();
    }

    private void initDates() {
        long startDayMillis = DateUtils.getYearMonthDay(startDate.getTimeInMillis());
        long endDayMillis = DateUtils.getYearMonthDay(endDate.getTimeInMillis());
        // Both ends are reduced to day keys, so the count is inclusive. For example, a start on
        // the 10th and an end on the 12th give 2 × 86,400,000 / 86,400,000 + 1 = 3 cells. An end
        // before the start gives zero or fewer, and the loop then adds nothing.
        int count = (int) ((endDayMillis - startDayMillis) / 86400000L) + 1;

        dates = new ArrayList<>();
        selectionStates = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Sets the process-wide default zone as well as the Calendar's own zone, so the
            // Calendar arithmetic and anything else reading the default use GMT+08.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+08"));
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
            // Each cell is the start date plus i days.
            calendar.setTimeInMillis(startDate.getTimeInMillis());
            calendar.add(Calendar.DAY_OF_MONTH, i);
            // A fresh Calendar is built each pass, so every list entry is its own object and later
            // clicks can hand it to the listener directly.
            dates.add(calendar);

            if (selectedDay == DateUtils.getYearMonthDay(calendar.getTimeInMillis())) {
                selectedPosition = i;
                selectionStates.add(true);
            } else {
                selectionStates.add(false);
            }
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public DateViewHolder createDateHolder(ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_plane_list_date, parent, false));
    }

    public void setDateSelectListener(DateSelectListener dateSelectListener) {
        listener = dateSelectListener;
    }

    public void bindDateHolder(final DateViewHolder holder, final int position) {
        bindDate(holder, position, dates.get(position));
    }

    protected void bindDate(final DateViewHolder holder, final int position, final Calendar date) {
        // Each branch recomputes the cell's day key and compares it with the constructor's keys. A
        // date that matches none of the three falls through to the weekday character.
        if (today == DateUtils.getAccountTime(DateUtils.getAccountDate(date.getTimeInMillis()))) {
            holder.weekView.setText("今天");
        } else if (tomorrow == DateUtils.getAccountTime(DateUtils.getAccountDate(date.getTimeInMillis()))) {
            holder.weekView.setText("明天");
        } else if (dayAfterTomorrow == DateUtils.getAccountTime(DateUtils.getAccountDate(date.getTimeInMillis()))) {
            holder.weekView.setText("后天");
        } else {
            switch (date.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    holder.weekView.setText("一");
                    break;
                case Calendar.TUESDAY:
                    holder.weekView.setText("二");
                    break;
                case Calendar.WEDNESDAY:
                    holder.weekView.setText("三");
                    break;
                case Calendar.THURSDAY:
                    holder.weekView.setText("四");
                    break;
                case Calendar.FRIDAY:
                    holder.weekView.setText("五");
                    break;
                case Calendar.SATURDAY:
                    holder.weekView.setText("六");
                    break;
                case Calendar.SUNDAY:
                    holder.weekView.setText("日");
                    break;
            }
        }

        // Pads single-digit days, so the 5th shows as "05" and the 12th as "12".
        holder.dayView.setText(String.valueOf(date.get(Calendar.DATE) > 9 ? date.get(Calendar.DATE) : "0" + date.get(Calendar.DATE)));

        // Views are recycled, so both branches must set the background and checked state;
        // otherwise a reused cell would keep the previous highlight.
        if (selectionStates.get(position)) {
            holder.itemView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.choose_plane_list_date_bg));
            holder.weekView.setChecked(true);
            holder.dayView.setChecked(true);
        } else {
            holder.itemView.setBackgroundDrawable(null);
            holder.weekView.setChecked(false);
            holder.dayView.setChecked(false);
        }
        // The click handler is attached only if a listener was already set when the cell was
        // bound, so setDateSelectListener must run before binding or be followed by a refresh.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The default selectedPosition of 1 can be past the end of a one-cell list;
                    // the guard skips the swap then. Otherwise swapping moves the old flag to the
                    // clicked position and the clicked position's flag to the old one.
                    if (selectedPosition < selectionStates.size()) {
                        Collections.swap(selectionStates, selectedPosition, position);
                    }
                    selectedPosition = position;
                    listener.onDateSelected(date);
                    // Redraws every cell so that the old and new selections both repaint.
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDateHolder((DateViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDateHolder(parent, viewType);
    }

    public static class DateViewHolder extends RecyclerView.ViewHolder {
        private CheckedTextView weekView;
        private CheckedTextView dayView;

        public DateViewHolder(View itemView) {
            super(itemView);
            weekView = (CheckedTextView) itemView.findViewById(R.id.tv_choose_plane_date_week);
            dayView = (CheckedTextView) itemView.findViewById(R.id.tv_choose_plane_date_day);
        }

    }

    public interface DateSelectListener {

        public void onDateSelected(Calendar date);

    }

}
