package com.obdevo.nortavel.account.model;

/**
 * An expense type as the company configures it (kept in the preferences): its type number and
 * the tax rate deducted for it.
 */
public class AccountType {

    private int type;
    private Double taxRate;

    public int getType() {
        return type;
    }

    public Double getTaxRate() {
        return taxRate;
    }
}
