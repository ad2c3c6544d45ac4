package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A business zone of the hot keywords. toString gives "name:id
 */
public class TradeArea implements Serializable {
    private String id;
    private String areaName;

    @Override
    public String toString() {
        return areaName + ":" + id + "|businessZoneId";
    }

    public String getId() {
        return id;
    }

    public String getAreaName() {
        return areaName;
    }
}
