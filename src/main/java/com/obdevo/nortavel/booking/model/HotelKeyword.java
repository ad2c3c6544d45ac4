package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A hotel keyword: a hotel name, a zone (id with idType "districtZoneId" or "businessZoneId") or a
 * place (lat/lon). From "hotel/open/hotel/hotKeyword/query" or made by the keyword screens.
 */
public class HotelKeyword implements Serializable {
    private String name;
    private String id;
    private String idType;
    private String lat;
    private String lon;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getType() {
        return type;
    }
}
