package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * The second level of the hotel list's location menu: a zone (id, idType), a place (latitude,
 * longitude) or a subway line whose stations are the third level.
 */
public class CityItem implements Serializable {
    private String name;
    private String id;
    private String idType;
    private String latitude;
    private String longitude;
    private List<LocationInfo> locations;

    public void setChildren(List<LocationInfo> children) {
        this.locations = children;
    }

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

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public List<LocationInfo> getLocations() {
        return locations;
    }
}
