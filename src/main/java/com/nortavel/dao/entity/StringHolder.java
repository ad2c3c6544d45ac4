/*
 * Mutable wrapper around one string; CitySession maps it as the entity type for TestDao.
 */
package com.nortavel.dao.entity;

public class StringHolder {
    private String value;

    public StringHolder() {}

    public StringHolder(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
