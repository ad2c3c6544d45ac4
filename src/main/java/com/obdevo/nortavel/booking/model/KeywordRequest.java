/*
 * Write-only body holding a city id and the typed keyword; it has setters only, and a field left
 * unset stays null.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * Body of "hotel/open/hotel/hotKeyword/query".
 */
public class KeywordRequest implements Serializable {
    private String cityId;
    private String keyword;

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
