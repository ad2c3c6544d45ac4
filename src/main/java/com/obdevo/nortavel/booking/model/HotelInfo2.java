/*
 * Describes one hotel row in the list. Listing fields are read-only, while hotelId, cityName and
 * the two stay dates have setters so the row can gain what the detail request needs. After the
 * list sets the dates, the row holds everything HotelDetailRequest asks for except the company id.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * One hotel of the hotel list ("hotel/open/hotel/list"); the list adds the stay dates before opening
 * the detail.
 */
public class HotelInfo2 implements Serializable {
    /**
     * Both id and hotelId are kept; hotelId can be overwritten through its setter, while id has no
     * setter and keeps whatever the listing supplied.
     */
    private String id;
    private String hotelId;
    private String hotelName;
    private String address;
    private String picture;
    private String bigPicture;
    private String stars;
    private String category;
    private String score;
    private String districtZoneName;
    private String businessZoneName;
    /**
     * lowestPrice is a primitive long here, so a missing price reads as 0 rather than null, and a
     * zero shown or compared may mean the price is absent.
     */
    private long lowestPrice;
    private long openTime;
    /**
     * cityName can be written through setCityName but has no getter in this class.
     */
    private String cityName;
    private String checkinDate;
    private String checkoutDate;

    public String getId() {
        return id;
    }

    public String getHotelId() {
        return hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getAddress() {
        return address;
    }

    public String getPicture() {
        return picture;
    }

    public String getBigPicture() {
        return bigPicture;
    }

    public String getStars() {
        return stars;
    }

    public String getCategory() {
        return category;
    }

    public String getScore() {
        return score;
    }

    public String getDistrictZoneName() {
        return districtZoneName;
    }

    public String getBusinessZoneName() {
        return businessZoneName;
    }

    public long getLowestPrice() {
        return lowestPrice;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCheckinDate() {
        return checkinDate;
    }

    public void setCheckinDate(String checkinDate) {
        this.checkinDate = checkinDate;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }
}
