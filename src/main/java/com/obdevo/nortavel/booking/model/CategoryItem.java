/*
 * Pairs an icon id and a title with an untyped list of keyword items; the constructor is the only
 * way to set the fields, and the list passed in is kept by reference, not copied.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * One category of hot keywords shown by the keyword screen (local).
 */
public class CategoryItem implements Serializable {
    private int icon;
    private String title;
    /**
     * Raw List, so its elements are not type-checked; a reader must cast each item to whatever
     * type was stored.
     */
    private List data;

    public CategoryItem(int icon, String title, List data) {
        this.icon = icon;
        this.title = title;
        this.data = data;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public List getData() {
        return data;
    }
}
