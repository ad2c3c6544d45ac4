package com.obdevo.nortavel.account.model;

/**
 * A currency of the asset currency.json: its name and its code (CNY, USD...).
 */
public class Currency {

    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
