package com.obdevo.nortavel.account.model;

import java.io.Serializable;

/**
 * Price parts of a flight entry; the entry's amount is their sum.
 */
public class FlightMoneyDetail implements Serializable {

    private double netPrice;
    private double flightTax;
    private double flightOilTax;
    private double otherPrice;
    private double alteration;

    public double getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public double getFlightTax() {
        return flightTax;
    }

    public void setFlightTax(double flightTax) {
        this.flightTax = flightTax;
    }

    public double getFlightOilTax() {
        return flightOilTax;
    }

    public void setFlightOilTax(double flightOilTax) {
        this.flightOilTax = flightOilTax;
    }

    public double getOtherPrice() {
        return otherPrice;
    }

    public void setOtherPrice(double otherPrice) {
        this.otherPrice = otherPrice;
    }

    public double getAlteration() {
        return alteration;
    }

    public void setAlteration(double alteration) {
        this.alteration = alteration;
    }
}
