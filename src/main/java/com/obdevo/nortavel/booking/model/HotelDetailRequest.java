/*
 * Write-only request body with four setters and no getters, so its fields are read only by
 * whatever serializes it; any field never set stays null.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * Body of "hotel/open/hotelDetail/detail".
 */
public class HotelDetailRequest implements Serializable {
    private String hotelId;
    /**
     * The stay dates are plain strings with no format or order check here, so the caller must
     * supply a valid range.
     */
    private String checkinDate;
    private String checkoutDate;
    private String companyId;

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
