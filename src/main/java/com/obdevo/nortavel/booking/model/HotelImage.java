package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * A room image of the hotel detail.
 */
public class HotelImage implements Serializable {
    private String smallPicUrl;
    private String bigPicUrl;

    public String getSmallPicUrl() {
        return smallPicUrl;
    }

    public String getBigPicUrl() {
        return bigPicUrl;
    }
}
