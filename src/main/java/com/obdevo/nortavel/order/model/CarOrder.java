/*
 * Holds a car-ride order, adding trip places, times, city, reason, company, duration, mileage and
 * amount due to the fields inherited from Order. Each field has a plain getter and setter with no
 * checks, and being Serializable lets an instance travel as an Intent extra.
 */
package com.obdevo.nortavel.order.model;

import java.io.Serializable;

public class CarOrder extends Order implements Serializable {
    private static final String TAG = "CarOrder";
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible class changes;
     * changing it makes earlier serialized copies fail to deserialize.
     */
    private static final long serialVersionUID = 7244146582668201642L;

    private String fromPlace;
    private String toPlace;
    private String partnerPhone;
    /**
     * Start and end times are raw strings that nothing here parses or compares, so they keep
     * whatever form they were set in.
     */
    private String startTime;
    private String endTime;
    private String city;
    private String reason;
    private String taxiCompany;
    /**
     * These doubles default to 0.0 when never set, so a zero cannot be told apart from a missing
     * value.
     */
    private double duration;
    private double mileage;
    private double amountDue;

    public double getAmountDue() {
        return amountDue;
    }

    public String getCity() {
        return city;
    }

    public double getDuration() {
        return duration;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getFromPlace() {
        return fromPlace;
    }

    public double getMileage() {
        return mileage;
    }

    public String getPartnerPhone() {
        return partnerPhone;
    }

    public String getReason() {
        return reason;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTaxiCompany() {
        return taxiCompany;
    }

    public String getToPlace() {
        return toPlace;
    }

    /**
     * Setters accept any value, including negatives and NaN, without validation.
     */
    public void setAmountDue(double amountDue) {
        this.amountDue = amountDue;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFromPlace(String fromPlace) {
        this.fromPlace = fromPlace;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public void setPartnerPhone(String partnerPhone) {
        this.partnerPhone = partnerPhone;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTaxiCompany(String taxiCompany) {
        this.taxiCompany = taxiCompany;
    }

    public void setToPlace(String toPlace) {
        this.toPlace = toPlace;
    }
}
