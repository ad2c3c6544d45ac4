/*
 * Read-only view of one hotel's detail: every field has a getter and none has a setter, so values
 * arrive only when the object is filled from a response. Coordinates are doubles, while stars,
 * category and room count stay as text.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * The hotel detail ("hotel/open/hotelDetail/detail") with its room types.
 */
public class HotelInfo implements Serializable {
    private String hotelName;
    private String address;
    private String phone;
    private String picture;
    private String stars;
    private String category;
    private long openTime;
    private String roomCount;
    private String longBrief;
    private String basisServiceSet;
    private String trafficGuide;
    /**
     * lat and lon are primitives, so a hotel without coordinates reads as 0.0 rather than null,
     * and a caller cannot tell a missing position from one at zero.
     */
    private double lat;
    private double lon;
    /**
     * No default list is assigned, so this is null rather than empty when the detail has no rooms;
     * check for null before iterating.
     */
    private List<HotelRoomInfo> rooms;

    public String getHotelName() {
        return hotelName;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getPicture() {
        return picture;
    }

    public String getStars() {
        return stars;
    }

    public String getCategory() {
        return category;
    }

    public long getOpenTime() {
        return openTime;
    }

    public String getRoomCount() {
        return roomCount;
    }

    public String getLongBrief() {
        return longBrief;
    }

    public String getBasisServiceSet() {
        return basisServiceSet;
    }

    public String getTrafficGuide() {
        return trafficGuide;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public List<HotelRoomInfo> getRooms() {
        return rooms;
    }
}
