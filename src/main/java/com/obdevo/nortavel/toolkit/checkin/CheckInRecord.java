/*
 * A serializable bean for one check-in: ids for company, staff and user, the position as lat and
 * lng with a location name, the time as signTime text, and a remark. Its natural order puts newer
 * records first. HistoryGroupAdapter sorts each day's list with it, and CheckInHistoryAdapter then
 * takes its header date from the first record.
 */
package com.obdevo.nortavel.toolkit.checkin;

import android.support.annotation.NonNull;

import com.obdevo.nortavel.utils.DateUtils;

import java.io.Serializable;

public class CheckInRecord implements Comparable<CheckInRecord>, Serializable {

    /**
     * A fixed id stops Java serialization from deriving one from the class's shape.
     */
    private static final long serialVersionUID = 5793931494324393202L;

    private String companyId;
    private double lat;
    private double lng;
    private String locationName;
    private String remark;
    private String signId;
    /**
     * Kept as text; compareTo and the history adapter convert it with DateUtils.getLongTime before
     * comparing or formatting.
     */
    private String signTime;
    private String staffId;
    private String userId;

    public CheckInRecord() {
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSignId() {
        return signId;
    }

    public void setSignId(String signId) {
        this.signId = signId;
    }

    public String getSignTime() {
        return signTime;
    }

    public void setSignTime(String signTime) {
        this.signTime = signTime;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int compareTo(@NonNull CheckInRecord another) {
        long time1 = DateUtils.getLongTime(signTime);
        long time2 = DateUtils.getLongTime(another.getSignTime());
        if (time1 < time2) return 1;
        else if (time1 == time2) return 0;
        return -1;
    }

}
