/*
 * Write-only booking request built field by field through setters and then serialized, with no
 * getters. roomCount is a primitive int, so an unset count is 0, while unset strings and the guest
 * list stay null.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body of "hotel/open/hotel/order/apply": the room product to book, the stay, the rooms and guests and
 * the contact.
 */
public class HotelOrderRequest implements Serializable {
    private String companyId;
    private String applyId;
    private String hotelId;
    private String productId;
    private String checkinDate;
    private String checkoutDate;
    private int roomCount;
    private String arrivalTime;
    /**
     * The list is stored by reference, not copied, so a change to the caller's list before sending
     * also changes this request.
     */
    private List<String> guests;
    private String contactName;
    private String contactPhone;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public void setGuests(List<String> guests) {
        this.guests = guests;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }
}
