package com.obdevo.nortavel.city.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A section row of the city list holding a group of places: type 0 the history, type 1 the hot
 * places.
 */
public class MultiTypeCity implements Serializable {

    private int type;
    private List<Serializable> cities;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Serializable> getCities() {
        return cities;
    }

    public void setCities(List<Serializable> cities) {
        this.cities = cities;
    }
}
