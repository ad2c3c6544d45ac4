/*
 * Plain serializable bean for one airport city entry: private string fields with matching getters
 * and setters, except type, which can only be read.
 */
package com.obdevo.nortavel.booking.entity;

import java.io.Serializable;

/**
 * A city with an airport, from the airport list the data loading screen caches; type is an optional
 * index letter.
 */
public class AirportCity implements Serializable {
    /**
     * The fields are independent; nothing checks that the city and airport fields describe the
     * same place.
     */
    private String cityName;
    private String cityCode;
    private String ename;
    private String airport;
    private String airportName;
    private String airportEname;
    private String airportCh;
    private String province;
    /**
     * Like every field here, this is kept as a String, so callers compare text rather than a flag.
     */
    private String inland;
    private String country;
    /**
     * No setter exists, so the shown methods can never change it; it stays null unless it is
     * filled without a setter.
     */
    private String type;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getAirport() {
        return airport;
    }

    public void setAirport(String airport) {
        this.airport = airport;
    }

    public String getAirportName() {
        return airportName;
    }

    public void setAirportName(String airportName) {
        this.airportName = airportName;
    }

    public String getAirportEname() {
        return airportEname;
    }

    public void setAirportEname(String airportEname) {
        this.airportEname = airportEname;
    }

    public String getAirportCh() {
        return airportCh;
    }

    public void setAirportCh(String airportCh) {
        this.airportCh = airportCh;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getInland() {
        return inland;
    }

    public void setInland(String inland) {
        this.inland = inland;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns null when no index letter was given, so callers that group by letter must handle
     * that case.
     */
    public String getType() {
        return type;
    }
}
