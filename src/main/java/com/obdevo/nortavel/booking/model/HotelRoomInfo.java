/*
 * Read-only room type reached through HotelInfo.getRooms, holding the room's images and its
 * bookable products.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;
import java.util.List;

/**
 * A room type of the hotel detail with its bookable products.
 */
public class HotelRoomInfo implements Serializable {
    private String roomName;
    private String area;
    private String capacity;
    /**
     * lowestPrice is text here, whereas HotelInfo2 holds its lowestPrice as a long, so convert
     * before comparing the two.
     */
    private String lowestPrice;
    private List<HotelImage> images;
    /**
     * Neither images nor products gets a default list, so either getter may return null.
     */
    private List<RoomProduct> products;

    public String getRoomName() {
        return roomName;
    }

    public String getArea() {
        return area;
    }

    public String getCapacity() {
        return capacity;
    }

    public String getLowestPrice() {
        return lowestPrice;
    }

    public List<HotelImage> getImages() {
        return images;
    }

    public List<RoomProduct> getProducts() {
        return products;
    }
}
