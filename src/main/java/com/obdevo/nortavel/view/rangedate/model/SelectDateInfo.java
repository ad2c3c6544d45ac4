/*
 * Carries a picked stay as three epoch-millisecond values that can be passed as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.obdevo.nortavel.view.rangedate.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chosen stay: check-in (startDate) and check-out (endDate) days, and hourDate, the day of an
 * hourly room; all as epoch milliseconds.
 */
public class SelectDateInfo implements Parcelable {

    private long startDate;
    private long endDate;
    private long hourDate;

    public SelectDateInfo(long startDate, long endDate, long hourDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.hourDate = hourDate;
    }

    /**
     * The longs are read back in the order writeToParcel writes them: start, end, then hour date.
     */
    protected SelectDateInfo(Parcel in) {
        startDate = in.readLong();
        endDate = in.readLong();
        hourDate = in.readLong();
    }

    /**
     * Android uses this to rebuild instances from a Parcel and to make arrays of them.
     */
    public static final Creator<SelectDateInfo> CREATOR = new Creator<SelectDateInfo>() {
        @Override
        public SelectDateInfo createFromParcel(Parcel in) {
            return new SelectDateInfo(in);
        }

        @Override
        public SelectDateInfo[] newArray(int size) {
            return new SelectDateInfo[size];
        }
    };

    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public long getHourDate() {
        return hourDate;
    }

    public void setHourDate(long hourDate) {
        this.hourDate = hourDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Changing this order, or adding a field here without adding it to the Parcel constructor,
     * would read values back into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startDate);
        dest.writeLong(endDate);
        dest.writeLong(hourDate);
    }
}
