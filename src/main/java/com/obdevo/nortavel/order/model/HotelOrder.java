/*
 * Holds a hotel order, adding city, hotel names, stay dates, nights, price, room count and type,
 * star rating and status to the fields inherited from Order. Every field has a plain getter and
 * setter with no checks, and being Serializable lets an instance travel as an Intent extra.
 */
package com.obdevo.nortavel.order.model;

import java.io.Serializable;

public class HotelOrder extends Order implements Serializable {
    private static final String TAG = "HotelOrder";
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes;
     * changing it breaks reading of earlier serialized copies.
     */
    private static final long serialVersionUID = 6039079232963707943L;

    private String city;
    private String endTime;
    /**
     * city and hotelCity are separate fields set independently, and nothing here keeps them equal.
     */
    private String hotelCity;
    private String hotelName;
    private String hotelNameEng;
    /**
     * night and star are bytes limited to -128..127, so callers must cast an int before setNight
     * or setStar, and a cast of 200 wraps to -56.
     */
    private byte night;
    /**
     * price defaults to 0.0 when never set, and roomCount defaults to 0, so zero cannot be told
     * apart from a missing value.
     */
    private double price;
    private int roomCount;
    private String roomType;
    private byte star;
    private String startTime;
    /**
     * status is a free string; no allowed values are checked here.
     */
    private String status;

    public String getCity() {
        return city;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getHotelCity() {
        return hotelCity;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelNameEng() {
        return hotelNameEng;
    }

    public byte getNight() {
        return night;
    }

    public double getPrice() {
        return price;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public String getRoomType() {
        return roomType;
    }

    public byte getStar() {
        return star;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setHotelCity(String hotelCity) {
        this.hotelCity = hotelCity;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public void setHotelNameEng(String hotelNameEng) {
        this.hotelNameEng = hotelNameEng;
    }

    public void setNight(byte night) {
        this.night = night;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public void setStar(byte star) {
        this.star = star;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
