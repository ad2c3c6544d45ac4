/*
 * Mutable pair of a string key and a string value with a no-argument constructor; both fields
 * start null.
 */
package com.obdevo.nortavel.setting.model;

public class KeyValue {
    private String key;
    private String value;

    public KeyValue() {
    }


    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
