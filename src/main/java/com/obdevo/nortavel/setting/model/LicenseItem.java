package com.obdevo.nortavel.setting.model;

/**
 * One entry of a licence list: a title and its text.
 */
public class LicenseItem {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
