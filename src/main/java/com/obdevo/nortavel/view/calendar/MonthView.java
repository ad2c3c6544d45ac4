/*
 * Draws one month as a header row plus one row per week, and turns taps into picked days. Cell
 * positions come from two Calendar lookups: firstOffset counts the empty cells before day 1, and
 * dayCount gives the days in the month. rows() derives the height from these, and onDraw and
 * onTouchEvent map between day numbers and cells with the same arithmetic. Dates are compared as
 * midnight timestamps built by dayOf, so selectedDate, minDate and maxDate are normalized through
 * startOfDay or dayOf, with -1 meaning unset. Months are 0-based throughout.
 */
package com.obdevo.nortavel.view.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * One month as a grid of weeks (Sunday first) under a row of weekday names, days counted in
 * China time (GMT+08). Days outside the allowed range are grey and cannot be picked; the picked
 * day is marked.
 */
public class MonthView extends View {

    public interface OnDayClickListener {
        void onDayClick(int year, int month, int day);
    }

    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int SELECTED = 0xFF1E6FD9;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float rowHeight;
    private int year;
    private int month;
    private long selectedDate = -1;
    private long minDate = -1;
    private long maxDate = -1;
    private OnDayClickListener onDayClickListener;

    public MonthView(Context context) {
        this(context, null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        Calendar calendar = newCalendar();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
    }

    /**
     * Each call builds a fresh Calendar in the fixed GMT+08 zone, so day boundaries do not follow
     * the device's zone.
     */
    static Calendar newCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("GMT+08"));
    }

    static long dayOf(int year, int month, int day) {
        Calendar calendar = newCalendar();
        // clear() drops the current time of day, leaving midnight of the given date, so equal
        // dates always give equal longs.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /** Midnight (GMT+08) of the day holding time. */
    static long startOfDay(long time) {
        Calendar calendar = newCalendar();
        calendar.setTimeInMillis(time);
        // Rebuilds the day through dayOf rather than zeroing fields, so the result equals what
        // dayOf returns for that day; the == comparison in onDraw relies on this.
        return dayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    public void setOnDayClickListener(OnDayClickListener onDayClickListener) {
        this.onDayClickListener = onDayClickListener;
    }

    /** Shows the month of the day (month 0-based) and picks the day. */
    public void jumpToDate(int year, int month, int day) {
        // There is no range check here: a day outside the range set by setRange is still marked as
        // picked.
        setMonth(year, month);
        selectedDate = dayOf(year, month, day);
        invalidate();
    }

    public void setMonth(int year, int month) {
        this.year = year;
        this.month = month;
        // requestLayout is needed because the number of week rows, and so the measured height, can
        // change from month to month.
        requestLayout();
        invalidate();
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public void setSelectedDate(long selectedDate) {
        // A negative value clears the selection; any other time is cut to its day's midnight so it
        // can match dayOf values.
        this.selectedDate = selectedDate < 0 ? -1 : startOfDay(selectedDate);
        invalidate();
    }

    /** Days before min or after max (epoch ms, -1: no bound) cannot be picked. */
    public void setRange(long min, long max) {
        this.minDate = min < 0 ? -1 : startOfDay(min);
        this.maxDate = max < 0 ? -1 : startOfDay(max);
        invalidate();
    }

    private int firstOffset() {
        Calendar calendar = newCalendar();
        calendar.clear();
        calendar.set(year, month, 1);
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so subtracting SUNDAY gives 0 to 6, the
        // number of empty leading cells.
        return calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    private int dayCount() {
        Calendar calendar = newCalendar();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private int rows() {
        // Ceiling of (leading cells + days) / 7. E.g. offset 6 with 31 days gives 43/7 = 6 rows;
        // offset 0 with 28 days gives 34/7 = 4 rows.
        return (firstOffset() + dayCount() + 6) / 7;
    }

    private boolean enabled(long date) {
        // A bound of -1 is open, and both bounds are inclusive.
        return (minDate < 0 || date >= minDate) && (maxDate < 0 || date <= maxDate);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // One extra row holds the weekday header.
        int height = (int) (rowHeight * (rows() + 1));
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 7f;
        // Ascent is negative, so half of ascent+descent, subtracted from a row's centre y, centres
        // the text vertically on it.
        float textOffset = (paint.descent() + paint.ascent()) / 2;
        paint.setColor(0x8A000000);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEK[i], cellWidth * (i + 0.5f), rowHeight / 2 - textOffset, paint);
        }
        int offset = firstOffset();
        int count = dayCount();
        for (int d = 1; d <= count; d++) {
            // Grid index counted from the first cell. E.g. offset 3 and day 10 give index 12:
            // column 5, week row 1, drawn 2.5 rows down because row 0 is the header.
            int index = offset + d - 1;
            float cx = cellWidth * (index % 7 + 0.5f);
            float cy = rowHeight * (index / 7 + 1.5f);
            long date = dayOf(year, month, d);
            // The selected day is drawn white on a filled circle, even when it lies outside the
            // range.
            if (date == selectedDate) {
                paint.setColor(SELECTED);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, rowHeight) * 0.4f, paint);
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(enabled(date) ? 0xDE000000 : 0x42000000);
            }
            canvas.drawText(String.valueOf(d), cx, cy - textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Consuming ACTION_DOWN is what lets this view receive the matching ACTION_UP.
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Inverts onDraw's layout, with the -1 skipping the header row. E.g. with offset 3, a
            // tap in row 1, column 5 gives 7+5-3+1 = 10. Taps on the leading blank cells give day
            // < 1 and fail the check below.
            int row = (int) (event.getY() / rowHeight) - 1;
            int column = (int) (event.getX() / (getWidth() / 7f));
            int day = row * 7 + column - firstOffset() + 1;
            // Blank cells and out-of-range days are rejected before any state change or callback.
            if (row >= 0 && column >= 0 && column < 7 && day >= 1 && day <= dayCount()
                    && enabled(dayOf(year, month, day))) {
                selectedDate = dayOf(year, month, day);
                invalidate();
                if (onDayClickListener != null) {
                    onDayClickListener.onDayClick(year, month, day);
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
