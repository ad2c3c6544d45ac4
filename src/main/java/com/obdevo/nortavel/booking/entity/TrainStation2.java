/*
 * Plain serializable bean for one train station: ten private fields, each with a getter and a
 * setter, and no logic between them.
 */
package com.obdevo.nortavel.booking.entity;

import java.io.Serializable;

/**
 * A train station, from the station list the data loading screen caches.
 */
public class TrainStation2 implements Serializable {
    private String id;
    private String cityName;
    private String cityNameEn;
    /**
     * A String with no length check, so it may hold more than one character, or none.
     */
    private String cityFirstChar;
    private String trainName;
    private String trainNameEn;
    /**
     * Not checked to be three characters; any string is accepted.
     */
    private String trainThreeCode;
    /**
     * The coordinates are ints, so they hold whole numbers only, and a fractional value cannot be
     * stored as it is.
     */
    private int longitude;
    private int latitude;
    /**
     * Reads false when never set.
     */
    private boolean hot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityNameEn() {
        return cityNameEn;
    }

    public void setCityNameEn(String cityNameEn) {
        this.cityNameEn = cityNameEn;
    }

    public String getCityFirstChar() {
        return cityFirstChar;
    }

    public void setCityFirstChar(String cityFirstChar) {
        this.cityFirstChar = cityFirstChar;
    }

    public String getTrainName() {
        return trainName;
    }

    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public String getTrainNameEn() {
        return trainNameEn;
    }

    public void setTrainNameEn(String trainNameEn) {
        this.trainNameEn = trainNameEn;
    }

    public String getTrainThreeCode() {
        return trainThreeCode;
    }

    public void setTrainThreeCode(String trainThreeCode) {
        this.trainThreeCode = trainThreeCode;
    }

    public int getLongitude() {
        return longitude;
    }

    public void setLongitude(int longitude) {
        this.longitude = longitude;
    }

    public int getLatitude() {
        return latitude;
    }

    public void setLatitude(int latitude) {
        this.latitude = latitude;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }
}
