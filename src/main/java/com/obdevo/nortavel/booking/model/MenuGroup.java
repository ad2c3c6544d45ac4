package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The first level of the hotel list's location menu: a titled group of items.
 */
public class MenuGroup implements Serializable {
    private String name;
    private ArrayList<CityItem> cities;

    public void setTitle(String title) {
        this.name = title;
    }

    public void setItems(ArrayList<CityItem> items) {
        this.cities = items;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CityItem> getCities() {
        return cities;
    }
}
