package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A subway station of the hot keywords; baiduLat/baiduLon are the coordinates the hotel search takes.
 */
public class LocationInfo implements Serializable {
    private String stationName;
    private double lat;
    private double lon;
    private double baiduLat;
    private double baiduLon;

    public String getStationName() {
        return stationName;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getBaiduLat() {
        return baiduLat;
    }

    public double getBaiduLon() {
        return baiduLon;
    }
}
