package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A hotel brand of the hot keywords, searched like a business zone (as the hotel list's location menu
 * does). toString gives "name:id
 */
public class BrandInfo implements Serializable {
    private String id;
    private String brandName;

    @Override
    public String toString() {
        return brandName + ":" + id + "|businessZoneId";
    }

    public String getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }
}
