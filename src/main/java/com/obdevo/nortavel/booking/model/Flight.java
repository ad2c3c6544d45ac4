/*
 * Carries one flight result as read-only text fields plus a nested list of stop names, with no
 * conversion of the numeric-string prices or the times, so callers parse them. lowestPrice is the
 * only field with a setter, so code outside the class can mark a flight after the results arrive.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * One flight of the flight search ("platform/open/v1/flight"); Gson fills it by field name. Prices are
 * numeric strings, times "yyyy-MM-dd HH:mm".
 */
public class Flight implements Serializable {
    private String airline;
    private String airlineName;
    private String flightNum;
    private String flightDate;
    private String flightTime;
    private String flightImg;
    private String takeOffCity;
    private String takeOffCityName;
    private String takeOffPort;
    /**
     * The name spells "Portname" with a lowercase n, unlike landingPortName; since the mapping
     * goes by field name, renaming either field changes which key fills it.
     */
    private String takeOffPortname;
    private String takeOffTerminal;
    private String takeOffTime;
    private String toCity;
    private String toCityName;
    private String landingPort;
    private String landingPortName;
    private String toTerminal;
    private String landingTime;
    private String planeType;
    private String planeSize;
    private String meal;
    private String cabinName;
    private String seating;
    private String priceFare;
    private String adultAirportPrice;
    private String adultFuelPrice;
    private String shareFlag;
    private String shareFlightName;
    private String shareFlightNum;
    /**
     * stops is kept as text beside the stopDesc list, and nothing here keeps the two consistent
     * with each other.
     */
    private String stops;
    /**
     * No default list is assigned here, unlike the lists in HotKeywordData, so this stays null
     * when the response has no stopDesc and must be null-checked before iterating.
     */
    private List<FlightStop> stopDesc;
    /**
     * Primitive, so it is false until setLowestPrice changes it or the response sets it.
     */
    private boolean lowestPrice;

    /**
     * Static nested type, so a stop can be created without an enclosing Flight; it keeps only the
     * stop's name.
     */
    public static class FlightStop implements Serializable {
        private String name;

        public String getName() {
            return name;
        }
    }

    public String getAirline() {
        return airline;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public String getFlightTime() {
        return flightTime;
    }

    public String getFlightImg() {
        return flightImg;
    }

    public String getTakeOffCity() {
        return takeOffCity;
    }

    public String getTakeOffCityName() {
        return takeOffCityName;
    }

    public String getTakeOffPort() {
        return takeOffPort;
    }

    public String getTakeOffPortname() {
        return takeOffPortname;
    }

    public String getTakeOffTerminal() {
        return takeOffTerminal;
    }

    public String getTakeOffTime() {
        return takeOffTime;
    }

    public String getToCity() {
        return toCity;
    }

    public String getToCityName() {
        return toCityName;
    }

    public String getLandingPort() {
        return landingPort;
    }

    public String getLandingPortName() {
        return landingPortName;
    }

    public String getToTerminal() {
        return toTerminal;
    }

    public String getLandingTime() {
        return landingTime;
    }

    public String getPlaneType() {
        return planeType;
    }

    public String getPlaneSize() {
        return planeSize;
    }

    public String getMeal() {
        return meal;
    }

    public String getCabinName() {
        return cabinName;
    }

    public String getSeating() {
        return seating;
    }

    public String getPriceFare() {
        return priceFare;
    }

    public String getAdultAirportPrice() {
        return adultAirportPrice;
    }

    public String getAdultFuelPrice() {
        return adultFuelPrice;
    }

    public String getShareFlag() {
        return shareFlag;
    }

    public String getShareFlightName() {
        return shareFlightName;
    }

    public String getShareFlightNum() {
        return shareFlightNum;
    }

    public String getStops() {
        return stops;
    }

    public List<FlightStop> getStopDesc() {
        return stopDesc;
    }

    public boolean isLowestPrice() {
        return lowestPrice;
    }

    public void setLowestPrice(boolean lowestPrice) {
        this.lowestPrice = lowestPrice;
    }
}
