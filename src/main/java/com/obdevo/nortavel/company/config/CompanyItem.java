package com.obdevo.nortavel.company.config;

import java.io.Serializable;

/**
 * One reason a company offers for exceeding a policy, bound to one account type.
 */
public class CompanyItem implements Serializable {

    private String exceedReasonId;
    private String content;
    private int accountsType;
    private boolean enable;

    public String getExceedReasonId() {
        return exceedReasonId;
    }

    public String getContent() {
        return content;
    }

    public int getAccountsType() {
        return accountsType;
    }

    public boolean isEnable() {
        return enable;
    }
}
