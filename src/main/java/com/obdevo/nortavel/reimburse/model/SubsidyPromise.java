/*
 * Describes one subsidy arrangement for a reimbursement: a start and an end string, a
 * reimbursement id, and nullable flags for accommodation, car, meal and a parent-company case.
 * compareTo orders promises by start string, then by end string.
 */
package com.obdevo.nortavel.reimburse.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class SubsidyPromise implements Serializable, Comparable<SubsidyPromise> {

    private String endDate;
    private String id;
    /**
     * These flags are boxed Booleans, so each is null until set, and unboxing a null flag, for
     * example in an if test, throws NullPointerException.
     */
    private Boolean offerAccommodation;
    private Boolean offerCar;
    private Boolean offerMeal;
    private Boolean parentCompanyBussiness;
    private String reimburseId;
    private String startDate;

    /**
     * Compares the strings with String.compareTo, which works character by character, so "10"
     * sorts before "9"; values sort chronologically only if they share a fixed-width format. This
     * side's start must be non-null, and when the starts match, both ends must be non-null, or a
     * NullPointerException is thrown.
     */
    @Override
    public int compareTo(@NonNull SubsidyPromise o) {
        // A null argument is handled despite the annotation: any promise sorts after null.
        if (o == null) {
            return 1;
        } else {
            // Only when the start strings are identical does the end string decide the order.
            if (getStartDate().equals(o.getStartDate())) {
                return getEndDate().compareTo(o.getEndDate());
            }

            return getStartDate().compareTo(o.getStartDate());
        }
    }

    public String getEndDate() {
        return endDate;
    }

    public String getId() {
        return id;
    }

    public Boolean getOfferAccommodation() {
        return offerAccommodation;
    }

    public Boolean getOfferCar() {
        return offerCar;
    }

    public Boolean getOfferMeal() {
        return offerMeal;
    }

    public Boolean getParentCompanyBussiness() {
        return parentCompanyBussiness;
    }

    public String getReimburseId() {
        return reimburseId;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOfferAccommodation(Boolean offerAccommodation) {
        this.offerAccommodation = offerAccommodation;
    }

    public void setOfferCar(Boolean offerCar) {
        this.offerCar = offerCar;
    }

    public void setOfferMeal(Boolean offerMeal) {
        this.offerMeal = offerMeal;
    }

    public void setParentCompanyBussiness(Boolean parentCompanyBussiness) {
        this.parentCompanyBussiness = parentCompanyBussiness;
    }

    public void setReimburseId(String reimburseId) {
        this.reimburseId = reimburseId;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
}
