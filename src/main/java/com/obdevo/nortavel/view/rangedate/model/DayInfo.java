package com.obdevo.nortavel.view.rangedate.model;

/**
 * One cell of a RangeDateView: a month title, a blank before the month's first day, or a day
 * (date: its midnight in epoch milliseconds).
 */
public class DayInfo {

    public static final int TYPE_MONTH = 0;
    public static final int TYPE_BLANK = 1;
    public static final int TYPE_DAY = 2;

    private final int type;
    private final long date;
    private final String text;
    private final boolean enable;

    public DayInfo(int type, long date, String text, boolean enable) {
        this.type = type;
        this.date = date;
        this.text = text;
        this.enable = enable;
    }

    public int getType() {
        return type;
    }

    public long getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public boolean isEnable() {
        return enable;
    }
}
