/*
 * Lays out six months from the current one, each as a full-width title row followed by a
 * seven-column grid of blank cells and day cells, and lets the user tap a check-in and then a
 * check-out day. buildDays fills the days list once, in the constructor; the adapter renders each
 * cell from that list and the two selection fields, and the click listener updates those fields
 * and redraws the whole list. A finished selection goes to the OnFinishSelectListener as a
 * SelectDateInfo whose hour day equals the check-in day.
 */
package com.obdevo.nortavel.view.rangedate;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevo.nortavel.view.rangedate.listener.OnClickDayListener;
import com.obdevo.nortavel.view.rangedate.listener.OnFinishSelectListener;
import com.obdevo.nortavel.view.rangedate.model.DayInfo;
import com.obdevo.nortavel.view.rangedate.model.SelectDateInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Months from the current one on, as week rows; days before today are disabled. The first tap
 * picks the check-in day, a later day the check-out day, which finishes the selection; a tap on
 * the check-in day or before starts over.
 */
public class RangeDateView extends RecyclerView {

    /**
     * This is the number of months built, starting with the current one, so it sets how far ahead
     * a day can be picked.
     */
    private static final int MONTHS = 6;
    /**
     * These are ARGB colours: an opaque fill for the two chosen days, and the same blue at low
     * alpha for the days between them.
     */
    private static final int SELECTED = 0xFF1E6FD9;
    private static final int IN_RANGE = 0x331E6FD9;

    private final List<DayInfo> days = new ArrayList<>();
    /**
     * Each holds the midnight (GMT+08) of the chosen check-in or check-out day, with -1 meaning
     * not chosen yet. endDate is only set while startDate is set, and it is then later than
     * startDate.
     */
    private long startDate = -1;
    private long endDate = -1;
    private OnFinishSelectListener onFinishSelectListener;
    private final OnClickDayListener onClickDayListener = new OnClickDayListener() {
        @Override
        public void onClickDay(View view, DayInfo dayInfo) {
            // A new selection starts when nothing is chosen, when a range is already complete, or
            // when the tap is on or before the check-in day. For example, with check-in on the
            // 10th, a tap on the 8th makes the 8th the new check-in.
            if (startDate < 0 || endDate >= 0 || dayInfo.getDate() <= startDate) {
                startDate = dayInfo.getDate();
                endDate = -1;
                // The whole list is redrawn because the highlight of every day between the two
                // dates depends on both fields.
                getAdapter().notifyDataSetChanged();
                return;
            }
            // The tap falls after the check-in while no check-out is set, so it closes the range.
            endDate = dayInfo.getDate();
            getAdapter().notifyDataSetChanged();
            if (onFinishSelectListener != null) {
                onFinishSelectListener.onFinishSelect(new SelectDateInfo(startDate, endDate, startDate));
            }
        }
    };

    public RangeDateView(Context context) {
        this(context, null);
    }

    public RangeDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildDays();
        // There is one span per weekday, and the lookup gives month title rows all seven spans so
        // that each month starts on a new row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return days.get(position).getType() == DayInfo.TYPE_MONTH ? 7 : 1;
            }
        });
        setLayoutManager(layoutManager);
        setAdapter(new DayAdapter());
    }

    public void setOnFinishSelectListener(OnFinishSelectListener onFinishSelectListener) {
        this.onFinishSelectListener = onFinishSelectListener;
    }

    /**
     * This adds one entry per cell: for each month a title, then enough blanks to put day 1 under
     * its weekday, then every day of the month. The calendar uses GMT+08, like startOfDay, so the
     * day dates match its midnights.
     */
    private void buildDays() {
        long today = RangeDateUtils.Companion.startOfDay(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
        calendar.setTimeInMillis(today);
        // The calendar moves to the first of the current month and stays at midnight, because
        // today is already a midnight.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int m = 0; m < MONTHS; m++) {
            days.add(new DayInfo(DayInfo.TYPE_MONTH, calendar.getTimeInMillis(), String.format(Locale.CHINA,
                    "%d年%d月", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1), false));
            // Columns start at Sunday, so a month that begins on a Wednesday (DAY_OF_WEEK 4) gets
            // 4 - 1 = 3 blanks.
            int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            for (int i = 0; i < blanks; i++) {
                days.add(new DayInfo(DayInfo.TYPE_BLANK, 0, "", false));
            }
            int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            for (int d = 1; d <= count; d++) {
                calendar.set(Calendar.DAY_OF_MONTH, d);
                long date = calendar.getTimeInMillis();
                // Days before today are built disabled, while today itself passes the test because
                // both values are midnights.
                days.add(new DayInfo(DayInfo.TYPE_DAY, date, String.valueOf(d), date >= today));
            }
            // The calendar goes back to day 1 before stepping a month, so the next title and blank
            // count come from that month's first day.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        }
    }

    private class DayAdapter extends Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // One plain TextView serves every cell type, with a height of 44 dp converted to
            // pixels for the screen's density.
            TextView textView = new TextView(parent.getContext());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                    parent.getResources().getDisplayMetrics());
            textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
            textView.setGravity(Gravity.CENTER);
            return new ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final DayInfo day = days.get(position);
            TextView textView = (TextView) holder.itemView;
            textView.setText(day.getText());
            // Views are reused between cell types, so the click listener and background are reset
            // first. Otherwise a recycled cell could keep an old click or highlight.
            textView.setOnClickListener(null);
            textView.setBackgroundColor(Color.TRANSPARENT);
            if (day.getType() == DayInfo.TYPE_MONTH) {
                textView.setTextColor(0xDE000000);
                textView.setBackgroundColor(0xFFF5F5F5);
                return;
            }
            if (day.getType() == DayInfo.TYPE_BLANK) {
                return;
            }
            long date = day.getDate();
            // Matching by exact milliseconds works because every date is a midnight from the same
            // zone.
            boolean selected = date == startDate || date == endDate;
            boolean inRange = startDate >= 0 && endDate >= 0 && date > startDate && date < endDate;
            // The text is white on a chosen day, dark on enabled days and faint on past days.
            textView.setTextColor(selected ? Color.WHITE : day.isEnable() ? 0xDE000000 : 0x42000000);
            if (selected) {
                textView.setBackgroundColor(SELECTED);
            } else if (inRange) {
                textView.setBackgroundColor(IN_RANGE);
            }
            // Only enabled days get a listener, so past days cannot be picked.
            if (day.isEnable()) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDayListener.onClickDay(v, day);
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            return days.get(position).getType();
        }

        @Override
        public int getItemCount() {
            return days.size();
        }
    }
}
