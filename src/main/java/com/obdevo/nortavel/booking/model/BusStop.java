package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A bus station of the hot keywords. toString gives "name:lon,lat", the form the keyword grids read.
 */
public class BusStop implements Serializable {
    private String name;
    private double baiduLat;
    private double baiduLon;

    @Override
    public String toString() {
        return name + ":" + baiduLon + "," + baiduLat;
    }

    public String getName() {
        return name;
    }

    public double getBaiduLat() {
        return baiduLat;
    }

    public double getBaiduLon() {
        return baiduLon;
    }
}
