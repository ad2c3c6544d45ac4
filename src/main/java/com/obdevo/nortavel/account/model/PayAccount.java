package com.obdevo.nortavel.account.model;

import com.google.gson.JsonArray;

/**
 * A company pay account (business package): who pays, which booking types it serves
 * (availableType) and the service telephone of its supplier.
 */
public class PayAccount {

    private String companyId;
    private String packageId;
    private String name;
    private String account;
    private boolean enable;
    private boolean selectable;
    private String serviceTelphone;
    private JsonArray availableType;

    public String getCompanyId() {
        return companyId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getName() {
        return name;
    }

    public String getAccount() {
        return account;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public String getServiceTelphone() {
        return serviceTelphone;
    }

    public JsonArray getAvailableType() {
        return availableType;
    }
}
