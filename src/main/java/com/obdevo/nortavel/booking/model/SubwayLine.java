package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * A subway line of the hot keywords with its stations. toString gives "name:lon,lat" of its first
 * station, the form the keyword grids read.
 */
public class SubwayLine implements Serializable {
    private String lineName;
    private List<LocationInfo> subwayStations;

    @Override
    public String toString() {
        if (subwayStations == null || subwayStations.isEmpty()) {
            return lineName;
        }
        LocationInfo first = subwayStations.get(0);
        return lineName + ":" + first.getBaiduLon() + "," + first.getBaiduLat();
    }

    public String getLineName() {
        return lineName;
    }

    public List<LocationInfo> getSubwayStations() {
        return subwayStations;
    }
}
