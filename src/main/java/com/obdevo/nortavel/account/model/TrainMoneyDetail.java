package com.obdevo.nortavel.account.model;

import java.io.Serializable;

/**
 * Price parts of a train entry; the entry's amount is their sum.
 */
public class TrainMoneyDetail implements Serializable {

    private double netPrice;
    private double service;
    private double alteration;

    public double getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(double netPrice) {
        this.netPrice = netPrice;
    }

    public double getService() {
        return service;
    }

    public void setService(double service) {
        this.service = service;
    }

    public double getAlteration() {
        return alteration;
    }

    public void setAlteration(double alteration) {
        this.alteration = alteration;
    }
}
