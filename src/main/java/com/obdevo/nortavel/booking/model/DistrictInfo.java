package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A district of the hot keywords. toString gives "name:id
 */
public class DistrictInfo implements Serializable {
    private String id;
    private String areaName;

    @Override
    public String toString() {
        return areaName + ":" + id + "|districtZoneId";
    }

    public String getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }
}
