/*
 * Read-only holder of one stop on a train's route: the station name, the arrival and departure
 * times and the stay length, each kept as text with getters only and no parsing.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * One stop of a train ("platform/open/v1/train/stopStations").
 */
public class StopStation implements Serializable {
    private String station;
    private String arrivalTime;
    private String departureTime;
    private String stayTimeSpan;

    public String getStation() {
        return station;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getStayTimeSpan() {
        return stayTimeSpan;
    }
}
