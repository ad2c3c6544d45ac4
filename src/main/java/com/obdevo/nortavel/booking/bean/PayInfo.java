/*
 * Bundles a created hotel order into one Serializable value: the outer object holds a CheckInfo, a
 * RoomProduct and a guest list, all set once in the constructor with no setters. CheckInfo, by
 * contrast, is a mutable bean that callers fill field by field through setters. Java serialization
 * walks every field, so RoomProduct and Traveller must also be serializable, or writing a PayInfo
 * fails.
 */
package com.obdevo.nortavel.booking.bean;

import com.obdevo.nortavel.applyFor.model.Traveller;
import com.obdevo.nortavel.booking.model.RoomProduct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A created hotel order as the order form hands it to the payment screen: the texts to show, the
 * booked room product (per-night prices) and the guests.
 */
public class PayInfo implements Serializable {
    /**
     * Holds the display texts of the order, which are filled through CheckInfo's setters.
     */
    private CheckInfo checkInfo;
    /**
     * Kept exactly as given; if it is not serializable, writing the PayInfo fails.
     */
    private RoomProduct roomsProductsBean;
    private ArrayList<Traveller> personLis;

    /**
     * Stores the three references as passed, without copying, so later changes to the list show
     * through getPersonLis.
     */
    public PayInfo(CheckInfo checkInfo, RoomProduct roomsProductsBean, ArrayList<Traveller> personLis) {
        this.checkInfo = checkInfo;
        this.roomsProductsBean = roomsProductsBean;
        this.personLis = personLis;
    }

    public CheckInfo getCheckInfo() {
        return checkInfo;
    }

    public RoomProduct getRoomsProductsBean() {
        return roomsProductsBean;
    }

    public ArrayList<Traveller> getPersonLis() {
        return personLis;
    }

    /**
     * Mutable bean of the order's display values; every field is a string except roomsNumber, so
     * amounts and dates arrive already formatted and nothing here calculates them.
     */
    public static class CheckInfo implements Serializable {
        private String orderId;
        private String totalAmount;
        /**
         * An int, so it reads 0 when never set, while the string fields read null.
         */
        private int roomsNumber;
        private String bigPicUrl;
        private String hotelName;
        private String hotelAddress;
        private String hotelRoomsName;
        private String checkFacilityType;
        private String checkPersonPhone;
        private String cancelRule;
        /**
         * Dates and their weekdays are separate strings with no link between them, so whoever
         * fills the bean must set both.
         */
        private String startDate;
        private String startWeek;
        private String endDate;
        private String endWeek;
        /**
         * The stay length is text too and is not derived from the two dates.
         */
        private String bookDays;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getTotalAmount() {
            return totalAmount;
        }

        public void setTotalAmount(String totalAmount) {
            this.totalAmount = totalAmount;
        }

        public int getRoomsNumber() {
            return roomsNumber;
        }

        public void setRoomsNumber(int roomsNumber) {
            this.roomsNumber = roomsNumber;
        }

        public String getBigPicUrl() {
            return bigPicUrl;
        }

        public void setBigPicUrl(String bigPicUrl) {
            this.bigPicUrl = bigPicUrl;
        }

        public String getHotelName() {
            return hotelName;
        }

        public void setHotelName(String hotelName) {
            this.hotelName = hotelName;
        }

        public String getHotelAddress() {
            return hotelAddress;
        }

        public void setHotelAddress(String hotelAddress) {
            this.hotelAddress = hotelAddress;
        }

        public String getHotelRoomsName() {
            return hotelRoomsName;
        }

        public void setHotelRoomsName(String hotelRoomsName) {
            this.hotelRoomsName = hotelRoomsName;
        }

        public String getCheckFacilityType() {
            return checkFacilityType;
        }

        public void setCheckFacilityType(String checkFacilityType) {
            this.checkFacilityType = checkFacilityType;
        }

        public String getCheckPersonPhone() {
            return checkPersonPhone;
        }

        public void setCheckPersonPhone(String checkPersonPhone) {
            this.checkPersonPhone = checkPersonPhone;
        }

        public String getCancelRule() {
            return cancelRule;
        }

        public void setCancelRule(String cancelRule) {
            this.cancelRule = cancelRule;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getStartWeek() {
            return startWeek;
        }

        public void setStartWeek(String startWeek) {
            this.startWeek = startWeek;
        }

        public String getEndDate() {
            return endDate;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public String getEndWeek() {
            return endWeek;
        }

        public void setEndWeek(String endWeek) {
            this.endWeek = endWeek;
        }

        public String getBookDays() {
            return bookDays;
        }

        public void setBookDays(String bookDays) {
            this.bookDays = bookDays;
        }
    }
}
