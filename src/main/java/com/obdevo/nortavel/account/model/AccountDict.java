package com.obdevo.nortavel.account.model;

/**
 * One entry of a server dictionary (invoice types, seat classes).
 */
public class AccountDict {

    private String dictName;

    public String getDictName() {
        return dictName;
    }
}
