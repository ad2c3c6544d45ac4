/*
 * Holds one cabin offer as plain fields, with no parsing or checks, so a null or non-numeric price
 * passes through unchanged to whoever reads it. Most fields are read-only, while the three policy
 * texts and the lowest flag also have setters so callers can overwrite them after the object is
 * filled.
 */
package com.obdevo.nortavel.booking.model;

import java.io.Serializable;

/**
 * One cabin offer of a flight ("platform/open/v1/flight/cabins"); prices and discount are numeric
 * strings.
 */
public class CabinEntity implements Serializable {
    private String id;
    private String flightNum;
    private String cabin;
    private String cabinGrade;
    private String discount;
    private String seating;
    /**
     * finallyPrice, initTicketPrice and serviceAmount are separate text values; no method here
     * combines them, so any total must be computed by the caller after parsing each one.
     */
    private String finallyPrice;
    private String initTicketPrice;
    private String serviceAmount;
    private String productType;
    private String specialFlag;
    private String supplierId;
    private String supplierName;
    private String freeBaggage;
    private String backPolicy;
    private String signPolicy;
    private String changePolicy;
    /**
     * Changed only through setLowest in this class and false by default, so an offer nobody marks
     * reports isLowest as false.
     */
    private boolean lowest;

    public String getId() {
        return id;
    }

    public String getFlightNum() {
        return flightNum;
    }

    public String getCabin() {
        return cabin;
    }

    public String getCabinGrade() {
        return cabinGrade;
    }

    public String getDiscount() {
        return discount;
    }

    public String getSeating() {
        return seating;
    }

    public String getFinallyPrice() {
        return finallyPrice;
    }

    public String getInitTicketPrice() {
        return initTicketPrice;
    }

    public String getServiceAmount() {
        return serviceAmount;
    }

    public String getProductType() {
        return productType;
    }

    public String getSpecialFlag() {
        return specialFlag;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public String getFreeBaggage() {
        return freeBaggage;
    }

    public String getBackPolicy() {
        return backPolicy;
    }

    public void setBackPolicy(String backPolicy) {
        this.backPolicy = backPolicy;
    }

    /**
     * signPolicy has a setter but no getter in this class, so a value written here cannot be read
     * back through any method of this object.
     */
    public void setSignPolicy(String signPolicy) {
        this.signPolicy = signPolicy;
    }

    public String getChangePolicy() {
        return changePolicy;
    }

    public void setChangePolicy(String changePolicy) {
        this.changePolicy = changePolicy;
    }

    public boolean isLowest() {
        return lowest;
    }

    public void setLowest(boolean lowest) {
        this.lowest = lowest;
    }
}
