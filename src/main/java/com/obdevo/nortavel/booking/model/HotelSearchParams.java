/*
 * Collects every hotel search condition in a mutable bean. Most fields have both a getter and a
 * setter, but numberDays and keyType can only be written and sortField, productType and
 * breakfastFlag can only be read in this class. Optional numbers use Integer so that null can mark
 * an unset radius or price bound, while startTime, endTime and both flags are primitives
 * defaulting to 0 and false.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * The hotel search conditions the search form posts (sticky event) to the hotel list; the list turns
 * them into the body of "hotel/open/hotel/list". Coordinates are text, an empty text or a null number
 * leaves a condition out.
 */
public class HotelSearchParams implements Serializable {
    private String cityId;
    private String cityName;
    private String checkinDate;
    private String checkoutDate;
    private String numberDays;
    /**
     * startTime and endTime hold the stay as numbers next to the text dates; nothing here keeps
     * the two forms in step, so a caller that changes one must update the other itself.
     */
    private long startTime;
    private long endTime;
    /**
     * Two coordinate pairs are kept apart, latitude/longitude and
     * currentLatitude/currentLongitude, and setting one pair never touches the other.
     */
    private String latitude;
    private String longitude;
    private String currentLatitude;
    private String currentLongitude;
    /**
     * Integer rather than int so that null means no radius; unboxing it into an int without a null
     * check throws NullPointerException.
     */
    private Integer radius;
    /**
     * These hold the same two kinds of zone id that HotelKeyword tags with idType "districtZoneId"
     * or "businessZoneId", and that DistrictInfo and BrandInfo append in toString.
     */
    private String districtZoneId;
    private String businessZoneId;
    private String hotelName;
    private String keywordTitle;
    /**
     * keyType has a setter but no getter here, so it cannot be read back through this class.
     */
    private String keyType;
    /**
     * stars and starData are separate strings, and nothing here derives one from the other.
     */
    private String stars;
    private String starData;
    /**
     * Integer bounds, so null leaves either end of the price range open; no check here keeps
     * roomPriceStart at or below roomPriceEnd.
     */
    private Integer roomPriceStart;
    private Integer roomPriceEnd;
    private String pic;
    /**
     * sortField, productType and breakfastFlag have getters only, so they stay null unless the
     * object is filled through reflection or deserialization.
     */
    private String sortField;
    private String sortAscOrDesc;
    private String productType;
    private String breakfastFlag;
    private String locateName;
    /**
     * Primitive flags, so a freshly built object reports both locate and keyWordNotData as false.
     */
    private boolean locate;
    private boolean keyWordNotData;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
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

    public void setNumberDays(String numberDays) {
        this.numberDays = numberDays;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCurrentLatitude() {
        return currentLatitude;
    }

    public void setCurrentLatitude(String currentLatitude) {
        this.currentLatitude = currentLatitude;
    }

    public String getCurrentLongitude() {
        return currentLongitude;
    }

    public void setCurrentLongitude(String currentLongitude) {
        this.currentLongitude = currentLongitude;
    }

    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public String getDistrictZoneId() {
        return districtZoneId;
    }

    public void setDistrictZoneId(String districtZoneId) {
        this.districtZoneId = districtZoneId;
    }

    public String getBusinessZoneId() {
        return businessZoneId;
    }

    public void setBusinessZoneId(String businessZoneId) {
        this.businessZoneId = businessZoneId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getKeywordTitle() {
        return keywordTitle;
    }

    public void setKeywordTitle(String keywordTitle) {
        this.keywordTitle = keywordTitle;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public String getStarData() {
        return starData;
    }

    public void setStarData(String starData) {
        this.starData = starData;
    }

    public Integer getRoomPriceStart() {
        return roomPriceStart;
    }

    public void setRoomPriceStart(Integer roomPriceStart) {
        this.roomPriceStart = roomPriceStart;
    }

    public Integer getRoomPriceEnd() {
        return roomPriceEnd;
    }

    public void setRoomPriceEnd(Integer roomPriceEnd) {
        this.roomPriceEnd = roomPriceEnd;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSortField() {
        return sortField;
    }

    public String getSortAscOrDesc() {
        return sortAscOrDesc;
    }

    public void setSortAscOrDesc(String sortAscOrDesc) {
        this.sortAscOrDesc = sortAscOrDesc;
    }

    public String getProductType() {
        return productType;
    }

    public String getBreakfastFlag() {
        return breakfastFlag;
    }

    public String getLocateName() {
        return locateName;
    }

    public void setLocateName(String locateName) {
        this.locateName = locateName;
    }

    public boolean isLocate() {
        return locate;
    }

    public void setLocate(boolean locate) {
        this.locate = locate;
    }

    public boolean isKeyWordNotData() {
        return keyWordNotData;
    }

    public void setKeyWordNotData(boolean keyWordNotData) {
        this.keyWordNotData = keyWordNotData;
    }
}
