package com.obdevo.nortavel.company.config;

import java.io.Serializable;

/**
 * A business purpose the company offers for applications and expenses.
 */
public class BusinessPurpose implements Serializable {

    private String businessPurposesId;
    private String purposes;
    private boolean enable;

    public String getBusinessPurposesId() {
        return businessPurposesId;
    }

    public String getPurposes() {
        return purposes;
    }

    public boolean isEnable() {
        return enable;
    }
}
