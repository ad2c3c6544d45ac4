package com.obdevo.nortavel.toolkit;

/**
 * Exposes setters only. No getter reads these fields.
 */
public class ToolkitOption{
    private int index;
    private String name;
    private String title;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
