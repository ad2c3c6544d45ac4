package com.obdevo.nortavel.company.config;

import java.io.Serializable;

/**
 * A rate the company fixes for one currency against its base currency.
 */
public class CompanyExchangeRate implements Serializable {

    private String companyId;
    private String currency;
    private double rate;

    public String getCompanyId() {
        return companyId;
    }

    public String getCurrency() {
        return currency;
    }

    public double getRate() {
        return rate;
    }
}
